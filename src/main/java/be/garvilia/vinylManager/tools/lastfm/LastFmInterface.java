package be.garvilia.vinylManager.tools.lastfm;

import be.garvilia.vinylManager.exceptions.VinylManagerException;
import be.garvilia.vinylManager.properties.Preferences;
import be.garvilia.vinylManager.tools.internalEntities.ImageUrl;
import be.garvilia.vinylManager.tools.log.VinylManagerLogger;

import de.umass.lastfm.Album;
import de.umass.lastfm.Caller;
import de.umass.lastfm.ImageSize;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Covers of an album found on Last.fm through lastfm-java.
 */
public final class LastFmInterface {

	/**
	 * lastfm-java's own API root, used while the preference is unset.
	 */
	private static final String API_URL = "http://ws.audioscrobbler.com/2.0/";

	private LastFmInterface() {
	}

	public static List<ImageUrl> getImages(String album, String artiste) throws VinylManagerException {
		Caller caller = Caller.getInstance();
		// Caller is one shared instance, so the root is set again before each search and a changed
		// preference applies at the next call.
		caller.setApiRootUrl(Preferences.getInstance().get(Preferences.LASTFM_API_URL, API_URL));

		Collection<Album> albums;
		try {
			// The library sends the key with every call; an unset key is sent empty.
			albums = Album.search((artiste + " " + album).trim(), Preferences.getInstance().get("lastfm.api.key", ""));
		} catch (RuntimeException ex) {
			// A failed call makes the library throw, or leaves it with no content to read.
			throw new VinylManagerException("Erreur lors de la recherche Last.fm : " + caller.getLastResult(), ex);
		}

		List<ImageUrl> ret = new ArrayList<ImageUrl>();
		for (Album a : albums) {
			String url = a.getImageURL(ImageSize.EXTRALARGE);
			// Albums without a cover come with an empty address.
			if (url == null || url.isEmpty())
				continue;
			try (InputStream is = caller.openConnection(url).getInputStream()) {
				byte[] contenu = is.readAllBytes();
				// ImageIO.read returns null for bytes that no installed reader can decode. Such a
				// picture is logged and skipped.
				if (ImageIO.read(new ByteArrayInputStream(contenu)) == null) {
					VinylManagerLogger.log("Image Last.fm illisible : " + url);
					continue;
				}
				ImageUrl image = new ImageUrl();
				image.setNom(url);
				image.setContenu(contenu);
				ret.add(image);
			} catch (IOException ex) {
				// A failed download loses only this cover, and the others are still returned.
				VinylManagerLogger.log("Erreur lors du téléchargement de l'image " + url, ex);
			}
		}
		// Empty, never null, when no album had a readable cover.
		return ret;
	}
}
