/*
 * Root object of a saved collection: the album list, a format version that defaults to 5, and
 * lastId, the highest album id given out so far, which Data increments for each new album. Cloning
 * builds a new list and clones each album into it.
 */
package be.garvilia.vinylManager.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Collection implements Serializable, Cloneable {

	private static final long serialVersionUID = -6753627607839068275L;

	private int version = 5;

	private Long lastId = 0L;

	private List<Album> albums = new ArrayList<Album>();

	public List<Album> getAlbums() {
		return albums;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public Long getLastId() {
		return lastId;
	}

	public void setLastId(Long lastId) {
		this.lastId = lastId;
	}

	@Override
	public Collection clone() throws CloneNotSupportedException {
		Collection clone = (Collection) super.clone();
		clone.albums = new ArrayList<>();
		for (Album a : getAlbums()) {
			clone.getAlbums().add(a.clone());
		}
		return clone;
	}

}
