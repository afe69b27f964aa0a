/*
 * Checks entity and Data rules directly, mostly without the main window. It covers duration
 * parsing and totals, the deep copy made by getTransferData, id and disc numbering in Data, and
 * how a compilation's artist is listed for each compilation mode. Changes to Data run on the EDT
 * through Ui.run, and the id test resets the shared window with fresh at the end.
 */
package be.garvilia.vinylManager.entities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.garvilia.vinylManager.data.Data;
import be.garvilia.vinylManager.exceptions.VinylManagerException;
import be.garvilia.vinylManager.gui.Ui;
import be.garvilia.vinylManager.properties.Preferences;
import be.garvilia.vinylManager.tools.Tools;

import org.junit.jupiter.api.Test;

/**
 * The rules the album and disc jobs rest on: durations, copies, ids and disc numbers, and the
 * name a compilation is listed under.
 */
class AlbumTest {

	@Test
	void durationsAreReadAsSecondsOrMinutesAndSummedPerSideDiscAndAlbum() throws Exception {
		// 3:25 and 3.25 both mean 3 × 60 + 25 = 205 seconds; a bare number is already in seconds,
		// and a blank is 0.
		assertEquals(205, Tools.getDuree("3:25"));
		assertEquals(205, Tools.getDuree("3.25"));
		assertEquals(205, Tools.getDuree("205"));
		assertEquals(0, Tools.getDuree(" "));
		// Seconds of 60 or more, a missing part, three parts and a negative value are each refused
		// with the program's exception; the bad string is the failure message.
		for (String bad : new String[] { "abc", "3:60", "3:", "1:2:3", "-1:10" }) {
			assertThrows(VinylManagerException.class, () -> Tools.getDuree(bad), bad);
		}

		// Side A holds 65 + 60 = 125 s, shown as 2:05; side B holds 600 s, 10:00; the disc totals
		// 725 s, 12:05.
		Disque d = Ui.disque(Ui.titre(1, "So What", 65), Ui.titre(1, "Blue in Green", 600));
		d.addTitreToFaceA(Ui.titre(2, "Freddie", 60));
		assertEquals("1 - So What (1:05)", d.getFaceA().get(0).toString());
		assertEquals("2:05", d.getDureeTotaleFace(true));
		assertEquals("10:00", d.getDureeTotaleFace(false));
		assertEquals("12:05", d.getDureeTotale());
		Album a = new Album();
		a.addDisque(d);
		// The second disc adds 0 + 55 s, so the album totals 725 + 55 = 780 s, 13:00.
		a.addDisque(Ui.disque(Ui.titre(1, "x", 0), Ui.titre(1, "y", 55)));
		assertEquals("13:00", a.getDureeTotale());
		// A new disc with no tracks has no total at all rather than 0:00.
		assertNull(new Disque().getDureeTotale());
	}

	/** A pasted album is a clone: changing its discs or pictures leaves the copied one alone. */
	@Test
	void cloneCopiesDiscsTracksAndPictures() throws Exception {
		Album a = Ui.album("A", "T", "2000", "Rock");
		a.addDisque(Ui.disque(Ui.titre(1, "one", 10), Ui.titre(1, "two", 20)));
		Image i = new Image();
		i.setContenu(new byte[] { 1, 2 });
		a.setImage(i);
		// One Image object serves as both the main and the other picture; the checks below still
		// require the original's bytes to stay 1 and 2.
		a.getOtherImages().add(i);
		Album c = (Album) a.getTransferData(Album.ALBUM_FLAVOR);
		c.getDisques().get(0).getFaceA().get(0).setNom("changed");
		c.getImage().getContenu()[0] = 9;
		c.getOtherImages().get(0).getContenu()[1] = 9;
		assertEquals("one", a.getDisques().get(0).getFaceA().get(0).getNom());
		assertEquals(1, a.getImage().getContenu()[0]);
		assertEquals(2, a.getOtherImages().get(0).getContenu()[1]);
	}

	@Test
	void idsAreNeverReusedAndDiscsStayNumberedFromOne() throws Exception {
		Data data = Data.getInstance();
		// Starts from a new collection so that the ids below count from this test's adds only.
		Ui.run(() -> data.setCollection(new Collection()));
		Album a = Ui.album("A", "T", "2000", "Rock");
		Album b = Ui.album("B", "U", "2001", "Rock");
		Ui.run(() -> {
			try {
				data.addAlbum(a);
				data.addAlbum(b);
				data.deleteAlbum(b);
				data.addAlbum(b);
			} catch (VinylManagerException e) {
				// Wrapped because the lambda given to run cannot throw the checked exception.
				throw new IllegalStateException(e);
			}
		});
		// b first got 2; once deleted, adding it again gives 3 rather than the freed 2.
		assertEquals(1L, a.getId());
		assertEquals(3L, b.getId());
		assertFalse(a.equals(b));

		Disque d1 = new Disque();
		Disque d2 = new Disque();
		Disque d3 = new Disque();
		Ui.run(() -> {
			data.addDisque(a, d1);
			data.addDisque(a, d2);
			data.addDisque(a, d3);
			// Deleting disc 1 renumbers the remaining discs, so d2 and d3 become 1 and 2.
			data.deleteDisc(a, d1);
		});
		assertEquals(1, d2.getNum());
		assertEquals(2, d3.getNum());
		// Leaves the shared window with an empty collection for later tests.
		Ui.fresh();
	}

	@Test
	void compilationsAreListedAsTheModeSays() {
		Album c = Ui.album("", "Hits 1", "1990", "Pop");
		c.setCompilation(true);
		try {
			// Mode 2 lists a compilation under its title and mode 1 under the word Compilation;
			// the blank artist is used in neither mode.
			Preferences.getInstance().set(Preferences.COMPILATION_MODE, "2");
			assertEquals("Hits 1", c.getArtisteForList());
			Preferences.getInstance().set(Preferences.COMPILATION_MODE, "1");
			assertEquals("Compilation", c.getArtisteForList());
		} finally {
			// Restores mode 1 on the shared preferences even when an assertion fails.
			Preferences.getInstance().set(Preferences.COMPILATION_MODE, "1");
		}
	}
}
