/*
 * Exports a collection as a hand-built XML document plus a folder of JPEG files for album
 * pictures. The whole document is assembled in a StringBuilder with CRLF line endings and tab
 * indentation, then written in one call at the end, while each picture is written to disk as soon
 * as its element is reached. Text values pass through getValue, which wraps them in CDATA so
 * markup characters need no escaping. Image files are numbered by a counter shared across all
 * albums, and the XML records each one by a path relative to the XML file's folder.
 */
package be.garvilia.vinylManager.tools.importexport;

import be.garvilia.vinylManager.entities.Album;
import be.garvilia.vinylManager.entities.Collection;
import be.garvilia.vinylManager.entities.Disque;
import be.garvilia.vinylManager.entities.Image;
import be.garvilia.vinylManager.entities.Titre;
import be.garvilia.vinylManager.tools.Tools;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class XmlExport {

    /**
     * Work runs in three steps: create the image folder, build the XML while writing the picture
     * files, then write the XML file.
     */
    public static void exporterXML(File f, Collection collection) {
        // Every ".xml" in the file name is removed to form the base name, so "jazz.xml" gives an
        // image folder named "jazz_images" beside it.
        String name = f.getName().replace(".xml", "");
        String repName = name + "_images";
        // The absolute file is used so that a bare relative file name still has a parent folder
        // for the images.
        String imagesRepName = f.getAbsoluteFile().getParent() + System.getProperty("file.separator") + repName;
        File imagesRep = new File(imagesRepName);
        imagesRep.mkdir();
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
        sb.append("<collection>");
        sb.append("\r\n");
        // The image counter covers the whole export, starts at 1 and only grows, so file names
        // never repeat across albums.
        int i = 1;
        // Dates use a fixed dd/MM/yyyy pattern here, independent of the date.format preference
        // used by the table export.
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        for (Album a : collection.getAlbums()) {
            sb.append("\t<album>");
            sb.append("\r\n");

            sb.append("\t\t<artiste>");
            // The artist comes from getArtisteForList, not from getArtiste as in the table export.
            sb.append(getValue(a.getArtisteForList()));
            sb.append("</artiste>");
            sb.append("\r\n");

            sb.append("\t\t<titre>");
            sb.append(getValue(a.getTitre()));
            sb.append("</titre>");
            sb.append("\r\n");

            sb.append("\t\t<compositeur>");
            sb.append(getValue(a.getCompositeur()));
            sb.append("</compositeur>");
            sb.append("\r\n");

            sb.append("\t\t<parolier>");
            sb.append(getValue(a.getParolier()));
            sb.append("</parolier>");
            sb.append("\r\n");

            sb.append("\t\t<location>");
            sb.append(getValue(a.getLocation()));
            sb.append("</location>");
            sb.append("\r\n");

            sb.append("\t\t<annee>");
            sb.append(getValue(a.getAnnee()));
            sb.append("</annee>");
            sb.append("\r\n");

            sb.append("\t\t<anneeParution>");
            sb.append(getValue(a.getAnneeParution()));
            sb.append("</anneeParution>");
            sb.append("\r\n");

            sb.append("\t\t<pays>");
            sb.append(getValue(a.getPays()));
            sb.append("</pays>");
            sb.append("\r\n");

            sb.append("\t\t<commentaire>");
            sb.append(getValue(a.getCommentaire()));
            sb.append("</commentaire>");
            sb.append("\r\n");

            sb.append("\t\t<genre>");
            sb.append(getValue(a.getGenre()));
            sb.append("</genre>");
            sb.append("\r\n");

            sb.append("\t\t<editeur>");
            sb.append(getValue(a.getEditeur()));
            sb.append("</editeur>");
            sb.append("\r\n");

            sb.append("\t\t<etat>");
            sb.append(getValue(a.getEtat()));
            sb.append("</etat>");
            sb.append("\r\n");

            sb.append("\t\t<musiciens>");
            sb.append(getValue(a.getMusiciens()));
            sb.append("</musiciens>");
            sb.append("\r\n");

            sb.append("\t\t<chef>");
            sb.append(getValue(a.getChef()));
            sb.append("</chef>");
            sb.append("\r\n");

            sb.append("\t\t<orchestre>");
            sb.append(getValue(a.getOrchestre()));
            sb.append("</orchestre>");
            sb.append("\r\n");

            sb.append("\t\t<reference>");
            sb.append(getValue(a.getReference()));
            sb.append("</reference>");
            sb.append("\r\n");

            sb.append("\t\t<cote>");
            // The rating is the number with ".5" added for a half star, so 4 with the half flag
            // gives "4.5"; a null rating leaves the element empty.
            sb.append(getValue(a.getCote(), a.getCoteDemi()));
            sb.append("</cote>");
            sb.append("\r\n");

            sb.append("\t\t<valeur>");
            sb.append(getValue(a.getValeur()));
            sb.append("</valeur>");
            sb.append("\r\n");

            sb.append("\t\t<support>");
            // Support, like the disc speed, size and channels below, is written as its stored
            // value, not as the display name used by the table export.
            sb.append(getValue(a.getSupport()));
            sb.append("</support>");
            sb.append("\r\n");

            sb.append("\t\t<compilation>");
            // Booleans are appended directly as true or false, where the table export writes "X"
            // or an empty string.
            sb.append(a.getCompilation());
            sb.append("</compilation>");
            sb.append("\r\n");

            sb.append("\t\t<dateAchat>");
            // A missing purchase date gives an empty element.
            sb.append(a.getDateAchat() == null ? "" : df.format(a.getDateAchat()));
            sb.append("</dateAchat>");
            sb.append("\r\n");

            sb.append("\t\t<possede>");
            sb.append(a.getPossede());
            sb.append("</possede>");
            sb.append("\r\n");

            sb.append("\t\t<disques>");
            sb.append("\r\n");
            // Discs keep the album's order, each holding its face A and face B tracks in plage
            // elements.
            for (Disque d : a.getDisques()) {
                sb.append("\t\t\t<disque>");
                sb.append("\r\n");

                sb.append("\t\t\t\t<num>");
                // The disc's own stored number is exported here, not its position as in the table
                // export.
                sb.append(getValue(d.getNum()));
                sb.append("</num>");
                sb.append("\r\n");

                sb.append("\t\t\t\t<disqueEtat>");
                sb.append(getValue(d.getEtat()));
                sb.append("</disqueEtat>");
                sb.append("\r\n");

                sb.append("\t\t\t\t<couleur>");
                sb.append(getValue(d.getCouleur()));
                sb.append("</couleur>");
                sb.append("\r\n");

                sb.append("\t\t\t\t<vitesse>");
                sb.append(getValue(d.getVitesse()));
                sb.append("</vitesse>");
                sb.append("\r\n");

                sb.append("\t\t\t\t<taille>");
                sb.append(getValue(d.getTaille()));
                sb.append("</taille>");
                sb.append("\r\n");

                sb.append("\t\t\t\t<canaux>");
                sb.append(getValue(d.getCanaux()));
                sb.append("</canaux>");
                sb.append("\r\n");

                sb.append("\t\t\t\t<faceA>");
                sb.append("\r\n");
                // Face A and face B tracks use the same child elements; only the enclosing faceA
                // or faceB tag tells them apart.
                for (Titre t : d.getFaceA()) {
                    sb.append("\t\t\t\t\t<plage>");
                    sb.append("\r\n");

                    sb.append("\t\t\t\t\t\t<duree>");
                    sb.append(getValue(t.getDuree()));
                    sb.append("</duree>");
                    sb.append("\r\n");

                    sb.append("\t\t\t\t\t\t<numero>");
                    sb.append(getValue(t.getNum()));
                    sb.append("</numero>");
                    sb.append("\r\n");

                    sb.append("\t\t\t\t\t\t<titre>");
                    sb.append(getValue(t.getNom()));
                    sb.append("</titre>");
                    sb.append("\r\n");

                    sb.append("\t\t\t\t\t\t<artiste>");
                    sb.append(getValue(t.getArtiste()));
                    sb.append("</artiste>");
                    sb.append("\r\n");

                    sb.append("\t\t\t\t\t\t<annee>");
                    sb.append(getValue(t.getAnnee()));
                    sb.append("</annee>");
                    sb.append("\r\n");

                    sb.append("\t\t\t\t\t\t<paroles>");
                    // Lyrics are included here, while the table export has no column for them.
                    sb.append(getValue(t.getLyrics()));
                    sb.append("</paroles>");
                    sb.append("\r\n");

                    sb.append("\t\t\t\t\t</plage>");
                    sb.append("\r\n");

                }
                sb.append("\t\t\t\t</faceA>");
                sb.append("\r\n");

                sb.append("\t\t\t\t<faceB>");
                sb.append("\r\n");
                for (Titre t : d.getFaceB()) {
                    sb.append("\t\t\t\t\t<plage>");
                    sb.append("\r\n");

                    sb.append("\t\t\t\t\t\t<duree>");
                    sb.append(getValue(t.getDuree()));
                    sb.append("</duree>");
                    sb.append("\r\n");

                    sb.append("\t\t\t\t\t\t<numero>");
                    sb.append(getValue(t.getNum()));
                    sb.append("</numero>");
                    sb.append("\r\n");

                    sb.append("\t\t\t\t\t\t<titre>");
                    sb.append(getValue(t.getNom()));
                    sb.append("</titre>");
                    sb.append("\r\n");

                    sb.append("\t\t\t\t\t\t<artiste>");
                    sb.append(getValue(t.getArtiste()));
                    sb.append("</artiste>");
                    sb.append("\r\n");

                    sb.append("\t\t\t\t\t\t<annee>");
                    sb.append(getValue(t.getAnnee()));
                    sb.append("</annee>");
                    sb.append("\r\n");

                    sb.append("\t\t\t\t\t\t<paroles>");
                    sb.append(getValue(t.getLyrics()));
                    sb.append("</paroles>");
                    sb.append("\t\t\t\t\t</plage>");
                    sb.append("\r\n");

                }
                sb.append("\t\t\t\t</faceB>");
                sb.append("\r\n");

                sb.append("\t\t\t</disque>");
                sb.append("\r\n");
            }
            sb.append("\t\t</disques>");
            sb.append("\r\n");

            // The main image is written first, then any other images, each taking the next counter
            // value. Example: an album with a main image and two others gets 1.jpg, 2.jpg and
            // 3.jpg, and the next album's first image gets 4.jpg.
            if (a.getImage() != null) {
                sb.append("\t\t<image>");
                sb.append("\r\n");
                sb.append("\t\t\t<nom>");
                sb.append(getValue(a.getImage().getNom()));
                sb.append("</nom>");
                sb.append("\r\n");
                sb.append("\t\t\t<fichier>");
                // fichier holds the path relative to the XML file's folder, while the file itself
                // is written through the absolute folder path.
                String fname = repName + System.getProperty("file.separator") + i + ".jpg";
                sb.append(fname);
                // The .jpg extension is set by this code whatever bytes the image holds.
                Tools.writeFile(new File(imagesRepName + System.getProperty("file.separator") + i + ".jpg"), a.getImage().getContenu());
                i++;
                sb.append("</fichier>");
                sb.append("\r\n");
                sb.append("\t\t</image>");
                sb.append("\r\n");
            }
            // Other images are optional, so a null list is skipped; the disc and track lists are
            // iterated without such a check.
            if (a.getOtherImages() != null) {
                for (Image image : a.getOtherImages()) {
                    sb.append("\t\t<image>");
                    sb.append("\r\n");
                    sb.append("\t\t\t<nom>");
                    sb.append(getValue(image.getNom()));
                    sb.append("</nom>");
                    sb.append("\r\n");
                    sb.append("\t\t\t<fichier>");
                    String fname = repName + System.getProperty("file.separator") + i + ".jpg";
                    sb.append(fname);
                    Tools.writeFile(new File(imagesRepName + System.getProperty("file.separator") + i + ".jpg"), image.getContenu());
                    i++;
                    sb.append("</fichier>");
                    sb.append("\r\n");
                    sb.append("\t\t</image>");
                    sb.append("\r\n");
                }
            }

            sb.append("\t</album>");
            sb.append("\r\n");
        }

        // The closing root tag is written without a trailing line break.
        sb.append("</collection>");

        // The whole document is encoded with Tools.defaultCharset and written in a single call.
        Tools.writeFile(f, sb.toString().getBytes(Tools.defaultCharset));
    }

    /**
     * Null and empty strings both give an empty element; any other text is wrapped in CDATA, so
     * characters such as < and & need no escaping.
     */
    private static String getValue(String s) {
        if (s != null && !s.isEmpty()) {
            // a "]]>" inside the text would end the CDATA section early, so it is split across two sections
            return "<![CDATA[" + s.replace("]]>", "]]]]><![CDATA[>") + "]]>";
        }
        return "";
    }

    /**
     * Null gives an empty element, and any other value its decimal form, so 12 gives "12".
     */
    private static String getValue(Integer i) {
        if (i == null) {
            return "";
        }
        return i.toString();
    }

    /**
     * Works like the Integer form but adds ".5" when demi is true; with a null value the flag is
     * ignored and the result is empty.
     */
    private static String getValue(Integer i, boolean demi) {
        if (i == null) {
            return "";
        }
        return i + (demi ? ".5" : "");
    }
}
