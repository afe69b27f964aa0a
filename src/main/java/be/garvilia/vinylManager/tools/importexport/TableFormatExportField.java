/*
 * Lists every column the table export can produce, each with a localization key for its header and
 * two flags that tell TableFormatExport what level of data it needs. Constants flagged hasDisque
 * read the disc and turn the export into one row per disc; those flagged hasTitre read the track
 * and make it one row per track; the rest read only the album. No constant sets both flags.
 * toString supplies the header label, so changing a key changes the exported header.
 */
package be.garvilia.vinylManager.tools.importexport;

import be.garvilia.vinylManager.properties.Language;

public enum TableFormatExportField {
    artiste("exportTable.name.artiste", false, false),
    titre("exportTable.name.titre", false, false),
    compositeur("exportTable.name.compositeur.full", false, false),
    reference("exportTable.name.reference", false, false),
    editeur("exportTable.name.editeur", false, false),
    annee("exportTable.name.annee", false, false),
    anneeParution("exportTable.name.annee.parution", false, false),
    pays("exportTable.name.pays", false, false),
    chef("exportTable.name.chef", false, false),
    orchestre("exportTable.name.orchestre", false, false),
    musiciens("exportTable.name.musiciens", false, false),
    etatAlbum("exportTable.name.etat", false, false),
    commentaire("exportTable.name.commentaire", false, false),
    etoiles("exportTable.name.etoiles", false, false),
    genre("exportTable.name.genre", false, false),
    valeur("exportTable.name.valeur", false, false),
    support("exportTable.name.support", false, false),
    parolier("exportTable.name.parolier", false, false),
    location("exportTable.name.location", false, false),
    possede("exportTable.name.possede", false, false),
    dateAchat("exportTable.name.date.achat", false, false),
    compilation("exportTable.name.compilation", false, false),
    
    numDisque("exportTable.name.num.disque", true, false),
    etatDisque("exportTable.name.etat.disque", true, false),
    taille("exportTable.name.taille", true, false),
    vitesse("exportTable.name.vitesse", true, false),
    couleur("exportTable.name.couleur", true, false),
    canaux("exportTable.name.canaux", true, false),
    
    face("exportTable.name.face", false, true),
    numPiste("exportTable.name.numero.piste", false, true),
    piste("exportTable.name.piste", false, true),
    duree("exportTable.name.duree", false, true),
    pisteArtiste("exportTable.name.piste.artiste", false, true),
    pisteAnnee("exportTable.name.piste.annee", false, true),
    ;

    private String key;
    private boolean hasDisque;
    private boolean hasTitre;

    /**
     * The flags are fixed for each constant, and TableFormatExport's getDatas reads them to choose
     * between album, disc and track rows.
     */
    private TableFormatExportField(String key, boolean hasDisque, boolean hasTitre) {
        this.key = key;
        this.hasDisque = hasDisque;
        this.hasTitre = hasTitre;
    }

    public String getKey() {
        return key;
    }

    public boolean isHasDisque() {
        return hasDisque;
    }

    public boolean isHasTitre() {
        return hasTitre;
    }

    @Override
    public String toString() {
        // If the language lookup returns an empty string, the raw key becomes the header, so a
        // column is never left without a label.
        String s = Language.getInstance().get(key);
        if (s.isEmpty()) {
            return key;
        }
        return s;
    }

}
