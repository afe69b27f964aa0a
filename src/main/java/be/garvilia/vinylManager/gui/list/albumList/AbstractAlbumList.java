/*
 * Base for an album list view: subclasses supply the Swing component and selection handling, and
 * this class keeps the registered listeners and forwards selection and double-click events to
 * them.
 */
package be.garvilia.vinylManager.gui.list.albumList;

import be.garvilia.vinylManager.entities.Album;

import java.awt.Component;
import java.awt.Font;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractAlbumList implements Serializable {
	/**
	 * Listeners are notified in the order they were added; adding the same one twice makes it fire
	 * twice.
	 */
	private List<AlbumListListener> listListeners = new ArrayList<>();

	public abstract void updateList(List<Album> albums);
	public abstract void select(Album al);
	public abstract Album getCurrentAlbum();
	public abstract Component getComponent();
	public abstract void setEnabled(boolean enabled);
	public abstract void setFont(Font f);


	public void addListListener(AlbumListListener listener) {
		listListeners.add(listener);
	}

	/**
	 * Subclasses call this and doubleClic from their own Swing listeners to fan events out to
	 * every registered listener.
	 */
	protected void selection() {
		for(AlbumListListener listener : listListeners) listener.selection();
	}

	protected void doubleClic() {
		for(AlbumListListener listener : listListeners) listener.doubleClic();
	}
}
