/*
 * Medium filled by Gson; MusicBrainzInterface.getTracks reads its tracks, and Release.toString
 * reads its format.
 */
package be.garvilia.vinylManager.tools.musicBrainz.entities;

public final class Medium {

	private String format;
	private Track[] tracks;

	public String getFormat() {
		return format;
	}

	public Track[] getTracks() {
		return tracks;
	}

}
