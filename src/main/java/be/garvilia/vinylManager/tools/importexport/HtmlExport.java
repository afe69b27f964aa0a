/*
 * Renders a collection as a static HTML site from a zip template. htmlExport unpacks the template,
 * writing non-HTML entries into the target folder and keeping HTML entries in memory under their
 * entry names. Albums are grouped into Artiste objects keyed by their sort name, and index.html is
 * expanded by processContenuMain. Expansion is nested string rewriting: artist loops call
 * processContenuAlbums, each album goes through modForAlbum, which calls processContenuDisques and
 * then the side A and side B track loops. A <link page="..."> tag renders the named template page
 * for the current artist or album, writes it under a numbered file name and is replaced by an
 * anchor to it.
 */
package be.garvilia.vinylManager.tools.importexport;

import be.garvilia.vinylManager.entities.Album;
import be.garvilia.vinylManager.entities.Collection;
import be.garvilia.vinylManager.entities.Disque;
import be.garvilia.vinylManager.entities.Image;
import be.garvilia.vinylManager.entities.Titre;
import be.garvilia.vinylManager.exceptions.VinylManagerException;
import be.garvilia.vinylManager.properties.Canaux;
import be.garvilia.vinylManager.properties.Language;
import be.garvilia.vinylManager.properties.Preferences;
import be.garvilia.vinylManager.properties.Support;
import be.garvilia.vinylManager.properties.Taille;
import be.garvilia.vinylManager.properties.Vitesse;
import be.garvilia.vinylManager.tools.Sort;
import be.garvilia.vinylManager.tools.Tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class HtmlExport {

	/**
	 * Chunk size, in bytes, used when copying each zip entry into memory.
	 */
	private static final int BUFFER = 2048;
	/**
	 * Formats the purchase date as two-digit day, two-digit month and four-digit year, separated
	 * by slashes, for every album rendered.
	 */
	private static final DateFormat df = new SimpleDateFormat("dd/MM/yyyy");

	/**
	 * Only static methods are offered, so no instance is ever made.
	 */
	private HtmlExport() {
	}

	/**
	 * The folder f must already exist, since mkdir below creates only one level. Fails with
	 * VinylManagerException when the template cannot be opened or read, lacks a root index.html,
	 * or when a path that must be a folder is a plain file.
	 */
	public static void htmlExport(File f, Collection collection) throws VinylManagerException {
		// A null or empty preference selects the template bundled on the classpath; any other
		// value names export_html/<value>.zip, resolved against the working directory.
		String modeleName = Preferences.getInstance().get("export.html.file");
		InputStream modele = null;
		if (modeleName == null || modeleName.equals("")) {
			modele = HtmlExport.class.getResourceAsStream("/be/garvilia/vinylManager/tools/importexport/export.zip");
		} else {
			File zipFile = new File("export_html" + System.getProperty("file.separator") + modeleName + ".zip");
			try {
				modele = new FileInputStream(zipFile);
			} catch (FileNotFoundException ex) {
				throw new VinylManagerException(ex);
			}
		}

		// HTML entries are kept in memory under their full entry name for placeholder expansion;
		// everything else is written out immediately.
		Map<String, byte[]> files = new HashMap<>();
		ZipInputStream zis = null;
		try {
			zis = new ZipInputStream(modele);
			ZipEntry entry;
			// One buffer is reused for every entry; read returns -1 at the end of the current
			// entry, not of the whole archive, so each inner loop copies exactly one entry.
			byte[] data = new byte[BUFFER];
			while ((entry = zis.getNextEntry()) != null) {
				String name = entry.getName();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int count;
				while ((count = zis.read(data, 0, BUFFER)) != -1) {
					baos.write(data, 0, count);
				}
				byte[] content = baos.toByteArray();
				// The match ignores case, so PAGE.HTML is also kept as a template, under its
				// original name.
				if (name.toLowerCase().endsWith(".html")) {
					files.put(name, content);
				} else {
					if (!entry.isDirectory()) {
						// The parent folder must already exist, so the archive has to list a
						// folder entry before the files inside it.
						writeFile(content, fileInside(f, name));
					} else {
						File fd = fileInside(f, name);
						// A plain file with the folder's name would make mkdir fail, so it is
						// reported by name instead.
						if (fd.exists() && !fd.isDirectory()) {
							throw new VinylManagerException(
									Language.getInstance().get("error.export.html.file.exists.directory")
											.replace("%1", name));
						}
						// The result of mkdir is not checked; an existing folder is simply reused.
						fd.mkdir();
					}
				}
			}
		} catch (IOException ex) {
			throw new VinylManagerException(ex);
		} finally {
			Tools.closeQuietly(modele);
			Tools.closeQuietly(zis);
		}

		// The key must be exactly index.html, so the start page has to sit at the root of the
		// archive, not in a subfolder.
		if (!files.containsKey("index.html")) {
			throw new VinylManagerException(
					Language.getInstance().get("error.export.html.file.not.exist").replace("%1", "index.html"));
		}

		// Runs before the grouping loop below creates this export's Artiste objects.
		Artiste.reset();

		// 1- Les images vont dans un répertoire spécial.
		// Cela sera mis dans la page, il faut que ce répertoire existe
		String imagesRepName = f.getAbsolutePath() + System.getProperty("file.separator") + "images";
		File imagesRep = new File(imagesRepName);
		// images must be a folder because modForAlbum writes every cover and extra image into it
		// without creating it.
		if (imagesRep.exists() && !imagesRep.isDirectory()) {
			throw new VinylManagerException(Language.getInstance().get("error.export.html.images.invalid"));
		}
		if (!imagesRep.exists()) {
			imagesRep.mkdir();
		}

		// 2- La boucle sur les artistes
		Map<String, Artiste> allArtistes = new HashMap<>();
		// Albums sharing getArtisteForSorting land in one Artiste, whose display name comes from
		// the first album seen for that key. Two albums with the same sort key but different list
		// names therefore both show the first one's name.
		for (Album a : collection.getAlbums()) {
			Artiste art = allArtistes.get(a.getArtisteForSorting());
			if (art == null) {
				art = new Artiste();
				art.setNom(a.getArtisteForList());
				art.setNomTri(a.getArtisteForSorting());
				allArtistes.put(a.getArtisteForSorting(), art);
			}
			art.addAlbum(a);
		}

		// Le main
		writeFile(processContenuMain(files.get("index.html"), allArtistes, f.getAbsolutePath(), files),
				new File(f.getAbsolutePath() + System.getProperty("file.separator") + "index.html"));
	}

	/**
	 * Expands each <loopArtiste>...</loopArtiste> block of index.html once per artist and returns
	 * the page as bytes in Tools.defaultCharset.
	 */
	private static byte[] processContenuMain(byte[] contenuArray, Map<String, Artiste> allArtistes, String filePath,
			Map<String, byte[]> files) throws VinylManagerException {
		String contenu = new String(contenuArray, Tools.defaultCharset);

		// Each pass rewrites the first block, so several blocks in one page are handled in turn.
		// The closing tag taken is the first one in the page, so blocks cannot be nested.
		while (contenu.contains("<loopArtiste>")) {
			int indexDeb = contenu.indexOf("<loopArtiste>");
			int indexFin = contenu.indexOf("</loopArtiste>");
			// A missing closing tag gives -1, which is also below indexDeb, so an unclosed loop is
			// reported here too.
			if (indexFin < indexDeb) {
				throw new VinylManagerException(Language.getInstance().get("error.export.html.loop.artiste.invalid"));
			}

			String debut = contenu.substring(0, indexDeb);
			String toMod = contenu.substring(indexDeb + "<loopArtiste>".length(), indexFin);
			StringBuilder mid = new StringBuilder("");
			String fin = contenu.substring(indexFin + "</loopArtiste>".length());

			Set<String> artistesSet = allArtistes.keySet();
			List<String> artistes = new ArrayList<>(artistesSet);
			// Artists are ordered by their sort key, not by their display name.
			Sort.sort(artistes);
			for (String artiste : artistes) {
				Artiste art = allArtistes.get(artiste);
				String temp;
				temp = toMod.replace("%artiste%", Tools.formatHtml(art.getNom()));
				// Album loops run before the link scan, so links inside an album block are
				// consumed there as album links; only the links left over point to artist pages.
				temp = new String(processContenuAlbums(temp.getBytes(Tools.defaultCharset),
						allArtistes.get(artiste).getAlbums(), filePath, files), Tools.defaultCharset);

				// Each pass replaces the first link tag. For example, for an artist whose
				// getNbrArtiste is 3, <link page="albums.html">Voir</link> becomes <a
				// href="3albums.html">Voir</a>, and 3albums.html is written.
				while (temp.contains("<link page=\"")) {
					int indexLinkDeb = temp.indexOf("<link page=\"");
					final int indexLinkFin = temp.indexOf("</link>");
					if (indexLinkFin < indexLinkDeb) {
						throw new VinylManagerException(Language.getInstance().get("error.export.html.link.invalid"));
					}
					// Skip "<link", the page name is then read between the first pair of quotes
					String linkBody = temp.substring(indexLinkDeb + "<link".length(), indexLinkFin);
					linkBody = linkBody.substring(linkBody.indexOf("\"") + 1);
					String lien = linkBody.substring(0, linkBody.indexOf("\""));
					// The text after the first > of the opening tag becomes the anchor text,
					// markup included.
					String contenuLien = linkBody.substring(linkBody.indexOf(">") + 1);
					lien = createLienArtiste(filePath, lien, contenuLien, files, allArtistes.get(artiste));
					temp = temp.substring(0, indexLinkDeb) + lien + temp.substring(indexLinkFin + "</link>".length());
				}
				mid.append(temp);
			}
			contenu = debut + mid.toString() + fin;
		}
		return contenu.getBytes(Tools.defaultCharset);
	}

	/**
	 * Renders the template page fileName for one artist and returns the anchor that replaces the
	 * link tag. The page name must match an HTML entry of the template exactly.
	 */
	private static String createLienArtiste(String filePath, String fileName, String contenu, Map<String, byte[]> files,
			Artiste artiste) throws VinylManagerException {
		byte[] lienFile = files.get(fileName);
		if (lienFile == null) {
			throw new VinylManagerException(
					Language.getInstance().get("error.export.html.file.not.exist").replace("%1", fileName));
		}
		// Only album loops and the %artiste% text around them are expanded in the linked page, not
		// artist loops.
		byte[] temp = processContenuAlbums(lienFile, artiste.getAlbums(), filePath, files);

		// Prefixing the artist number keeps apart the pages made from the same template for
		// different artists.
		writeFile(temp, fileInside(new File(filePath), artiste.getNbrArtiste() + fileName));
		return "<a href=\"" + artiste.getNbrArtiste() + fileName + "\">" + contenu + "</a>";
	}

	/**
	 * Expands <loopAlbum> blocks, one copy per album, and returns the result as bytes.
	 */
	private static byte[] processContenuAlbums(byte[] contenuArray, List<AlbumExt> albums, String filePath, Map<String, byte[]> files) throws VinylManagerException {
		String contenu = new String(contenuArray, Tools.defaultCharset);

		while (contenu.contains("<loopAlbum>")) {
			int indexDeb = contenu.indexOf("<loopAlbum>");
			int indexFin = contenu.indexOf("</loopAlbum>");
			if (indexFin < indexDeb) {
				throw new VinylManagerException(Language.getInstance().get("error.export.html.loop.album.invalid"));
			}

			String debut = contenu.substring(0, indexDeb);
			String toMod = contenu.substring(indexDeb + "<loopAlbum>".length(), indexFin);
			StringBuilder mid = new StringBuilder("");
			String fin = contenu.substring(indexFin + "</loopAlbum>".length());

			// Sorts the caller's list in place, so the artist's albums keep this order afterwards.
			Sort.sort(albums);
			for (AlbumExt album : albums) {
				String temp = modForAlbum(toMod, album, filePath, files);
				mid.append(temp);
			}
			// %artiste% outside the loop takes the list name of the first album after sorting, or
			// becomes empty when there are no albums. This matters on linked artist pages, where
			// it was not replaced earlier.
			String artiste = "";
			if (albums.size() > 0) {
				artiste = (Tools.formatHtml(albums.get(0).getAlbum().getArtisteForList()));
			}
			debut = debut.replace("%artiste%", artiste);
			fin = fin.replace("%artiste%", artiste);
			contenu = debut + mid.toString() + fin;
		}
		return contenu.getBytes(Tools.defaultCharset);
	}

	/**
	 * Fills one album's placeholders in toMod, writes its images, and expands its image loop, its
	 * links and then its disc loops before returning the filled text.
	 */
	private static String modForAlbum(String toMod, AlbumExt album, String filePath, Map<String, byte[]> files)
			throws VinylManagerException {
		String temp;
		// %annee% cannot match inside %anneeParution%, because its closing % must follow annee
		// directly, so these two replacements can run in either order.
		temp = toMod.replace("%annee%", Tools.formatHtml(album.getAlbum().getAnnee()));
		temp = temp.replace("%anneeParution%", Tools.formatHtml(album.getAlbum().getAnneeParution()));
		temp = temp.replace("%artiste%", Tools.formatHtml(album.getAlbum().getArtisteForList()));
		temp = temp.replace("%commentaire%", Tools.formatHtml(album.getAlbum().getCommentaire()));
		temp = temp.replace("%pays%", Tools.formatHtml(album.getAlbum().getPays()));
		temp = temp.replace("%editeur%", Tools.formatHtml(album.getAlbum().getEditeur()));
		temp = temp.replace("%etat%", Tools.formatHtml(album.getAlbum().getEtat()));
		temp = temp.replace("%genre%", Tools.formatHtml(album.getAlbum().getGenre()));
		temp = temp.replace("%musiciens%", Tools.formatHtml(album.getAlbum().getMusiciens()));
		temp = temp.replace("%reference%", Tools.formatHtml(album.getAlbum().getReference()));
		temp = temp.replace("%titre%", Tools.formatHtml(album.getAlbum().getTitre()));
		temp = temp.replace("%valeur%", Tools.formatHtml(album.getAlbum().getValeur()));
		temp = temp.replace("%chef%", Tools.formatHtml(album.getAlbum().getChef()));
		temp = temp.replace("%orchestre%", Tools.formatHtml(album.getAlbum().getOrchestre()));
		temp = temp.replace("%compositeur%", Tools.formatHtml(album.getAlbum().getCompositeur()));
		// The owned flag is written as the literal true or false, without HTML formatting.
		temp = temp.replace("%possede%", album.getAlbum().getPossede() ? "true" : "false");
		temp = temp.replace("%parolier%", Tools.formatHtml(album.getAlbum().getParolier()));
		temp = temp.replace("%location%", Tools.formatHtml(album.getAlbum().getLocation()));
		temp = temp.replace("%dateAchat%",
				album.getAlbum().getDateAchat() == null ? "" : df.format(album.getAlbum().getDateAchat()));
		Support support = Support.getSupport(album.getAlbum().getSupport());
		temp = temp.replace("%support%", Tools.formatHtml(support.getName()));
		String cote = "";
		// A rating of 0 or less leaves %cote% empty. For example, cote 3 with coteDemi set gives
		// 3.5/5, and cote 4 without it gives 4/5.
		if (album.getAlbum().getCote() > 0) {
			cote += album.getAlbum().getCote();
			if (album.getAlbum().getCoteDemi()) {
				cote += ".5";
			}
			cote += "/5";
		}
		temp = temp.replace("%cote%", cote);
		String imageS = "";
		Image image = album.getAlbum().getImage();
		// An image with no bytes counts as absent. The file name comes from the album number:
		// album 7 writes images/img7.jpg, and the same relative path goes into src.
		if (image != null && image.getContenu().length > 0) {
			writeFile(image.getContenu(), new File(filePath + System.getProperty("file.separator") + "images"
					+ System.getProperty("file.separator") + "img" + album.getNbr() + ".jpg"));
			imageS = "<img src=\"images/img" + album.getNbr() + ".jpg\" alt=\"Image\">" + "\r\n";
		}
		temp = temp.replace("%image%", imageS);

		// Each pass expands the first block; when the album has no extra images, the block is
		// removed entirely.
		while (temp.contains("<loopOtherImages>")) {
			int indexDeb = temp.indexOf("<loopOtherImages>");
			int indexFin = temp.indexOf("</loopOtherImages>");
			if (indexFin < indexDeb) {
				throw new VinylManagerException(Language.getInstance().get("error.export.html.loop.image.invalid"));
			}

			String debut = temp.substring(0, indexDeb);
			String toModImage = temp.substring(indexDeb + "<loopOtherImages>".length(), indexFin);
			StringBuilder mid = new StringBuilder("");
			String fin = temp.substring(indexFin + "</loopOtherImages>".length());

			if (album.getAlbum().getOtherImages() != null && !album.getAlbum().getOtherImages().isEmpty()) {
				System.out.println("Loop autres images pour " + album.getAlbum().getTitre());

				// Extra images are numbered from 0 per album, so the second extra image of album 7
				// is images/img7-1.jpg.
				int idx = 0;
				for (Image i : album.getAlbum().getOtherImages()) {
					String tempImage = toModImage;
					writeFile(i.getContenu(),
							new File(filePath + System.getProperty("file.separator") + "images"
									+ System.getProperty("file.separator") + "img" + album.getNbr() + "-" + idx
									+ ".jpg"));
					String loopImageValue = "<img src=\"images/img" + album.getNbr() + "-" + idx
							+ ".jpg\" alt=\"Image\">" + "\r\n";
					tempImage = tempImage
							.replace("%otherImage%", loopImageValue);
					mid.append(tempImage);
					idx++;
				}
			}
			temp = debut + mid.toString() + fin;
		}

		// Links left here render a page for this album. The linked page also goes through
		// modForAlbum, so it can hold its own loops and links.
		while (temp.contains("<link page=\"")) {
			int indexLinkDeb = temp.indexOf("<link page=\"");
			final int indexLinkFin = temp.indexOf("</link>");
			if (indexLinkFin < indexLinkDeb) {
				throw new VinylManagerException(Language.getInstance().get("error.export.html.link.invalid"));
			}
			// Skip "<link", the page name is then read between the first pair of quotes
			String linkBody = temp.substring(indexLinkDeb + "<link".length(), indexLinkFin);
			linkBody = linkBody.substring(linkBody.indexOf("\"") + 1);
			String lien = linkBody.substring(0, linkBody.indexOf("\""));
			String contenuLien = linkBody.substring(linkBody.indexOf(">") + 1);
			lien = createLienAlbum(filePath, lien, contenuLien, files, album);
			temp = temp.substring(0, indexLinkDeb) + lien + temp.substring(indexLinkFin + "</link>".length());
		}

		// Traitement des disques
		temp = new String(processContenuDisques(temp.getBytes(Tools.defaultCharset), album.getAlbum().getDisques()), Tools.defaultCharset);
		return temp;
	}

	/**
	 * Renders fileName for one album through modForAlbum and writes it as <album
	 * number><fileName>, for example 12detail.html for album 12 and detail.html, then returns the
	 * anchor to it.
	 */
	private static String createLienAlbum(String filePath, String fileName, String contenu, Map<String, byte[]> files,
			AlbumExt album) throws VinylManagerException {
		byte[] lienFile = files.get(fileName);
		if (lienFile == null) {
			throw new VinylManagerException(
					Language.getInstance().get("error.export.html.file.not.exist").replace("%1", fileName));
		}
		String toMod = new String(lienFile, Tools.defaultCharset);
		String temp;
		temp = modForAlbum(toMod, album, filePath, files);
		writeFile(temp.getBytes(Tools.defaultCharset), fileInside(new File(filePath), album.getNbr() + fileName));
		return "<a href=\"" + album.getNbr() + fileName + "\">" + contenu + "</a>";
	}

	/**
	 * Expands <loopDisque> blocks, one copy per disc in list order without sorting, each with its
	 * two side track loops.
	 */
	private static byte[] processContenuDisques(byte[] contenuArray, List<Disque> disques) throws VinylManagerException {
		String contenu = new String(contenuArray, Tools.defaultCharset);
		
		while (contenu.contains("<loopDisque>")) {
			int indexDeb = contenu.indexOf("<loopDisque>");
			int indexFin = contenu.indexOf("</loopDisque>");
			if (indexFin < indexDeb) {
				throw new VinylManagerException(Language.getInstance().get("error.export.html.loop.disque.invalid"));
			}

			String debut = contenu.substring(0, indexDeb);
			String toMod = contenu.substring(indexDeb + "<loopDisque>".length(), indexFin);
			StringBuilder mid = new StringBuilder("");
			String fin = contenu.substring(indexFin + "</loopDisque>".length());

			for (Disque disque : disques) {
				String temp = toMod;
				temp = temp.replace("%disqueEtat%", Tools.formatHtml(disque.getEtat()));
				temp = temp.replace("%couleur%", Tools.formatHtml(disque.getCouleur()));
				String vitesse = "";
				// A null speed, size or channel value leaves its placeholder empty instead of
				// looking up a name.
				if (disque.getVitesse() != null) {
					vitesse = Vitesse.getVitesse(disque.getVitesse()).getName();
				}
				temp = temp.replace("%vitesse%", Tools.formatHtml(vitesse));
				String taille = "";
				if (disque.getTaille() != null) {
					taille = Taille.getTaille(disque.getTaille()).getName();
				}
				temp = temp.replace("%taille%", Tools.formatHtml(taille));
				String canaux = "";
				if (disque.getCanaux() != null) {
					canaux = Canaux.getCanaux(disque.getCanaux()).getName();
				}
				temp = temp.replace("%canaux%", Tools.formatHtml(canaux));
				// The disc number is written raw, without HTML formatting.
				temp = temp.replace("%disqueNum%", "" + disque.getNum());

				// Les titres
				// Face A
				temp = new String(processContenuTitresA(temp.getBytes(Tools.defaultCharset), disque.getFaceA()), Tools.defaultCharset);
				// Face B
				temp = new String(processContenuTitresB(temp.getBytes(Tools.defaultCharset), disque.getFaceB()), Tools.defaultCharset);
				mid.append(temp);
			}
			contenu = debut + mid.toString() + fin;
		}
		return contenu.getBytes(Tools.defaultCharset);
	}

	/**
	 * Repeats each <loopTitreA> block once per side A track, putting the track's HTML-formatted
	 * toString in %track%; an empty list removes the block.
	 */
	private static byte[] processContenuTitresA(byte[] contenuArray, List<Titre> titres) throws VinylManagerException {
		String contenu = new String(contenuArray, Tools.defaultCharset);
		while (contenu.contains("<loopTitreA>")) {
			int indexDeb = contenu.indexOf("<loopTitreA>");
			int indexFin = contenu.indexOf("</loopTitreA>");
			if (indexFin < indexDeb) {
				throw new VinylManagerException(Language.getInstance().get("error.export.html.loop.titreA.invalid"));
			}

			String debut = contenu.substring(0, indexDeb);
			String toMod = contenu.substring(indexDeb + "<loopTitreA>".length(), indexFin);
			StringBuilder mid = new StringBuilder("");
			String fin = contenu.substring(indexFin + "</loopTitreA>".length());

			for (Titre titre : titres) {
				String temp = toMod;
				temp = temp.replace("%track%", Tools.formatHtml(titre.toString()));
				mid.append(temp);
			}
			contenu = debut + mid.toString() + fin;
		}
		return contenu.getBytes(Tools.defaultCharset);
	}

	/**
	 * Same expansion as processContenuTitresA but with <loopTitreB> tags, so side B tracks need
	 * their own loop in the template.
	 */
	private static byte[] processContenuTitresB(byte[] contenuArray, List<Titre> titres) throws VinylManagerException {
		String contenu = new String(contenuArray, Tools.defaultCharset);
		while (contenu.contains("<loopTitreB>")) {
			int indexDeb = contenu.indexOf("<loopTitreB>");
			int indexFin = contenu.indexOf("</loopTitreB>");
			if (indexFin < indexDeb) {
				throw new VinylManagerException(Language.getInstance().get("error.export.html.loop.titreB.invalid"));
			}

			String debut = contenu.substring(0, indexDeb);
			String toMod = contenu.substring(indexDeb + "<loopTitreB>".length(), indexFin);
			StringBuilder mid = new StringBuilder("");
			String fin = contenu.substring(indexFin + "</loopTitreB>".length());

			for (Titre titre : titres) {
				String temp = toMod;
				temp = temp.replace("%track%", Tools.formatHtml(titre.toString()));
				mid.append(temp);
			}
			contenu = debut + mid.toString() + fin;
		}
		return contenu.getBytes(Tools.defaultCharset);
	}

	/**
	 * Resolves name under base and rejects any result outside it. Both paths are made canonical
	 * first, so a name such as ../x.css resolves to the parent of base and fails. Path.startsWith
	 * compares whole name elements, so a sibling folder export2 next to export does not count as
	 * inside export.
	 */
	private static File fileInside(File base, String name) throws VinylManagerException {
		try {
			File baseDir = base.getAbsoluteFile().getCanonicalFile();
			File target = new File(baseDir, name).getCanonicalFile();
			if (!target.toPath().startsWith(baseDir.toPath())) {
				throw new VinylManagerException("error.html.export",
						new IOException("Path outside export directory: " + name));
			}
			return target;
		} catch (IOException ex) {
			throw new VinylManagerException("error.html.export", ex);
		}
	}

	/**
	 * Creates or overwrites f with content, and the parent folder must exist. Open and write
	 * failures are wrapped under the same error key.
	 */
	private static void writeFile(byte[] content, File f) throws VinylManagerException {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);
			fos.write(content);
		} catch (FileNotFoundException ex) {
			throw new VinylManagerException("error.html.export", ex);
		} catch (IOException ex) {
			throw new VinylManagerException("error.html.export", ex);
		} finally {
			Tools.closeQuietly(fos);
		}
	}

}
