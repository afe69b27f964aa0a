/*
 * Feeds a report engine one row per album of a collection, holding artist, year, title and rating
 * text. The constructor builds every row up front, in album order after Sort.sort. The engine then
 * calls next() to move the cursor and getFieldValue() to read the current row's columns by field
 * name.
 */
package be.garvilia.vinylManager.pdf.datasources;

import be.garvilia.vinylManager.entities.Album;
import be.garvilia.vinylManager.entities.Collection;
import be.garvilia.vinylManager.tools.Sort;

import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class ListeCourt implements JRDataSource
{

    /**
     * Cursor into data. It starts before the first row, so the first next() lands on index 0.
     */
    private int idx = -1;
    private List<String[]> data = new ArrayList<String[]>();

    private ListeCourt()
    {
        // rien
    }

    public ListeCourt(Collection collection)
    {        
        List<Album> albums = collection.getAlbums();
        Sort.sort(albums);
        
        for (Album album : albums) {
            int cote = album.getCote();
            String coteS = "";
            // Rating text exists only for 1 to 5: cote 3 with the half flag gives "3.5/5", and any
            // other value leaves it empty.
            if (cote > 0 && cote <= 5) coteS = cote + (album.getCoteDemi()?".5":"") + "/5";
            String[] entry = new String[]{album.getArtisteForList(), album.getAnnee(),
                album.getTitre(), coteS};
             data.add(entry);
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
        
        return null;
    }
    
}
