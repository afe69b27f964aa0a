/*
 * Receives the albums that belong to the group picked in a left-hand list.
 */
package be.garvilia.vinylManager.gui.list.leftList;

import be.garvilia.vinylManager.entities.Album;

import java.util.List;

public interface LeftListListener {
	void selection(List<Album> albums);
}
