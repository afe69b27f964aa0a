/*
 * Runs main with no arguments and checks the visible main window, its title prefix, the French
 * labels of its first three menus and of the first File item. It also checks that no error window
 * is visible after start-up.
 */
package be.garvilia.vinylManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.garvilia.vinylManager.gui.ErrorWindow;
import be.garvilia.vinylManager.gui.MainWindow;
import be.garvilia.vinylManager.properties.Preferences;

import java.awt.Window;
import java.util.Arrays;

import javax.swing.JMenuBar;

import org.junit.jupiter.api.Test;

/**
 * Démarrage du programme comme l'utilisateur le lance.
 */
class VinylManagerTest {

	@Test
	void startShowsMainWindowWithFrenchMenus() throws Exception {
		// Set before main runs, so that start-up sees the version-check preference at "N".
		Preferences.getInstance().set(Preferences.LAST_VERSION_CHECK, "N");
		VinylManager.main(new String[0]);
		MainWindow w = MainWindow.getInstance();
		assertTrue(w.isVisible());
		assertTrue(w.getTitle().startsWith("Vinyl Manager"));
		// The menu bar is looked for among the content pane's direct children; orElseThrow fails
		// the test if it is not there.
		JMenuBar bar = (JMenuBar) Arrays.stream(w.getContentPane().getComponents()).filter(c -> c instanceof JMenuBar)
				.findFirst().orElseThrow();
		assertEquals("Fichier", bar.getMenu(0).getText());
		assertEquals("Action", bar.getMenu(1).getText());
		assertEquals("Aide", bar.getMenu(2).getText());
		assertEquals("Nouveau", bar.getMenu(0).getItem(0).getText());
		// getWindows lists every window the program created, so only error windows that are still
		// visible count.
		assertFalse(Arrays.stream(Window.getWindows()).anyMatch(x -> x instanceof ErrorWindow && x.isVisible()));
	}
}
