/*
 * Shows the collection's albums in a Swing tree grouped under up to three levels chosen in
 * preferences, and hands the albums of the chosen node to the inherited selection method.
 * updateList sorts the albums by the configured criteria, empties the root and files each album
 * through addAlbum, which finds or creates one child per level by display text. The selection
 * listener maps the selected node to an album list through nodeSelection. The scroll pane wrapping
 * the tree is the component exposed to callers, and its scroll bar is moved in proportion to the
 * selected row.
 */
package be.garvilia.vinylManager.gui.list.leftList;

import be.garvilia.vinylManager.data.Data;
import be.garvilia.vinylManager.entities.Album;
import be.garvilia.vinylManager.entities.Collection;
import be.garvilia.vinylManager.properties.Preferences;
import be.garvilia.vinylManager.tools.Sort;
import be.garvilia.vinylManager.tools.internalEntities.TreeSortColumn;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Contient un JTree stockant les albums selon divers critères
 */
public class VinylManagerTree extends AbstractLeftList {

	private static final long	serialVersionUID	= 8469562624388733L;
	
	private JTree				tree;
	private JScrollPane			panel;

	/**
	 * The root lives as long as this object: rebuilds clear its children rather than replace it,
	 * so the JTree built on it keeps showing the same node.
	 */
	private MyTreeNode			root				= new MyTreeNode("Collection");

	public VinylManagerTree() {
		tree = new JTree(root);

		tree.setRootVisible(true);
		tree.setShowsRootHandles(true);
		tree.setEditable(false);
		// With single selection, getLastSelectedPathComponent identifies the one node whose albums
		// are published.
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		tree.addTreeSelectionListener(new TreeSelectionListener() {

			@Override
			public void valueChanged(TreeSelectionEvent e) {
				TreePath path = tree.getSelectionPath();

				// A cleared selection publishes an empty list, so listeners see no album selected
				// rather than the previous one.
				if (path == null) {
					selection(new ArrayList<Album>());
				}
				else {
					MyTreeNode node = (MyTreeNode) tree.getLastSelectedPathComponent();
					nodeSelection(node);
				}
			}
		});

		panel = new JScrollPane(tree);
	}

	/**
	 * Leaves give their own albums. The root and inner nodes read separate preferences
	 * (tree.display.root, tree.display.sub), default "N": "Y" adds the albums of all descendants.
	 */
	private void nodeSelection(MyTreeNode node) {
		if (node.isLeaf()) {
			selection(node.getAlbums());
		}
		else {
			if (node.isRoot()) {
				if (Preferences.getInstance().get("tree.display.root", "N").equals("Y")) {
					selection(node.getAllAlbumsWithSubs());
				}
				else {
					selection(node.getAlbums());
				}
			}
			else {
				if (Preferences.getInstance().get("tree.display.sub", "N").equals("Y")) {
					selection(node.getAllAlbumsWithSubs());
				}
				else {
					selection(node.getAlbums());
				}
			}
		}

	}

	@Override
	public void updateList() {
		// Passing null rebuilds the tree without reselecting any node.
		updateList(null);
	}

	@Override
	public void updateList(Album selectedAlbum) {

		Collection c = Data.getInstance().getCollection();
		List<Album> all = c.getAlbums();

		// Each preference holds a column index, default "0", which TreeSortColumn turns into a
		// field name for Sort.
		String critere1Sort = TreeSortColumn.getFieldNameForSorting(Integer.parseInt(Preferences.getInstance().get(
		        "tree.critere.1", "0")));
		String critere2Sort = TreeSortColumn.getFieldNameForSorting(Integer.parseInt(Preferences.getInstance().get(
		        "tree.critere.2", "0")));
		String critere3Sort = TreeSortColumn.getFieldNameForSorting(Integer.parseInt(Preferences.getInstance().get(
		        "tree.critere.3", "0")));

		// The deepest criterion with a non-empty name sets how many keys are used; for example,
		// with criterion 3 empty and criterion 2 set, the sort uses [criterion 1, criterion 2].
		// Without any, albums sort on artisteForSorting with no descending flag.
		if (critere3Sort != null && !critere3Sort.isEmpty()) {
			Sort.sort(all, Preferences.getInstance().get("sort.artist.desc", "N").equals("Y"), new String[] {critere1Sort, critere2Sort, critere3Sort});
		}
		else if (critere2Sort != null && !critere2Sort.isEmpty()) {
			Sort.sort(all, Preferences.getInstance().get("sort.artist.desc", "N").equals("Y"), new String[] {critere1Sort, critere2Sort});
		}
		else if (critere1Sort != null && !critere1Sort.isEmpty()) {
			Sort.sort(all, Preferences.getInstance().get("sort.artist.desc", "N").equals("Y"), new String[] {critere1Sort});
		}
		else {
			Sort.sort(all, new String[] {"artisteForSorting"});
		}

		// The root is emptied before refilling so each album is filed exactly once per rebuild.
		root.clear();

		MyTreeNode selection = null;

		for (Album album : all) {
			MyTreeNode node = addAlbum(album);

			if (selectedAlbum != null) {
				// Only the first node filed for an album equal to selectedAlbum is kept for
				// reselection.
				if (selection == null) {
					if (selectedAlbum.equals(album)) {
						if (node != null) {
							selection = node;
						}
					}
				}
			}
		}

		// Expanding row 0 opens the root so first-level groups are visible after the rebuild.
		tree.expandRow(0);
		tree.updateUI();
		panel.repaint();
		if (selection != null) {
			// Setting the path fires the selection listener, which publishes the reselected node's
			// albums.
			tree.setSelectionPath(new TreePath(selection.getPath()));
			setScrollPosition();
		}
	}

	/**
	 * Returns the deepest node that received the album, or null when criterion 1 is not positive,
	 * in which case the album is not added anywhere. An unparsable level 1 falls back to 1 and
	 * levels 2 and 3 fall back to 0.
	 */
	private MyTreeNode addAlbum(Album album) {

		MyTreeNode toAdd = null;

		int critere1;
		try {
			critere1 = Integer.parseInt(Preferences.getInstance().get("tree.critere.1"));
		}
		catch (NumberFormatException ex) {
			critere1 = 1;
		}

		int critere2;
		try {
			critere2 = Integer.parseInt(Preferences.getInstance().get("tree.critere.2"));
		}
		catch (NumberFormatException ex) {
			critere2 = 0;
		}

		int critere3;
		try {
			critere3 = Integer.parseInt(Preferences.getInstance().get("tree.critere.3"));
		}
		catch (NumberFormatException ex) {
			critere3 = 0;
		}

		if (critere1 > 0) {
			// niveau 1
			String value1 = TreeSortColumn.getDisplay(album,
			        Integer.parseInt(Preferences.getInstance().get("tree.critere.1", "0")));

			// Lookup by display text merges albums with the same value: two albums with an equal
			// level 1 value share one child.
			int idx = root.getIndex(value1);
			if (idx >= 0) {
				toAdd = (MyTreeNode) root.getChildAt(idx);
			}
			else {
				toAdd = new MyTreeNode(value1);
				root.addChild(toAdd);
			}
		}

		// Levels 2 and 3 hang under level 1, so with criterion 1 off they are skipped too.
		if (toAdd != null && critere2 > 0) {
			// niveau 2
			String value2 = TreeSortColumn.getDisplay(album,
			        Integer.parseInt(Preferences.getInstance().get("tree.critere.2", "0")));

			int idx = toAdd.getIndex(value2);
			if (idx >= 0) {
				// l'élément existe déjà
				toAdd = (MyTreeNode) toAdd.getChildAt(idx);
			}
			else {
				MyTreeNode node = new MyTreeNode(value2);
				toAdd.addChild(node);
				toAdd = node;
			}
		}

		if (toAdd != null && critere3 > 0) {
			// niveau 3
			String value3 = TreeSortColumn.getDisplay(album,
			        Integer.parseInt(Preferences.getInstance().get("tree.critere.3", "0")));

			int idx = toAdd.getIndex(value3);
			if (idx >= 0) {
				// l'élément existe déjà
				toAdd = (MyTreeNode) toAdd.getChildAt(idx);
			}
			else {
				MyTreeNode node = new MyTreeNode(value3);
				toAdd.addChild(node);
				toAdd = node;
			}
		}

		if (toAdd != null) {
			toAdd.addAlbum(album);
		}
		return toAdd;
	}

	@Override
	public void updateListAfterDeleteAlbum(Album deletedAlbum) {

		// The selected node is read before updateList, because the rebuild replaces every node
		// under the root.
		MyTreeNode node = (MyTreeNode) tree.getLastSelectedPathComponent();

		updateList();

		// If the old node held the deleted album, the same display texts are followed down the new
		// tree, skipping the root at index 0 and stopping at the first level that no longer
		// exists. Deleting the only album of a group therefore selects its nearest surviving
		// parent.
		if (node.getAlbums().contains(deletedAlbum)) {
			// on essaie de recréer la sélection initiale
			MyTreeNode[] path = node.getPath();

			// on descend aussi loin que les niveaux existent encore
			MyTreeNode toSelect = root;
			for (int i = 1; i < path.length; i++) {
				int idx = toSelect.getIndex(path[i].getDisplayText());
				if (idx >= 0) {
					MyTreeNode child = (MyTreeNode) toSelect.getChildAt(idx);
					if (child != null) {
						toSelect = child;
					}
					else {
						break;
					}
				}
				else {
					break;
				}
			}

			tree.setSelectionPath(new TreePath(toSelect.getPath()));
		}
		else {
			// toute la sélection est détruite
			// on revient au départ
			tree.setSelectionPath(new TreePath(root));
		}

		setScrollPosition();
	}

	private void setScrollPosition() {
		if (tree.getRowCount() > 0) {
			// The scroll bar follows the selected row's share of all rows: row 5 of 20 rows with a
			// maximum of 1000 gives 0.25, so the value becomes 250.
			double position = tree.getMinSelectionRow() * 1.0 / (tree.getRowCount() * 1.0);
			int positionNeeded = (int) (panel.getVerticalScrollBar().getMaximum() * position);
			panel.getVerticalScrollBar().setValue(positionNeeded);
		}
	}

	@Override
	public Component getComponent() {
		return panel;
	}

	@Override
	public void setEnabled(boolean enabled) {
		panel.setEnabled(enabled);
		tree.setEnabled(enabled);
	}

	@Override
	public String getTitle() {
		return "";
	}
}
