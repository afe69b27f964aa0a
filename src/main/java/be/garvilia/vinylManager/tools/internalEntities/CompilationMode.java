package be.garvilia.vinylManager.tools.internalEntities;

import be.garvilia.vinylManager.properties.Language;

/**
 * Choix d'affichage des compilations dans la liste : 1 sous "Compilation", 2 sous leur titre (voir
 * Album.getArtisteForList).
 */
public class CompilationMode {

	private final int id;

	public CompilationMode(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	@Override
	public String toString() {
		// Looked up on each call. For example, id 1 reads the key "prefs.compilation.1".
		return Language.getInstance().get("prefs.compilation." + id);
	}
}
