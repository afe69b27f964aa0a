package be.garvilia.vinylManager.tools.lastfm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.garvilia.vinylManager.StubServer;
import be.garvilia.vinylManager.controller.Controller;
import be.garvilia.vinylManager.entities.Album;
import be.garvilia.vinylManager.gui.AlbumWindow;
import be.garvilia.vinylManager.gui.ErrorWindow;
import be.garvilia.vinylManager.gui.MainWindow;
import be.garvilia.vinylManager.gui.SearchImageWindow;
import be.garvilia.vinylManager.gui.Ui;
import be.garvilia.vinylManager.properties.Language;
import be.garvilia.vinylManager.properties.Preferences;

import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * AlbumWindow > bouton d'image Last.fm, contre le serveur de remplacement (stubs/).
 */
class LastFmInterfaceTest {

	private final Controller controller = new Controller();
	private final Album album = Ui.album("Orchestre Garvilia", "Nuit Bleue", null, null);

	@BeforeEach
	void stub() throws Exception {
		Preferences.getInstance().set(Preferences.LASTFM_API_URL, StubServer.base() + "/lastfm/2.0/");
		Preferences.getInstance().set("lastfm.api.key", "standin-lastfm-key");
		MainWindow.getInstance();
		controller.addAlbum(album);
	}

	private AlbumWindow searchImages() throws Exception {
		AlbumWindow w = Ui.edt(() -> new AlbumWindow(controller, album));
		Ui.run(Ui.button(w, Language.getInstance().get("button.select.image.lastfm"))::doClick);
		return w;
	}

	@Test
	void chosenCoverBecomesTheAlbumPicture() throws Exception {
		AlbumWindow w = searchImages();
		SearchImageWindow s = Ui.window(SearchImageWindow.class);
		// Les pochettes des albums trouvés qui se décodent : ni la pochette illisible, ni l'album sans pochette.
		JPanel covers = (JPanel) Ui.find(s, JScrollPane.class, x -> true).get().getViewport().getView();
		assertEquals(2, covers.getComponentCount());
		Ui.run(() -> {
			JLabel second = (JLabel) covers.getComponent(1);
			second.dispatchEvent(new MouseEvent(second, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false));
			Ui.button(s, Language.getInstance().get("button.valider")).doClick();
			Ui.button(w, Language.getInstance().get("button.valider")).doClick();
		});
		assertTrue(album.getImage().getNom().endsWith("/lastfm/covers/nuit_bleue_deluxe.jpg"));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/lastfm/covers/nuit_bleue_deluxe.jpg")), album.getImage().getContenu());
		assertFalse(s.isDisplayable() || w.isDisplayable());
		controller.deleteAlbum(album);
	}

	@Test
	void refusedKeyShowsTheErrorAndGivesBackTheAlbumWindow() throws Exception {
		Preferences.getInstance().set("lastfm.api.key", "cle-inconnue");
		AlbumWindow w = searchImages();
		Ui.window(ErrorWindow.class);
		assertFalse(w.isEnabled());
		assertEquals(Language.getInstance().get("search.image.error"), Ui.closeError());
		assertTrue(w.isEnabled());
		Ui.run(Ui.button(w, Language.getInstance().get("button.annuler"))::doClick);
		assertTrue(album.getImage() == null);
		controller.deleteAlbum(album);
	}
}
