/*
 * Accepts folders and JPEG, PNG, GIF or BMP files by extension.
 */
package be.garvilia.vinylManager.tools.filter;

/**
 * Images
 */
public class FileFilterImages extends FileFilterExtension {

	public FileFilterImages() {
		super("filter.images", "jpg", "jpeg", "png", "gif", "bmp");
	}
}
