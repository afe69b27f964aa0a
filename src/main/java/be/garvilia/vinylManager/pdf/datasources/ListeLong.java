/*
 * Feeds a report engine one row per track line of every disc in a collection, pairing the n-th
 * track of face A with the n-th track of face B. The constructor builds all rows from albums
 * sorted with Sort.sort, and each row repeats the album's artist, year, title and rating. next()
 * then walks the rows with a cursor, and getFieldValue() maps field names to columns.
 */
package be.garvilia.vinylManager.pdf.datasources;

import be.garvilia.vinylManager.entities.Album;
import be.garvilia.vinylManager.entities.Collection;
import be.garvilia.vinylManager.entities.Disque;
import be.garvilia.vinylManager.tools.Sort;

import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class ListeLong implements JRDataSource
{

    private int idx = -1;
    private List<String[]> data = new ArrayList<String[]>();

    private ListeLong()
    {
        // rien
    }

    public ListeLong(Collection collection)
    {        
        List<Album> albums = collection.getAlbums();
        Sort.sort(albums);

        for (Album album : albums) {
            for (Disque disque : album.getDisques()) {
                int cote = album.getCote();
                String coteS = "";
                if (cote > 0 && cote <= 5) coteS = cote + (album.getCoteDemi()?".5":"") + "/5";

                // Key of the disc, returned as the DISQUE field. Appending the disc number keeps
                // two discs of one album apart.
                String titreDisque = album.getArtisteForList()+album.getAnnee()+album.getTitre()+disque.getNum();
                
                // faces 1 et 2
                int max = Math.max(disque.getFaceA().size(), disque.getFaceB().size());
                // There is one row per index up to the longer face: 5 tracks on face A and 4 on
                // face B give 5 rows, the last with an empty second title. A disc with both faces
                // empty adds no rows.
                for (int i = 0 ; i < max ; i++) {
                    String titre1 = "";
                    if (i < disque.getFaceA().size()) titre1 = disque.getFaceA().get(i).toString();
                    String titre2 = "";
                    if (i < disque.getFaceB().size()) titre2 = disque.getFaceB().get(i).toString();
                    String[] entry;
                    // Single-disc albums keep their plain title. Otherwise the title gets the disc
                    // number, e.g. " (disque 2)", so each disc reads apart in the report.
                    if (album.getDisques().size() == 1) 
                        entry = new String[]{album.getArtisteForList(), album.getAnnee(),
                        album.getTitre(), coteS, titreDisque, titre1, titre2};
                    else
                        entry = new String[]{album.getArtisteForList(), album.getAnnee(),
                        album.getTitre() + " (disque " + disque.getNum() + ")", coteS,
                        titreDisque, titre1, titre2};
                    data.add(entry);
                }
            }
        }
    }

    public boolean next() throws JRException
    {
        if (data.isEmpty()) return false;
        idx++;
        return (idx < data.size());
    }

    public Object getFieldValue(JRField jRField) throws JRException
    {
        if (jRField==null) return null;
        if (jRField.getName().equals("ARTISTE")) return data.get(idx)[0];
        if (jRField.getName().equals("ANNEE")) return data.get(idx)[1];
        if (jRField.getName().equals("TITRE")) return data.get(idx)[2];
        if (jRField.getName().equals("COTE")) return data.get(idx)[3];
        if (jRField.getName().equals("DISQUE")) return data.get(idx)[4];
        if (jRField.getName().equals("TITRE_DISQUE_1")) return data.get(idx)[5];
        if (jRField.getName().equals("TITRE_DISQUE_2")) return data.get(idx)[6];

        return null;
    }

}
