/*
 * Filters a Swing file chooser by the ending of each file name and gets its description from
 * Language by key on every call. Subclasses give the key and extensions without dots.
 */
package be.garvilia.vinylManager.tools.filter;

import be.garvilia.vinylManager.properties.Language;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * Filtre de sélection de fichiers par extension ; les dossiers sont toujours acceptés pour
 * pouvoir y naviguer.
 */
public abstract class FileFilterExtension extends FileFilter {

	private final String descriptionKey;
	private final String[] extensions;

	protected FileFilterExtension(String descriptionKey, String... extensions) {
		this.descriptionKey = descriptionKey;
		this.extensions = extensions;
	}

	@Override
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		// Locale.ROOT lower-casing lets "COVER.JPG" match "jpg" in any locale. A file named just
		// "jpg" fails, because the dot is required.
		String name = f.getName().toLowerCase(Locale.ROOT);
		for (String extension : extensions) {
			if (name.endsWith("." + extension)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getDescription() {
		return Language.getInstance().get(descriptionKey);
	}
}
