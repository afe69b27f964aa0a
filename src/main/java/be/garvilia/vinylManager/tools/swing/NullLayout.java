package be.garvilia.vinylManager.tools.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

/**
 * Layout qui laisse les composants à la place donnée par setBounds et annonce une taille fixe,
 * pour qu'un JScrollPane sache quoi faire défiler.
 */
public class NullLayout implements LayoutManager {

	private final Dimension size;

	public NullLayout(int width, int height) {
		this.size = new Dimension(width, height);
	}

	@Override
	public void addLayoutComponent(String name, Component comp) {
	}

	@Override
	public void removeLayoutComponent(Component comp) {
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		// A new copy each time, so a caller resizing the returned Dimension cannot change this
		// layout's size.
		return new Dimension(size);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return new Dimension(size);
	}

	/**
	 * Does nothing, so components keep the bounds set on them. One never given setBounds stays at
	 * zero size.
	 */
	@Override
	public void layoutContainer(Container parent) {
	}
}
