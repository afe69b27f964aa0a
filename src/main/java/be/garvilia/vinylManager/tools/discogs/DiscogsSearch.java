/*
 * Turns Discogs lookups into the application's own records. The three search methods pass a query
 * to DiscogsDownloader and map each SearchResult onto a DiscogsSearchResult. getAlbum and
 * getDiscogsUserReleases fetch full Release objects and build Album entities with an image, a
 * support, discs, sides and tracks, while vinyl speed and size come from the first format's
 * descriptions. A user's collection is read folder page by page, then each release is fetched in
 * turn with progress reported to a WaitThread. The class holds no state and its methods are
 * static.
 */
package be.garvilia.vinylManager.tools.discogs;

import be.garvilia.vinylManager.entities.Album;
import be.garvilia.vinylManager.entities.Disque;
import be.garvilia.vinylManager.entities.Image;
import be.garvilia.vinylManager.entities.Titre;
import be.garvilia.vinylManager.exceptions.VinylManagerException;
import be.garvilia.vinylManager.properties.Language;
import be.garvilia.vinylManager.properties.Preferences;
import be.garvilia.vinylManager.properties.Support;
import be.garvilia.vinylManager.properties.Taille;
import be.garvilia.vinylManager.properties.Vitesse;
import be.garvilia.vinylManager.tools.Tools;
import be.garvilia.vinylManager.tools.WaitThread;
import be.garvilia.vinylManager.tools.discogs.entities.FolderRelease;
import be.garvilia.vinylManager.tools.discogs.entities.FolderReleaseResponse;
import be.garvilia.vinylManager.tools.discogs.entities.Format;
import be.garvilia.vinylManager.tools.discogs.entities.Release;
import be.garvilia.vinylManager.tools.discogs.entities.SearchResponse;
import be.garvilia.vinylManager.tools.discogs.entities.SearchResult;
import be.garvilia.vinylManager.tools.discogs.entities.Track;
import be.garvilia.vinylManager.tools.log.VinylManagerLogger;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import org.apache.commons.lang3.StringUtils;

public final class DiscogsSearch {

	private DiscogsSearch() {
	}

	public static List<DiscogsSearchResult> searchRef(final String reference, final JFrame parent)
			throws VinylManagerException {
		return convert(DiscogsDownloader.searchByCatNo(reference));
	}

	public static List<DiscogsSearchResult> searchBarcode(final String barcode, final JFrame parent)
			throws VinylManagerException {
		return convert(DiscogsDownloader.searchByBarCode(barcode));
	}

	public static List<DiscogsSearchResult> searchArtist(final String artist, final String titre, final JFrame parent)
			throws VinylManagerException {
		return convert(DiscogsDownloader.searchByArtistTitle(artist, titre));
	}

	/**
	 * A null response or a null result list gives an empty list rather than null; otherwise there
	 * is one DiscogsSearchResult per result, in the order received.
	 */
	private static List<DiscogsSearchResult> convert(final SearchResponse search) {
		final List<DiscogsSearchResult> ret = new ArrayList<>();
		if (search == null || search.getResults() == null) {
			return ret;
		}
		for (final SearchResult result : search.getResults()) {
			final DiscogsSearchResult dsr = new DiscogsSearchResult();
			dsr.setAnnee("" + result.getYear());
			dsr.setDiscogsId(result.getId());
			dsr.setFormat(result.getFormatString());
			dsr.setGenre(result.getGenreString());
			dsr.setLabel(result.getLabelString());
			dsr.setPays(result.getCountry());
			dsr.setReference(result.getCatno());
			dsr.setResourceUrl(result.getResource_url());
			dsr.setThumb(result.getThumb());
			dsr.setTitre(result.getTitle());
			ret.add(dsr);
		}
		return ret;
	}

	public static Album getAlbum(final long discogsId, final JFrame parent) throws VinylManagerException {
		final Release r = DiscogsDownloader.getRelease(discogsId);
		// A missing release becomes a VinylManagerException with a localized message, so callers
		// never receive a null Album.
		if (r == null)
			throw new VinylManagerException(Language.getInstance().get("discogs.download.error"));
		return getReleaseAsAlbum(r);
	}

	private static Album getReleaseAsAlbum(final Release r) throws VinylManagerException {
		final Album album = new Album();
		final String artist = r.getArtistsString();
		// An artist string equal to "various" in any case marks a compilation; the album artist
		// then stays unset and getDisques puts an artist on each track instead.
		final boolean compil = artist.equalsIgnoreCase("various");
		if (compil)
			album.setCompilation(true);
		else
			album.setArtiste(artist);
		album.setDiscogsId("" + r.getId());
		album.setTitre(r.getTitle());
		album.setAnnee("" + r.getYear());
		// Only the first genre and, further down, the first label's name are kept.
		if (r.getGenres() != null && r.getGenres().length > 0)
			album.setGenre(r.getGenres()[0]);
		album.setReference(r.getCatNo());
		if (r.getLabels() != null && r.getLabels().length > 0 && r.getLabels()[0].getName() != null)
			album.setEditeur(r.getLabels()[0].getName());
		album.setPays(r.getCountry());
		// IMAGE
		final String imageUrl = r.getFirstImageUrl();
		if (imageUrl != null && !imageUrl.isEmpty()) {
			// The image is kept only if the download and the RGB conversion both return bytes. It
			// is reduced when the "resize.pictures" preference, which defaults to "Y", is "Y".
			byte[] img = DiscogsDownloader.downloadURL(imageUrl);
			if (img != null && img.length > 0) {
				img = Tools.convertToRGB(img);
				if (img != null && img.length > 0) {
					final boolean resize = Preferences.getInstance().get("resize.pictures", "Y").equals("Y");
					if (resize)
						img = Tools.getReducedImage(img);
					final Image imaObj = new Image();
					imaObj.setContenu(img);
					// The name starts at the last slash and keeps it, so ".../abc.jpg" is stored
					// as "/abc.jpg".
					imaObj.setNom(imageUrl.substring(imageUrl.lastIndexOf("/")));
					album.setImage(imaObj);
				}
			}
		}
		// Null notes become empty so the comment never ends in "null"; it holds the release page
		// URL, a CRLF line break and then the notes.
		String notes = r.getNotes();
		if (notes == null)
			notes = "";
		album.setCommentaire("http://www.discogs.com/release/" + r.getId() + "\r\n" + notes);
		final Format[] formats = r.getFormats();
		if (formats != null && formats.length > 0) {
			// The support comes from the first format's name, compared without case. DAT maps to
			// the same k7 support as Cassette, and any unlisted name maps to autre.
			final Format format = formats[0];
			final String formatName = format.getName();
			if (formatName.equalsIgnoreCase("Vinyl"))
				album.setSupport(Support.vinyl.getId());
			else if (formatName.equalsIgnoreCase("SACD"))
				album.setSupport(Support.sacd.getId());
			else if (formatName.equalsIgnoreCase("CD"))
				album.setSupport(Support.cd.getId());
			else if (formatName.equalsIgnoreCase("Cassette"))
				album.setSupport(Support.k7.getId());
			else if (formatName.equalsIgnoreCase("DAT"))
				album.setSupport(Support.k7.getId());
			else if (formatName.equalsIgnoreCase("Minidisc"))
				album.setSupport(Support.md.getId());
			else
				album.setSupport(Support.autre.getId());
		}
		// SONGS
		final boolean isOneSide;
		// On one-sided supports every change of side letter starts a new disc; on the others,
		// letters pair up as face A and face B. For example, vinyl positions A1, A2, B1, C1 give
		// disc 1 with A1, A2 on face A and B1 on face B, then disc 2 with C1 on face A.
		switch (Support.getSupport(album.getSupport())) {
		case cd:
		case bluray:
		case md:
		case vhs:
			isOneSide = true;
			break;
		default:
			isOneSide = false;
		}
		for (final Disque d : getDisques(r.getTracklist(), isOneSide, compil))
			album.addDisque(d);

		// Specials
		if ((Support.getSupport(album.getSupport()) == Support.vinyl
				|| Support.getSupport(album.getSupport()) == Support.schellack) && formats != null
				&& formats.length > 0) {
			final Format format = formats[0];
			// The checks run in the order LP, Single, Maxi-Single, so descriptions that list both
			// "LP" and "Single" give vitesse33 and taille30. When none of these three is present,
			// size and speed are set separately from the inch and RPM descriptions.
			final String[] descriptions = format.getDescriptions();
			if (descriptions != null) {
				if (contains(descriptions, "LP")) {
					for (final Disque d : album.getDisques()) {
						d.setVitesse(Vitesse.vitesse33.getId());
						d.setTaille(Taille.taille30.getId());
					}
				} else if (contains(descriptions, "Single")) {
					for (final Disque d : album.getDisques()) {
						d.setVitesse(Vitesse.vitesse45.getId());
						d.setTaille(Taille.taille17.getId());
					}
				} else if (contains(descriptions, "Maxi-Single")) {
					for (final Disque d : album.getDisques()) {
						d.setVitesse(Vitesse.vitesse45.getId());
						d.setTaille(Taille.taille30.getId());
					}
				} else {
					if (contains(descriptions, "12\"")) {
						for (final Disque d : album.getDisques())
							d.setTaille(Taille.taille30.getId());
					} else if (contains(descriptions, "10\"")) {
						for (final Disque d : album.getDisques())
							d.setTaille(Taille.taille25.getId());
					} else if (contains(descriptions, "7\"")) {
						for (final Disque d : album.getDisques())
							d.setTaille(Taille.taille17.getId());
					}
					// These strings hold the ⅔ and ⅓ fraction characters and must match a
					// description exactly.
					if (contains(descriptions, "16 ⅔ RPM")) {
						for (final Disque d : album.getDisques())
							d.setVitesse(Vitesse.vitesse16.getId());
					} else if (contains(descriptions, "33 ⅓ RPM")) {
						for (final Disque d : album.getDisques())
							d.setVitesse(Vitesse.vitesse33.getId());
					} else if (contains(descriptions, "45 RPM")) {
						for (final Disque d : album.getDisques())
							d.setVitesse(Vitesse.vitesse45.getId());
					} else if (contains(descriptions, "78 RPM")) {
						for (final Disque d : album.getDisques())
							d.setVitesse(Vitesse.vitesse78.getId());
					}
				}
			}
		}
		// Small fixes
		for (final Disque d : album.getDisques()) {
			// Any speed or size still unset after the steps above becomes the NA value, which also
			// covers supports other than vinyl and schellack.
			if (d.getVitesse() == null)
				d.setVitesse(Vitesse.vitesseNA.getId());
			if (d.getTaille() == null)
				d.setTaille(Taille.tailleNA.getId());
		}
		return album;
	}

	/**
	 * Builds the discs in tracklist order. Position letters decide when the side changes, and the
	 * track number restarts at 1 on each new side.
	 */
	private static List<Disque> getDisques(final Track[] tracks, final boolean isOneSide, final boolean compil) {
		final List<Disque> ret = new ArrayList<>();
		char currentSide = ' ';
		// One empty disc is created up front, so tracks whose positions are numeric land on its
		// face A.
		Disque currentDisc = new Disque();
		ret.add(currentDisc);
		boolean faceA = true;
		int nbr = 1;

		// Only "track" entries and the sub-tracks of "index" entries are kept. Each sub-track's
		// title is rewritten in place to "Heading - Subtitle".
		final List<Track> fullList = new ArrayList<>();
		for (final Track track : tracks) {
			if (track.getType_() == null)
				continue;

			if (track.getType_().equals("track"))
				fullList.add(track);
			else if (track.getType_().equals("index")) {
				if (track.getSub_tracks() != null) {
					for (final Track sub : track.getSub_tracks()) {
						sub.setTitle(track.getTitle() + " - " + sub.getTitle());
						fullList.add(sub);
					}
				}
			}
		}

		for (final Track track : fullList) {
			final String position = track.getPosition();
			// Tracks without a position are dropped entirely and also take no number.
			if (position == null || position.isEmpty())
				continue;
			// Only a non-numeric position can change side. A CD tracklist of "1", "2", "3"
			// therefore stays on face A of the first disc.
			if (!StringUtils.isNumeric(position)) {
				// Only the first character is compared, so "A1" and "A2" count as the same side.
				final char side = position.charAt(0);
				if (currentSide == ' ') {
					currentSide = side;
				} else {
					if (side != currentSide) {
						nbr = 1;
						currentSide = side;
						if (isOneSide) {
							currentDisc = new Disque();
							ret.add(currentDisc);
							faceA = true;
						} else {
							// On two-sided supports a new letter first flips to face B; the next
							// new letter opens a new disc on face A.
							if (faceA)
								faceA = false;
							else {
								faceA = true;
								currentDisc = new Disque();
								ret.add(currentDisc);
							}
						}
					}
				}
			}
			final Titre titre = new Titre();
			titre.setNom(track.getTitle());
			titre.setNum(nbr++);
			// A duration that cannot be parsed is logged, and the track is still added without a
			// duration.
			try {
				titre.setDuree(Tools.getDuree(track.getDuration()));
			} catch (final VinylManagerException ex) {
				VinylManagerLogger.log(ex);
			}
			if (compil)
				titre.setArtiste(track.getArtistsString());
			if (faceA)
				currentDisc.getFaceA().add(titre);
			else
				currentDisc.getFaceB().add(titre);
		}
		return ret;
	}

	/**
	 * The match is exact and case-sensitive.
	 */
	private static boolean contains(final String[] arr, final String val) {
		for (final String s : arr)
			if (s.equals(val))
				return true;
		return false;
	}

	public static List<Album> getDiscogsUserReleases(final String username, final WaitThread wt)
			throws VinylManagerException {
		final List<Album> ret = new ArrayList<>();
		// The whole folder list is gathered first; the progress maximum is then reset from a page
		// count to a release count.
		final List<FolderRelease> allReleases = getReleases(username, wt);
		wt.setProgressMax(allReleases.size());
		int i = 1;
		for (final FolderRelease release : allReleases) {
			wt.setProgressCurrent("Release", i++);
			final Release r = DiscogsDownloader.getRelease(release.getId());
			// Releases that cannot be downloaded are skipped without error, so the result can hold
			// fewer albums than the folder.
			if (r == null)
				continue;
			ret.add(getReleaseAsAlbum(r));
		}
		return ret;
	}

	public static List<FolderRelease> getReleases(final String username, final WaitThread wt) {
		// The first page is fetched here and its page count sets the progress maximum. A missing
		// response or missing pagination gives an empty list.
		final FolderReleaseResponse frr = DiscogsDownloader.getFolderReleases(username, 0);
		if (frr == null || frr.getPagination() == null)
			return new ArrayList<>();
		wt.setProgressMax(frr.getPagination().getPages());
		return getReleases(username, frr, wt);
	}

	private static List<FolderRelease> getReleases(final String username, final FolderReleaseResponse frr,
			final WaitThread wt) {
		final List<FolderRelease> ret = new ArrayList<>();
		if (frr == null || frr.getPagination() == null)
			return ret;
		// Progress shows the current page number against the page count set by the caller.
		wt.setProgressCurrent("Folder", frr.getPagination().getPage());
		if (frr.getReleases() == null)
			return ret;
		for (final FolderRelease fr : frr.getReleases())
			ret.add(fr);
		// The method recurses while the page number is below the page count, requesting page + 1
		// and appending its releases. A null response for a later page ends the chain with what
		// has been gathered so far.
		if (frr.getPagination().getPage() < frr.getPagination().getPages())
			ret.addAll(getReleases(username, DiscogsDownloader.getFolderReleases(username, 0,
					frr.getPagination().getPage() + 1), wt));
		return ret;
	}
}
