/*
 * Exercises the main window's browsing modes, the search window, the preferences window, the
 * information windows and the minimise and quit paths. Every test shares one main window and the
 * Preferences singleton, so the collection is reset with fresh after each test, and most
 * preferences a test changes are restored in a finally block. Left-hand lists, trees and fields
 * are reached by name through Ui.get, and values are read on the EDT through Ui.edt. The
 * preferences test also writes a language file under the working folder and reads the saved
 * .vinylManager.ini from the user's home.
 */
package be.garvilia.vinylManager.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.garvilia.vinylManager.aide.AideMenuItem;
import be.garvilia.vinylManager.entities.Album;
import be.garvilia.vinylManager.entities.Image;
import be.garvilia.vinylManager.gui.list.leftList.ArtistList;
import be.garvilia.vinylManager.gui.list.leftList.SelectionnableFieldList;
import be.garvilia.vinylManager.gui.list.leftList.VinylManagerTree;
import be.garvilia.vinylManager.properties.Preferences;
import be.garvilia.vinylManager.tools.FontTool;

import com.toedter.calendar.JDateChooser;

import java.awt.Frame;
import java.awt.SystemTray;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Browsing, search, preferences, the information windows, minimising and quitting, from the main
 * window.
 */
class MainWindowTest {

	private final MainWindow w = Ui.main();

	private final Preferences p = Preferences.getInstance();

	/** Leaves the shared window with an empty, unmodified collection for the next test. */
	@AfterEach
	void emptyCollection() {
		Ui.fresh();
	}

	/**
	 * Reads one model row on the EDT and returns its text.
	 */
	private static String row(JList<?> l, int i) {
		return Ui.edt(() -> l.getModel().getElementAt(i).toString());
	}

	/**
	 * The left panel changes type with the display mode, so it is looked up again on every call
	 * before its inner list is taken by name.
	 */
	private JList<?> leftList() {
		return Ui.get(Ui.get(w, "leftList"), "list");
	}

	/**
	 * Sets the display mode, then each key and value pair in turn, then rebuilds the window from
	 * preferences; prefs must hold an even number of strings.
	 */
	private void show(String affichage, String... prefs) {
		p.set(Preferences.AFFICHAGE, affichage);
		for (int i = 0; i < prefs.length; i += 2) {
			p.set(prefs[i], prefs[i + 1]);
		}
		Ui.run(w::refreshFromPreferences);
	}

	@Test
	void browsesByFieldTreeAndArtistWithSortZoomAndPictureArrows() throws Exception {
		Ui.fresh();
		Album kind = Ui.album("Miles Davis", "Kind of Blue", "1959", "Jazz");
		Image cover = new Image();
		cover.setContenu(Ui.png(60, 50));
		Image back = new Image();
		back.setContenu(Ui.png(70, 50));
		kind.setImage(cover);
		kind.getOtherImages().add(back);
		Ui.add(kind);
		Ui.add(Ui.album("Miles Davis", "Bitches Brew", "1970", "Fusion"));
		Ui.add(Ui.album("Nina Simone", "Pastel Blues", "1965", "Jazz"));
		try {
			// Mode 1 lists albums by one chosen field; the rows below show that field 5 groups
			// them by genre, upper case and sorted.
			show("1", Preferences.SELECTIONNABLE_CRITERE, "5");
			assertTrue(Ui.get(w, "leftList") instanceof SelectionnableFieldList);
			JList<?> genres = leftList();
			assertEquals("FUSION", row(genres, 0));
			assertEquals("JAZZ", row(genres, 1));
			// Choosing a row shows one of its albums in the main panel: the only FUSION album,
			// then Kind of Blue for JAZZ.
			Ui.run(() -> genres.setSelectedIndex(0));
			assertEquals("Bitches Brew", Ui.text(w, "titre"));
			Ui.run(() -> genres.setSelectedIndex(1));
			assertEquals("Kind of Blue", Ui.text(w, "titre"));

			JLabel image = Ui.get(w, "image");
			// A left click on the picture opens the zoom window, which is closed straight away.
			Ui.run(() -> image.dispatchEvent(new MouseEvent(image, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
			Ui.run(Ui.window(ZoomImage.class)::dispose);
			JButton next = Ui.get(w, "imgNext");
			assertTrue(next.isVisible());
			// Kind of Blue has one other picture, so next shows it and hides itself at the last
			// picture, and previous goes back to the cover.
			Ui.run(next::doClick);
			assertArrayEquals(back.getContenu(), Ui.get(w, "selectedImage"));
			assertFalse(next.isVisible());
			Ui.run(((JButton) Ui.get(w, "imgPrev"))::doClick);
			assertArrayEquals(cover.getContenu(), Ui.get(w, "selectedImage"));

			// Tree mode with criteria 1 then 2 nests albums by artist, then year; the first
			// artist's second child is 1970.
			show("2", Preferences.TREE_CRITERE_1, "1", Preferences.TREE_CRITERE_2, "2");
			JTree tree = Ui.get(Ui.get(w, "leftList"), "tree");
			assertTrue(Ui.get(w, "leftList") instanceof VinylManagerTree);
			TreeNode root = (TreeNode) tree.getModel().getRoot();
			TreeNode miles = root.getChildAt(0);
			assertEquals("Miles Davis", miles.toString());
			assertEquals("1970", miles.getChildAt(1).toString());
			Ui.run(() -> tree.setSelectionPath(new TreePath(new Object[] { root, miles, miles.getChildAt(1) })));
			assertEquals("Bitches Brew", Ui.text(w, "titre"));

			show("3");
			assertTrue(Ui.get(w, "leftList") instanceof ArtistList);
			assertEquals("MILES DAVIS", row(leftList(), 0));
			// The sort buttons reverse the artist order; until waits because the click takes
			// effect later.
			Ui.click(w, "sortArtistDescButton");
			Ui.until(() -> "NINA SIMONE".equals(leftList().getModel().getElementAt(0).toString()), "descending artists");
			Ui.click(w, "sortArtistAscButton");
			Ui.until(() -> "MILES DAVIS".equals(leftList().getModel().getElementAt(0).toString()), "ascending artists");

			// A first criterion of 0 must still give a tree.
			show("2", Preferences.TREE_CRITERE_1, "0", Preferences.TREE_CRITERE_2, "1");
			assertTrue(Ui.get(w, "leftList") instanceof VinylManagerTree);
		} finally {
			// Sort order and display criteria go back to mode 1 with field 1 and tree criteria 0
			// for later tests.
			p.set(Preferences.SORT_ARTIST_DESC, "N");
			show("1", Preferences.SELECTIONNABLE_CRITERE, "1", Preferences.TREE_CRITERE_1, "0", Preferences.TREE_CRITERE_2, "0");
		}
	}

	@Test
	void searchFindsTracksOpensTheirDiscAndKeepsTheChosenFields() {
		Ui.fresh();
		Album kind = Ui.album("Miles Davis", "Kind of Blue", "1959", "Jazz");
		kind.addDisque(Ui.disque(Ui.titre(1, "So What", 562), Ui.titre(1, "Blue in Green", 337)));
		kind.addDisque(Ui.disque(Ui.titre(1, "All Blues", 693), Ui.titre(1, "Flamenco Sketches", 566)));
		Ui.add(kind);
		Ui.add(Ui.album("Nina Simone", "Pastel Blues", "1965", "Jazz"));
		// With "1,2,3" the track box is ticked; unticking it below saves "1,2".
		p.set(Preferences.SEARCH_PARAMS, "1,2,3");
		Ui.click(w, "rechercher");
		SearchWindow sw = Ui.window(SearchWindow.class);
		// The search window is centred on its screen, to within one pixel.
		assertEquals(sw.getGraphicsConfiguration().getBounds().getCenterX(), sw.getBounds().getCenterX(), 1);
		JTextField field = Ui.get(sw, "searchField");
		Ui.run(() -> {
			field.setText("flamenco");
			// Setting the text alone does not search; the dispatched key release starts it.
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_O, 'o'));
		});
		JList<?> results = Ui.get(sw, "results");
		assertEquals(1, results.getModel().getSize());
		// Only one track matches "flamenco", listed under its album, and choosing it opens that
		// album on disc index 1, the second disc, which holds the track.
		assertEquals("Miles Davis -- 1959 - Kind of Blue", row(results, 0));
		Ui.run(() -> results.setSelectedIndex(0));
		assertEquals(1, (int) Ui.edt(((JComboBox<?>) Ui.get(w, "disques"))::getSelectedIndex));
		assertEquals("Kind of Blue", Ui.text(w, "titre"));

		Ui.click(sw, "cbPiste");
		// Without tracks in the search, nothing matches "flamenco" any more.
		Ui.until(() -> results.getModel().getSize() == 0, "search without tracks");
		assertEquals("1,2", p.get(Preferences.SEARCH_PARAMS));
		Ui.click(sw, "quitter");
		Ui.until(() -> w.isEnabled() && !sw.isShowing(), "search closed");
		Ui.click(w, "rechercher");
		SearchWindow again = Ui.window(SearchWindow.class);
		// The reopened window reads the saved fields, so the track box stays unticked.
		assertFalse(((JCheckBox) Ui.get(again, "cbPiste")).isSelected());
		Ui.click(again, "quitter");
		Ui.until(w::isEnabled, "search closed");
		// Puts track search back for later tests.
		p.set(Preferences.SEARCH_PARAMS, "1,2,3");
	}

	@Test
	void preferencesApplyCancelAndSaveForTheNextStart() throws Exception {
		// A copy of the private properties is taken first so that finally can restore every value,
		// including those Sauver writes to disk.
		Properties before = (Properties) ((Properties) Ui.get(p, "preferences")).clone();
		Path languages = Paths.get("languages");
		// Remembers whether the languages folder existed, so that only a folder made here is
		// deleted afterwards.
		boolean madeDir = !Files.exists(languages);
		Path lng = languages.resolve("zz-test.lng");
		Files.createDirectories(languages);
		// A small language file with two keys; choosing it later must relabel the File menu.
		Files.writeString(lng, "main.menu.fichier=File\nname.albums=Records\n", StandardCharsets.UTF_8);
		Ui.fresh();
		try {
			Ui.click(w, "preferences");
			PrefWindow pw = Ui.window(PrefWindow.class);
			Ui.run(() -> ((JCheckBox) Ui.get(pw, "showNbrAlbums")).setSelected(true));
			// Appliquer applies without closing: the title gains the album count and the main
			// window stays disabled.
			Ui.click(Ui.button(pw, "Appliquer"));
			Ui.until(() -> w.getTitle().endsWith("(0 albums)"), "applied");
			assertTrue(pw.isShowing());
			assertFalse(w.isEnabled());
			Ui.run(() -> ((JCheckBox) Ui.get(pw, "ouvrirDernier")).setSelected(true));
			Ui.click(Ui.button(pw, "Annuler"));
			Ui.until(() -> w.isEnabled() && !pw.isShowing(), "cancelled");
			// Annuler drops the tick that was never applied, so the open-last-file preference is
			// still "N".
			assertEquals("N", p.get(Preferences.OPEN_LAST_FILE, "N"));

			Ui.click(w, "preferences");
			PrefWindow pw2 = Ui.window(PrefWindow.class);
			Ui.run(() -> {
				((JComboBox<?>) Ui.get(pw2, "choixLangue")).setSelectedItem("zz-test");
				((JComboBox<?>) Ui.get(pw2, "choixCompilation")).setSelectedIndex(1);
				((JRadioButton) Ui.get(pw2, "affichageArbre")).setSelected(true);
				((JComboBox<?>) Ui.get(pw2, "police")).setSelectedIndex(1);
				((JComboBox<?>) Ui.get(pw2, "taille")).setSelectedItem("15");
				((JComboBox<?>) Ui.get(pw2, "dateFormat")).setSelectedIndex(1);
			});
			Ui.type(pw2, "proxyHttpUrl", "proxy.test");
			Ui.type(pw2, "proxyHttpPort", "8080");
			Ui.type(pw2, "discogsToken", "tok");
			// Sauver applies and closes; the new language, tree display, 15-point font and proxy
			// host take effect at once.
			Ui.click(Ui.button(pw2, "Sauver"));
			Ui.until(() -> w.isEnabled() && !pw2.isShowing(), "saved");
			assertEquals("File", ((JMenu) Ui.get(w, "fichier")).getText());
			assertTrue(Ui.get(w, "leftList") instanceof VinylManagerTree);
			assertEquals(15, ((JTextField) Ui.get(w, "titre")).getFont().getSize());
			assertEquals("proxy.test", System.getProperty("http.proxyHost"));
			JDateChooser date = Ui.get(w, "dateAchat");
			Ui.run(() -> date.setDate(new GregorianCalendar(1959, Calendar.AUGUST, 17).getTime()));
			// The second date format writes the date as year/month/day.
			assertEquals("1959/08/17", Ui.edt(() -> ((JTextField) date.getDateEditor().getUiComponent()).getText()));
			Properties ini = new Properties();
			// The file in the user's home must hold every saved choice for the next start.
			try (InputStream is = new FileInputStream(new File(System.getProperty("user.home"), ".vinylManager.ini"))) {
				ini.load(is);
			}
			assertEquals("zz-test", ini.get(Preferences.LANGUAGE_FILE));
			assertEquals("2", ini.get(Preferences.COMPILATION_MODE));
			assertEquals("2", ini.get(Preferences.AFFICHAGE));
			assertEquals("15", ini.get(Preferences.POLICE_SIZE));
			assertEquals("8080", ini.get(Preferences.HTTP_PROXY_PORT));
			assertEquals("tok", ini.get(Preferences.DISCOGS_TOKEN));
			assertEquals("Y", ini.get(Preferences.SHOW_NBR_ALBUMS));
		} finally {
			Properties now = Ui.get(p, "preferences");
			// Clears and refills the same Properties object so the singleton keeps its reference,
			// then saves and reapplies the font and the window.
			now.clear();
			now.putAll(before);
			p.save();
			FontTool.setFont();
			Ui.run(w::refreshFromPreferences);
			Files.delete(lng);
			// Deletes the folder only if this test created it.
			if (madeDir) {
				Files.delete(languages);
			}
		}
	}

	private void key(int code, int modifiers) {
		// Passes a key press through the window's key bindings on the EDT, as if it had been
		// typed.
		Ui.run(() -> SwingUtilities.processKeyBindings(new KeyEvent(w, KeyEvent.KEY_PRESSED, 0, modifiers, code, KeyEvent.CHAR_UNDEFINED)));
	}

	@Test
	void aboutSystemInfoAndHelpOpenFromTheirMenuAndKeys() throws Exception {
		Ui.click(w, "about");
		About about = Ui.window(About.class);
		assertFalse(w.isEnabled());
		Ui.click(about, "ok");
		Ui.until(() -> w.isEnabled() && !about.isShowing(), "about closed");

		// Alt+Shift+M opens the system information window, whose text starts with HEAP MEMORY.
		key(KeyEvent.VK_M, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
		SystemInfoWindow info = Ui.window(SystemInfoWindow.class);
		assertTrue(Ui.find(info.getContentPane(), JTextArea.class, t -> t.getText().startsWith("HEAP MEMORY")).isPresent());
		Ui.run(info::dispose);

		// F1 is the help item's accelerator, and pressing it opens a frame titled "Aide de Vinyl
		// Manager".
		assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), AideMenuItem.getAideMenuItem().getAccelerator());
		key(KeyEvent.VK_F1, 0);
		Ui.until(() -> Arrays.stream(Frame.getFrames()).anyMatch(f -> f.isShowing() && "Aide de Vinyl Manager".equals(f.getTitle())), "help");
	}

	@Test
	void staysShownWithoutATrayAndQuitAsksToSave() {
		Ui.fresh();
		try {
			p.set(Preferences.MINIMIZE_TO_TRAY, "Y");
			// With tray minimising on, iconifying must leave the window visible where no system
			// tray is supported, as the next assertion requires here.
			Ui.run(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_ICONIFIED)));
			assertFalse(SystemTray.isSupported());
			assertTrue(w.isVisible());
		} finally {
			p.set(Preferences.MINIMIZE_TO_TRAY, "N");
		}

		Ui.add(Ui.album("Miles Davis", "Kind of Blue", "1959", "Jazz"));
		Ui.click(w, "quitter");
		// Quit on a modified collection asks whether to save; Cancel keeps the program running and
		// the collection still modified.
		assertEquals("La collection a été modifiée. Voulez-vous l'enregistrer ?", Ui.answer(JOptionPane.CANCEL_OPTION));
		Ui.until(() -> w.isShowing() && w.isEnabled(), "still running");
		assertTrue(Ui.controller().isModified());

		Ui.click(w, "quitter");
		// Yes leads to a file chooser for the unsaved collection; cancelling it also keeps the
		// program running and the collection modified.
		Ui.answer(JOptionPane.YES_OPTION);
		JFileChooser fc = Ui.inDialog(JFileChooser.class);
		Ui.run(fc::cancelSelection);
		Ui.until(() -> w.isShowing() && w.isEnabled() && !fc.isShowing(), "still running after the save was cancelled");
		assertTrue(Ui.controller().isModified());
	}
}
