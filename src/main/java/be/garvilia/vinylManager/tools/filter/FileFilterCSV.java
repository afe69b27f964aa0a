/*
 * Accepts folders and files whose name ends in ".csv", in any case.
 */
package be.garvilia.vinylManager.tools.filter;

/**
 * Fichiers CSV
 */
public class FileFilterCSV extends FileFilterExtension {

	public FileFilterCSV() {
		super("filter.csv", "csv");
	}
}
