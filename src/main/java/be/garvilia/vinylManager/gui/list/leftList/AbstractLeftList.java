/*
 * Base for the left-hand filter panes: a subclass builds a list of groups from the collection and,
 * when one is picked, sends the matching albums to every registered listener through selection.
 */
package be.garvilia.vinylManager.gui.list.leftList;

import be.garvilia.vinylManager.entities.Album;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractLeftList {
	/**
	 * Listeners are called in the order they were registered.
	 */
	private List<LeftListListener> listListeners = new ArrayList<LeftListListener>();


	public abstract void updateList();
	public abstract void updateList(Album selectedAlbum);
	public abstract void updateListAfterDeleteAlbum(Album deletedAlbum);
	public abstract Component getComponent();
	public abstract void setEnabled(boolean enabled);
	public abstract String getTitle();

	public void addListListener(LeftListListener listener) {
		listListeners.add(listener);
	}

	/**
	 * Subclasses pass an empty list when nothing is selected, so listeners receive a list rather
	 * than null.
	 */
	protected void selection(List<Album> albums) {
		for(LeftListListener listener : listListeners) listener.selection(albums);
	}
}
