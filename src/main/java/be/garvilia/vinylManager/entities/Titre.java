/*
 * Holds one track's data and shows it as a single display line: name, lyrics, a year kept as text,
 * an optional artist, a track number, a duration read as seconds and a linked file path. toString
 * builds the line from whichever of artist, duration and year are present. equals and hashCode
 * both use only name, duration and number, so the two stay consistent. clone gives a
 * field-by-field copy through Object.clone.
 */
package be.garvilia.vinylManager.entities;

import java.io.Serializable;
import java.util.Objects;

public class Titre implements Serializable, Cloneable {

    private static final long serialVersionUID = -8325896158166055045L;

    private String nom;
    private String lyrics;
    private String annee;
    /**
     * A null artist and an empty artist are treated the same by toString: both drop the artist
     * part.
     */
    private String artiste = null;
    private int num;
    private int duree;
    private String linkedFilePath;

    public Titre() {
        super();
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public int getDuree() {
        return duree;
    }

    public void setDuree(int duree) {
        this.duree = duree;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getArtiste() {
        return artiste;
    }

    public void setArtiste(String artiste) {
        this.artiste = artiste;
    }

    public String getAnnee() {
        return annee;
    }

    public void setAnnee(String annee) {
        this.annee = annee;
    }

    public String getLyrics() {
        return lyrics;
    }

    public void setLyrics(String lyrics) {
        this.lyrics = lyrics;
    }

    public String getLinkedFilePath() {
        return linkedFilePath;
    }

    public void setLinkedFilePath(String linkedFilePath) {
        this.linkedFilePath = linkedFilePath;
    }

    public String toString() {
        // Both main branches build the same parts, "num - [artist - ]name[ [year]][ (m:ss)]", and
        // differ only in the artist part.
        if (artiste != null && !artiste.equals("")) {
            if (getDuree() != 0) {
                // A duration of 185 gives 3 minutes and 5 seconds, shown as "(3:05)"; a duration
                // of 0 leaves the time out.
                int min = getDuree() / 60;
                int sec = getDuree() % 60;
                String secS;
                // Pads seconds under ten with a zero so the time reads m:ss rather than m:s.
                if (sec < 10) {
                    secS = "0" + sec;
                } else {
                    secS = "" + sec;
                }
                if (getAnnee() != null && !getAnnee().equals("")) {
                    return getNum() + " - " + getArtiste() + " - " + getNom() + " [" + getAnnee() + "] (" + min + ":" + secS
                            + ")";
                } else {
                    return getNum() + " - " + getArtiste() + " - " + getNom() + " (" + min + ":" + secS + ")";
                }
            } else if (getAnnee() != null && !getAnnee().equals("")) {
                return getNum() + " - " + getArtiste() + " - " + getNom() + " [" + getAnnee() + "]";
            } else {
                return getNum() + " - " + getArtiste() + " - " + getNom();
            }

        } else {
            if (getDuree() != 0) {
                int min = getDuree() / 60;
                int sec = getDuree() % 60;
                String secS;
                if (sec < 10) {
                    secS = "0" + sec;
                } else {
                    secS = "" + sec;
                }
                if (getAnnee() != null && !getAnnee().equals("")) {
                    return getNum() + " - " + getNom() + " [" + getAnnee() + "] (" + min + ":" + secS + ")";
                } else {
                    return getNum() + " - " + getNom() + " (" + min + ":" + secS + ")";
                }
            } else {
                if (getAnnee() != null && !getAnnee().equals("")) {
                    return getNum() + " - " + getNom() + " [" + getAnnee() + "]";
                } else {
                    return getNum() + " - " + getNom();
                }
            }
        }
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Mixes in the same three fields that equals compares, so equal tracks always get equal
        // hashes; lyrics, year, artist and file path do not count.
        hash = 37 * hash + (this.nom != null ? this.nom.hashCode() : 0);
        hash = 37 * hash + this.duree;
        hash = 37 * hash + this.num;
        return hash;
    }

    /**
     * Two tracks that differ only in lyrics, year, artist or file path are equal; Objects.equals
     * lets two null names match.
     */
    public boolean equals(Object o) {
        return o instanceof Titre t
                // SameDuration
                && t.getDuree() == getDuree()
                // SameName
                && Objects.equals(t.getNom(), getNom())
                // SameNum
                && t.getNum() == getNum();
    }

    @Override
    public Titre clone() throws CloneNotSupportedException {
        return (Titre) super.clone();
    }
}
