package be.garvilia.vinylManager.tools.lyrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.garvilia.vinylManager.StubServer;
import be.garvilia.vinylManager.entities.Album;
import be.garvilia.vinylManager.entities.Titre;
import be.garvilia.vinylManager.gui.ErrorWindow;
import be.garvilia.vinylManager.gui.LyricsWindow;
import be.garvilia.vinylManager.properties.Language;
import be.garvilia.vinylManager.properties.Preferences;
import be.garvilia.vinylManager.tools.Gui;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;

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
		LyricsWindow w = Gui.call(() -> new LyricsWindow(parent, album, t));
		Gui.run(() -> Gui.button(w, Language.getInstance().get("button.rechercher.paroles")).doClick());
		Gui.waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(x -> x.getClass().getName().startsWith(LyricsWindow.class.getName())), "fin de la recherche");
		return w;
	}

	private static Album album(String artiste, boolean compilation) {
		Album a = new Album();
		a.setArtiste(artiste);
		a.setTitre("Nuit Bleue");
		a.setCompilation(compilation);
		return a;
	}

	private static Titre titre(String nom, String artiste, String lyrics) {
		Titre t = new Titre();
		t.setNom(nom);
		t.setArtiste(artiste);
		t.setLyrics(lyrics);
		return t;
	}

	@Test
	void searchFillsTheLyricsOfTheTrack() throws Exception {
		Titre t = titre("Le Canal", null, null);
		LyricsWindow w = search(album("Orchestre Garvilia", false), t);
		Gui.run(() -> Gui.button(w, Language.getInstance().get("button.valider")).doClick());
		assertEquals("La nuit descend sur le canal,\nLes péniches dorment en rang,\nUne lanterne, un air de bal,\n"
				+ "Et l'eau qui rit en s'en allant.", t.getLyrics());
		assertTrue(parent.isEnabled());
	}

	@Test
	void nothingFoundOrAnErrorLeavesTheTextAsItWas() throws Exception {
		// Rien pour ce titre : le texte reste.
		LyricsWindow w = search(album("Orchestre Garvilia", false), titre("Chanson inconnue", null, "mes paroles"));
		assertEquals("mes paroles", Gui.find(w, JTextArea.class, x -> true).getText());
		Gui.run(() -> Gui.button(w, Language.getInstance().get("button.annuler")).doClick());
		// Compilation : l'artiste du titre, vide ici, est refusé par le service (statut 500).
		LyricsWindow w2 = search(album("", true), titre("Marée Haute", "", "mes paroles"));
		ErrorWindow e = Gui.window(ErrorWindow.class, x -> true);
		assertNotNull(Gui.find(e, JLabel.class, l -> l.getText().equals("Erreur 500 lors de la recherche des paroles")));
		Gui.run(() -> Gui.button(e, Language.getInstance().get("button.ok")).doClick());
		assertEquals("mes paroles", Gui.find(w2, JTextArea.class, x -> true).getText());
		Gui.run(() -> Gui.button(w2, Language.getInstance().get("button.annuler")).doClick());
		assertTrue(parent.isEnabled());
	}
}
