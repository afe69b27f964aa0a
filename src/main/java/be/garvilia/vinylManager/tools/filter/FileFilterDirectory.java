package be.garvilia.vinylManager.tools.filter;

import be.garvilia.vinylManager.properties.Language;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filtre ne montrant que les dossiers
 */
public class FileFilterDirectory extends FileFilter {

	@Override
	public boolean accept(File f) {
		return f.isDirectory();
	}

	@Override
	public String getDescription() {
		return Language.getInstance().get("filter.directory");
	}
}
