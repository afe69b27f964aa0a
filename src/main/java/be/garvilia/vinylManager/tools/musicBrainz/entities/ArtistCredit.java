/*
 * One credited artist filled by Gson; Track.getArtistsString appends the joinphrase right after
 * the name.
 */
package be.garvilia.vinylManager.tools.musicBrainz.entities;

public final class ArtistCredit {

	private String name;
	private String joinphrase;

	public String getName() {
		return name;
	}

	public String getJoinphrase() {
		return joinphrase;
	}

}
