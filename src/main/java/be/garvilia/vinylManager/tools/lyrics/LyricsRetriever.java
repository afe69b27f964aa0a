package be.garvilia.vinylManager.tools.lyrics;

import be.garvilia.vinylManager.exceptions.VinylManagerException;
import be.garvilia.vinylManager.properties.Preferences;

import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.io.IOException;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

/**
 * Lyrics of a song from the ChartLyrics web service, which answers in XML.
 */
public final class LyricsRetriever {

	private static final String LYRICS_URL = "http://api.chartlyrics.com/apiv1.asmx/";

	private LyricsRetriever() {
	}

	/**
	 * A track with no artist (null) is searched with an empty one.
	 *
	 * @return the lyrics, or null when the service has none for this artist and title
	 */
	public static String getLyrics(String artist, String title) throws VinylManagerException {
		// The preference must end with "/", like the default. A null artist becomes empty, but
		// title must not be null because URLEncoder.encode throws on it.
		String url = Preferences.getInstance().get(Preferences.LYRICS_URL, LYRICS_URL) + "SearchLyricDirect?artist="
				+ URLEncoder.encode(Objects.toString(artist, ""), StandardCharsets.UTF_8) + "&song=" + URLEncoder.encode(title, StandardCharsets.UTF_8);
		try {
			// The proxy selector follows the proxy preferences set as system properties.
			HttpClient client = HttpClient.newBuilder().proxy(ProxySelector.getDefault()).build();
			HttpResponse<String> resp = client.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString());
			if (resp.statusCode() != 200)
				throw new VinylManagerException("Erreur " + resp.statusCode() + " lors de la recherche des paroles");
			// path gives a missing node instead of null when there is no Lyric element, and
			// textValue of a missing node is null.
			String lyrics = new XmlMapper().readTree(resp.body()).path("Lyric").textValue();
			// An empty lyric counts as none, the same as a missing one.
			return lyrics == null || lyrics.isEmpty() ? null : lyrics;
		} catch (IOException | InterruptedException ex) {
			throw new VinylManagerException("Erreur lors de la recherche des paroles", ex);
		}
	}
}
