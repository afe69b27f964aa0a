/*
 * Callback for album list events: a selection change, or a double click on a row.
 */
package be.garvilia.vinylManager.gui.list.albumList;

public interface AlbumListListener {
	void selection();
	void doubleClic();
}
