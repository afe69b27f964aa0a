package be.garvilia.vinylManager.gui;

import be.garvilia.vinylManager.entities.Album;
import be.garvilia.vinylManager.entities.Disque;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Classe interne au package proposant une méthode de Tri
 * adaptée à la liste des cd.
 */
class SearchElement implements Comparable<SearchElement> {
	
	private Album album;
	private Disque disque;
	
	public SearchElement(){
	}
	
	/**
	 * @param album Album
	 */
	public SearchElement(Album album) {
		this.album = album;
	}
	
	/**
	 * @param album Album
	 * @param disque Disque
	 */
	public SearchElement(Album album, Disque disque) {
		this.album = album;
		this.disque=disque;
	}


	/**
	 * Retourne l'album
	 * @return Album
	 */
	public Album getAlbum() {
		return album;
	}


	/**
	 * Modifie l'album
	 * @param album Album
	 */
	public void setAlbum(Album album) {
		this.album = album;
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The list label reads artist, year, then title, for example "Artist -- 1975 - Title".
		return album.getArtisteForList() + " -- " + album.getAnnee() + " - " + album.getTitre();
	}
	
	// (non-Javadoc)
	// @see java.lang.Comparable#compareTo(java.lang.Object)
	@Override
	public int compareTo(SearchElement s) {
		// Elements sort by artist, then by title. An element whose artist is null sorts before one
		// with an artist, and equal to another without.
		if (album.getArtiste() == null) {
			return s != null && s.getAlbum() != null && s.getAlbum().getArtiste() == null ? 0 : -1;
		}
		// A null argument, or one with no album or no artist, sorts after this element.
		if (s == null || s.getAlbum() == null || s.getAlbum().getArtiste() == null) {
			return 1;
		}
		int art = album.getArtiste().compareTo(s.getAlbum().getArtiste());
		if (art == 0) {
			// Titles are compared without a null check when the artists are equal.
			return album.getTitre().compareTo(s.getAlbum().getTitre());
		}
		return art;
	}

	// (non-Javadoc)
	// @see java.lang.Object#equals(java.lang.Object)
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final SearchElement other = (SearchElement) obj;

		// Equality uses only the album's artist and title. The disque is ignored, to match
		// hashCode. EqualsBuilder accepts null fields.
		return (new EqualsBuilder().append(this.getAlbum().getArtiste(), other.getAlbum().getArtiste()).append(this.getAlbum().getTitre(), other.getAlbum().getTitre())
				.isEquals());
	}

	// (non-Javadoc)
	// @see java.lang.Object#hashCode()
	@Override
	public int hashCode() {
		// The hash is built from the same two fields as equals, so equal elements hash alike.
		return new HashCodeBuilder().append(album.getArtiste()).append(album.getTitre()).hashCode();
	}

	/**
	 * Retourne le disque.
	 * @return Disque
	 */
	public Disque getDisque() {
		return disque;
	}

	/**
	 * Modifie le disque.
	 * @param disque Disque
	 */
	public void setDisque(Disque disque) {
		this.disque = disque;
	}

}
