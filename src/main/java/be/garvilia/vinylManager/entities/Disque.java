/*
 * Models one disc of an album as two track lists, side A and side B, plus physical attributes and
 * num, its position within the album counted from 1. The side lists are created on demand and the
 * setters turn null into an empty list, so the getters and add methods always return or fill a
 * real list. Durations are summed per disc or per side and shown as minutes:seconds. toString
 * builds the tree label from a localized name, the number and, if the display.duration.disque
 * preference allows, the total.
 */
package be.garvilia.vinylManager.entities;

import be.garvilia.vinylManager.properties.Language;
import be.garvilia.vinylManager.properties.Preferences;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Disque implements Serializable, Cloneable {

	private static final long serialVersionUID = 3230572920835882356L;

	private List<Titre> faceA;

	private List<Titre> faceB;

	private Integer canaux;

	private String couleur;

	private Integer vitesse;

	private Integer taille;

	private String etat;

	/**
	 * Set by Album.addDisque and Album.renumberDiscs; Data turns it into the zero-based index num
	 * - 1 for listeners.
	 */
	private int num;

	public List<Titre> getFaceA() {
		if (this.faceA == null) {
			this.faceA = new ArrayList<Titre>();
		}
		return faceA;
	}

	public void setFaceA(List<Titre> faceA) {
		if (faceA == null) {
			faceA = new ArrayList<Titre>();
		}
		this.faceA = faceA;
	}

	public void addTitreToFaceA(Titre titre) {
		if (this.faceA == null) {
			this.faceA = new ArrayList<Titre>();
		}
		this.faceA.add(titre);
	}

	public List<Titre> getFaceB() {
		if (this.faceB == null) {
			this.faceB = new ArrayList<Titre>();
		}
		return faceB;
	}

	public void setFaceB(List<Titre> faceB) {
		if (faceB == null) {
			faceB = new ArrayList<Titre>();
		}
		this.faceB = faceB;
	}

	public void addTitreToFaceB(Titre titre) {
		if (this.faceB == null) {
			this.faceB = new ArrayList<Titre>();
		}
		this.faceB.add(titre);
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getEtat() {
		return etat;
	}

	public void setEtat(String etat) {
		this.etat = etat;
	}

	public Integer getTaille() {
		return taille;
	}

	public void setTaille(Integer taille) {
		this.taille = taille;
	}

	public Integer getVitesse() {
		return vitesse;
	}

	public void setVitesse(Integer vitesse) {
		this.vitesse = vitesse;
	}

	public String getCouleur() {
		return couleur;
	}

	public void setCouleur(String couleur) {
		this.couleur = couleur;
	}

	public Integer getCanaux() {
		return canaux;
	}

	public void setCanaux(Integer canaux) {
		this.canaux = canaux;
	}

	@Override
	public String toString() {

		// Durations are shown unless the preference holds something other than Y, compared
		// ignoring case. A disc with no timed tracks gets no brackets, so the label is "label 2
		// (41:07)" in one case and "label 2" in the other.
		boolean showDuration = Preferences.getInstance().get("display.duration.disque", "Y").equalsIgnoreCase("Y");

		String dureeTotale = getDureeTotale();
		if (showDuration && dureeTotale != null) {
			return Language.getInstance().get("name.disque") + " " + getNum() + " (" + dureeTotale + ")";
		} else {
			return Language.getInstance().get("name.disque") + " " + getNum();
		}
	}

	@Override
	public Disque clone() throws CloneNotSupportedException {
		// super.clone alone would leave both copies sharing the same track lists, so each side is
		// rebuilt from cloned tracks.
		Disque clone = (Disque) super.clone();
		List<Titre> fa = new ArrayList<>();
		for (Titre t : this.getFaceA()) {
			fa.add(t.clone());
		}
		clone.setFaceA(fa);
		List<Titre> fb = new ArrayList<>();
		for (Titre t : this.getFaceB()) {
			fb.add(t.clone());
		}
		clone.setFaceB(fb);

		return clone;
	}

	public String getDureeTotale() {

		int dureeTotale = 0;
		for (Titre t : getFaceA()) {
			dureeTotale += t.getDuree();
		}

		for (Titre t : getFaceB()) {
			dureeTotale += t.getDuree();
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
	 * true sums side A and false sums side B; an empty or untimed side gives null, as in
	 * getDureeTotale.
	 */
	public String getDureeTotaleFace(boolean faceA) {

		int dureeTotale = 0;
		if (faceA) {
			for (Titre t : this.getFaceA()) {
				dureeTotale += t.getDuree();
			}
		} else {
			for (Titre t : this.getFaceB()) {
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
}
