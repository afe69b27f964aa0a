/*
 * Runs the update check on its own thread against a local stub server and inspects what it shows.
 * check points the preferences at one stub path and starts a new VersionChecker. Each test then
 * either finds and answers the modal option pane, or joins the thread and asserts that it ended
 * without leaving an option pane on screen. LAST_VERSION_CHECK is set back to N after all tests.
 */
package be.garvilia.vinylManager.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.garvilia.vinylManager.StubServer;
import be.garvilia.vinylManager.gui.Ui;
import be.garvilia.vinylManager.properties.Language;
import be.garvilia.vinylManager.properties.Preferences;
import be.garvilia.vinylManager.tools.swing.JLink;

import java.awt.Window;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * Vérification de mise à jour au démarrage (VersionChecker, lancé comme VinylManager.main le fait),
 * contre le serveur de remplacement (stubs/) ; la version du programme est celle de /version (1.0).
 */
class VersionCheckerTest {

	private static VersionChecker check(String path) throws Exception {
		// LAST_VERSION_CHECK is set to Y before each start. The URL is the stub base plus the
		// given path, so each test picks which reply the checker reads.
		Preferences.getInstance().set(Preferences.LAST_VERSION_CHECK, "Y");
		Preferences.getInstance().set(Preferences.VERSION_CHECK_URL, StubServer.base() + path);
		VersionChecker vc = new VersionChecker();
		vc.start();
		return vc;
	}

	/**
	 * Only showing dialogs that hold an option pane count, so other windows left open do not
	 * affect the assertions.
	 */
	private static boolean dialogShown() {
		return Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JDialog && w.isShowing()
				&& Ui.find(w, JOptionPane.class, x -> true).isPresent());
	}

	@AfterAll
	static void quiet() {
		Preferences.getInstance().set(Preferences.LAST_VERSION_CHECK, "N");
	}

	@Test
	void newerVersionShowsTheDialogWithItsLink() throws Exception {
		VersionChecker vc = check("/version/lastVersion.txt");
		JOptionPane d = Ui.inDialog(JOptionPane.class);
		assertTrue(Ui.find(d, JLabel.class, l -> l.getText().equals("Une nouvelle version (1.1) est disponible.")).isPresent());
		JLink link = Ui.find(d, JLink.class, x -> true).get();
		assertEquals(Language.getInstance().get("new.version.link"), link.getToolTipText());
		// Fermée avant que le fil ne soit entré dans sa boucle modale, la boîte le laisserait bloqué.
		Ui.until(() -> vc.getState() == Thread.State.WAITING, "boîte modale en attente");
		// Answering OK sets the pane's value, which closes the dialog and lets the checker thread
		// leave its wait.
		Ui.answer(JOptionPane.OK_OPTION);
		// join waits up to ten seconds. After that, the thread must be dead and no option pane may
		// be left showing.
		vc.join(10000);
		assertFalse(vc.isAlive() || dialogShown());
	}

	@Test
	void aBetaIsOlderThanTheNextRelease() throws Exception {
		// compareVersion is private and static, so it is called through reflection with a null
		// target. A beta of 1.0 must rank below 1.1, and a beta of 1.1 above 1.0, so the numeric
		// part decides the order.
		java.lang.reflect.Method compare = VersionChecker.class.getDeclaredMethod("compareVersion", String.class, String.class);
		compare.setAccessible(true);
		assertEquals(-1, compare.invoke(null, "1.0-beta2", "1.1"));
		assertEquals(1, compare.invoke(null, "1.1-beta2", "1.0"));
	}

	@Test
	void equalOlderOrMissingVersionShowsNothing() throws Exception {
		// Each path runs a fresh checker: same version, older version, and a file the stub does
		// not have. None of the three may open a dialog.
		for (String path : new String[] {"/version/equal/lastVersion.txt", "/version/older/lastVersion.txt", "/version/absent.txt"}) {
			VersionChecker vc = check(path);
			vc.join(10000);
			assertFalse(vc.isAlive() || dialogShown(), path);
		}
	}
}
