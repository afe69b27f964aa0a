/*
 * Accepts folders and files whose name ends in ".pdf", in any case.
 */
package be.garvilia.vinylManager.tools.filter;

/**
 * Fichiers PDF
 */
public class FileFilterPDF extends FileFilterExtension {

	public FileFilterPDF() {
		super("filter.pdf", "pdf");
	}
}
