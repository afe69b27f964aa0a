package be.garvilia.vinylManager.tools.filter;

/**
 * Fichiers importables : XML et CSV
 */
public class FileFilterImport extends FileFilterExtension {

	public FileFilterImport() {
		// A file ending in .xml or .csv matches, whatever its case.
		super("filter.import", "xml", "csv");
	}
}
