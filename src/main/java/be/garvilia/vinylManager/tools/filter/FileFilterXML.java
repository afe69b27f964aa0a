/*
 * Accepts folders and files ending in ".xml", in any case.
 */
package be.garvilia.vinylManager.tools.filter;

/**
 * Fichiers XML
 */
public class FileFilterXML extends FileFilterExtension {

	public FileFilterXML() {
		super("filter.xml", "xml");
	}
}
