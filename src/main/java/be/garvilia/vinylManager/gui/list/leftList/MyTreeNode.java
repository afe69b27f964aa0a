/*
 * Builds a Swing tree node that holds child nodes and the albums filed directly under it. Children
 * are attached through addChild, which also sets their parent link, so getParent, isRoot and
 * getPath all depend on nodes being linked that way. Looking up a child by node or by text
 * compares display texts ignoring case, not object identity. getAllAlbumsWithSubs collects this
 * node's albums and then, depth-first, those of every node below it.
 */
package be.garvilia.vinylManager.gui.list.leftList;

import be.garvilia.vinylManager.entities.Album;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

class MyTreeNode implements TreeNode, Serializable {
	private static final long serialVersionUID = 6987336633L;
	
	private MyTreeNode parent;
	private String displayText;
	/**
	 * Child order here is the order of the TreeNode index methods and of children().
	 */
	private List<MyTreeNode> subNodes = new ArrayList<>();
	private List<Album> albums = new ArrayList<>();
	
	@SuppressWarnings("unused")
	private MyTreeNode() { }
	
	public MyTreeNode(String displayText) {
		this.displayText = displayText;
	}
	
	public List<Album> getAlbums() { return albums; }
	/**
	 * Linking through here keeps the parent pointer and the child list in step.
	 */
	public void addChild(MyTreeNode node) { node.setParent(this); subNodes.add(node); }
	public void addAlbum(Album album) { albums.add(album); }
	public void setParent(MyTreeNode parent) { this.parent = parent; }
	
	public String toString() { return displayText; }
	@Override
	public TreeNode getChildAt(int childIndex) { return subNodes.get(childIndex);}
	@Override
	public int getChildCount() { return subNodes.size(); }
	@Override
	public TreeNode getParent() { return parent; }
	@Override
	public int getIndex(TreeNode node) {
		if(node instanceof MyTreeNode) {
			MyTreeNode mnode = (MyTreeNode)node;
			for(int i = 0; i < subNodes.size(); i++) {
				MyTreeNode sub = subNodes.get(i);
				if(sub.getDisplayText().equalsIgnoreCase(mnode.getDisplayText())) return i;
			}
			return -1;
		} else {
			return -1;
		}
	}
	
	/**
	 * Lets a caller find an existing child by text, ignoring case, before creating a duplicate;
	 * returns -1 when none matches.
	 */
	public int getIndex(String display) {
		for(int i = 0; i < subNodes.size(); i++) {
			MyTreeNode sub = subNodes.get(i);
			if(sub.getDisplayText().equalsIgnoreCase(display)) return i;
		}
		return -1;
	}
	
	@Override
	public boolean getAllowsChildren() { return true; }
	@Override
	public boolean isLeaf() { return getChildCount() == 0; }
	public boolean isRoot() { return parent == null; }
	@Override
	public Enumeration<? extends TreeNode> children() { return Collections.enumeration(subNodes); }

	/**
	 * Drops the children and albums, but this node's own parent and text stay.
	 */
	public void clear() {
		subNodes.clear();
		albums.clear();
	}

	public String getDisplayText() {
		return displayText;
	}

	/**
	 * Builds the path from the root down by recursing on the parent and appending this node; for
	 * root → Rock → Blues it returns [root, Rock, Blues].
	 */
	public MyTreeNode[] getPath() {
		if(parent == null) return new MyTreeNode[] { this };
		MyTreeNode[] ancestor = parent.getPath();
		MyTreeNode[] current = new MyTreeNode[ancestor.length + 1];
		
		System.arraycopy(ancestor, 0, current, 0, ancestor.length);
		
		current[current.length - 1] = this;
		
		return current;
	}

	/**
	 * The node's own albums come first, then each child's full set in child order; an album filed
	 * under two nodes appears twice.
	 */
	public List<Album> getAllAlbumsWithSubs() {
		List<Album> ret = new ArrayList<>();
		ret.addAll(getAlbums());
		for(MyTreeNode node:subNodes) ret.addAll(node.getAllAlbumsWithSubs());
		return ret;
	}

}
