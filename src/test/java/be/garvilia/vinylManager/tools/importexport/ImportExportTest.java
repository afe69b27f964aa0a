/*
 * Drives the export window, the table export window and the XML import through the main window as
 * a user would, using Ui to click, choose files and wait. The written files are checked with
 * ImageIO, Apache POI and a PDF text extractor. Most tests put the three-album collection from
 * collection() into Data, export through export or tableExport, and read the output back. The XML
 * test also reimports its file and edits the result through Controller. After each test, every
 * window but the main one is disposed and the main window is enabled again.
 */
package be.garvilia.vinylManager.tools.importexport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.garvilia.vinylManager.controller.Controller;
import be.garvilia.vinylManager.data.Data;
import be.garvilia.vinylManager.entities.Album;
import be.garvilia.vinylManager.entities.Collection;
import be.garvilia.vinylManager.entities.Disque;
import be.garvilia.vinylManager.entities.Image;
import be.garvilia.vinylManager.exceptions.VinylManagerException;
import be.garvilia.vinylManager.gui.ErrorWindow;
import be.garvilia.vinylManager.gui.ExportWindow;
import be.garvilia.vinylManager.gui.MainWindow;
import be.garvilia.vinylManager.gui.TableExportGui;
import be.garvilia.vinylManager.gui.Ui;
import be.garvilia.vinylManager.properties.Preferences;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.JList;
import javax.swing.ListModel;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Les exports (Fichier > Exporter) et l'import XML (Fichier > Importer), menés par les fenêtres du
 * programme sur une collection de plusieurs albums.
 */
class ImportExportTest {

	/**
	 * JUnit gives each test a new temporary folder and removes it afterwards.
	 */
	@TempDir
	File dir;

	@BeforeAll
	static void start() throws Exception {
		// The update check is turned off before the main window exists, so no update dialog can
		// show up among the dialogs the tests search.
		Preferences.getInstance().set(Preferences.LAST_VERSION_CHECK, "N");
		Ui.run(Ui::main);
	}

	@AfterEach
	void closeWindows() {
		// The tests treat an enabled main window with the export window gone as the end of an
		// export. A test that fails midway could leave a dialog open or the main window disabled,
		// which would block the next test.
		Ui.run(() -> {
			for (Window w : Window.getWindows()) {
				if (w != MainWindow.getInstance() && w.isVisible()) {
					w.dispose();
				}
			}
			MainWindow.getInstance().setEnabled(true);
		});
	}

	@Test
	void xmlExportThenImportGivesBackAlbumsThatCanBeEditedDeletedAndAddedTo() throws Exception {
		Collection c = collection();
		Data.getInstance().setCollection(c);
		// Box 0 is the XML export. Abbey Road has a cover and a back picture, Let It Be a cover,
		// and Hounds of Love none, so the pictures folder beside vinyles.xml holds 3 files.
		export(0, new File(dir, "vinyles"));
		assertEquals(3, new File(dir, "vinyles_images").list().length);

		// The collection is emptied directly in Data, then read back through the import menu and
		// the file chooser.
		Data.getInstance().setCollection(new Collection());
		Ui.click(Ui.main(), "importMenu");
		Ui.choose(new File(dir, "vinyles.xml"));
		Ui.until(() -> Data.getInstance().getCollection().getAlbums().size() == 3, "import");
		List<Album> imported = Data.getInstance().getCollection().getAlbums();
		Album a = byTitle(imported, "Abbey Road");
		Album orig = byTitle(c.getAlbums(), "Abbey Road");
		// The genre with &, < and é survives the XML round trip. Rating 3.5 comes back as 3 with
		// the half flag set. Support 2 is kept.
		assertEquals("The Beatles|Rock & <pop> é|3|true|2", a.getArtiste() + "|" + a.getGenre() + "|" + a.getCote() + "|"
				+ a.getCoteDemi() + "|" + a.getSupport());
		assertEquals(orig.getDateAchat(), a.getDateAchat());
		assertArrayEquals(orig.getImage().getContenu(), a.getImage().getContenu());
		assertArrayEquals(orig.getOtherImages().get(0).getContenu(), a.getOtherImages().get(0).getContenu());
		Disque d = a.getDisques().get(0);
		assertEquals(Integer.valueOf(1), d.getVitesse());
		assertEquals("Come Together|259|Something", d.getFaceA().get(0).getNom() + "|" + d.getFaceA().get(0).getDuree() + "|"
				+ d.getFaceB().get(0).getNom());
		// An album marked as not owned stays not owned after import.
		assertFalse(byTitle(imported, "Hounds of Love").getPossede());

		// Édition, suppression et ajout comme les fenêtres les font : la fenêtre principale
		// resélectionne l'album (Album.equals sur les ids).
		Controller controller = new Controller();
		Album added = album("Zappa", "1970", "Chunga's Revenge", null, "Transylvania Boogie", "Road Ladies");
		// The edits run on the event thread because these Controller calls also update the main
		// window.
		Ui.run(() -> {
			try {
				a.setTitre("Abbey Road (remaster)");
				controller.editedAlbum(a);
				controller.deleteAlbum(byTitle(imported, "Let It Be"));
				controller.addAlbum(added);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// imported is the live album list of the imported collection. It therefore shows the edit,
		// the deletion and the addition: one album renamed, one gone, one new.
		assertEquals("Abbey Road (remaster)|Chunga's Revenge|Hounds of Love",
				imported.stream().map(Album::getTitre).sorted().collect(Collectors.joining("|")));
		// The added album must receive an id that neither remaining imported album uses, so three
		// distinct ids remain.
		assertEquals(3, imported.stream().map(Album::getId).distinct().count());
	}

	@Test
	void xmlImportRefusesPictureOutsideItsFolder() throws Exception {
		// secret.jpg sits in the parent of the XML's folder, and the image entry reaches it
		// through ../, outside the folder the XML lives in.
		Files.write(new File(dir, "secret.jpg").toPath(), new byte[] { 1 });
		File sub = new File(dir, "sub");
		sub.mkdir();
		File xml = new File(sub, "c.xml");
		Files.writeString(xml.toPath(), "<collection><album><artiste>X</artiste><titre>T</titre><annee>1</annee>"
				+ "<image><nom>n</nom><fichier>../secret.jpg</fichier></image></album></collection>");
		Collection before = collection();
		Data.getInstance().setCollection(before);
		// The import must throw and leave the very same Collection object in Data, so a failed
		// import replaces nothing.
		assertThrows(VinylManagerException.class, () -> new Controller().importCollectionXml(xml));
		assertSame(before, Data.getInstance().getCollection());
	}

	@Test
	void tableExportKeepsChosenFieldsInOrderInCsvAndXlsx() throws Exception {
		Data.getInstance().setCollection(collection());
		// Table fields are stored in the preferences, separated by semicolons. The table window
		// must list them on its right, in that order.
		Preferences.getInstance().set("export.table.fields", "titre;artiste;numDisque;face;piste");
		File csv = new File(dir, "table.csv");
		tableExport(true, csv, "titre|artiste|numDisque|face|piste");
		List<String> lines = Files.readAllLines(csv.toPath());
		// With fields that go down to the track, each track makes a row. One header plus two
		// tracks for each of three albums gives 7 lines. Values are quoted and separated by
		// semicolons, under headers taken from the language file.
		assertEquals(7, lines.size());
		assertEquals("\"Titre\";\"Artiste\";\"N° de disque\";\"Face\";\"Piste\"", lines.get(0));
		assertEquals("\"Hounds of Love\";\"Kate Bush\";\"1\";\"A\";\"Running Up That Hill\"", lines.get(1));
		assertEquals("\"Hounds of Love\";\"Kate Bush\";\"1\";\"B\";\"And Dream of Sheep\"", lines.get(2));

		// Champs de l'album seuls : une ligne par album.
		Preferences.getInstance().set("export.table.fields", "etoiles;titre;possede");
		File xlsx = new File(dir, "table.xlsx");
		// With album-level fields only, each album makes one row.
		tableExport(false, xlsx, "etoiles|titre|possede");
		try (XSSFWorkbook wb = new XSSFWorkbook(xlsx)) {
			XSSFSheet s = wb.getSheetAt(0);
			// getLastRowNum is zero-based, so 3 means a header plus three album rows. The stars
			// column shows 3.5 for that rating and 0 for none. Possede shows X for an owned album
			// and an empty cell otherwise.
			assertEquals(3, s.getLastRowNum());
			assertEquals("Étoiles|Titre|Possédé", row(s.getRow(0)));
			assertEquals("0|Hounds of Love|", row(s.getRow(1)));
			assertEquals("3.5|Abbey Road|X", row(s.getRow(2)));
		}
		// The field choice is written back to the preferences unchanged.
		assertEquals("etoiles;titre;possede", Preferences.getInstance().get("export.table.fields"));
	}

	@Test
	void lightCollectionExportOpensWithReducedCover() throws Exception {
		Collection c = collection();
		Data.getInstance().setCollection(c);
		export(5, new File(dir, "leger"));
		// The source cover is 200 pixels wide. Box 5 writes a light .vm whose reopened cover is 80
		// pixels wide, while the tracks are kept.
		assertEquals(200, width(byTitle(c.getAlbums(), "Abbey Road").getImage()));
		new Controller().open(new File(dir, "leger.vm"));
		List<Album> opened = Data.getInstance().getCollection().getAlbums();
		assertEquals(3, opened.size());
		assertEquals(80, width(byTitle(opened, "Abbey Road").getImage()));
		assertEquals("Come Together", byTitle(opened, "Abbey Road").getDisques().get(0).getFaceA().get(0).getNom());
	}

	@Test
	void pdfShortAndLongListsHoldTitleAndEveryAlbum() throws Exception {
		Data.getInstance().setCollection(collection());
		File court = new File(dir, "court.pdf");
		// Box 1 is the short PDF list, written to a file name given with its extension.
		export(1, court);
		String text = pdfText(court);
		// pdfText removes all whitespace, so the expected texts are written without spaces. The
		// rating prints as 3.5/5.
		assertTrue(text.startsWith("Listedesalbums"), text);
		assertTrue(text.contains("KateBush1985HoundsofLove") && text.contains("TheBeatles1969AbbeyRoad3.5/5")
				&& text.contains("1970LetItBe"), text);
		File longue = new File(dir, "long");
		// Box 2 is the long list. The name is given without an extension, and the export adds
		// .pdf.
		export(2, longue);
		text = pdfText(new File(dir, "long.pdf"));
		assertTrue(text.startsWith("Listedesalbums") && text.contains("TheBeatles1970LetItBe"), text);
		// The long list adds each track with its number and duration: 259 seconds prints as 4:19
		// and 182 as 3:02.
		assertTrue(text.contains("1-ComeTogether(4:19)1-Something(3:02)"), text);
	}

	@Test
	void aFailedExportCanBeRetriedFromTheSameWindow() throws Exception {
		Data.getInstance().setCollection(collection());
		// A file inside a folder that does not exist makes the export fail with an error window.
		// The same export window must then still accept a second OK that succeeds.
		ExportWindow w = openExport(1);
		Ui.click(w, "ok");
		Ui.choose(new File(dir, "absent/court.pdf"));
		assertEquals("Erreur lors de l'export", Ui.closeError());
		Ui.click(w, "ok");
		Ui.choose(new File(dir, "court.pdf"));
		Ui.until(() -> !w.isDisplayable() && MainWindow.getInstance().isEnabled(), "export");
		assertTrue(new File(dir, "court.pdf").isFile());

		// Box 4 opens the table export window. It, too, must stay usable after a failed write and
		// succeed on retry.
		Ui.click(openExport(4), "ok");
		TableExportGui t = Ui.window(TableExportGui.class);
		Ui.click(Ui.button(t, "Exporter"));
		Ui.choose(new File(dir, "absent/table.xlsx"));
		assertEquals("Erreur lors de l'export", Ui.closeError());
		Ui.click(Ui.button(t, "Exporter"));
		Ui.choose(new File(dir, "table.xlsx"));
		Ui.until(() -> !t.isDisplayable() && MainWindow.getInstance().isEnabled(), "export en table");
		assertTrue(new File(dir, "table.xlsx").isFile());
	}

	@Test
	void htmlExportWritesIndexAlbumPagesAndPictures() throws Exception {
		Data.getInstance().setCollection(collection());
		File out = new File(dir, "site");
		out.mkdir();
		// Box 3 exports HTML into a folder that already exists.
		export(3, out);
		String index = Files.readString(new File(out, "index.html").toPath());
		assertTrue(index.indexOf("<h2>Kate Bush</h2>") < index.indexOf("<h2>The Beatles</h2>"), index);
		// Support 2 shows as CD, and Abbey Road's page is 2album.html.
		assertTrue(index.contains("<a href=\"2album.html\">Abbey Road</a></td><td>CD</td><td>3.5/5"), index);
		String page = Files.readString(new File(out, "2album.html").toPath());
		// Page text is HTML-escaped, speed 1 shows as 45 tours, and each side lists its tracks
		// with their durations.
		assertTrue(page.contains("<h1>Abbey Road</h1>") && page.contains("Rock &amp; &lt;pop&gt;") && page.contains("45 tours")
				&& page.contains("<li>1 - Come Together (4:19)</li>") && page.contains("<li>1 - Something (3:02)</li>"), page);
		// The album's pictures are img2.jpg for the cover and img2-0.jpg for its first other
		// picture, which keeps its 200-pixel width.
		assertTrue(page.contains("src=\"images/img2.jpg\"") && page.contains("src=\"images/img2-0.jpg\""), page);
		assertEquals(200, ImageIO.read(new File(out, "images/img2-0.jpg")).getWidth());
		assertTrue(new File(out, "1album.html").isFile() && new File(out, "3album.html").isFile());
	}

	@Test
	void htmlExportUsesTemplateChosenInPreferences() throws Exception {
		// The template folder export_html is relative to the working directory. It is deleted
		// afterwards only if this test created it.
		File models = new File("export_html");
		boolean made = models.mkdir();
		File zip = new File(models, "h7-test.zip");
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			z.putNextEntry(new ZipEntry("index.html"));
			// The template holds only an artist loop. index.html therefore holds each artist in
			// brackets once, although there are two Beatles albums.
			z.write("<loopArtiste>[%artiste%]</loopArtiste>".getBytes(StandardCharsets.UTF_8));
		}
		// The preference names the zip without its extension. It is reset to empty in finally.
		Preferences.getInstance().set("export.html.file", "h7-test");
		try {
			Data.getInstance().setCollection(collection());
			new Controller().exporterHtml(dir);
			assertEquals("[Kate Bush][The Beatles]", Files.readString(new File(dir, "index.html").toPath()));
		} finally {
			Preferences.getInstance().set("export.html.file", "");
			zip.delete();
			if (made) {
				models.delete();
			}
		}
	}

	@Test
	void csvLinesAreReadWithTheirExportedColumnCounts() throws Exception {
		// A full album line has 22 semicolon-separated fields. Cote 3.5 reads as 3 with the half
		// flag. With no track fields, hasDisques is false.
		String album = "Abbey Road;The Beatles;;;;1969;;;;;;;;3.5;;;2;;;true;05/03/1999;false";
		CsvImportData a = new CsvImportData(album, ';');
		assertEquals("Abbey Road|false|3|true", a.getTitre() + "|" + a.isHasDisques() + "|" + a.getCote() + "|" + a.getCoteDemi());
		// An album line one field short is rejected, and so is an album line followed by only 8 of
		// the 12 track fields.
		assertThrows(VinylManagerException.class, () -> new CsvImportData(album.substring(0, album.lastIndexOf(';')), ';'));
		assertThrows(VinylManagerException.class, () -> new CsvImportData(album + ";1;;;;;;A;1", ';'));
		// Durée vide : l'artiste et l'année de la piste restent à leur place.
		CsvImportData t = new CsvImportData(album + ";1;;;;;;A;1;Come Together;;Lennon;1969", ';');
		assertEquals("Come Together|0|Lennon|1969", t.getNomPiste() + "|" + t.getDureePiste() + "|" + t.getArtistePiste() + "|" + t.getAnneePiste());
	}

	@Test
	void xmlExportAndImportByBareFileNameKeepPictures() throws Exception {
		// These files have no parent folder, which is the case this test covers. The pictures
		// folder is named after the XML with _images and sits beside it in the working directory,
		// and both are removed in finally.
		File xml = new File("h16-bare.xml");
		File images = new File("h16-bare_images");
		try {
			XmlExport.exporterXML(xml, collection());
			Collection c = XmlImport.importXml(xml);
			assertEquals(3, c.getAlbums().size());
			// collection() is built again for the comparison. The test expects the first album's
			// cover bytes to equal the imported ones.
			assertArrayEquals(collection().getAlbums().get(0).getImage().getContenu(), c.getAlbums().get(0).getImage().getContenu());
		} finally {
			xml.delete();
			// listFiles returns null when the folder was never created, so an empty array is used
			// then.
			for (File f : images.listFiles() == null ? new File[0] : images.listFiles()) {
				f.delete();
			}
			images.delete();
		}
	}

	// ---------- outils ----------

	/** Texte du PDF, sans blancs. */
	private static String pdfText(File f) throws Exception {
		// Pages are numbered from 1. The texts of all pages are joined, then every whitespace
		// character is removed, so line breaks chosen by the layout do not affect the assertions.
		PdfReader r = new PdfReader(f.getAbsolutePath());
		StringBuilder sb = new StringBuilder();
		PdfTextExtractor ex = new PdfTextExtractor(r);
		for (int i = 1; i <= r.getNumberOfPages(); i++) {
			sb.append(ex.getTextFromPage(i)).append('\n');
		}
		r.close();
		return sb.toString().replaceAll("\\s", "");
	}

	private static Album byTitle(List<Album> albums, String titre) {
		// Throws NoSuchElementException when no album has exactly this title.
		return albums.stream().filter(a -> titre.equals(a.getTitre())).findFirst().orElseThrow();
	}

	private static int width(Image i) throws Exception {
		return ImageIO.read(new ByteArrayInputStream(i.getContenu())).getWidth();
	}

	private static String row(Row r) {
		List<String> cells = new ArrayList<>();
		// getLastCellNum is one past the last cell index. A missing cell reads as empty, which is
		// how a not-owned album's possede cell shows.
		for (int i = 0; i < r.getLastCellNum(); i++) {
			cells.add(r.getCell(i) == null ? "" : r.getCell(i).getStringCellValue());
		}
		return String.join("|", cells);
	}

	/** Fichier > Exporter et coche le format n° box. */
	private static ExportWindow openExport(int box) throws Exception {
		Ui.click(Ui.main(), "exporter");
		ExportWindow w = Ui.window(ExportWindow.class);
		// box indexes the AWT checkboxes of the window in component order. As the tests use them:
		// 0 XML, 1 short PDF, 2 long PDF, 3 HTML, 4 table, 5 light collection.
		Ui.run(() -> Ui.all(w, Checkbox.class).get(box).setState(true));
		return w;
	}

	/** Export par la fenêtre d'export vers le fichier (ou dossier) choisi dans le sélecteur. */
	private static void export(int box, File target) throws Exception {
		ExportWindow w = openExport(box);
		Ui.click(w, "ok");
		Ui.choose(target);
		// The export is over once its window is no longer displayable and the main window is
		// enabled. assertNoError then checks that no error window came up.
		Ui.until(() -> !w.isDisplayable() && MainWindow.getInstance().isEnabled(), "export");
		assertNoError();
	}

	/** Export en table : vérifie les champs retenus à droite, choisit le format puis le fichier. */
	private static void tableExport(boolean csv, File target, String kept) throws Exception {
		Ui.click(openExport(4), "ok");
		TableExportGui t = Ui.window(TableExportGui.class);
		// The second JList holds the kept fields. Its elements are enums, compared by name with
		// the expected list.
		ListModel<?> right = Ui.all(t, JList.class).get(1).getModel();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < right.getSize(); i++) {
			names.add(((Enum<?>) right.getElementAt(i)).name());
		}
		assertEquals(kept, String.join("|", names));
		// Checkbox 0 selects CSV and checkbox 1 selects XLSX.
		Ui.run(() -> Ui.all(t, Checkbox.class).get(csv ? 0 : 1).setState(true));
		Ui.click(Ui.button(t, "Exporter"));
		Ui.choose(target);
		Ui.until(() -> !t.isDisplayable() && MainWindow.getInstance().isEnabled(), "export en table");
		assertNoError();
	}

	private static void assertNoError() {
		assertFalse(Arrays.stream(Window.getWindows()).anyMatch(x -> x instanceof ErrorWindow && x.isVisible()));
	}

	/**
	 * Abbey Road has a red cover, a back picture, rating 3.5, support 2, a purchase date and speed
	 * 1 on its disc. Let It Be has a green cover. Hounds of Love has no cover and is not owned.
	 * Ids 1 to 3 follow the order of adding, and lastId is set to 3 to match.
	 */
	static Collection collection() throws Exception {
		Collection c = new Collection();
		Album a = album("The Beatles", "1969", "Abbey Road", Color.RED, "Come Together", "Something");
		a.setGenre("Rock & <pop> é");
		a.setCote("3.5");
		a.setSupport(2);
		a.setDateAchat(new SimpleDateFormat("dd/MM/yyyy").parse("05/03/1999"));
		a.getOtherImages().add(image(Color.BLUE, "dos.jpg"));
		a.getDisques().get(0).setVitesse(1);
		c.getAlbums().add(a);
		c.getAlbums().add(album("The Beatles", "1970", "Let It Be", Color.GREEN, "Two of Us", "I've Got a Feeling"));
		Album k = album("Kate Bush", "1985", "Hounds of Love", null, "Running Up That Hill", "And Dream of Sheep");
		k.setPossede(false);
		c.getAlbums().add(k);
		long id = 0;
		for (Album x : c.getAlbums()) {
			x.setId(++id);
		}
		c.setLastId(id);
		return c;
	}

	private static Album album(String artiste, String annee, String titre, Color cover, String faceA, String faceB) throws Exception {
		Album a = new Album();
		a.setArtiste(artiste);
		a.setAnnee(annee);
		a.setTitre(titre);
		if (cover != null) {
			a.setImage(image(cover, titre + ".jpg"));
		}
		// Each album has one disc with track 1 on each side, lasting 259 and 182 seconds.
		a.addDisque(Ui.disque(Ui.titre(1, faceA, 259), Ui.titre(1, faceB, 182)));
		return a;
	}

	private static Image image(Color color, String nom) throws Exception {
		// A 200 by 150 picture filled with one colour and encoded as JPEG gives real image bytes
		// whose width can be read back.
		BufferedImage b = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = b.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 200, 150);
		g.dispose();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ImageIO.write(b, "jpg", os);
		Image i = new Image();
		i.setNom(nom);
		i.setContenu(os.toByteArray());
		return i;
	}
}
