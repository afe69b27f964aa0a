package be.garvilia.vinylManager.tools.filter;

/**
 * Filtre ne montrant que les dossiers : sans extension, seuls les dossiers sont acceptés.
 */
public class FileFilterDirectory extends FileFilterExtension {

	public FileFilterDirectory() {
		// No extension is given, so accept returns true for folders only.
		super("filter.directory");
	}
}
