/*
 * Turns a numeric column selection into Album property names and into text for sorting and
 * display, and builds per-album summaries of disc speeds, sizes and channels. Each selection goes
 * through TreeSortColumnEnum.getTreeSortColumnEnum, which maps null and unknown ids to vide, and
 * properties are read by reflection with PropertyUtils. The three summary methods collect each
 * distinct value among the album's discs, then join their names with " + " in a fixed order.
 */
package be.garvilia.vinylManager.tools.internalEntities;

import be.garvilia.vinylManager.entities.Album;
import be.garvilia.vinylManager.entities.Disque;
import be.garvilia.vinylManager.properties.Canaux;
import be.garvilia.vinylManager.properties.Support;
import be.garvilia.vinylManager.properties.Taille;
import be.garvilia.vinylManager.properties.Vitesse;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.PropertyUtils;

public final class TreeSortColumn {

	/**
	 * retourne le nom du champ utilisé pour le tri
	 * 
	 * @see TreeSortColumnEnum#getField()
	 */
	public static String getFieldNameForSorting(final int selection) {
		// Artiste is the single case whose sort key differs from its enum field, artisteForSorting
		// rather than artiste; any other id, including unknown ones mapped to vide, returns the
		// enum field.
		switch (TreeSortColumnEnum.getTreeSortColumnEnum(selection)) {
			case artiste :
				return "artisteForSorting"; //$NON-NLS-1$
			default :
				return TreeSortColumnEnum.getTreeSortColumnEnum(selection)
						.getField();
		}
	}

	/**
	 * retourne la valeur du champ utilise lors du tri
	 */
	public static String getValueForSorting(final Album album,
			final int selection) {
		final String needed = TreeSortColumn.getFieldNameForSorting(selection);
		String display = ""; //$NON-NLS-1$
		try {
			// A missing or unreadable getter leaves display empty, so that album sorts under an
			// empty key.
			final Object obj = PropertyUtils.getProperty(album, needed);
			display = obj == null ? "" : obj.toString(); //$NON-NLS-1$
		} catch (IllegalAccessException ex) {
		} catch (InvocationTargetException ex) {
		} catch (NoSuchMethodException ex) {
		}
		return display;
	}

	/**
	 * retourne la valeur d'un champ a afficher a partir d'un album
	 */
	public static String getDisplay(final Album album, final int selection) {
		switch (TreeSortColumnEnum.getTreeSortColumnEnum(selection)) {
			case artiste :
				// Artiste and support show derived text: the list form of the artist and the
				// Support name, not the supportForSorting property used as the sort key.
				return album.getArtisteForList();
			case support :
				return Support.getSupport(album.getSupport()).getName();
			default :
				String display = ""; //$NON-NLS-1$
				try {
					final Object obj = PropertyUtils.getProperty(album,
							TreeSortColumnEnum.getTreeSortColumnEnum(selection)
									.getField());
					display = (obj == null) ? "" : obj.toString(); //$NON-NLS-1$
				} catch (IllegalAccessException ex) {
				} catch (InvocationTargetException ex) {
				} catch (NoSuchMethodException ex) {
				}
				return display;
		}
	}

	public static String getVitesseForAlbum(final Album a) {
		if (a == null)
			return ""; //$NON-NLS-1$
		final Support sup = Support.getSupport(a.getSupport());
		// Speed only applies to vinyl; any other support returns its own name.
		if (sup != Support.vinyl)
			return sup.getName();

		boolean v33 = false;
		boolean v45 = false;
		boolean v78 = false;
		boolean v16 = false;
		boolean vna = false;

		// Flags rather than a list, so several discs at one speed add that speed once.
		for (final Disque d : a.getDisques()) {
			final Vitesse v = Vitesse.getVitesse(d.getVitesse());
			switch (v) {
				case vitesse16 :
					v16 = true;
					break;
				case vitesse33 :
					v33 = true;
					break;
				case vitesse45 :
					v45 = true;
					break;
				case vitesse78 :
					v78 = true;
					break;
				case vitesseNA :
					vna = true;
					break;
			}
		}

		boolean already = false;
		String ret = ""; //$NON-NLS-1$

		// Names follow a fixed order of 33, 45, 78, 16 then NA whatever the disc order: discs at
		// 45, 33 and 45 give the vitesse33 name, " + ", then the vitesse45 name; an album with no
		// discs gives an empty string.
		if (v33) {
			if (already)
				ret += " + "; //$NON-NLS-1$
			ret += Vitesse.vitesse33.getName();
			already = true;
		}

		if (v45) {
			if (already)
				ret += " + "; //$NON-NLS-1$
			ret += Vitesse.vitesse45.getName();
			already = true;
		}

		if (v78) {
			if (already)
				ret += " + "; //$NON-NLS-1$
			ret += Vitesse.vitesse78.getName();
			already = true;
		}

		if (v16) {
			if (already)
				ret += " + "; //$NON-NLS-1$
			ret += Vitesse.vitesse16.getName();
			already = true;
		}

		if (vna) {
			if (already)
				ret += " + "; //$NON-NLS-1$
			ret += Vitesse.vitesseNA.getName();
			already = true;
		}

		return ret;
	}

	public static String getTailleForAlbum(final Album a) {
		if (a == null)
			return ""; //$NON-NLS-1$

		final Support sup = Support.getSupport(a.getSupport());
		// As for speed, non-vinyl albums return the support name.
		if (sup != Support.vinyl)
			return sup.getName();

		boolean t30 = false;
		boolean t25 = false;
		boolean t17 = false;
		boolean tna = false;

		for (final Disque d : a.getDisques()) {
			final Taille t = Taille.getTaille(d.getTaille());
			switch (t) {
				case taille17 :
					t17 = true;
					break;
				case taille25 :
					t25 = true;
					break;
				case taille30 :
					t30 = true;
					break;
				case tailleNA :
					tna = true;
					break;
			}
		}

		boolean already = false;
		String ret = ""; //$NON-NLS-1$

		// Order is 30, 25, 17 then NA; the already flag puts " + " only between names.
		if (t30) {
			if (already)
				ret += " + "; //$NON-NLS-1$
			ret += Taille.taille30.getName();
			already = true;
		}

		if (t25) {
			if (already)
				ret += " + "; //$NON-NLS-1$
			ret += Taille.taille25.getName();
			already = true;
		}

		if (t17) {
			if (already)
				ret += " + "; //$NON-NLS-1$
			ret += Taille.taille17.getName();
			already = true;
		}

		if (tna) {
			if (already)
				ret += " + "; //$NON-NLS-1$
			ret += Taille.tailleNA.getName();
			already = true;
		}

		return ret;
	}

	/**
	 * Unlike speed and size, channels are summarised for any support, not only vinyl.
	 */
	public static String getCanauxForTree(final Album a) {
		if (a == null)
			return ""; //$NON-NLS-1$

		boolean cstereo = false;
		boolean cmono = false;
		boolean cmulti = false;
		boolean cautre = false;

		for (final Disque d : a.getDisques()) {
			// Discs without a channel value are skipped, so an album whose discs all lack one
			// gives an empty string.
			if (d.getCanaux() != null) {
				final Canaux c = Canaux.getCanaux(d.getCanaux());
				switch (c) {
					case stereo :
						cstereo = true;
						break;
					case mono :
						cmono = true;
						break;
					case multicanaux :
						cmulti = true;
						break;
					case autre :
						cautre = true;
				}
			}
		}

		boolean already = false;
		String ret = ""; //$NON-NLS-1$

		// Order is stereo, mono, multichannel, then other.
		if (cstereo) {
			if (already)
				ret += " + "; //$NON-NLS-1$
			ret += Canaux.stereo.getName();
			already = true;
		}

		if (cmono) {
			if (already)
				ret += " + "; //$NON-NLS-1$
			ret += Canaux.mono.getName();
			already = true;
		}

		if (cmulti) {
			if (already)
				ret += " + "; //$NON-NLS-1$
			ret += Canaux.multicanaux.getName();
			already = true;
		}

		if (cautre) {
			if (already)
				ret += " + "; //$NON-NLS-1$
			ret += Canaux.autre.getName();
			already = true;
		}

		return ret;
	}

	/**
	 * Private constructor; the class is used only through its static methods.
	 */
	private TreeSortColumn() {
	}
}
