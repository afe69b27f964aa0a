/*
 * Shows albums in a single-selection scrollable JList and reports selection changes and double
 * clicks through the inherited listener methods. updateList keeps the list it was given so that
 * select can find an album's index with indexOf, which matches by the album's equals. After each
 * update the first album is selected, which fires a selection notification. getComponent returns
 * the scroll pane, and that pane, not the bare list, is what goes into a layout.
 */
package be.garvilia.vinylManager.gui.list.albumList;

import be.garvilia.vinylManager.entities.Album;
import be.garvilia.vinylManager.tools.swing.MyJList;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AlbumList extends AbstractAlbumList {
	private static final long serialVersionUID = 252865478L;
	
	private List<Album> allAlbums;
	private final JList<Album> list = new MyJList<>();
	private JScrollPane albumsPane;

	public AlbumList() {
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Every selection change, clearing included, is passed on; listeners read the result back
		// through getCurrentAlbum.
		list.addListSelectionListener(
					new ListSelectionListener() {
						public void valueChanged(ListSelectionEvent e) {
							AlbumList.this.selection();
						}
					}
				);
		
		list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Only a double click triggers doubleClic; single clicks reach listeners through
				// the selection listener instead.
				if(e.getClickCount() == 2) {
					int index = list.locationToIndex(e.getPoint());
			        if (index <= list.getModel().getSize()) {
			        	 AlbumList.this.doubleClic();
					}
				}					
			}
		});
		albumsPane = new JScrollPane(list);
	}
	
	public void updateList(List<Album> albums) {
		// The caller's list is stored as is, so select works against the same list the view was
		// last loaded from.
		allAlbums = albums;
		list.setListData(allAlbums.toArray(new Album[0]));
		// Selecting the first row fires valueChanged, so listeners are told about the new current
		// album right after a reload; an empty list leaves no selection.
		if(!albums.isEmpty()) list.setSelectedIndex(0);
	}
	
	public Album getCurrentAlbum() {
		if(list.isSelectionEmpty()) return null;
		return list.getSelectedValue();
	}
	
	public void select(Album album) {
		// A null album, or a call made before any updateList, clears the selection instead of
		// searching.
		if(album == null) {
			list.clearSelection();
			return;
		}
			
		if(allAlbums == null) {
			list.clearSelection();
			return;
		}
		
		// An album missing from the loaded list (indexOf gives -1) clears the selection.
		int idx = allAlbums.indexOf(album);
		if(idx >= 0) {
			list.setSelectedIndex(idx);
		} else {
			list.clearSelection();
		}
	}
	
	public Component getComponent() { return albumsPane; }
	public void setEnabled(boolean enabled) { albumsPane.setEnabled(enabled); list.setEnabled(enabled); }
	public void setFont(Font f) { list.setFont(f); }
}
