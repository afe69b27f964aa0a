package be.garvilia.vinylManager.tools.filter;

/**
 * Fichiers de collection VinylManager (.vm)
 */
public class FileFilterVM extends FileFilterExtension {

	public FileFilterVM() {
		// Matches any name ending in ".vm", whatever its case.
		super("filter.vm", "vm");
	}
}
