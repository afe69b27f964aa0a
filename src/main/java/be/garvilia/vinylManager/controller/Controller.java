/*
 * Connects user actions to the collection held by Data, and keeps track of the file backing it and
 * of a modified flag, both shown in the window title. Open and save go through SerialAndZip and
 * leave a ".open.bak" or ".save.bak" copy next to the file. Both record the path in Preferences as
 * "last.opened.file" and in a history of up to ten "file.history.N" keys. A loaded collection is
 * upgraded one version step at a time, then its albums are renumbered before Data receives it.
 * Imports and merges leave the collection flagged modified, while exports only read it.
 */
package be.garvilia.vinylManager.controller;

import be.garvilia.vinylManager.data.Data;
import be.garvilia.vinylManager.entities.Album;
import be.garvilia.vinylManager.entities.Collection;
import be.garvilia.vinylManager.entities.Disque;
import be.garvilia.vinylManager.entities.Image;
import be.garvilia.vinylManager.exceptions.VinylManagerException;
import be.garvilia.vinylManager.pdf.ReportGenerator;
import be.garvilia.vinylManager.properties.Language;
import be.garvilia.vinylManager.properties.Preferences;
import be.garvilia.vinylManager.tools.SerialAndZip;
import be.garvilia.vinylManager.tools.Tools;
import be.garvilia.vinylManager.tools.importexport.CsvExport;
import be.garvilia.vinylManager.tools.importexport.CsvImport;
import be.garvilia.vinylManager.tools.importexport.HtmlExport;
import be.garvilia.vinylManager.tools.importexport.TableFormatExport;
import be.garvilia.vinylManager.tools.importexport.TableFormatExportField;
import be.garvilia.vinylManager.tools.importexport.VmAndroidExport;
import be.garvilia.vinylManager.tools.importexport.XmlExport;
import be.garvilia.vinylManager.tools.importexport.XmlImport;
import be.garvilia.vinylManager.tools.log.VinylManagerLogger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Controller {

    /**
     * History keys run from file.history.1 to file.history.10.
     */
    private static final int NBR_RECENT_FILES = 10;

    /**
     * Taken once from Data.getInstance(); every read and change of the collection in this class
     * goes through it.
     */
    private Data data;

    /**
     * Null when no file backs the collection, after nouveau or an import. The no-argument sauver
     * dereferences it, so that overload needs isCollectionOpen() to be true.
     */
    private File openFile = null;

    /**
     * Raised by edits, imports and merges; cleared by a successful open, save or nouveau.
     * getFrameTitle shows it as an asterisk.
     */
    private boolean modified;

    public Controller() {
        super();
        data = Data.getInstance();
    }

    /**
     * Ouvre la dernière sauvegarde si l'option est cochée, sinon, affiche la
     * collection vide.
     */
    public void lastFileLoad() {
        VinylManagerLogger.log("Chargement du dernier fichier");
        modified = false;
        // Only the exact value "Y" reopens the file. Any VinylManagerException from open,
        // including one for a missing or unset path, falls back to an empty Collection instead of
        // propagating.
        if (Preferences.getInstance().get("open.last.file", "N").equals("Y")) {
            String file = Preferences.getInstance().get("last.opened.file");
            try {
                open(file);
            } catch (VinylManagerException ex) {
                data.setCollection(new Collection());
            }
        } else {
            data.setCollection(new Collection());
        }
    }

    /**
     * Copies f byte for byte to "<absolute path>.<bckName>.bak", overwriting an earlier copy; for
     * example /music/col.vm with "save" becomes /music/col.vm.save.bak. Failures are only logged,
     * so a missing backup never fails the open or save that asked for it.
     */
    private void makeCopy(final File f, final String bckName) {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(f);
            os = new FileOutputStream(f.getAbsolutePath() + "." + bckName + ".bak");
            Tools.copy(is, os);
            os.flush();
        } catch (Exception e) {
            VinylManagerLogger.log(e);
            return;
        } finally {
            Tools.closeQuietly(is);
            Tools.closeQuietly(os);
        }
    }

    /**
     * Example: open file col.vm, modified, count option on, 12 albums gives "<title> (col.vm*) (12
     * <lowercased name.albums>)". With no file, the asterisk follows the base title directly.
     */
    public String getFrameTitle() {
        String title = Language.getInstance().get("main.window.title");

        boolean showNbr = Preferences.getInstance().get("show.nbr.albums", "N").equals("Y");
        if (openFile != null) {
            title += " (" + openFile.getName();
            if (modified) {
                title += "*";
            }
            title += ")";
        } else if (modified) {
            title += "*";
        }
        if (showNbr) {
            title += " (" + data.getCollection().getAlbums().size() + " " + Language.getInstance().get("name.albums").toLowerCase() + ")";
        }
        return title;
    }

    public boolean isModified() {
        return modified;
    }

    public boolean isCollectionOpen() {
        return openFile != null;
    }

    /**
     * sauve la collection dans le fichier actuellement ouvert
     *
     * @throws VinylManagerException
     */
    public void sauver() throws VinylManagerException {
        System.gc();
        VinylManagerLogger.log("Début de la sauvegarde dans le fichier ouvert " + openFile.getAbsolutePath());
        // If SerialAndZip.save throws, no backup is made and modified stays true.
        SerialAndZip.save(data.getCollection(), openFile);
        VinylManagerLogger.log("Fin de la sauvegarde dans le fichier ouvert " + openFile.getAbsolutePath());

        // The copy is taken from the file just written, so the .save.bak file matches the latest
        // save.
        makeCopy(openFile, "save");
        VinylManagerLogger.log("Fin de la copie de la sauvegarde");

        modified = false;
    }

    /**
     * sauve la collection dans un nouveau fichier.
     *
     * @param f nouveau fichier de sauvegarde
     * @throws VinylManagerException
     */
    public void sauver(final File f) throws VinylManagerException {
        System.gc();
        // openFile is switched before writing. If the save then throws, the collection is already
        // tied to f while modified stays true.
        this.openFile = f;
        VinylManagerLogger.log("Début de la sauvegarde dans " + openFile.getAbsolutePath());
        SerialAndZip.save(data.getCollection(), f);
        VinylManagerLogger.log("Fin de la sauvegarde dans " + openFile.getAbsolutePath());
        makeCopy(openFile, "save");
        VinylManagerLogger.log("Fin de la copie de la sauvegarde");
        modified = false;
        // Unlike the no-argument save, this records f as the last opened file and moves it to the
        // front of the history.
        Preferences.getInstance().set("last.opened.file", openFile.getAbsolutePath());
        updateLastOpenedFiles(openFile.getAbsolutePath());
    }

    /**
     * ouvre une collection depuis une chaine de caractères donnant le nom du
     * fichier.
     *
     * @param fileName nom du fichier.
     * @throws VinylManagerException
     */
    public void open(final String fileName) throws VinylManagerException {
        VinylManagerLogger.log("Ouverture du fichier avec le nom " + fileName);
        // Rejects null before new File(null) could throw a NullPointerException, so callers such
        // as lastFileLoad get a VinylManagerException whose message names "null".
        if (fileName == null) {
            throw new VinylManagerException(Language.getInstance().get("error.file.not.exists").replace("%1", "null"));
        }
        File f = new File(fileName);
        // Directories as well as missing paths are refused, with the absolute path put into the
        // message.
        if (!f.exists() || !f.isFile()) {
            VinylManagerLogger.log("Le fichier n'existe pas " + fileName);
            throw new VinylManagerException(Language.getInstance().get("error.file.not.exists").replace("%1", f.getAbsolutePath()));
        }
        open(f);
    }

    /**
     * ouvre une collection depuis un fichier.
     *
     * @param f fichier à ouvrir
     * @throws VinylManagerException
     */
    public void open(final File f) throws VinylManagerException {
        // Loads the file, upgrades the version, logs image statistics, renumbers the albums and
        // makes the backup, and only then changes state. An exception up to the version upgrade
        // leaves openFile, modified, the preferences and the Data collection unchanged.
        VinylManagerLogger.log("Ouverture du fichier  " + f.getAbsolutePath());
        Collection c = (Collection) SerialAndZip.load(f);
        VinylManagerLogger.log("Ouverture terminée du fichier  " + f.getAbsolutePath());
        checkCollectionVersion(c);
        checkCollection(c);
        setAlbumsIds(c);
        makeCopy(f, "open");
        modified = false;
        openFile = f;
        Preferences.getInstance().set("last.opened.file", openFile.getAbsolutePath());
        updateLastOpenedFiles(openFile.getAbsolutePath());
        // Data gets the new collection last, after the file and history bookkeeping.
        data.setCollection(c);
    }

    /**
     * No version upgrade and no backup copy here. The result has no file, so it is flagged
     * modified, and last.opened.file is cleared so that lastFileLoad will not reopen the previous
     * file.
     */
    public void importCollectionCsv(final File f) throws VinylManagerException {
        VinylManagerLogger.log("Import du fichier  " + f.getAbsolutePath());
        Collection c = CsvImport.importCsv(f);
        VinylManagerLogger.log("Import terminé du fichier  " + f.getAbsolutePath());
        checkCollection(c);
        setAlbumsIds(c);
        modified = true;
        openFile = null;
        Preferences.getInstance().set("last.opened.file", "");
        data.setCollection(c);
    }

    /**
     * Same steps as the CSV import, with XmlImport building the collection.
     */
    public void importCollectionXml(final File f) throws VinylManagerException {
        VinylManagerLogger.log("Import du fichier  " + f.getAbsolutePath());
        Collection c = XmlImport.importXml(f);
        VinylManagerLogger.log("Import terminé du fichier  " + f.getAbsolutePath());
        checkCollection(c);
        setAlbumsIds(c);
        modified = true;
        openFile = null;
        Preferences.getInstance().set("last.opened.file", "");
        data.setCollection(c);
    }

    /**
     * ajoute la collection chargée depuis le fichier à celle qui est ouverte.
     *
     * @param f fichier à charger et à fusionner
     * @throws VinylManagerException
     */
    public void fusion(final File f) throws VinylManagerException {
        // The file is read before the check for an open collection, so a read error is reported
        // even when no collection is open. The merged albums go through the same version upgrade
        // as open but are not renumbered here.
        VinylManagerLogger.log("Fusion du fichier  " + f.getAbsolutePath());
        Collection toAdd = (Collection) SerialAndZip.load(f);
        Collection orig = data.getCollection();
        if (orig == null) {
            throw new VinylManagerException(Language.getInstance().get("error.fusion.no.open.collection"));
        }
        checkCollectionVersion(toAdd);
        checkCollection(toAdd);
        for (Album a : toAdd.getAlbums()) {
            // No listener notification per album; setModified then calls data.notifyChange once
            // for the whole merge.
            data.addAlbumWithoutListeners(a);
        }
        VinylManagerLogger.log("Fusion terminée du fichier  " + f.getAbsolutePath());

        setModified();
    }

    /**
     * The flag is raised before the null check, so a null album still marks the collection
     * modified before error.choice.album is thrown.
     */
    public void deleteAlbum(final Album album) throws VinylManagerException {
        VinylManagerLogger.log("Suppression d'un album " + album);
        modified = true;
        if (album != null) {
            data.deleteAlbum(album);
        } else {
            throw new VinylManagerException(Language.getInstance().get("error.choice.album"));
        }
    }

    public void deleteDisque(final Album album, Disque disque) throws VinylManagerException {
        VinylManagerLogger.log("Ajout d'un disque " + disque + " dans l'album " + album);
        modified = true;

        // Same order as deleteAlbum: the flag is set first and a null album throws
        // error.choice.disque; the disc is passed to Data as given.
        if (album != null) {
            data.deleteDisc(album, disque);
            disque = null;
        } else {
            throw new VinylManagerException(Language.getInstance().get("error.choice.disque"));
        }
    }

    /**
     * Empties the existing collection in place through data.clear() rather than replacing it, and
     * forgets the last opened file; the history keys are kept.
     */
    public void nouveau() {
        VinylManagerLogger.log("Nouvelle collection.");
        modified = false;
        openFile = null;
        Preferences.getInstance().set("last.opened.file", "");
        data.clear();
    }

    /**
     * ajoute un album à la collection.
     *
     * @param a album à ajouter.
     * @throws VinylManagerException
     */
    public void addAlbum(final Album a) throws VinylManagerException {
        VinylManagerLogger.log("Ajout d'un album " + a);
        // Each edit method from here to editDisque raises the flag before delegating to Data, so
        // the flag stays raised even if Data throws.
        modified = true;
        data.addAlbum(a);
    }

    /**
     * enregistre la modification d'un album.
     *
     * @param a album modifié
     * @throws VinylManagerException
     */
    public void editedAlbum(final Album a) throws VinylManagerException {
        VinylManagerLogger.log("Edition d'un album " + a);
        modified = true;
        data.editAlbum(a);
    }

    /**
     * ajoute un disque à un album.
     *
     * @param album album où se trouve le disque.
     * @param d disque à ajouter.
     */
    public void addDisque(final Album album, final Disque d) {
        VinylManagerLogger.log("Ajout d'un disque " + d + " dans l'album " + album);
        modified = true;
        data.addDisque(album, d);
    }

    public void editDisque(final Album album, final Disque disque) {
        VinylManagerLogger.log("Edition d'un disque " + disque + " dans l'album " + album);
        modified = true;
        data.editDisque(album, disque);
    }

    /**
     * Example: cote 3 with demi true logs "3.5". A null album is ignored without raising the flag.
     */
    public void setCote(final Album album, final int cote, final boolean demi) {
        VinylManagerLogger.log("Set core " + cote + (demi ? ".5" : "") + " pour l'album " + album);
        if (album != null) {
            modified = true;
            data.setAlbumCote(album, cote, demi);
        }
    }

    /**
     * The export methods pass the current collection to their exporter and leave modified and
     * openFile untouched.
     */
    public void exporterXML(final File f) {
        VinylManagerLogger.log("export en XML dans " + f.getAbsolutePath());
        XmlExport.exporterXML(f, data.getCollection());
    }

    public void exporterCSV(final File f) {
        VinylManagerLogger.log("export en CSV dans " + f.getAbsolutePath());
        CsvExport.exporterCSV(f, data.getCollection());
    }

    public void exporterVmLite(final File f) throws VinylManagerException {
        VinylManagerLogger.log("export en VM lite dans " + f.getAbsolutePath());
        VmAndroidExport.exportVmAndroid(f, data.getCollection());
    }

    public void exporterHtml(final File f) throws VinylManagerException {
        VinylManagerLogger.log("export en HTML dans " + f.getAbsolutePath());
        HtmlExport.htmlExport(f, data.getCollection());
    }

    public void exportPdfCourt(final File f) throws VinylManagerException {
        VinylManagerLogger.log("export en PDF court dans " + f.getAbsolutePath());
        // The whole report is built in memory first, so if generation throws, f is never created
        // or truncated. Write errors are wrapped in VinylManagerException and both streams are
        // closed in finally.
        byte[] contenu = ReportGenerator.genererRapportCourt(data.getCollection());
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new ByteArrayInputStream(contenu);
            os = new FileOutputStream(f);
            Tools.copy(is, os);
        } catch (IOException ex) {
            throw new VinylManagerException(ex);
        } finally {
            Tools.closeQuietly(is);
            Tools.closeQuietly(os);
        }
    }

    public void exportPdfLong(final File f) throws VinylManagerException {
        VinylManagerLogger.log("export en PDF long dans " + f.getAbsolutePath());
        // Same flow as the short PDF, with genererRapportLong.
        byte[] contenu = ReportGenerator.genererRapportLong(data.getCollection());
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new ByteArrayInputStream(contenu);
            os = new FileOutputStream(f);
            Tools.copy(is, os);
        } catch (IOException ex) {
            throw new VinylManagerException(ex);
        } finally {
            Tools.closeQuietly(is);
            Tools.closeQuietly(os);
        }
    }

    public void exportTable(final File f, final List<TableFormatExportField> fields, final boolean csv) throws VinylManagerException {
        // Here csv only chooses the log text; TableFormatExport receives it along with the chosen
        // fields.
        if (csv) {
            VinylManagerLogger.log("export en CSV dans " + f.getAbsolutePath());
        } else {
            VinylManagerLogger.log("export en XLSX dans " + f.getAbsolutePath());
        }
        TableFormatExport.exportTable(f, data.getCollection(), fields, csv);
    }

    public void setModified() {
        modified = true;
        // Besides raising the flag, asks Data to announce the change through notifyChange.
        data.notifyChange();
    }

    /**
     * Reads keys from file.history.1 upward and stops at the first missing or empty one, so a gap
     * hides later entries. For example 1=a, 2="", 3=c returns [a].
     */
    public List<String> getLastOpenedFiles() {
        List<String> ret = new ArrayList<>(NBR_RECENT_FILES);
        for (int i = 1; i <= NBR_RECENT_FILES; i++) {
            String val = Preferences.getInstance().get("file.history." + i);
            if (val != null && !val.isEmpty()) {
                ret.add(val);
            } else {
                return ret;
            }
        }
        return ret;
    }

    /**
     * Puts the new path first, then the old entries without case-insensitive duplicates of it.
     * Example: history [B, A, C] and opening "a" gives [a, B, C]. Anything beyond the tenth entry
     * is not written.
     */
    private void updateLastOpenedFiles(final String lastOpenedFile) {
        List<String> newFiles = new ArrayList<>(NBR_RECENT_FILES);
        newFiles.add(lastOpenedFile);
        for (String s : getLastOpenedFiles()) {
            if (!s.equalsIgnoreCase(lastOpenedFile)) {
                newFiles.add(s);
            }
        }
        // i is the preference key number (1 to 10) and idx the list index; the loop ends at the
        // list end or after key 10.
        int i = 1, idx = 0;
        while (idx < newFiles.size() && i <= NBR_RECENT_FILES) {
            Preferences.getInstance().set("file.history." + i, newFiles.get(idx));
            i++;
            idx++;
        }
    }

    /**
     * These are separate ifs, not else-if, so each step raises the version and the next test sees
     * it. A version 0 collection runs change1, change2 and change3 in turn and ends at 3. Versions
     * 3 and above pass through unchanged.
     */
    private void checkCollectionVersion(Collection c) throws VinylManagerException {
        if (c.getVersion() == 0) {
            VinylManagerLogger.log("Changement vers version 1");
            change1(c);
        }
        if (c.getVersion() == 1) {
            VinylManagerLogger.log("Changement vers version 2");
            change2(c);
        }
        if (c.getVersion() == 2) {
            VinylManagerLogger.log("Changement vers version 3");
            change3(c);
        }
        if (c.getVersion() == 3) {

        }
        if (c.getVersion() == 4) {

        }
    }

    /**
     * Only each album's main image is converted with Tools.convertToRGB; albums without an image
     * and the other images are left as they are.
     */
    private void change1(Collection c) throws VinylManagerException {
        for (Album a : c.getAlbums()) {
            if (a.getImage() != null) {
                a.getImage().setContenu(Tools.convertToRGB(a.getImage().getContenu()));
            }
        }
        c.setVersion(1);
    }

    /**
     * Changement vers la version 2 de la collection.
     *
     * @param c collection
     * @throws VinylManagerException
     */
    private void change2(Collection c) throws VinylManagerException {
        // Null albums and null discs in the lists are skipped.
        for (Album a : c.getAlbums()) {
            if (a != null) {
                for (Disque d : a.getDisques()) {
                    if (d != null) {
                        // Copying must happen before the album fields are reset below; otherwise
                        // the discs would receive the reset values.
                        d.setVitesse(a.getVitesse());
                        d.setTaille(a.getTaille());
                        d.setCouleur(a.getCouleur());
                    }
                }
                //les valeurs passent de l'album aux disques, l'album est remis à 0, null et ""
                a.setVitesse(0);
                a.setTaille(null);
                a.setCouleur("");
            }
        }
        c.setVersion(2);
    }

    /**
     * Numbers the albums 1 to n in list order and stores n as lastId; an empty collection gives
     * lastId 0.
     */
    private void change3(Collection c) {
        long id = 0;
        for (Album a : c.getAlbums()) {
            a.setId(++id);
        }
        c.setLastId(id);
        c.setVersion(3);
    }

    /**
     * Only logs figures and never changes the collection. Example: 4 images totalling 400000 bytes
     * logs an average of 100000, using integer division. The nbr check avoids dividing by zero
     * when there are no images.
     */
    private void checkCollection(Collection c) {
        long imagesSize = 0;
        int nbr = 0;
        for (Album a : c.getAlbums()) {
            if (a.getImage() != null) {
                imagesSize += a.getImage().getContenu().length;
                nbr++;
            }
            if (a.getOtherImages() != null) {
                for (Image i : a.getOtherImages()) {
                    imagesSize += i.getContenu().length;
                    nbr++;
                }
            }
        }
        if (nbr > 0) {
            VinylManagerLogger.log(nbr + " images pour une taille de " + imagesSize + " --> " + (imagesSize / nbr));
        } else {
            VinylManagerLogger.log("Pas d'image");
        }
    }

    /**
     * Replaces any stored ids with 1 to n in the current album order and sets lastId to n, so ids
     * stay unique after every open or import.
     */
    private void setAlbumsIds(Collection c) {
        long id = 0;
        for (Album a : c.getAlbums()) {
            id++;
            a.setId(id);
        }
        c.setLastId(id);
    }

    /**
     * Holds each Discogs id once. If several albums return null, the HashSet keeps a single null
     * entry.
     */
    public Set<String> getDiscogsIds() {
        Set<String> ret = new HashSet<String>();
        for (Album a : data.getCollection().getAlbums()) {
            ret.add(a.getDiscogsId());
        }
        return ret;
    }
}
