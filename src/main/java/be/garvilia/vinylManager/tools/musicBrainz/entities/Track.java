package be.garvilia.vinylManager.tools.musicBrainz.entities;

import com.google.gson.annotations.SerializedName;

public final class Track {

	/**
	 * Position as printed on the release, such as "A1" on a vinyl or "1" on a CD.
	 */
	private String number;
	private String title;

	/**
	 * Duration in milliseconds, absent when unknown.
	 */
	private Integer length;

	@SerializedName("artist-credit")
	private ArtistCredit[] artistCredit;

	public String getNumber() {
		return number;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Null, not 0, when the length is unknown, because the type is Integer.
	 */
	public Integer getLength() {
		return length;
	}

	/**
	 * Credited names joined by their join phrases, such as "Artist A feat. Artist B".
	 */
	public String getArtistsString() {
		StringBuilder sb = new StringBuilder();
		if (artistCredit != null) {
			for (ArtistCredit ac : artistCredit) {
				sb.append(ac.getName());
				// The phrase carries its own spaces, so none is added. A null phrase adds nothing.
				if (ac.getJoinphrase() != null)
					sb.append(ac.getJoinphrase());
			}
		}
		// Empty when there are no credits.
		return sb.toString();
	}

}
