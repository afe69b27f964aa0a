/*
 * Drives the album, disc, rating, lyrics and linked-file features through the main window's
 * buttons, popups and edit windows, as a user would. All tests share the one main window from
 * Ui.main and the collection held by Data, so each one starts with fresh and is followed by
 * another fresh. Fields are reached by name through Ui.get and Ui.type, and since clicks take
 * effect later, results are awaited with Ui.until instead of being asserted at once. Display
 * preferences changed along the way are put back in a finally block.
 */
package be.garvilia.vinylManager.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.garvilia.vinylManager.data.Data;
import be.garvilia.vinylManager.entities.Album;
import be.garvilia.vinylManager.entities.Disque;
import be.garvilia.vinylManager.entities.Titre;
import be.garvilia.vinylManager.properties.Preferences;
import be.garvilia.vinylManager.tools.Tools;
import be.garvilia.vinylManager.tools.swing.SuggestionComboBox2;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Albums, discs, ratings, lyrics and linked files, made from the main window's own menus.
 */
class EditWindowsTest {

	/**
	 * Ui.main hands each test instance the shared main window.
	 */
	private final MainWindow w = Ui.main();

	/** Leaves the shared window with an empty, unmodified collection for the next test. */
	@AfterEach
	void emptyCollection() {
		Ui.fresh();
	}

	private static List<Album> albums() {
		return Data.getInstance().getCollection().getAlbums();
	}

	/**
	 * Writes a blank square PNG of the given width, so the pictures can be told apart by size.
	 */
	private static File png(Path dir, String name, int width) throws Exception {
		File f = dir.resolve(name).toFile();
		ImageIO.write(new BufferedImage(width, width, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	/**
	 * Runs on the EDT: types the text, asks the box to build its suggestions, then reads the texts
	 * of its private labels list.
	 */
	private static List<String> suggestions(SuggestionComboBox2 box, String typed) {
		return Ui.edt(() -> {
			box.setText(typed);
			box.showSuggestions();
			List<JLabel> labels = Ui.get(box, "labels");
			return labels.stream().map(JLabel::getText).toList();
		});
	}

	/**
	 * Calls the action bound in the root pane's action map directly, as a keyboard shortcut would,
	 * without sending key events.
	 */
	private static void key(AlbumWindow aw, String action) {
		Ui.run(() -> aw.getRootPane().getActionMap().get(action).actionPerformed(new ActionEvent(aw, 0, action)));
	}

	@Test
	void albumWindowAddsEditsCopiesPastesAndDeletesAlbums(@TempDir Path dir) throws Exception {
		Ui.fresh();
		Ui.click(w, "addAlbum");
		AlbumWindow aw = Ui.window(AlbumWindow.class);
		// The main window stays disabled while the album window is open.
		assertFalse(w.isEnabled());
		assertTrue(suggestions(Ui.get(aw, "genre"), "jaz").contains("Jazz"));
		assertTrue(suggestions(Ui.get(aw, "pays"), "fran").contains("France"));
		Ui.type(aw, "artiste", "Miles Davis");
		Ui.click(aw, "ok");
		// OK without a title is refused with this message, and the album window stays open for the
		// typing that follows.
		assertEquals("Le titre est obligatoire", Ui.closeError());

		Ui.type(aw, "titre", "Kind of Blue");
		Ui.click(aw, "getImageFile");
		Ui.choose(png(dir, "cover.png", 300));
		Ui.click(aw, "getImageFile");
		Ui.choose(png(dir, "back.png", 40));
		// The first chosen picture becomes the main one and the second goes to the other pictures
		// list.
		Ui.until(() -> ((List<?>) Ui.get(aw, "otherImages")).size() == 1, "second picture");
		// Making back.png the main picture and then deleting the main picture leaves cover.png as
		// the main picture again, with no other pictures.
		Ui.click(aw, "definirDefaut");
		Ui.until(() -> "back.png".equals(((be.garvilia.vinylManager.entities.Image) Ui.get(aw, "imageF")).getNom()), "set as main");
		Ui.click(aw, "supprimeImage");
		Ui.until(() -> "cover.png".equals(((be.garvilia.vinylManager.entities.Image) Ui.get(aw, "imageF")).getNom()), "delete");
		// A 20 × 10 image on the clipboard is pasted as an extra picture. The clipboard is then
		// cleared, so the copy below must be what fills it again.
		Ui.run(() -> Tools.setClipboard(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB)));
		key(aw, "pasteImage");
		Ui.run(Tools::clearClipboard);
		key(aw, "copyImage");
		assertTrue(Ui.edt(Tools::isImageInClipboard));
		Ui.click(aw, "ok");
		Album a = Ui.until(() -> albums().isEmpty() ? null : albums().get(0), "album added");
		assertEquals("Miles Davis", a.getArtiste());
		// The 300-pixel cover is stored 200 pixels wide.
		assertEquals(200, ImageIO.read(new java.io.ByteArrayInputStream(a.getImage().getContenu())).getWidth());
		// The pasted picture is named pasted.png and is the only other picture left.
		assertEquals("pasted.png", a.getOtherImages().get(0).getNom());
		Ui.until(() -> w.isEnabled() && "Kind of Blue".equals(Ui.text(w, "titre")), "album shown");

		Ui.click(w, "editAlbum");
		AlbumWindow ew = Ui.window(AlbumWindow.class);
		Ui.type(ew, "titre", "Kind of Blue (Legacy)");
		Ui.click(ew, "ok");
		Ui.until(() -> "Kind of Blue (Legacy)".equals(Ui.text(w, "titre")), "album edited");
		// Editing changes the album in place, so the count stays at 1.
		assertEquals(1, albums().size());

		// The disc is added straight to the entity so that the paste has tracks to copy.
		a.addDisque(Ui.disque(Ui.titre(1, "So What", 562), Ui.titre(1, "Blue in Green", 337)));
		Ui.click(w, "copyAlbum");
		Ui.click(w, "pasteAlbum");
		Ui.until(() -> albums().size() == 2, "album pasted");
		Album b = albums().get(1);
		// The pasted copy gets its own id and its own disc objects, with the same track names.
		assertNotEquals(a.getId(), b.getId());
		assertEquals("So What", b.getDisques().get(0).getFaceA().get(0).getNom());
		assertNotSame(a.getDisques().get(0), b.getDisques().get(0));

		Ui.click(w, "delAlbum");
		// answer clicks Yes and returns the question text, which must be this confirmation.
		assertEquals("Voulez-vous vraiment supprimer cet album ?", Ui.answer(JOptionPane.YES_OPTION));
		Ui.until(() -> albums().size() == 1, "album deleted");
	}

	@Test
	void disqueWindowFillsBothSidesRefusesBadDurationsAndShowsTotals() throws Exception {
		Ui.fresh();
		Album a = Ui.add(Ui.album("Miles Davis", "Kind of Blue", "1959", "Jazz"));
		Ui.click(w, "addDisque");
		DisqueWindow dw = Ui.window(DisqueWindow.class);
		Ui.type(dw, "nom", "So What");
		// "abc" is not a duration, so adding it to side A shows an error instead of adding a
		// track.
		Ui.type(dw, "duree", "abc");
		Ui.click(dw, "addFace1");
		assertTrue(Ui.closeError().startsWith("La durée doit être"));
		// 9:22 is stored as 562 seconds; with 337 seconds on side B the disc totals 899 seconds,
		// 14:59.
		Ui.type(dw, "duree", "9:22");
		Ui.click(dw, "addFace1");
		Ui.until(() -> ((JList<?>) Ui.get(dw, "faceA")).getModel().getSize() == 1, "track on side A");
		Ui.type(dw, "nom", "Blue in Green");
		Ui.type(dw, "duree", "337");
		Ui.click(dw, "addFace2");
		Ui.until(() -> ((JList<?>) Ui.get(dw, "faceB")).getModel().getSize() == 1, "track on side B");
		Ui.click(dw, "ok");
		Ui.until(() -> a.getDisques().size() == 1 && w.isEnabled(), "disc added");
		Disque d = a.getDisques().get(0);
		assertEquals(562, d.getFaceA().get(0).getDuree());
		// The disc box shows the disc number with its total, and the side label shows side A's
		// total.
		assertEquals("Disque 1 (14:59)", Ui.edt(() -> ((JComboBox<?>) Ui.get(w, "disques")).getSelectedItem().toString()));
		assertEquals("Face A (9:22)", Ui.text(w, "faceALabel"));

		Preferences p = Preferences.getInstance();
		JList<Album> albums = Ui.get(Ui.get(w, "albumsList"), "list");
		try {
			// With album durations on, the list renders year, title and album total. With side and
			// disc durations off, the side label and the disc name lose their bracketed times.
			p.set(Preferences.DISPLAY_DURATION_ALBUM, "Y");
			assertEquals("1959 - Kind of Blue (14:59)", Ui.edt(() -> ((JLabel) albums.getCellRenderer().getListCellRendererComponent(albums, a, 0, false, false)).getText()));
			p.set(Preferences.DISPLAY_DURATION_SIDE, "N");
			p.set(Preferences.DISPLAY_DURATION_DISC, "N");
			// Reselecting the album redraws the side label with the new preferences.
			Ui.run(() -> w.select(a, 0));
			assertEquals("Face A", Ui.text(w, "faceALabel"));
			assertEquals("Disque 1", d.toString());
		} finally {
			// Puts the three display preferences back to the values the other tests expect.
			p.set(Preferences.DISPLAY_DURATION_ALBUM, "N");
			p.set(Preferences.DISPLAY_DURATION_SIDE, "Y");
			p.set(Preferences.DISPLAY_DURATION_DISC, "Y");
		}

		Ui.click(w, "editDisque");
		DisqueWindow ed = Ui.window(DisqueWindow.class);
		// Selecting the existing track and adding with a new duration replaces it, so side A still
		// holds one track, now 540 seconds.
		Ui.run(() -> ((JList<?>) Ui.get(ed, "faceA")).setSelectedIndex(0));
		Ui.type(ed, "duree", "9:00");
		Ui.click(ed, "addFace1");
		Ui.click(ed, "ok");
		Ui.until(() -> d.getFaceA().size() == 1 && d.getFaceA().get(0).getDuree() == 540, "disc edited");

		Ui.click(w, "delDisque");
		Ui.answer(JOptionPane.YES_OPTION);
		Ui.until(() -> a.getDisques().isEmpty(), "disc deleted");
	}

	private void star(JLabel l, int x) {
		Ui.run(() -> {
			l.dispatchEvent(new MouseEvent(l, MouseEvent.MOUSE_MOVED, 0, 0, x, 10, 0, false));
			l.dispatchEvent(new MouseEvent(l, MouseEvent.MOUSE_CLICKED, 0, 0, x, 10, 1, false, MouseEvent.BUTTON1));
		});
	}

	@Test
	void starsRateTheAlbumInHalvesAndTheLabelResetsIt() {
		Ui.fresh();
		Album a = Ui.add(Ui.album("Miles Davis", "Kind of Blue", "1959", "Jazz"));
		JLabel[] cote = Ui.get(w, "cote");
		// x 5 on the third star gives 2 and a half stars with the half-star icon; x 20 on the same
		// star gives a full 3.
		star(cote[2], 5);
		assertEquals(2, a.getCote());
		assertTrue(a.getCoteDemi());
		assertEquals(be.garvilia.vinylManager.gui.icon.Icons.getInstance().etoileDemi, cote[2].getIcon());
		star(cote[2], 20);
		assertEquals(3, a.getCote());
		assertFalse(a.getCoteDemi());
		// Clicking the rating label instead of a star sets the rating back to 0.
		star(Ui.get(w, "coteL"), 5);
		assertEquals(0, a.getCote());
	}

	@Test
	void lyricsAreKeptAndAFileIsLinkedOpenedAndUnlinked(@TempDir Path dir) throws Exception {
		Ui.fresh();
		Album a = Ui.album("Miles Davis", "Kind of Blue", "1959", "Jazz");
		a.addDisque(Ui.disque(Ui.titre(1, "So What", 562), Ui.titre(1, "Blue in Green", 337)));
		Ui.add(a);
		Titre t = a.getDisques().get(0).getFaceA().get(0);
		JList<Titre> faceA = Ui.get(w, "faceA");

		// popup opens the list's context menu on row 0 and picks the item with this text.
		Ui.popup(faceA, 0, "Paroles");
		LyricsWindow lw = Ui.window(LyricsWindow.class);
		Ui.type(lw, "lyrics", "So what?");
		Ui.click(lw, "ok");
		Ui.until(() -> "So what?".equals(t.getLyrics()) && w.isEnabled(), "lyrics kept");

		File song = dir.resolve("so-what.flac").toFile();
		assertTrue(song.createNewFile());
		Ui.popup(faceA, 0, "Lier un fichier");
		Ui.choose(song);
		Ui.until(() -> song.getAbsolutePath().equals(t.getLinkedFilePath()), "file linked");

		// The linked file is deleted first, so opening it must show an error that names its path.
		assertTrue(song.delete());
		Ui.popup(faceA, 0, "Ouvrir le fichier lié");
		assertTrue(Ui.closeError().contains(song.getAbsolutePath()));

		Ui.popup(faceA, 0, "Retirer le fichier lié");
		// Unlinking leaves no path at all rather than an empty one.
		Ui.until(() -> t.getLinkedFilePath() == null, "file unlinked");
	}
}
