/*
 * Tests the controller's start-up load and the File menu actions against .vm files written with
 * SerialAndZip in a temporary folder. Each test uses the shared main window from Ui.main and reads
 * albums back through Data's singleton, so each check sees whatever collection the last action
 * left there. Preferences are shared as well, so every test that turns on opening the last file
 * sets it back to "N" in a finally block. Clicks and file choices go through Ui helpers, and
 * results that come later are awaited with until.
 */
package be.garvilia.vinylManager.controller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.garvilia.vinylManager.data.Data;
import be.garvilia.vinylManager.entities.Album;
import be.garvilia.vinylManager.entities.Collection;
import be.garvilia.vinylManager.entities.Disque;
import be.garvilia.vinylManager.entities.Image;
import be.garvilia.vinylManager.gui.MainWindow;
import be.garvilia.vinylManager.gui.Ui;
import be.garvilia.vinylManager.properties.Preferences;
import be.garvilia.vinylManager.tools.SerialAndZip;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.event.MenuListener;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The file jobs: what the program does at start, and the Fichier menu of the main window.
 */
class ControllerTest {

	/**
	 * Reads from Data on each call, so every assertion sees the collection in place at that
	 * moment.
	 */
	private static List<Album> albums() {
		return Data.getInstance().getCollection().getAlbums();
	}

	/** MainWindow's constructor, with no argument, calls lastFileLoad. */
	@Test
	void startOpensTheLastFileOnlyWhenAsked(@TempDir Path dir) throws Exception {
		// Called only to make sure the main window exists; its result is not needed.
		Ui.main();
		File f = dir.resolve("start.vm").toFile();
		Collection c = new Collection();
		c.getAlbums().add(Ui.album("Nina Simone", "Pastel Blues", "1965", "Jazz"));
		SerialAndZip.save(c, f);
		Preferences p = Preferences.getInstance();
		p.set(Preferences.LAST_OPENED_FILE, f.getAbsolutePath());
		try {
			p.set(Preferences.OPEN_LAST_FILE, "N");
			// With the option off, lastFileLoad must leave the collection empty even though the
			// remembered file exists.
			Ui.run(() -> new Controller().lastFileLoad());
			assertTrue(albums().isEmpty());

			p.set(Preferences.OPEN_LAST_FILE, "Y");
			Controller last = new Controller();
			// The same controller is kept so that its frame title can be checked after the load;
			// the title must end with the file name in brackets.
			Ui.run(last::lastFileLoad);
			assertEquals("Pastel Blues", albums().get(0).getTitre());
			assertTrue(last.getFrameTitle().endsWith("(start.vm)"));

			// A remembered file that no longer exists must not fail the load, and it still leaves
			// an empty collection in place of the albums loaded just before.
			p.set(Preferences.LAST_OPENED_FILE, dir.resolve("gone.vm").toString());
			Ui.run(() -> new Controller().lastFileLoad());
			assertTrue(albums().isEmpty());
		} finally {
			// Restores "N" so that later tests and starts do not reopen this temporary file.
			p.set(Preferences.OPEN_LAST_FILE, "N");
		}
	}

	/** A version 1 file keeps speed, size and colour on the album: opening it gives them to each disc. */
	@Test
	void openingAVersion1FileMovesTheAlbumValuesToEveryDisc(@TempDir Path dir) throws Exception {
		Ui.main();
		File f = dir.resolve("old.vm").toFile();
		Collection c = new Collection();
		// setVersion(1) is what makes the load apply the version 1 rules; the three values below
		// go on the album only, and the discs get none.
		c.setVersion(1);
		Album a = Ui.album("Yes", "Tales", "1973", "Rock");
		a.addDisque(Ui.disque(Ui.titre(1, "The Revealing", 1235), Ui.titre(1, "The Remembering", 1237)));
		a.addDisque(Ui.disque(Ui.titre(1, "The Ancient", 1135), Ui.titre(1, "Ritual", 1277)));
		a.setVitesse(33);
		a.setTaille(30);
		a.setCouleur("Noir");
		c.getAlbums().add(a);
		SerialAndZip.save(c, f);
		Preferences p = Preferences.getInstance();
		p.set(Preferences.LAST_OPENED_FILE, f.getAbsolutePath());
		p.set(Preferences.OPEN_LAST_FILE, "Y");
		try {
			// Loaded through lastFileLoad instead of a menu, so no file chooser is involved.
			Ui.run(() -> new Controller().lastFileLoad());
		} finally {
			p.set(Preferences.OPEN_LAST_FILE, "N");
		}
		// Both discs are checked, so 33, 30 and "Noir" must reach each disc and not only the
		// first.
		for (Disque d : albums().get(0).getDisques()) {
			assertEquals(33, d.getVitesse());
			assertEquals(30, d.getTaille());
			assertEquals("Noir", d.getCouleur());
		}
	}

	@Test
	void fileMenuSavesAsOpensRecentMergesAndSaves(@TempDir Path dir) throws Exception {
		MainWindow w = Ui.main();
		// fresh gives an empty, unmodified collection, so the titles and file states below come
		// only from this test.
		Ui.fresh();
		Album a = Ui.album("Miles Davis", "Kind of Blue", "1959", "Jazz");
		a.addDisque(Ui.disque(Ui.titre(1, "So What", 562), Ui.titre(1, "Blue in Green", 337)));
		Image cover = new Image();
		cover.setContenu(Ui.png(300, 300));
		a.setImage(cover);
		Image back = new Image();
		back.setContenu(Ui.png(50, 40));
		a.getOtherImages().add(back);
		a.setCote(3);
		a.setCoteDemi(true);
		Ui.add(a);

		Ui.click(w, "sauverSous");
		// The chosen name has no extension, so the wait is for jazz.vm to exist and for the title
		// to end with it.
		Ui.choose(dir.resolve("jazz").toFile());
		File vm = dir.resolve("jazz.vm").toFile();
		Ui.until(() -> vm.isFile() && w.getTitle().endsWith("(jazz.vm)"), "Enregistrer sous adding .vm");
		// Kept to prove that the refused overwrite below leaves the file unwritten.
		long saved = vm.lastModified();

		Ui.click(w, "sauverSous");
		Ui.choose(vm);
		// Choosing an existing file asks for confirmation; answering No returns the question,
		// which must name the file, and the file's date must not change.
		assertTrue(Ui.answer(JOptionPane.NO_OPTION).contains("jazz.vm"));
		assertEquals(saved, vm.lastModified());

		Ui.fresh();
		// After fresh the title carries no file name, so a later title naming jazz.vm can only
		// come from the open.
		assertEquals("Vinyl Manager", w.getTitle());
		Ui.click(w, "ouvrir");
		Ui.choose(vm);
		// until returns the first value that is not null, here the first album once the load has
		// filled the collection.
		Album b = Ui.until(() -> albums().isEmpty() ? null : albums().get(0), "Ouvrir");
		assertEquals("Kind of Blue", b.getTitre());
		assertEquals("Blue in Green", b.getDisques().get(0).getFaceB().get(0).getNom());
		// Side A holds only the first track, 562 seconds, shown as 9:22 (9 × 60 + 22).
		assertEquals("9:22", b.getDisques().get(0).getDureeTotaleFace(true));
		// Picture bytes and the half-star rating of 3 must come back from the file unchanged.
		assertArrayEquals(cover.getContenu(), b.getImage().getContenu());
		assertArrayEquals(back.getContenu(), b.getOtherImages().get(0).getContenu());
		assertEquals(3, b.getCote());
		assertTrue(b.getCoteDemi());

		Ui.fresh();
		JMenu recent = Ui.get(w, "recent");
		// The Recent menu builds its items in its menu listeners, so they are fired by hand on the
		// EDT before item 0 is read.
		Ui.run(() -> {
			for (MenuListener l : recent.getMenuListeners()) {
				l.menuSelected(null);
			}
		});
		JMenuItem item = recent.getItem(0);
		assertEquals(vm.getAbsolutePath(), item.getText());
		Ui.click(item);
		Ui.until(() -> albums().size() == 1, "recent file opened");

		Ui.click(w, "append");
		Ui.choose(vm);
		// Appending the same file adds its album again; the copy must get a new id, and the title
		// gains a * because the collection is now modified.
		Ui.until(() -> albums().size() == 2, "merge");
		assertNotEquals(albums().get(0).getId(), albums().get(1).getId());
		assertTrue(w.getTitle().endsWith("(jazz.vm*)"));

		Ui.click(w, "sauver");
		// Saving clears the modified flag. The file is then read back to count both albums, and a
		// .save.bak copy must sit beside it.
		Ui.until(() -> !Ui.controller().isModified(), "Enregistrer");
		assertEquals(2, ((Collection) SerialAndZip.load(vm)).getAlbums().size());
		assertTrue(new File(vm.getPath() + ".save.bak").isFile());
	}
}
