package be.garvilia.vinylManager.tools.swing;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * Classe MyJComboBox
 *
 * @param <E> Type d'objets contenus
 */
public class MyJComboBox<E> extends JComboBox<E>
{

	/**
	 * Stable Serial Version Id
	 */
	private static final long serialVersionUID = 59426626269L;


	/**
	 * Constructeur de MyJComboBox, sans éléments.
	 */
	public MyJComboBox()
	{
		addMyWheel();
	}

	/**
	 * Constructeur de MyJComboBox avec des éléments existants
	 */
	public MyJComboBox(Vector<E> datas)
	{
		super(datas);
		addMyWheel();
	}

	/**
	 * Constructeur de MyJComboBox avec des éléments existants
	 */
	public MyJComboBox(E[] datas)
	{
		super(datas);
		addMyWheel();
	}

	/**
	 * Constructeur de MyJComboBox avec un modèle
	 */
	public MyJComboBox(ComboBoxModel<E> aModel)
	{
		super(aModel);
		addMyWheel();
	}
	
	/**
	 * Ajout de la roulette de souris etc
	 */
	private void addMyWheel()
	{
		// Wheel down selects the next item and wheel up the previous one; the selection stops at
		// either end instead of wrapping.
		addMouseWheelListener(new MouseWheelListener()
			{
				@Override
				public void mouseWheelMoved(MouseWheelEvent e)
				{
					int selected = getSelectedIndex();
					int max = getItemCount();
					// With no selection (index -1), only a downward turn moves, to the first item;
					// an empty box never changes.
					if (e.getWheelRotation()>0 && selected<max-1)
						setSelectedIndex(selected+1);
					if (e.getWheelRotation()<0 && selected>0)
						setSelectedIndex(selected-1);
				}
			});
	}

}
