/*
 * Keeps the one shared collection in a lazily created singleton and is where edits to albums and
 * discs are applied and then announced to every registered ChangeListener. Each mutating method
 * changes the model first and then calls the listener callback that fits the change: the whole
 * collection, one album, one disc, or the rating. The collection stays null until clear or
 * setCollection runs, so one of those must come before any add or delete call.
 */
package be.garvilia.vinylManager.data;

import be.garvilia.vinylManager.entities.Album;
import be.garvilia.vinylManager.entities.Collection;
import be.garvilia.vinylManager.entities.Disque;
import be.garvilia.vinylManager.exceptions.VinylManagerException;
import be.garvilia.vinylManager.interfaces.ChangeListener;
import be.garvilia.vinylManager.interfaces.ChangeNotifier;

import java.util.ArrayList;
import java.util.List;

public class Data implements ChangeNotifier {

	private Collection collection;
	private List<ChangeListener> listeners = new ArrayList<ChangeListener>();

	private static Data _instance = null;

	public static synchronized Data getInstance() {
		if (Data._instance == null)
			Data._instance = new Data();
		return Data._instance;
	}

	private Data() {
	}

	@Override
	public void addChangeListener(ChangeListener listener) {
		this.listeners.add(listener);
	}

	public Collection getCollection() {
		return collection;
	}

	public void clear() {
		this.collection = new Collection();
		for (ChangeListener listener : this.listeners) {
			listener.onChange();
		}
	}

	public void setCollection(Collection collection) {
		this.collection = collection;
		for (ChangeListener listener : this.listeners) {
			listener.onChange();
		}
	}

	/**
	 * List.remove matches with Album.equals, so the album is found by its id alone.
	 */
	public void deleteAlbum(Album album) {
		this.collection.getAlbums().remove(album);
		for (ChangeListener listener : this.listeners) {
			listener.onDelete(album);
		}
	}

	/**
	 * Renumbering after the removal keeps disc numbers running from 1 with no gap: removing disc 2
	 * of three turns the old disc 3 into disc 2.
	 */
	public void deleteDisc(Album album, Disque disque) {
		album.getDisques().remove(disque);
		album.renumberDiscs();
		for (ChangeListener listener : this.listeners) {
			listener.onChange(album);
		}
	}

	/**
	 * Assigns the id the same way addAlbum does but sends no notification, for loading many
	 * albums; callers can signal once afterwards through notifyChange.
	 */
	public void addAlbumWithoutListeners(Album album) {
		// Ids come from the collection's counter: with lastId 41 this album gets 42, the counter
		// is left at 42, and the next album gets 43.
		long lastId = this.collection.getLastId();
		lastId++;
		album.setId(lastId);
		this.collection.setLastId(lastId);
		this.collection.getAlbums().add(album);
	}

	public void addAlbum(Album album) throws VinylManagerException {
		long lastId = this.collection.getLastId();
		lastId++;
		album.setId(lastId);
		this.collection.setLastId(lastId);
		this.collection.getAlbums().add(album);
		for (ChangeListener listener : this.listeners) {
			listener.onChange(album);
		}
	}

	/**
	 * Only notifies listeners, so the caller must already have changed the album's fields.
	 */
	public void editAlbum(Album album) throws VinylManagerException {
		for (ChangeListener listener : this.listeners) {
			listener.onChange(album);
		}
	}

	/**
	 * Album.addDisque numbers discs from 1, so listeners receive the zero-based position num - 1.
	 */
	public void addDisque(Album album, Disque d) {
		album.addDisque(d);
		for (ChangeListener listener : this.listeners) {
			listener.onChange(album, d.getNum() - 1);
		}
	}

	public void editDisque(Album album, Disque d) {
		for (ChangeListener listener : this.listeners) {
			listener.onChange(album, d.getNum() - 1);
		}
	}

	public void setAlbumCote(Album a, int cote, boolean demi) {
		a.setCote(cote);
		a.setCoteDemi(demi);
		for (ChangeListener listener : this.listeners) {
			listener.refreshCote();
		}
	}

	public void notifyChange() {
		for (ChangeListener listener : this.listeners) {
			listener.onChange();
		}
	}

}
