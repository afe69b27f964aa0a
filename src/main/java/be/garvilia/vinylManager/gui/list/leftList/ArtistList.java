/*
 * Lists one row per distinct artist in the collection and, when a row is picked, sends that
 * artist's albums to the left-list listeners. getAllArtists sorts the collection's albums and
 * keeps one DisplayElem each time the artist sort key changes, ignoring case. So the rows depend
 * on albums of the same artist lying next to each other after the sort. Each DisplayElem shows a
 * display name but is matched through its sort key: on selection, getAlbums picks every album
 * whose sort key equals the selected one, ignoring case. updateList(Album) reloads the rows,
 * reselects the given album's artist if it is present, and scrolls to roughly that row.
 */
package be.garvilia.vinylManager.gui.list.leftList;

import be.garvilia.vinylManager.data.Data;
import be.garvilia.vinylManager.entities.Album;
import be.garvilia.vinylManager.properties.Language;
import be.garvilia.vinylManager.properties.Preferences;
import be.garvilia.vinylManager.tools.Sort;
import be.garvilia.vinylManager.tools.swing.MyJList;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ArtistList extends AbstractLeftList {
	private static final long serialVersionUID = 2784785478L;
	
	/**
	 * Set by the selection listener before getAlbums runs, since getAlbums reads it to pick the
	 * artist.
	 */
	private DisplayElem currentSelection = null;
	
	private final JList<DisplayElem> list = new MyJList<>();
	private JScrollPane panel;

	public ArtistList() {
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addListSelectionListener(
					new ListSelectionListener() {
						public void valueChanged(ListSelectionEvent e) {
							// An empty selection, for example after clearSelection, still tells
							// listeners, with an empty album list.
							if(list.isSelectionEmpty()) {
								ArtistList.this.selection(new ArrayList<>());
							} else {
								// Must be set before getAlbums is called, because getAlbums
								// filters on it.
								currentSelection = list.getSelectedValue();
								ArtistList.this.selection(getAlbums());
							}
						}
					}
				);
		panel = new JScrollPane(list);
	}
	
	public void updateList() {
		updateList(null);
	}
	
	@Override
	public void updateList(Album selectedAlbum) {
		// The rows are rebuilt from the current collection on every call, so added or removed
		// artists show up.
		list.setListData(getAllArtists().toArray(new DisplayElem[0]));
		double position = 0;
		if(selectedAlbum != null) {
			int idx = -1;
			// The row is found by comparing sort keys in lower case, not display text, so the
			// upper-case display setting does not affect the match.
			for(int i = 0; i < list.getModel().getSize(); i++) {
				if(list.getModel().getElementAt(i).getForSort().toLowerCase().equals(
						selectedAlbum.getArtisteForSorting().toLowerCase())) {
					idx = i;
					break;
				}
			}
			if(idx >= 0) {
				// The selection listener also sets currentSelection when setSelectedIndex fires,
				// with the row's own element.
				this.currentSelection = new DisplayElem(selectedAlbum.getArtisteForList(), selectedAlbum.getArtisteForSorting());
				list.setSelectedIndex(idx);
				// The row's share of the list, for example row 5 of 20 gives 0.25.
				position = idx * 1d / ((list.getModel().getSize()) * 1d);
			} else {
				currentSelection = null;
				list.clearSelection();
			}
		} else {
			currentSelection = null;
			list.clearSelection();
		}
		// Scales the scroll bar maximum by that share; with a maximum of 1000 and 0.25 the bar is
		// set to 250, which brings the row roughly into view; with no match the position stays 0
		// and the list scrolls to the top.
		int positionNeeded = (int)(panel.getVerticalScrollBar().getMaximum() * position);
		panel.getVerticalScrollBar().setValue(positionNeeded);
	}

	private List<DisplayElem> getAllArtists() {
		// No collection loaded yields an empty list.
		if(Data.getInstance().getCollection() == null) return new ArrayList<>();
		List<Album> albs = Data.getInstance().getCollection().getAlbums();
		// The "sort.artist.desc" preference, default "N", picks descending order when it is "Y".
		Sort.sort(albs, Preferences.getInstance().get("sort.artist.desc", "N").equals("Y")); 
		
		List<DisplayElem> all = new ArrayList<>();
		String lastSort = "";
		for(Album al : albs) {
			String sort = al.getArtisteForSorting();
			// A new row starts only when the sort key differs from the previous album's, ignoring
			// case, so each artist appears once when its albums are adjacent.
			if(!sort.equalsIgnoreCase(lastSort)) {
				
				// With "standard.name.upper.case" at its default "Y", the shown name is
				// upper-cased; the sort key is kept unchanged.
				if(Preferences.getInstance().get("standard.name.upper.case", "Y").equals("Y")) {
					all.add(new DisplayElem(al.getArtisteForList().toUpperCase(), sort));
				} else {
					all.add(new DisplayElem(al.getArtisteForList(), sort));
				}
				
				lastSort = sort;
			}
		}
		return all;
	}
	
	private List<Album> getAlbums() {
		if(Data.getInstance().getCollection() == null) return new ArrayList<>();
		List<Album> albs = Data.getInstance().getCollection().getAlbums();
		
		List<Album> albsNeeded = new ArrayList<>();
		// Relies on currentSelection having been set; the listener only calls this when the
		// selection is not empty.
		String artList = currentSelection.getForSort().toLowerCase();
		for(Album al : albs) {
			if(al.getArtisteForSorting().toLowerCase().equals(artList)) albsNeeded.add(al);
		}
		
		return albsNeeded;
	}

	/**
	 * Rebuilds the rows and reselects the deleted album's artist if other albums still carry that
	 * artist key; otherwise the selection is cleared.
	 */
	public void updateListAfterDeleteAlbum(Album deletedAlbum) {
		updateList(deletedAlbum);
	}
	
	public Component getComponent() { return panel; }
	public void setEnabled(boolean enabled) { panel.setEnabled(enabled); list.setEnabled(enabled); }
	public String getTitle() { return Language.getInstance().get("name.artistes"); }
	
	/**
	 * Pairs the text shown in the JList, through toString, with the key used for matching albums.
	 */
	private static class DisplayElem {
		private String toShow;
		private String forSort;
		
		@SuppressWarnings("unused")
		private DisplayElem() { }
		
		public DisplayElem(String toShow, String forSort) {
			this.toShow = toShow;
			this.forSort = forSort;
		}
		
		public String toString() { return toShow; }
		public String getForSort() { return forSort; }
		
	}
}
