/*
 * Accepts folders and Excel workbooks ending in ".xlsx", in any case.
 */
package be.garvilia.vinylManager.tools.filter;

/**
 * Classeurs Excel
 */
public class FileFilterXLSX extends FileFilterExtension {

	public FileFilterXLSX() {
		super("filter.xlsx", "xlsx");
	}
}
