package be.garvilia.vinylManager.entities;

import java.io.Serializable;

/**
 * A picture of an album: its file name and its bytes. Only java.* field types, so the load
 * filter of SerialAndZip accepts it.
 */
public class Image implements Serializable, Cloneable {

    /**
     * Changing this value stops images saved with the current one from loading.
     */
    private static final long serialVersionUID = 4417252932811623577L;

    private String nom;
    private byte[] contenu;

    public Image() {
        super();
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public byte[] getContenu() {
        return contenu;
    }

    public void setContenu(byte[] contenu) {
        this.contenu = contenu;
    }

    /**
     * The bytes are copied, so the clone can change without touching this image.
     */
    @Override
    public Image clone() throws CloneNotSupportedException {
        Image clone = (Image) super.clone();
        // A null content stays null. Without this copy, super.clone would leave both images
        // sharing one byte array.
        if (contenu != null) {
            clone.setContenu(contenu.clone());
        }
        return clone;
    }
}
