/*
 * Starts the program with a text file that is not a collection as its argument and checks that
 * opening it fails with the expected message. It then adds an album from the main window to show
 * that the collection left behind is empty and usable.
 */
package be.garvilia.vinylManager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import be.garvilia.vinylManager.gui.AlbumWindow;
import be.garvilia.vinylManager.gui.MainWindow;
import be.garvilia.vinylManager.gui.Ui;
import be.garvilia.vinylManager.properties.Preferences;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Démarrage avec en argument un fichier qui n'est pas une collection (une JVM à lui, la fenêtre
 * principale n'étant créée qu'une fois).
 */
class StartWithFileTest {

	@Test
	void aFileThatCannotBeOpenedLeavesAnEmptyCollectionToFill(@TempDir Path dir) throws Exception {
		// Set before main runs, so that start-up sees the version-check preference at "N".
		Preferences.getInstance().set(Preferences.LAST_VERSION_CHECK, "N");
		Path txt = Files.writeString(dir.resolve("notes.txt"), "pas une collection");
		VinylManager.main(new String[] { txt.toString() });
		// The failed open must surface as this exact message before the main window is used.
		assertEquals("Erreur lors de l'ouverture de la collection", Ui.closeError());
		MainWindow w = Ui.main();
		Ui.click(w, "addAlbum");
		AlbumWindow aw = Ui.window(AlbumWindow.class);
		Ui.type(aw, "artiste", "Nina Simone");
		Ui.type(aw, "titre", "Pastel Blues");
		Ui.click(aw, "ok");
		// until polls: the main window is disabled while the album window is open, so being
		// enabled again and showing the new title means the add went through.
		Ui.until(() -> w.isEnabled() && "Pastel Blues".equals(Ui.text(w, "titre")), "album added");
	}
}
