package be.garvilia.vinylManager.tools.musicBrainz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.garvilia.vinylManager.StubServer;
import be.garvilia.vinylManager.controller.Controller;
import be.garvilia.vinylManager.entities.Album;
import be.garvilia.vinylManager.entities.Titre;
import be.garvilia.vinylManager.gui.DisqueWindow;
import be.garvilia.vinylManager.gui.ErrorWindow;
import be.garvilia.vinylManager.gui.MainWindow;
import be.garvilia.vinylManager.gui.SearchTracksWindow;
import be.garvilia.vinylManager.gui.Ui;
import be.garvilia.vinylManager.properties.Language;
import be.garvilia.vinylManager.properties.Preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JList;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * DisqueWindow > recherche des pistes (SearchTracksWindow), contre le serveur de remplacement (stubs/).
 */
class MusicBrainzInterfaceTest {

	private final Controller controller = new Controller();
	private final String valider = Language.getInstance().get("button.valider");

	@BeforeEach
	void stub() throws Exception {
		Preferences.getInstance().set(Preferences.MUSICBRAINZ_URL, StubServer.base() + "/musicbrainz/ws/2/");
		MainWindow.getInstance();
	}

	private Album album(String artiste, String titre, boolean compilation) throws Exception {
		Album a = Ui.album(artiste, titre, null, null);
		a.setCompilation(compilation);
		controller.addAlbum(a);
		return a;
	}

	private DisqueWindow searchTracks(Album a) throws Exception {
		DisqueWindow w = Ui.edt(() -> new DisqueWindow(controller, a));
		Ui.run(Ui.button(w, Language.getInstance().get("button.rechercher.pistes"))::doClick);
		return w;
	}

	/** Sélectionne une des versions listées et la valide ; rend les versions listées. */
	private static List<String> choose(int index) throws Exception {
		SearchTracksWindow s = Ui.window(SearchTracksWindow.class);
		JList<?> list = Ui.find(s, JList.class, x -> true).get();
		List<String> shown = new ArrayList<>();
		Ui.run(() -> {
			for (int i = 0; i < list.getModel().getSize(); i++) {
				shown.add(list.getModel().getElementAt(i).toString());
			}
			list.setSelectedIndex(index);
		});
		// Plus de deux faces demandent confirmation (boîte modale) : le clic ne doit pas bloquer ce fil.
		Ui.click(Ui.button(s, Language.getInstance().get("button.valider")));
		return shown;
	}

	private static String tracks(List<Titre> face) {
		return face.stream().map(t -> t.getNum() + " " + t.getNom() + " " + t.getDuree() + (t.getArtiste() == null ? "" : " " + t.getArtiste()))
				.collect(Collectors.joining(", "));
	}

	@Test
	void chosenReleaseFillsSidesAAndB() throws Exception {
		Album a = album("Orchestre Garvilia", "Nuit Bleue", false);
		DisqueWindow w = searchTracks(a);
		assertEquals(List.of("Nuit Bleue - 1971-05-03 - BE - GV 101 - 12\" Vinyl", "Nuit Bleue - 1990 - FR - GVCD 101 - CD",
				"Nuit Bleue (Édition Deluxe) - 2011-11-18 - BE - GV 2011 - 12\" Vinyl"), choose(0));
		Ui.until(w::isEnabled, "retour à la fenêtre du disque");
		Ui.run(Ui.button(w, valider)::doClick);
		assertEquals("1 Le Canal 252, 2 Lanternes 187, 3 Minuit passé 302", tracks(a.getDisques().get(0).getFaceA()));
		assertEquals("1 Pont des Arches 215, 2 Aube 349", tracks(a.getDisques().get(0).getFaceB()));
		controller.deleteAlbum(a);
	}

	@Test
	void compilationOfFourSidesAddsTwoDiscsWithTheTrackArtists() throws Exception {
		Album a = album("", "Bal des Mouettes", true);
		DisqueWindow w = searchTracks(a);
		assertEquals(List.of("Bal des Mouettes - 1985 - FR - MR 85 - 12\" Vinyl"), choose(0));
		Ui.answer(JOptionPane.YES_OPTION);
		Ui.until(() -> !w.isDisplayable(), "fermeture de la fenêtre du disque");
		assertEquals(2, a.getDisques().size());
		assertEquals("1 Marée Haute 201 Les Mouettes, 2 Valse du port 177 Orchestre Garvilia", tracks(a.getDisques().get(0).getFaceA()));
		assertEquals("1 Embruns 222 Duo Jetée", tracks(a.getDisques().get(0).getFaceB()));
		assertEquals("1 Phare 189 Les Mouettes", tracks(a.getDisques().get(1).getFaceA()));
		assertEquals("1 Dernier bal 305 Orchestre Garvilia, 2 Retour 130 Duo Jetée", tracks(a.getDisques().get(1).getFaceB()));
		assertTrue(MainWindow.getInstance().isEnabled());
		controller.deleteAlbum(a);
	}

	@Test
	void errorStatusShowsTheErrorAndGivesBackTheDiscWindow() throws Exception {
		Preferences.getInstance().set(Preferences.MUSICBRAINZ_URL, StubServer.base() + "/musicbrainz/ws/1/");
		Album a = album("Orchestre Garvilia", "Nuit Bleue", false);
		DisqueWindow w = searchTracks(a);
		Ui.window(ErrorWindow.class);
		assertFalse(w.isEnabled());
		assertEquals(Language.getInstance().get("search.track.get.releases.error"), Ui.closeError());
		assertTrue(w.isEnabled());
		Ui.run(Ui.button(w, Language.getInstance().get("button.annuler"))::doClick);
		assertTrue(a.getDisques().isEmpty());
		controller.deleteAlbum(a);
	}
}
