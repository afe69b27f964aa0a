/*
 * Renders list cells for tracks, albums and any other value as plain-font labels with a shared
 * selection look. A track shows its text followed by a composite icon whose two halves show
 * whether lyrics and a linked file are set. An album shows its year, optional release year, title
 * and optional duration, in red when it is not owned. Each composite icon is built once per icon
 * combination and kept in a static cache shared by all list instances.
 */
package be.garvilia.vinylManager.tools.swing;

import be.garvilia.vinylManager.entities.Album;
import be.garvilia.vinylManager.entities.Titre;
import be.garvilia.vinylManager.gui.icon.Icons;
import be.garvilia.vinylManager.properties.Preferences;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

/**
 * Redéfinition de JList pour l'affichage des titres et des albums
 *
 * @param <E> Type d'objets contenus
 */
public class MyJList<E> extends JList<E>
{

	private static final long serialVersionUID = 5345478L;

	/**
	 * Constructeur de MyJList, sans éléments.
	 */
	public MyJList()
	{
		// Every constructor ends here so the custom renderer is installed whatever the data
		// source.
		setCommons();
	}

	/**
	 * Constructeur de MyJList avec des éléments existants.
	 */
	public MyJList(Vector<E> data)
	{
		super(data);
		setCommons();
	}

	/**
	 * Constructeur de MyJList avec des éléments existants.
	 */
	public MyJList(E[] data)
	{
		super(data);
		setCommons();
	}

	/**
	 * Constructeur de MyJList avec des éléments existants.
	 */
	public MyJList(ListModel<E> model)
	{
		super(model);
		setCommons();
	}
	
	/**
	 * Initialisation commune
	 */
	private void setCommons()
	{
		// A fresh JLabel is built for each call, so no styling carries over from one cell to the
		// next.
		ListCellRenderer<E> listTitreCellRenderer = new ListCellRenderer<E>()
		{
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				JLabel jla;

				if (value instanceof Titre)
				{
					Titre t = (Titre)value;
					jla = getComponent(t);
				}
				else if (value instanceof Album)
				{
					Album a = (Album)value;

					String duree = a.getDureeTotale();
					// The duration is shown only when the preference equals "Y", compared
					// case-insensitively; if the key is absent it defaults to "N".
					boolean showDuration = Preferences.getInstance().get("display.duration.album", "N").equalsIgnoreCase("Y");
					
					String annee = a.getAnnee();
					// Example: year "1973", release year "1980", title "X", duration "42:10" with
					// the preference on gives "1973 (1980) - X (42:10)". Without a duration or
					// with the preference off it gives "1973 (1980) - X".
					if (a.getAnneeParution()!=null && !a.getAnneeParution().isEmpty())
						annee += " ("+a.getAnneeParution()+")";
					
					if (showDuration && duree!=null)
						jla = new JLabel(annee + " - " + a.getTitre()+" ("+duree+")");
					else
						jla = new JLabel(annee + " - " + a.getTitre());

					if (!a.getPossede())
						jla.setForeground(Color.RED);
				}
				else
					jla = new JLabel(value.toString());

				//font
				Font f = new Font(jla.getFont().getName(), Font.PLAIN, jla.getFont().getSize());
				// The font keeps its name and size but is forced to plain, dropping any bold style
				// from the default.
				jla.setFont(f);

				//bordure
				Border paddingBorder = BorderFactory.createEmptyBorder(1,2,1,0);
				// Unselected labels stay non-opaque, so the list background shows through.
				// Selected ones paint their own background colour.
				if (isSelected)
				{
					jla.setBackground(new Color(184,207,229));
					jla.setOpaque(true);
					// The focused cell gets a 1-pixel line outside the same padding, so its text
					// does not shift when focus moves.
					if (cellHasFocus)
					{
						Border b = BorderFactory.createCompoundBorder(
								new LineBorder(new Color(99,130,191),1), paddingBorder);
						jla.setBorder(b);
					}
					else
						jla.setBorder(paddingBorder);
				}
				else
					jla.setBorder(paddingBorder);
				return jla;
			}

		};
		setCellRenderer(listTitreCellRenderer);
	}
	
	private JLabel getComponent(Titre t)
	{
		ImageIcon lyrics;
		// The filled pen or link icon is used only when the string is non-null and non-empty;
		// otherwise the empty variant is used.
		if (t.getLyrics()!=null && !t.getLyrics().isEmpty())
			lyrics = Icons.getInstance().pen;
		else
			lyrics = Icons.getInstance().penVide;
		ImageIcon link;
		if (t.getLinkedFilePath()!=null && !t.getLinkedFilePath().isEmpty())
			link = Icons.getInstance().link;
		else
			link = Icons.getInstance().linkVide;		
		// The LEFT text position puts the text before the icon, and LEFT alignment pins both to
		// the left edge of the cell.
		JLabel ret = new JLabel(t.toString(), new CachedCompositeIcon(lyrics, link).getIcon(), JLabel.CENTER);
		ret.setVerticalTextPosition(JLabel.CENTER);
		ret.setHorizontalTextPosition(JLabel.LEFT);
		ret.setHorizontalAlignment(JLabel.LEFT);
		return ret;
	}
	
	/**
	 * Wraps an ordered icon array as a cache key. Two keys match when they have the same length
	 * and the same icon hash codes in each position, so a new wrapper built from the same icons
	 * finds the stored image.
	 */
	private static class CachedCompositeIcon
	{
		private final static byte ICON_PADDING = 2;

		/**
		 * Static, so the cache is shared by all MyJList instances and holds one entry per distinct
		 * icon combination requested.
		 */
		private static final Map<CachedCompositeIcon, ImageIcon> CACHED_ICONS = new HashMap<>();

		private final ImageIcon[] m_icons;

		public CachedCompositeIcon(final ImageIcon... icons)
		{
			m_icons = icons;			
		}

		public ImageIcon getIcon()
		{
			// The combined image is built on the first request for a combination; later requests
			// return the stored ImageIcon.
			if (!CACHED_ICONS.containsKey(this))
				CACHED_ICONS.put(this, lcl_combineIcons());
			return CACHED_ICONS.get(this);
		}

		private ImageIcon lcl_combineIcons()
		{
			// Padding goes only between icons. Example: two 16x16 icons give 16 + 16 + 2 = 34
			// pixels wide and 16 high.
			int totalWidth = (m_icons.length - 1) * ICON_PADDING;
			int maxHeight = 0;

			for (int i = 0; i < m_icons.length; i++)
			{
				totalWidth += m_icons[i].getIconWidth();
				if (m_icons[i].getIconHeight() > maxHeight)
					maxHeight = m_icons[i].getIconHeight();				
			}

			// ARGB keeps the area around smaller icons transparent.
			final BufferedImage compositeImage = new BufferedImage(totalWidth, maxHeight, BufferedImage.TYPE_INT_ARGB);			
			final Graphics graphics = compositeImage.createGraphics();			
			int x = 0;

			for (int i = 0; i < m_icons.length; i++)
			{
				final ImageIcon icon = m_icons[i];
				// Icons are top-aligned at y = 0. With 16-pixel icons they are drawn at x = 0 and
				// x = 18.
				graphics.drawImage(icon.getImage(), x, 0, null);
				x += (icon.getIconWidth() + ICON_PADDING);
			}

			return new ImageIcon(compositeImage);			
		}

		@Override
		public int hashCode()
		{
			// Weak hash combining the hash codes of the icons, weighted by position
			int weakHash = m_icons.length;
			// Example: two icons with hashes a and b give 2 + a + 2b, so swapping them changes the
			// result.
			for (int i = 0; i < m_icons.length; i++)
				weakHash += m_icons[i].hashCode() * (i + 1);

			return weakHash;
		}

		@Override
		public boolean equals(final Object obj)
		{
			if (!(obj instanceof CachedCompositeIcon))
				return false;

			final CachedCompositeIcon other = (CachedCompositeIcon) obj;
			if (m_icons.length != other.m_icons.length)
				return false;

			for (int i = 0; i < m_icons.length; i++)
			{
				//Icons are compared by their hash codes, position by position
				if (m_icons[i].hashCode() != other.m_icons[i].hashCode())
					return false;
			}

			return true;
		}
	}
}
