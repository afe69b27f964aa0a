/*
 * Callbacks through which listeners react to album changes, deletions and refreshCote requests.
 */
package be.garvilia.vinylManager.interfaces;

import be.garvilia.vinylManager.entities.Album;

/**
 * Permet aux boutons d'écouter les changements
 */
public interface ChangeListener {

	void onChange();
	
	void onChange(Album selectedAlbum);
	
	void onChange(Album selectedAlbum, int disqueIdx);
	
	void onDelete(Album selectedAlbum);
	
	void refreshCote();
}
