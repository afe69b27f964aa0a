/*
 * Exercises the Discogs features against a local stub server, whose base URL replaces the API URL
 * for the whole class. Each test starts from an emptied collection. It then either drives the main
 * window and the search window through Ui, or calls Controller, ImportDiscogsTool and
 * DiscogsSearch directly. The albums, discs and tracks built from the stub replies are read back
 * from Data and compared field by field. The stub URL is removed from the preferences after all
 * tests.
 */
package be.garvilia.vinylManager.tools.discogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.garvilia.vinylManager.StubServer;
import be.garvilia.vinylManager.controller.Controller;
import be.garvilia.vinylManager.data.Data;
import be.garvilia.vinylManager.entities.Album;
import be.garvilia.vinylManager.entities.Disque;
import be.garvilia.vinylManager.entities.Titre;
import be.garvilia.vinylManager.exceptions.VinylManagerException;
import be.garvilia.vinylManager.gui.DiscogsSearchWindow;
import be.garvilia.vinylManager.gui.MainWindow;
import be.garvilia.vinylManager.gui.Ui;
import be.garvilia.vinylManager.properties.Language;
import be.garvilia.vinylManager.properties.Preferences;
import be.garvilia.vinylManager.properties.Support;
import be.garvilia.vinylManager.properties.Taille;
import be.garvilia.vinylManager.properties.Vitesse;
import be.garvilia.vinylManager.tools.ImportDiscogsTool;
import be.garvilia.vinylManager.tools.WaitThread;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Les travaux Discogs contre le serveur de remplacement (stubs/ServicesStub.java, données sous
 * stubs/data/discogs) : recherche et ajout, import de la collection d'un utilisateur, import CSV,
 * ImportDiscogsTool, réponses vides et 404.
 */
class DiscogsTest {

	@BeforeAll
	static void pointAtStub() throws Exception {
		Preferences.getInstance().set(Preferences.DISCOGS_API_URL, StubServer.base() + "/discogs");
		// The main window is created on the event thread before any test clicks its buttons.
		Ui.run(Ui::main);
	}

	@AfterAll
	static void forgetStub() {
		Preferences.getInstance().remove(Preferences.DISCOGS_API_URL);
	}

	@BeforeEach
	void emptyCollection() {
		// Clears the collection held by Data before each test, so album counts and ids start from
		// nothing.
		new Controller().nouveau();
	}

	@Test
	void searchWindowListsResultsShowsThumbnailAndAddsTheAlbum() throws Exception {
		Ui.click(Ui.main(), "addAlbumDiscogs");
		DiscogsSearchWindow w = Ui.window(DiscogsSearchWindow.class);
		JTable table = Ui.find(w, JTable.class, x -> true).get();
		Ui.type(w, "artiste", "blue notes");
		Ui.type(w, "titre", "HOUR");
		// The third button of the window, in component order, starts the search. It is clicked on
		// the event thread so the search worker starts from there.
		Ui.run(Ui.all(w, JButton.class).get(2)::doClick);
		// Le fil de recherche vide encore la sélection après avoir rempli la table : on attend sa fin.
		Ui.untilWorkersEnd(DiscogsSearchWindow.class, "résultats");
		// The stub returns one release for this query. The row joins the table's columns with |,
		// in column order.
		assertEquals(1, table.getRowCount());
		assertEquals("The Blue Notes - Blue Hour|Blue Label|BL-001|1972|Jazz|Vinyl, LP, Album|Belgium",
				rowText(table, 0));

		// The thumbnail is the only label with a LineBorder. A single click on the selected row
		// must load the cover into it.
		JLabel thumb = Ui.find(w, JLabel.class, l -> l.getBorder() instanceof LineBorder).get();
		Ui.run(() -> {
			table.setRowSelectionInterval(0, 0);
			click(table, 1);
		});
		// The icon is checked as soon as the click returns, so it must be set during the click
		// itself and not later by a worker.
		assertNotNull(thumb.getIcon());
		// A double click adds the release. The test waits until the search window is gone and the
		// main window is enabled again.
		Ui.run(() -> click(table, 2));
		Ui.until(() -> !w.isDisplayable() && MainWindow.getInstance().isEnabled(), "ajout");
		List<Album> albums = Data.getInstance().getCollection().getAlbums();
		assertEquals(1, albums.size());
		Album a = albums.get(0);
		// The added album takes release id 1001 as its Discogs id and is not a compilation.
		assertEquals("The Blue Notes|Blue Hour|1972|Jazz|Blue Label|BL-001|Belgium|1001|false",
				String.join("|", a.getArtiste(), a.getTitre(), a.getAnnee(), a.getGenre(), a.getEditeur(),
						a.getReference(), a.getPays(), a.getDiscogsId(), "" + a.getCompilation()));
		assertEquals(Support.vinyl.getId(), a.getSupport());
		// The cover keeps the file name the stub serves. The comment starts with the release page
		// link, then CRLF, then the notes.
		assertEquals("/R-1001.jpg", a.getImage().getNom());
		assertTrue(a.getImage().getContenu().length > 0);
		assertTrue(a.getCommentaire().startsWith("http://www.discogs.com/release/1001\r\nRecorded live"));
		assertEquals(1, a.getDisques().size());
		Disque d = a.getDisques().get(0);
		// The tracks are split over side A and side B of one disc. 312 is a duration in seconds,
		// that is 5:12.
		assertEquals("[Morning Blue, Rue Haute, Slow Tram]|[Blue Hour, Last Call]", names(d.getFaceA()) + "|" + names(d.getFaceB()));
		assertEquals(312, d.getFaceA().get(0).getDuree());
		assertEquals(Vitesse.vitesse33.getId(), d.getVitesse());
		// The LP format maps to 33 rpm and the 30 cm size.
		assertEquals(Taille.taille30.getId(), d.getTaille());
	}

	@Test
	void importOfAUsersCollectionAddsEveryReleaseOfEveryPageButTheOnesAlreadyThere() throws Exception {
		// Le dossier 0 de garvilia tient sur deux pages (1001, 1002 puis 1004) ; 1001 est déjà là.
		Album present = new Album();
		// An album already holding id 1001 must not be imported again, so only 1002 and 1004 join
		// it.
		present.setDiscogsId("1001");
		new Controller().addAlbum(present);
		Ui.click(Ui.main(), "importDiscogs");
		// The import asks for a user name in an input option pane. The name is typed and OK is
		// pressed on the event thread; the button is found by the look-and-feel's OK text.
		JOptionPane ask = Ui.inDialog(JOptionPane.class);
		Ui.run(() -> {
			Ui.find(ask, JTextField.class, x -> true).get().setText("garvilia");
			Ui.button(ask, UIManager.getString("OptionPane.okButtonText")).doClick();
		});
		// The import runs in the background, so the test polls until the collection holds three
		// albums.
		Ui.until(() -> Data.getInstance().getCollection().getAlbums().size() == 3, "import");
		List<Album> albums = Data.getInstance().getCollection().getAlbums();
		assertEquals("[1001, 1002, 1004]", albums.stream().map(Album::getDiscogsId).sorted().collect(Collectors.toList()).toString());

		Album compil = albums.stream().filter(a -> "1002".equals(a.getDiscogsId())).findFirst().orElseThrow();
		// Release 1002 is a compilation: each track carries its own artist, and each of its two
		// discs keeps both of its sides.
		assertTrue(compil.getCompilation());
		assertEquals("Summer Hits 85", compil.getTitre());
		assertEquals(2, compil.getDisques().size());
		List<Titre> a1 = compil.getDisques().get(0).getFaceA();
		assertEquals("Les Vagues|Mira & Tom Leroy", a1.get(0).getArtiste() + "|" + a1.get(1).getArtiste());
		assertEquals("[Radio Soleil]|[Goodbye August]", names(compil.getDisques().get(1).getFaceA()) + "|"
				+ names(compil.getDisques().get(1).getFaceB()));
	}

	@Test
	void csvImportFetchesEachRowReplacesTheCollectionAndGivesIdsWithoutGaps(@TempDir Path dir) throws Exception {
		// An album is added first, to show that the CSV import replaces the collection instead of
		// appending to it.
		new Controller().addAlbum(new Album());
		File csv = dir.resolve("garvilia-collection.csv").toFile();
		// The file has three rows. 1003 is a double CD. 99999 is unknown to the stub. 1004 is a
		// 7-inch single at 45 RPM. Format fields holding commas are quoted, and the inch sign is a
		// doubled quote.
		Files.writeString(csv.toPath(), "Catalog#,Artist,Title,Label,Format,Rating,Released,release_id,CollectionFolder,Date Added\n"
				+ "NF 099,Kraftwelle,Ondes Nocturnes,Nachtfunk,\"2xCD, Album\",,1999,1003,Uncategorized,2023-01-10 20:00:00\n"
				+ "X-1,Nobody,Lost,None,LP,,2000,99999,Uncategorized,2023-01-10 20:00:00\n"
				+ "BL-002,The Blue Notes,Night Train,Blue Label,\"Vinyl, 7\"\", 45 RPM, Single\",,1973,1004,Jazz,2022-07-19 09:15:00\n");
		new Controller().importCollectionCsv(csv);

		List<Album> albums = Data.getInstance().getCollection().getAlbums();
		// Only the two known releases remain, in file order, with ids 1 and 2. The unknown row
		// leaves no gap in the ids, and the earlier album is gone.
		assertEquals("[1003:1, 1004:2]", albums.stream().map(a -> a.getDiscogsId() + ":" + a.getId())
				.collect(Collectors.toList()).toString());
		Album cd = albums.get(0);
		assertEquals(Support.cd.getId(), cd.getSupport());
		assertEquals("/R-1003.png", cd.getImage().getNom());
		assertEquals(2, cd.getDisques().size());
		// The CD's tracks are spread over two discs, the tracks of each disc on its side A. Parts
		// of a suite show as suite name - part name.
		assertEquals("[Signal, Drift, Nachtsuite - Dämmerung, Nachtsuite - Mitternacht]|[Signal (Reprise), Morgen]",
				names(cd.getDisques().get(0).getFaceA()) + "|" + names(cd.getDisques().get(1).getFaceA()));
		Disque single = albums.get(1).getDisques().get(0);
		assertEquals("[Night Train]|[Platform 9]", names(single.getFaceA()) + "|" + names(single.getFaceB()));
		assertEquals(Vitesse.vitesse45.getId(), single.getVitesse());
		// A 7-inch format at 45 RPM maps to the 45 speed and the 17 cm size.
		assertEquals(Taille.taille17.getId(), single.getTaille());
	}

	@Test
	void programmaticImportWritesVmFilesThatOpen(@TempDir Path dir) throws Exception {
		// For user mnemo, the programmatic import writes the list of release ids to list_mnemo.txt
		// and the albums to mnemo_1.vm in the given folder; here the list holds only 1003.
		ImportDiscogsTool.importDiscogsProgrammaticOnly("mnemo", dir.toString());
		assertEquals("1003", Files.readString(dir.resolve("list_mnemo.txt")).trim());
		// Opening the written file through Controller shows the .vm output can be read back as a
		// collection.
		new Controller().open(dir.resolve("mnemo_1.vm").toFile());
		List<Album> albums = Data.getInstance().getCollection().getAlbums();
		assertEquals(1, albums.size());
		assertEquals("Kraftwelle|Ondes Nocturnes|1003", albums.get(0).getArtiste() + "|" + albums.get(0).getTitre()
				+ "|" + albums.get(0).getDiscogsId());
	}

	@Test
	void nothingFoundAndUnknownIdsGiveEmptyListsOrTheDownloadError() throws Exception {
		// An unknown barcode and a user with no releases give empty lists. An unknown release id
		// throws VinylManagerException carrying the localised download error text.
		assertTrue(DiscogsSearch.searchBarcode("0000000000000", null).isEmpty());
		assertTrue(DiscogsSearch.getReleases("nobody", new WaitThread()).isEmpty());
		VinylManagerException e = assertThrows(VinylManagerException.class, () -> DiscogsSearch.getAlbum(99999, null));
		assertEquals(Language.getInstance().get("discogs.download.error"), e.getMessage());
	}

	// ------------------------------------------------------------------ outils

	private static void click(JTable t, int count) {
		// The click is sent straight to the table at (5, 5), inside the first row, with the given
		// click count. dispatchEvent runs the table's mouse listeners before returning, which is
		// why callers wrap it in Ui.run.
		t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, count, false));
	}

	private static String rowText(JTable t, int row) {
		List<String> cells = new ArrayList<>();
		for (int i = 0; i < t.getColumnCount(); i++) {
			// String.valueOf prints a null cell as null instead of failing.
			cells.add(String.valueOf(t.getValueAt(row, i)));
		}
		return String.join("|", cells);
	}

	private static String names(List<Titre> titres) {
		return titres.stream().map(Titre::getNom).collect(Collectors.toList()).toString();
	}
}
