package be.garvilia.vinylManager.tools.musicBrainz;

import be.garvilia.vinylManager.VinylManager;
import be.garvilia.vinylManager.entities.Album;
import be.garvilia.vinylManager.entities.Titre;
import be.garvilia.vinylManager.exceptions.VinylManagerException;
import be.garvilia.vinylManager.properties.Preferences;
import be.garvilia.vinylManager.tools.musicBrainz.entities.Medium;
import be.garvilia.vinylManager.tools.musicBrainz.entities.Release;
import be.garvilia.vinylManager.tools.musicBrainz.entities.Track;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Releases and track lists from the MusicBrainz web service (JSON).
 */
public final class MusicBrainzInterface {

	/**
	 * Ends with "/" because paths are appended directly. The URL preference must end the same way.
	 */
	private static final String MUSICBRAINZ_URL = "https://musicbrainz.org/ws/2/";
	/**
	 * MusicBrainz asks every client to name itself.
	 */
	private static final String USER_AGENT = "VinylManager/" + VinylManager.version;

	private MusicBrainzInterface() {
	}

	/**
	 * Releases whose title is the album's, by the album's artist unless it is a compilation.
	 */
	public static List<Release> getPossibleReleases(Album album) throws VinylManagerException {
		// Quoted so MusicBrainz searches the title and artist each as one phrase.
		String query = "release:\"" + album.getTitre() + "\"";
		if (!album.getCompilation())
			query += " AND artist:\"" + album.getArtiste() + "\"";
		JsonObject resp = get("release?query=" + URLEncoder.encode(query, StandardCharsets.UTF_8));
		// Arrays.asList gives a fixed-size list, so callers cannot add or remove releases.
		return Arrays.asList(new Gson().fromJson(resp.get("releases"), Release[].class));
	}

	/**
	 * One list per side: a new medium, or a new side letter in the track positions (A1, B1), opens
	 * the next one. Track numbers restart at 1 on each side.
	 */
	public static List<List<Titre>> getTracks(Release release, boolean compilation) throws VinylManagerException {
		// The search answer carries no tracks, so the release is fetched again by id, with
		// recordings and artist credits.
		Release full = new Gson().fromJson(get("release/" + release.getId() + "?inc=recordings+artist-credits"), Release.class);
		List<List<Titre>> ret = new ArrayList<List<Titre>>();
		// A release without media gives an empty list, not an error.
		if (full.getMedia() == null)
			return ret;
		for (Medium medium : full.getMedia()) {
			// side starts at null on each medium, so every medium opens a new list, even when its
			// first letter matches the last one.
			String side = null;
			List<Titre> face = null;
			for (Track track : medium.getTracks()) {
				// Strips everything from the first digit. "A1" gives "A", "B12" gives "B", and a
				// CD position "3" gives "", so a whole CD stays one list.
				String s = track.getNumber().replaceAll("\\d.*", "");
				if (!s.equals(side)) {
					face = new ArrayList<Titre>();
					ret.add(face);
					side = s;
				}
				Titre titre = new Titre();
				titre.setNom(track.getTitle());
				// Numbered from the list size, not from the printed position, so "B1" becomes 1.
				titre.setNum(face.size() + 1);
				// Milliseconds rounded to the nearest second: (215500 + 500) / 1000 = 216, and
				// 215499 gives 215.
				if (track.getLength() != null)
					titre.setDuree((track.getLength() + 500) / 1000);
				// Only compilations keep an artist per track.
				if (compilation)
					titre.setArtiste(track.getArtistsString());
				face.add(titre);
			}
		}
		return ret;
	}

	private static JsonObject get(String path) throws VinylManagerException {
		// "&fmt=json" is joined with "&", so every path must already hold a "?" query.
		String url = Preferences.getInstance().get(Preferences.MUSICBRAINZ_URL, MUSICBRAINZ_URL) + path + "&fmt=json";
		// RuntimeException is caught too, so a malformed address or a body that is not a JSON
		// object also becomes a VinylManagerException.
		try {
			// The proxy selector follows the proxy preferences set as system properties.
			HttpClient client = HttpClient.newBuilder().proxy(ProxySelector.getDefault()).build();
			HttpResponse<String> resp = client.send(HttpRequest.newBuilder(URI.create(url)).header("User-Agent", USER_AGENT).build(),
					HttpResponse.BodyHandlers.ofString());
			if (resp.statusCode() != 200)
				throw new VinylManagerException("Erreur " + resp.statusCode() + " de MusicBrainz pour " + url);
			return JsonParser.parseString(resp.body()).getAsJsonObject();
		} catch (IOException | InterruptedException | RuntimeException ex) {
			throw new VinylManagerException("Erreur lors de l'appel à MusicBrainz : " + url, ex);
		}
	}
}
