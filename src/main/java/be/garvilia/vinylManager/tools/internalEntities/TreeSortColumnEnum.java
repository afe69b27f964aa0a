package be.garvilia.vinylManager.tools.internalEntities;

import be.garvilia.vinylManager.properties.Language;

/**
 * liste des colonnes utilisables pour le tri
 * 
 */
public enum TreeSortColumnEnum {
	vide(0, "", ""), //$NON-NLS-1$ //$NON-NLS-2$
	artiste(1, "name.artiste", "artiste"), //$NON-NLS-1$ //$NON-NLS-2$
	annee(2, "name.annee", "annee"), //$NON-NLS-1$ //$NON-NLS-2$
	cote(3, "name.cote", "cote"), //$NON-NLS-1$ //$NON-NLS-2$
	editeur(4, "name.editeur", "editeur"), //$NON-NLS-1$ //$NON-NLS-2$
	genre(5, "name.genre", "genre"), // $NON-NLS-1$ //$NON-NLS-2$
	anneeParution(6, "name.annee.parution", "anneeParution"), //$NON-NLS-1$ //$NON-NLS-2$
	vitesse(7, "name.vitesse", "vitesseForTree"), //$NON-NLS-1$ //$NON-NLS-2$
	taille(8, "name.taille", "tailleForTree"), //$NON-NLS-1$ //$NON-NLS-2$
	compositeur(9, "name.compositeur.full", "compositeur"), //$NON-NLS-1$ //$NON-NLS-2$
	chef(10, "name.chef", "chef"), //$NON-NLS-1$ //$NON-NLS-2$
	orchestre(11, "name.orchestre", "orchestre"), //$NON-NLS-1$ //$NON-NLS-2$
	support(12, "name.support", "supportForSorting"), //$NON-NLS-1$ //$NON-NLS-2$
	anneeAchat(13, "name.annee.achat", "achatAnnee"), //$NON-NLS-1$ //$NON-NLS-2$
	moisAchat(14, "name.mois.achat", "achatMois"), //$NON-NLS-1$ //$NON-NLS-2$
	canaux(15, "name.canaux", "canauxForTree"), //$NON-NLS-1$ //$NON-NLS-2$
	parolier(16, "name.parolier", "parolier"), //$NON-NLS-1$//$NON-NLS-2$
	location(17, "name.location", "location");//$NON-NLS-1$//$NON-NLS-2$

	/**
	 * clef de traduction du libelle
	 */
	private String name;
	/**
	 * champ associe (sur Album...)
	 */
	private String field;

	/**
	 * The id is the value stored and passed around as the selection. Unknown ids fall back to
	 * vide, so it is best to keep ids unique and stable.
	 */
	private int id;

	TreeSortColumnEnum(final int id, final String name, final String field) {
		this.name = name;
		this.field = field;
		this.id = id;
	}

	/**
	 * retourne le champ associe (sur album)
	 */
	public String getField() {
		return field;
	}

	public int getId() {
		return id;
	}

	/**
	 * retourne la clef de traduction du libelle
	 */
	public String getName() {
		return name;
	}

	/**
	 * Null or unknown ids give vide, never null, so callers can switch on the result without a
	 * null check.
	 */
	public static TreeSortColumnEnum getTreeSortColumnEnum(final Integer id) {
		if (id == null)
			return TreeSortColumnEnum.vide;
		for (final TreeSortColumnEnum s : TreeSortColumnEnum.values())
			if (s.getId() == id.intValue())
				return s;
		return TreeSortColumnEnum.vide;
	}

	/**
	 * Returns the translated label, so combo boxes can show the enum entries directly.
	 */
	@Override
	public String toString() {
		return Language.getInstance().get(name);
	}
}
