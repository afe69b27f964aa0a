package be.garvilia.vinylManager.tools.lyrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.garvilia.vinylManager.StubServer;
import be.garvilia.vinylManager.entities.Album;
import be.garvilia.vinylManager.entities.Titre;
import be.garvilia.vinylManager.gui.LyricsWindow;
import be.garvilia.vinylManager.gui.Ui;
import be.garvilia.vinylManager.properties.Language;
import be.garvilia.vinylManager.properties.Preferences;

import javax.swing.JFrame;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * LyricsWindow > recherche des paroles, contre le serveur de remplacement (stubs/).
 */
class LyricsRetrieverTest {

	private final JFrame parent = new JFrame();

	@BeforeEach
	void stub() throws Exception {
		Preferences.getInstance().set(Preferences.LYRICS_URL, StubServer.base() + "/lyrics/apiv1.asmx/");
	}

	/** Ouvre les paroles du titre, lance la recherche et attend la fin de son fil. */
	private LyricsWindow search(Album album, Titre t) throws Exception {
		LyricsWindow w = Ui.edt(() -> new LyricsWindow(parent, album, t));
		Ui.run(Ui.button(w, Language.getInstance().get("button.rechercher.paroles"))::doClick);
		Ui.untilWorkersEnd(LyricsWindow.class, "fin de la recherche");
		return w;
	}

	private static Album album(String artiste, boolean compilation) {
		Album a = Ui.album(artiste, "Nuit Bleue", null, null);
		a.setCompilation(compilation);
		return a;
	}

	private static Titre titre(String nom, String artiste, String lyrics) {
		Titre t = Ui.titre(1, nom, 0);
		t.setArtiste(artiste);
		t.setLyrics(lyrics);
		return t;
	}

	@Test
	void searchFillsTheLyricsOfTheTrack() throws Exception {
		Titre t = titre("Le Canal", null, null);
		LyricsWindow w = search(album("Orchestre Garvilia", false), t);
		Ui.run(Ui.button(w, Language.getInstance().get("button.valider"))::doClick);
		assertEquals("La nuit descend sur le canal,\nLes péniches dorment en rang,\nUne lanterne, un air de bal,\n"
				+ "Et l'eau qui rit en s'en allant.", t.getLyrics());
		assertTrue(parent.isEnabled());
	}

	@Test
	void nothingFoundOrAnErrorLeavesTheTextAsItWas() throws Exception {
		// Rien pour ce titre : le texte reste.
		LyricsWindow w = search(album("Orchestre Garvilia", false), titre("Chanson inconnue", null, "mes paroles"));
		assertEquals("mes paroles", Ui.text(w, "lyrics"));
		Ui.run(Ui.button(w, Language.getInstance().get("button.annuler"))::doClick);
		// Compilation : le titre sans artiste est cherché avec un artiste vide, refusé par le service (statut 500).
		LyricsWindow w2 = search(album("", true), titre("Marée Haute", null, "mes paroles"));
		assertEquals("Erreur 500 lors de la recherche des paroles", Ui.closeError());
		assertEquals("mes paroles", Ui.text(w2, "lyrics"));
		Ui.run(Ui.button(w2, Language.getInstance().get("button.annuler"))::doClick);
		assertTrue(parent.isEnabled());
	}
}
