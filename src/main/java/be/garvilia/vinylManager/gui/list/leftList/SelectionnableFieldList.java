/*
 * Lists the distinct values of one album field, chosen by the "selectionnable.critere" preference.
 * When a row is picked, it sends every album whose sort value for that field matches. getColId
 * turns the preference into a column id, and each method asks for it again on every call, so a
 * changed preference takes effect on the next rebuild or selection. getAllDatas sorts the
 * collection by the field's sort name and starts a new row each time the displayed value changes,
 * ignoring case. Each DisplayElem keeps the display text, with empty values shown as "/", and the
 * field's sort value, which getAlbums later compares. updateList(Album) reloads the rows,
 * reselects the row matching the given album's sort value, and scrolls to about that spot.
 */
package be.garvilia.vinylManager.gui.list.leftList;

import be.garvilia.vinylManager.data.Data;
import be.garvilia.vinylManager.entities.Album;
import be.garvilia.vinylManager.properties.Language;
import be.garvilia.vinylManager.properties.Preferences;
import be.garvilia.vinylManager.tools.Sort;
import be.garvilia.vinylManager.tools.internalEntities.TreeSortColumn;
import be.garvilia.vinylManager.tools.internalEntities.TreeSortColumnEnum;
import be.garvilia.vinylManager.tools.swing.MyJList;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SelectionnableFieldList extends AbstractLeftList {
	private static final long serialVersionUID = 73532846634353L;

	/**
	 * Set by the selection listener and read by getAlbums to filter on the chosen value.
	 */
	private DisplayElem currentSelection = null;
	
	private final JList<DisplayElem> list = new MyJList<>();
	private JScrollPane panel;

	public SelectionnableFieldList() {
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addListSelectionListener(
					new ListSelectionListener() {
						public void valueChanged(ListSelectionEvent e) {
							// A cleared selection still notifies listeners, with an empty album
							// list.
							if(list.isSelectionEmpty()) {
								SelectionnableFieldList.this.selection(new ArrayList<>());
							} else {
								currentSelection = list.getSelectedValue();
								SelectionnableFieldList.this.selection(getAlbums());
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
		// Read once here so that the row search below uses the same column as the rows just built.
		int colId = getColId();
		list.setListData(getAllDatas().toArray(new DisplayElem[0]));
		double position = 0;
		if(selectedAlbum != null) {
			int idx = -1;
			for(int i = 0; i < list.getModel().getSize(); i++) {
				// The album's sort value for the column, lowered, is compared with each row's
				// stored sort value, lowered.
				String value = TreeSortColumn.getValueForSorting(selectedAlbum, colId).toLowerCase();
				
				if(list.getModel().getElementAt(i).getForSort().toLowerCase().equals(value)) {
					idx = i;
					break;
				}
			}
			if(idx >= 0) {
				this.currentSelection = new DisplayElem(selectedAlbum.getArtisteForList(), selectedAlbum.getArtisteForSorting());
				list.setSelectedIndex(idx);
				// The matched row's share of the list, for example row 3 of 12 gives 0.25.
				position = idx * 1d / ((list.getModel().getSize()) * 1d);
			} else {
				currentSelection = null;
				list.clearSelection();
			}
		} else {
			currentSelection = null;
			list.clearSelection();
		}
		// A share of 0.25 on a scroll bar maximum of 800 sets the bar to 200; with no match the
		// position stays 0, the top.
		int positionNeeded = (int)(panel.getVerticalScrollBar().getMaximum() * position);
		panel.getVerticalScrollBar().setValue(positionNeeded);
	}

	private List<DisplayElem> getAllDatas() {
		int colId = getColId();
		
		if(Data.getInstance().getCollection() == null) return new ArrayList<>();
		List<Album> all = Data.getInstance().getCollection().getAlbums();
		// Sorts on the field name that TreeSortColumn gives for the column, with descending order
		// taken from the same "sort.artist.desc" preference the artist list uses.
		Sort.sort(all, Preferences.getInstance().get("sort.artist.desc", "N").equals("Y"), true, new String[] { TreeSortColumn.getFieldNameForSorting(colId)});
		
		List<DisplayElem> elems = new ArrayList<>();
		String last = null;
		for(Album a:all) {
			// Objects.toString turns a null display value into "", so it ends up under the "/"
			// row.
			String value = Objects.toString(TreeSortColumn.getDisplay(a,colId), "");
			// Empty or null values are shown as "/" and grouped together.
			String toDis = value.isEmpty() ? "/" : value;
			// With "standard.name.upper.case" at its default "Y", only the shown text is
			// upper-cased; the stored sort value is not.
			if(Preferences.getInstance().get("standard.name.upper.case", "Y").equals("Y")) toDis = toDis.toUpperCase();
			
			// The first album always opens a row; after that, a row is added only when the raw
			// display value differs from the previous one.
			if(last == null) {
				last = value;
				// The row matches albums by the field's sort value, not by the display text, so
				// getAlbums and updateList compare on the same basis.
				elems.add(new DisplayElem(toDis, TreeSortColumn.getValueForSorting(a,colId)));
			} else { 
				// Compares against the previous raw value ignoring case; a new entry is added only
				// when it changes.
				if(!last.toLowerCase().equals(value.toLowerCase())) {
					last = value;
					elems.add(new DisplayElem(toDis, TreeSortColumn.getValueForSorting(a,colId)));
				}
			}
		}
		return elems;
	}
	
	private List<Album> getAlbums() {
		int colId = getColId();
		if(Data.getInstance().getCollection() == null) return new ArrayList<>();
		List<Album> albs = Data.getInstance().getCollection().getAlbums();
		
		List<Album> albsNeeded = new ArrayList<>();
		// Assumes a selection exists; the listener only calls this when the list selection is not
		// empty.
		String artList = currentSelection.getForSort().toLowerCase();
		for(Album al : albs) {
			if(TreeSortColumn.getValueForSorting(al,colId).toLowerCase().equals(artList)) albsNeeded.add(al);
		}
		
		return albsNeeded;
	}

	/**
	 * Rebuilds the rows and tries to reselect the deleted album's value; if no album still has it,
	 * the selection is cleared.
	 */
	public void updateListAfterDeleteAlbum(Album deletedAlbum) {
		updateList(deletedAlbum);
	}
	
	public Component getComponent() { return panel; }
	public void setEnabled(boolean enabled) { panel.setEnabled(enabled); list.setEnabled(enabled); }
	/**
	 * The title is the language text for the name of the column currently chosen by getColId.
	 */
	public String getTitle() { return Language.getInstance().get(TreeSortColumnEnum.getTreeSortColumnEnum(getColId()).getName()); }

	/**
	 * A missing preference gives "1", a non-number such as "abc" falls back to 1, and any value
	 * below 1, such as "0" or "-2", is raised to 1; "3" gives 3, with no upper limit applied here.
	 */
	private int getColId() {
		int ret = 1;
		try {
			ret = Integer.parseInt(Preferences.getInstance().get("selectionnable.critere", "1"));
		} catch (java.lang.NumberFormatException e) { }
		if(ret < 1) ret = 1;
		return ret;
	}
	
	/**
	 * Holds the shown text, through toString, and the field's sort value used to match albums.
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
