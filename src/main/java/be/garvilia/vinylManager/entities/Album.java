/*
 * Models one album of the collection: its descriptive fields, its discs with their tracks, its
 * images, and a rating kept as a whole number plus a half flag. Beyond plain accessors it builds
 * display and sort keys from user preferences, extracts a release id, totals track durations and
 * renumbers its discs. Ordering compares sort artist, then year, then title, while equality
 * depends on the transient id alone. It also serves as a drag-and-drop payload and hands out deep
 * copies made by clone.
 */
package be.garvilia.vinylManager.entities;

import be.garvilia.vinylManager.properties.Preferences;
import be.garvilia.vinylManager.properties.Support;
import be.garvilia.vinylManager.tools.internalEntities.TreeSortColumn;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Album implements Serializable, Comparable, Cloneable, Transferable {

	private static final long serialVersionUID = 3662221652096969867L;

	/**
	 * Leading words dropped from artist names when prefix removal is on; each is compared,
	 * ignoring case, with the first space-separated word.
	 */
	private static final String[] PREFIXES = { "the", "le", "la", "les", "l'" };

	/**
	 * Transient, so Java serialization skips it and a deserialized album has a null id until one
	 * is set.
	 */
	private transient Long id;

	private String titre;

	private String artiste;

	/**
	 * Optional explicit sort key; when it is non-empty it overrides the key derived from the
	 * displayed artist.
	 */
	private String artisteSort;

	private String reference;

	private String musiciens;

	private String annee;

	private String anneeParution;

	private String editeur;

	private String genre;

	/**
	 * Whole part of the rating; coteDemi adds a half, so 3 with coteDemi true stands for 3.5.
	 */
	private int cote = 0;

	private boolean coteDemi = false;

	private String commentaire;

	private Image image;

	private List<Image> otherImages;

	private String etat;

	private List<Disque> disques;

	private String valeur;

	private String parolier;

	private Date dateAchat;

	private Integer support;

	private String compositeur;

	private String chef;

	private String orchestre;

	private String pays;

	private boolean compilation = false;

	private Date dateAjout = new Date();

	/**
	 * Boxed so that a missing value can be told apart; getPossede reads null as true.
	 */
	private Boolean possede;

	private String discogsId;

	private String location;

	/**
	 * Disque carries its own couleur, taille and vitesse; these album-level fields are still
	 * copied by copyProperties.
	 */
	@Deprecated
	private String couleur;

	@Deprecated
	private Integer taille;

	@Deprecated
	private int vitesse;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTitre() {
		return titre;
	}

	public void setTitre(String titre) {
		this.titre = titre;
	}

	public String getArtiste() {
		return artiste;
	}

	public String getArtisteForList() {
		// For a compilation, the compilation.mode preference decides the label: 2 gives the album
		// title, while 1 (the default), any other number or an unparsable value gives the word
		// Compilation. Other albums show their artist.
		if (getCompilation()) {
			int currentSelection = 1;
			try {
				currentSelection = Integer.parseInt(Preferences.getInstance().get("compilation.mode", "1"));
			} catch (NumberFormatException nfe) {
				currentSelection = 1;
			}

			switch (currentSelection) {
			case 1:
				return "Compilation";
			case 2:
				return this.getTitre();
			default:
				return "Compilation";
			}
		}

		return getArtiste();
	}

	public String getArtisteForSorting() {

		if (this.artisteSort != null && !this.artisteSort.isEmpty()) {
			return this.artisteSort;
		}

		return convertForSorting(getArtisteForList());
	}

	private static String convertForSorting(String name) {
		if (name == null) {
			return null;
		}

		// Prefix removal is off while remove.prefix holds N, which is also the default, so the
		// name passes through unchanged.
		if (Preferences.getInstance().get("remove.prefix", "N").equals("N")) {
			return name;
		}

		String[] sub = name.split(" ");
		// A single word is never stripped, so an artist named just The stays The.
		if (sub.length <= 1) {
			return name;
		}

		boolean removeFirst = false;
		for (int i = 0; i < Album.PREFIXES.length; i++) {
			if (sub[0].equalsIgnoreCase(Album.PREFIXES[i])) {
				removeFirst = true;
				break;
			}
		}

		// The remaining words are joined again with single spaces: The Rolling Stones becomes
		// Rolling Stones. Only a whole first word counts, so L'Arpeggiata, being one word, keeps
		// its L'.
		if (removeFirst) {

			StringBuilder sb = new StringBuilder("");
			for (int i = 1; i < sub.length; i++) {
				sb.append(sub[i]);
				if (i < sub.length - 1) {
					sb.append(" ");
				}
			}

			return sb.toString();
		}

		return name;
	}

	public void setArtiste(String artiste) {
		this.artiste = artiste;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getEditeur() {
		return editeur;
	}

	public void setEditeur(String editeur) {
		this.editeur = editeur;
	}

	public String getAnnee() {
		return annee;
	}

	public void setAnnee(String annee) {
		this.annee = annee;
	}

	public String getAnneeParution() {
		return anneeParution;
	}

	public void setAnneeParution(String anneeParution) {
		this.anneeParution = anneeParution;
	}

	@Deprecated
	public int getVitesse() {
		return vitesse;
	}

	@Deprecated
	public void setVitesse(int vitesse) {
		this.vitesse = vitesse;
	}

	public String getMusiciens() {
		return musiciens;
	}

	public void setMusiciens(String musiciens) {
		this.musiciens = musiciens;
	}

	public List<Disque> getDisques() {
		if (this.disques == null) {
			this.disques = new ArrayList<Disque>();
		}
		return this.disques;
	}

	private void setDisques(List<Disque> disques) {
		this.disques = disques;
	}

	public List<Image> getOtherImages() {
		if (this.otherImages == null) {
			this.otherImages = new ArrayList<Image>();
		}
		return this.otherImages;
	}

	public void setOtherImages(List<Image> otherImages) {
		this.otherImages = otherImages;
	}

	/**
	 * The disc's number comes from its position: with two discs already present the new one gets
	 * num 3. Adding through getDisques directly skips this numbering.
	 */
	public void addDisque(Disque disque) {
		if (this.disques == null) {
			this.disques = new ArrayList<Disque>();
		}
		int num = this.disques.size() + 1;
		disque.setNum(num);
		this.disques.add(disque);
	}

	public String getEtat() {
		return etat;
	}

	public void setEtat(String etat) {
		this.etat = etat;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	/**
	 * The first image read becomes the main one, and each image after it is appended to
	 * otherImages.
	 */
	public void setImageFromXML(Image image) {
		if (this.image == null) {
			this.image = image;
		} else {
			if (otherImages == null) {
				otherImages = new ArrayList<>();
			}
			otherImages.add(image);
		}
	}

	public String getCommentaire() {
		return commentaire;
	}

	public void setCommentaire(String commentaire) {
		this.commentaire = commentaire;
	}

	public int getCote() {
		return cote;
	}

	public void setCote(int cote) {
		this.cote = cote;
	}

	public boolean getCoteDemi() {
		return coteDemi;
	}

	public void setCoteDemi(boolean coteDemi) {
		this.coteDemi = coteDemi;
	}

	/**
	 * Splits a decimal rating into its parts: 3.5 gives cote 3 with the half flag set, and 4.0
	 * gives cote 4 with the flag cleared. Any fractional part sets the flag, so 3.2 also counts as
	 * a half. A non-numeric string leaves both fields as they were.
	 */
	public void setCote(String cote) {
		try {
			double c = Double.parseDouble(cote);
			setCote((int) c);
			setCoteDemi((c - (1.0 * this.getCote())) != 0);
		} catch (NumberFormatException e) {
			// do nothing...
		}
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	@Deprecated
	public Integer getTaille() {
		return taille;
	}

	@Deprecated
	public void setTaille(Integer taille) {
		this.taille = taille;
	}

	public String getValeur() {
		return valeur;
	}

	public void setValeur(String valeur) {
		this.valeur = valeur;
	}

	@Deprecated
	public String getCouleur() {
		return couleur;
	}

	@Deprecated
	public void setCouleur(String couleur) {
		this.couleur = couleur;
	}

	public boolean getCompilation() {
		return compilation;
	}

	public void setCompilation(boolean compilation) {
		this.compilation = compilation;
	}

	public String getChef() {
		return this.chef;
	}

	public void setChef(String chef) {
		this.chef = chef;
	}

	public String getOrchestre() {
		return this.orchestre;
	}

	public void setOrchestre(String orchestre) {
		this.orchestre = orchestre;
	}

	public String getCompositeur() {
		return this.compositeur;
	}

	public void setCompositeur(String compositeur) {
		this.compositeur = compositeur;
	}

	public Integer getSupport() {
		return support;
	}

	public Comparable getSupportForSorting() {
		return Support.getSupport(getSupport()).getId();
	}

	public void setSupport(Integer support) {
		this.support = support;
	}

	public Date getDateAchat() {
		return this.dateAchat;
	}

	public Date getDateAjout() {
		return this.dateAjout;
	}

	public void setDateAchat(Date dateAchat) {
		this.dateAchat = dateAchat;
	}

	/**
	 * Abbreviated month name in the default locale, or an empty string when there is no purchase
	 * date; getAchatAnnee gives the four-digit year the same way.
	 */
	public String getAchatMois() {
		if (this.dateAchat == null) {
			return "";
		}
		return new SimpleDateFormat("MMM").format(this.dateAchat);
	}

	public String getAchatAnnee() {
		if (this.dateAchat == null) {
			return "";
		}
		return new SimpleDateFormat("yyyy").format(this.dateAchat);
	}

	public String getParolier() {
		return parolier;
	}

	public void setParolier(String parolier) {
		this.parolier = parolier;
	}

	public String getPays() {
		return pays;
	}

	public void setPays(String pays) {
		this.pays = pays;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * A null value is read as owned and stored back as TRUE.
	 */
	public boolean getPossede() {
		if (this.possede == null) {
			this.possede = Boolean.TRUE;
		}
		return this.possede;
	}

	public void setPossede(Boolean possede) {
		this.possede = possede;
	}

	public String getArtisteSort() {
		return artisteSort;
	}

	public void setArtisteSort(String artisteSort) {
		this.artisteSort = artisteSort;
	}

	public String getCanauxForTree() {
		return TreeSortColumn.getCanauxForTree(this);
	}

	public String getTailleForTree() {
		return TreeSortColumn.getTailleForAlbum(this);
	}

	public String getVitesseForTree() {
		return TreeSortColumn.getVitesseForAlbum(this);
	}

	public String getDiscogsId() {

		// Falls back to the first comment line when it starts with the releases URL: the part
		// after the 33-character prefix, up to the first space, so ".../releases/123 foo" gives
		// "123".
		if (this.discogsId != null && !this.discogsId.isEmpty()) {
			return this.discogsId;
		}

		if (this.commentaire != null && this.commentaire.startsWith("https://api.discogs.com/releases/")) {
			String line = this.commentaire.split("\\r?\\n")[0];

			line = line.substring("https://api.discogs.com/releases/".length());
			line = line.replaceAll("\\r", "");

			if (line.contains(" ")) {
				line = line.substring(0, line.indexOf(" "));
				return line;
			} else {
				return line;
			}
		}

		return null;
	}

	public void setDiscogsId(String discogsId) {
		this.discogsId = discogsId;
	}

	@Override
	public int compareTo(Object o) {
		if (o instanceof Album) {
			Album alb = (Album) o;

			// Keys are compared upper-cased, so artists that differ only in case fall through to
			// the year and then the title; the year is compared as text. This album sorts before
			// any object that is not an Album (-1).
			if (this.getArtisteForSorting().toUpperCase().equals(alb.getArtisteForSorting().toUpperCase())) {
				if (this.getAnnee().equals(alb.getAnnee())) {
					return this.getTitre().toUpperCase().compareTo(alb.getTitre().toUpperCase());
				} else {
					return this.getAnnee().compareTo(alb.getAnnee());
				}
			} else {
				return this.getArtisteForSorting().toUpperCase().compareTo(alb.getArtisteForSorting().toUpperCase());
			}

		} else {
			return -1;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Album) {
			Album a = (Album) o;
			// Two albums with the same id are equal whatever their other fields hold.
			return a.getId().longValue() == getId().longValue();
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		int hash = 7;
		hash = 79 * hash + (this.id != null ? this.id.hashCode() : 0);
		hash = 79 * hash + (this.titre != null ? this.titre.hashCode() : 0);
		hash = 79 * hash + (this.artiste != null ? this.artiste.hashCode() : 0);
		hash = 79 * hash + (this.annee != null ? this.annee.hashCode() : 0);
		return hash;
	}

	@Override
	public Album clone() throws CloneNotSupportedException {
		// super.clone copies fields shallowly, so the image, the disc list and the other-image
		// list are replaced with cloned contents and the copy can be edited apart from the
		// original. Strings, the Date fields and the id stay shared with the original.
		Album clone = (Album) super.clone();
		if (this.getImage() != null) {
			clone.setImage(this.getImage().clone());
		}
		List<Disque> disquesC = new ArrayList<>();
		for (Disque d : this.getDisques()) {
			disquesC.add(d.clone());
		}
		clone.setDisques(disquesC);

		List<Image> imagesC = new ArrayList<>();
		for (Image i : this.getOtherImages()) {
			imagesC.add(i.clone());
		}
		clone.setOtherImages(imagesC);

		return clone;
	}

	/**
	 * Copies fields from source onto this album but keeps this album's id. The image, the disc
	 * list and the other-image list are assigned by reference, so both albums then share them.
	 * Only the whole part of the rating is copied, and the half flag, artisteSort, location and
	 * anneeParution are not copied. Because getDiscogsId falls back to the comment, an id taken
	 * from the source's comment becomes an explicit discogsId here.
	 */
	public void copyProperties(Album source) {

		this.setAnnee(source.getAnnee());
		this.setArtiste(source.getArtiste());
		this.setChef(source.getChef());
		this.setOrchestre(source.getOrchestre());
		this.setCommentaire(source.getCommentaire());
		this.setCompilation(source.getCompilation());
		this.setCote(source.getCote());
		this.setCouleur(source.getCouleur());
		this.setEditeur(source.getEditeur());
		this.setEtat(source.getEtat());
		this.setGenre(source.getGenre());
		this.setMusiciens(source.getMusiciens());
		this.setReference(source.getReference());
		this.setTaille(source.getTaille());
		this.setTitre(source.getTitre());
		this.setValeur(source.getValeur());
		this.setVitesse(source.getVitesse());
		this.setCompositeur(source.getCompositeur());
		this.setSupport(source.getSupport());
		this.setDateAchat(source.getDateAchat());
		this.setParolier(source.getParolier());
		this.setPays(source.getPays());
		this.setPossede(source.getPossede());
		this.setDiscogsId(source.getDiscogsId());

		this.setImage(source.getImage());
		this.setDisques(source.getDisques());
		this.setOtherImages(source.getOtherImages());

		this.dateAjout = source.getDateAjout();
	}

	@Override
	public String toString() {
		return "Album{ artiste = " + this.artiste + " | titre = " + this.titre + " | annee = " + this.annee + "}";
	}

	/**
	 * Flavor used to move albums by drag and drop or the clipboard; because it is built from the
	 * class, its MIME type is the Java serialized-object type.
	 */
	public static final DataFlavor ALBUM_FLAVOR = new DataFlavor(Album.class, "vm-album-type");

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { ALBUM_FLAVOR };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return ALBUM_FLAVOR.equals(flavor);
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		if (!isDataFlavorSupported(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}

		try {
			return this.clone();
		} catch (CloneNotSupportedException ex) {
			throw new IOException("ERROR PASTE", ex);
		}
	}

	/**
	 * Adds the durations of every track on both sides of every disc and shows the sum as
	 * minutes:seconds with two-digit seconds: 185 gives 3:05 and 3600 gives 60:00. A total of zero
	 * returns null, not 0:00.
	 */
	public String getDureeTotale() {

		int dureeTotale = 0;
		for (Disque d : this.getDisques()) {
			for (Titre t : d.getFaceA()) {
				dureeTotale += t.getDuree();
			}

			for (Titre t : d.getFaceB()) {
				dureeTotale += t.getDuree();
			}
		}

		if (dureeTotale == 0) {
			return null;
		}

		int min = dureeTotale / 60;
		int sec = dureeTotale % 60;
		String secS = (sec < 10) ? "0" + sec : "" + sec;
		return min + ":" + secS;
	}

	/**
	 * Sets each disc's num to its position in the list, counting from 1.
	 */
	public void renumberDiscs() {
		int i = 1;
		for (Disque d : getDisques()) {
			d.setNum(i);
			i++;
		}
	}
}
