/*
 * Exports a collection as a flat table, either as a semicolon-separated CSV file or as an XLSX
 * workbook with one sheet. exportTable first turns the collection into rows with getDatas, which
 * picks the row level from the chosen fields: one row per album, per disc or per track. Each cell
 * comes from getValue, and the same header labels, taken from each field's toString, head both
 * formats. Each writer opens the target file itself and wraps any IOException in a
 * VinylManagerException.
 */
package be.garvilia.vinylManager.tools.importexport;

import be.garvilia.vinylManager.entities.Album;
import be.garvilia.vinylManager.entities.Collection;
import be.garvilia.vinylManager.entities.Disque;
import be.garvilia.vinylManager.entities.Titre;
import be.garvilia.vinylManager.exceptions.VinylManagerException;
import be.garvilia.vinylManager.properties.Canaux;
import be.garvilia.vinylManager.properties.Preferences;
import be.garvilia.vinylManager.properties.Support;
import be.garvilia.vinylManager.properties.Taille;
import be.garvilia.vinylManager.properties.Vitesse;

import com.opencsv.CSVWriterBuilder;
import com.opencsv.ICSVWriter;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public final class TableFormatExport {

    /**
     * Only static helpers are offered; the private constructor prevents instances.
     */
    private TableFormatExport() {
    }

    /**
     * Rows are built the same way whatever the output, so the csv flag only decides which writer
     * gets the header and data lists. The order of fields sets the column order in both formats.
     */
    public static void exportTable(File f, Collection c, List<TableFormatExportField> fields, boolean csv) throws VinylManagerException {
        List<List<String>> datas = getDatas(c, fields);
        if (csv) {
            writeCsv(f, fields, datas);
        } else {
            writeXlsx(f, fields, datas);
        }
    }

    private static void writeXlsx(File f, List<TableFormatExportField> fields, List<List<String>> datas) throws VinylManagerException {
        // The output stream is opened, creating or truncating the file, before the sheet is built,
        // and both the workbook and the stream are closed on every exit from the block.
        try (XSSFWorkbook wb = new XSSFWorkbook(); OutputStream os = new FileOutputStream(f)) {
            XSSFSheet sheet = wb.createSheet("Export");
            String[] header = getHeaders(fields);
            // One style is created and reused for every header cell instead of being made once per
            // cell.
            XSSFCellStyle headerStyle = wb.createCellStyle();
            headerStyle.setFillForegroundColor(getColor("#CBB5FF"));
            headerStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            for (int i = 0; i < header.length; i++) {
                // writeCell skips null labels, so getCell is called afterwards to make sure the
                // header cell exists before the style is applied.
                writeCell(sheet, 0, i, header[i]);
                getCell(sheet, 0, i).setCellStyle(headerStyle);
            }
            // Row 0 holds the headers, so row i of datas becomes sheet row i + 1.
            for (int i = 0; i < datas.size(); i++) {
                for (int j = 0; j < datas.get(i).size(); j++) {
                    // A null value leaves the cell uncreated, so the sheet shows a truly empty
                    // cell there.
                    writeCell(sheet, i + 1, j, datas.get(i).get(j));
                }
            }
            // Widths are fitted only after all values are written, because autoSizeColumn measures
            // the current contents of the column.
            for (int i = 0; i <= header.length; i++) {
                sheet.autoSizeColumn(i);
            }
            wb.write(os);
        } catch (IOException e) {
            throw new VinylManagerException(e);
        }
    }

    /**
     * Color.decode parses a "#RRGGBB" hex string, and the null argument means no indexed colour
     * map is given to POI.
     */
    private static XSSFColor getColor(String s) {
        return new XSSFColor(Color.decode(s), null);
    }

    /**
     * Null values return before getCell, so no empty cell is created for them.
     */
    private static void writeCell(Sheet sheet, int row, int col, String value) {
        if (value == null) {
            return;
        }
        Cell c = getCell(sheet, row, col);
        c.setCellValue(value);
    }

    /**
     * The row and then the cell are created only when absent, so repeated calls for the same
     * position return the same cell rather than replacing it.
     */
    private static Cell getCell(Sheet sheet, int row, int col) {
        Row r = sheet.getRow(row);
        if (r == null) {
            r = sheet.createRow(row);
        }
        Cell c = r.getCell(col);
        if (c == null) {
            c = r.createCell(col);
        }
        return c;
    }

    /**
     * Fields are separated by ';', and FileWriter encodes with the JVM default charset. Closing
     * the opencsv writer through try-with-resources also closes the FileWriter it wraps.
     */
    private static void writeCsv(File f, List<TableFormatExportField> fields, List<List<String>> datas) throws VinylManagerException {
        try (
                ICSVWriter writer = new CSVWriterBuilder(
                        new FileWriter(f))
                        .withSeparator(';')
                        .build()) {
            writer.writeNext(getHeaders(fields));
            for (List<String> line : datas) {
                // Each row list becomes an array of the same length, so every line has one entry
                // per selected field.
                writer.writeNext(line.toArray(String[]::new));
            }
        } catch (IOException e) {
            throw new VinylManagerException(e);
        }
    }

    /**
     * Labels come from each field's localized toString and keep the order of fields.
     */
    private static String[] getHeaders(List<TableFormatExportField> fields) {
        String[] header = new String[fields.size()];
        for (int i = 0; i < fields.size(); i++) {
            header[i] = fields.get(i).toString();
        }
        return header;
    }

    /**
     * The row level depends on the selected fields: with no disc or track field there is one row
     * per album, with disc fields only one row per disc, and with any track field one row per
     * track, face A before face B. Example: an album with two discs holding 3+2 and 4+1 tracks
     * gives 1, 2 or 10 rows. An album with no discs gives no row once a disc or track field is
     * chosen.
     */
    private static List<List<String>> getDatas(Collection c, List<TableFormatExportField> fields) {
        boolean hasDisque = hasDisque(fields);
        boolean hasPiste = hasTitre(fields);
        List<List<String>> ret = new ArrayList<>();
        for (Album a : c.getAlbums()) {
            if (!hasDisque && !hasPiste) {
                List<String> current = new ArrayList<>();
                for (TableFormatExportField field : fields) {
                    // Null disc and track are passed because getValue reads d and t only for disc
                    // and track fields, and none is selected in this branch.
                    current.add(getValue(field, a, null, 0, true, null));
                }
                ret.add(current);
            } else {
                // Discs are numbered by their position in the album, starting at 1, not by any
                // number stored on the disc.
                int disqueNum = 0;
                for (Disque d : a.getDisques()) {
                    disqueNum++;
                    if (hasPiste) {
                        for (Titre t : d.getFaceA()) {
                            List<String> current = new ArrayList<>();
                            for (TableFormatExportField field : fields) {
                                // true marks face A; face B tracks pass false, which the face
                                // column shows as B.
                                current.add(getValue(field, a, d, disqueNum, true, t));
                            }
                            ret.add(current);
                        }
                        for (Titre t : d.getFaceB()) {
                            List<String> current = new ArrayList<>();
                            for (TableFormatExportField field : fields) {
                                current.add(getValue(field, a, d, disqueNum, false, t));
                            }
                            ret.add(current);
                        }
                    } else {
                        List<String> current = new ArrayList<>();
                        for (TableFormatExportField field : fields) {
                            // One row per disc: t stays null, and no track field is selected when
                            // this branch runs.
                            current.add(getValue(field, a, d, disqueNum, true, null));
                        }
                        ret.add(current);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Turns one field into a cell string for the given album, disc and track. Album fields ignore
     * d and t, disc fields need a non-null d, and track fields need a non-null t, which getDatas
     * provides through the row level it chooses.
     */
    private static String getValue(TableFormatExportField field, Album a, Disque d, int disqueNum, boolean faceA, Titre t) {
        switch (field) {
            case artiste:
                return a.getArtiste();
            case titre:
                return a.getTitre();
            case compositeur:
                return a.getCompositeur();
            case reference:
                return a.getReference();
            case editeur:
                return a.getEditeur();
            case annee:
                return a.getAnnee();
            case anneeParution:
                return a.getAnneeParution();
            case pays:
                return a.getPays();
            case chef:
                return a.getChef();
            case orchestre:
                return a.getOrchestre();
            case musiciens:
                return a.getMusiciens();
            case etatAlbum:
                return a.getEtat();
            case commentaire:
                return a.getCommentaire();
            case etoiles:
                // A half rating adds ".5": a cote of 3 with the half flag set gives "3.5", and
                // without it "3".
                return a.getCote() + (a.getCoteDemi() ? ".5" : "");
            case genre:
                return a.getGenre();
            case valeur:
                return a.getValeur();
            case support:
                // Stored codes for support, size, speed and channels go through the lookups of the
                // property classes to get a display name.
                return Support.getSupport(a.getSupport()).getName();
            case parolier:
                return a.getParolier();
            case location:
                return a.getLocation();
            case possede:
                // Boolean flags are written as "X" when set and as an empty string otherwise.
                return a.getPossede() ? "X" : "";
            case dateAchat:
                if (a.getDateAchat() == null) {
                    return "";
                }
                // The date pattern comes from the user preferences, with dd/MM/yyyy when none is
                // set, and a new formatter is built for each cell.
                DateFormat df = new SimpleDateFormat(Preferences.getInstance().get("date.format", "dd/MM/yyyy"));
                return df.format(a.getDateAchat());
            case compilation:
                return a.getCompilation() ? "X" : "";
            case numDisque:
                // This is the position counted in getDatas, not the disc's own stored number.
                return "" + disqueNum;
            case etatDisque:
                return d.getEtat();
            case taille:
                return Taille.getTaille(d.getTaille()).getName();
            case vitesse:
                return Vitesse.getVitesse(d.getVitesse()).getName();
            case couleur:
                return d.getCouleur();
            case canaux:
                return Canaux.getCanaux(d.getCanaux()).getName();
            case face:
                return faceA ? "A" : "B";
            case numPiste:
                return "" + t.getNum();
            case piste:
                return t.getNom();
            case duree:
                return "" + t.getDuree();
            case pisteArtiste:
                return t.getArtiste();
            case pisteAnnee:
                return t.getAnnee();
            default:
                break;
        }
        // Only a constant without a case above reaches this line, and its column then shows "/".
        return "/";
    }

    /**
     * Returns true as soon as one field needs disc data; an empty list gives false.
     */
    private static boolean hasDisque(List<TableFormatExportField> fields) {
        for (TableFormatExportField f : fields) {
            if (f.isHasDisque()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true as soon as one field needs track data; an empty list gives false.
     */
    private static boolean hasTitre(List<TableFormatExportField> fields) {
        for (TableFormatExportField f : fields) {
            if (f.isHasTitre()) {
                return true;
            }
        }
        return false;
    }

}
