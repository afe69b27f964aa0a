/*
 * Imports a Discogs collection export: importCsv checks that the first line starts with the
 * Discogs header, then importCsvDiscogs reads the file again with OpenCSV and fetches each row's
 * album from Discogs by the release id in the eighth column. Albums get ids 0, 1, 2 in arrival
 * order; a row that fails to parse or download is logged to standard error and skipped, while a
 * read or CSV format error aborts the import as VinylManagerException.
 */
package be.garvilia.vinylManager.tools.importexport;

import be.garvilia.vinylManager.entities.Album;
import be.garvilia.vinylManager.entities.Collection;
import be.garvilia.vinylManager.exceptions.VinylManagerException;
import be.garvilia.vinylManager.gui.MainWindow;
import be.garvilia.vinylManager.properties.Language;
import be.garvilia.vinylManager.tools.Tools;
import be.garvilia.vinylManager.tools.discogs.DiscogsSearch;

import com.opencsv.CSVReader;
import com.opencsv.exceptions.CsvValidationException;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public final class CsvImport
{
   private final static char SEPARATOR = ';';

   /**
    * Only static methods; the private constructor blocks instances.
    */
   private CsvImport()
   {
   }

   public static Collection importCsv(File f) throws VinylManagerException
   {
      try
      {
         byte[] content = Tools.readFile(f);
         String contentStr = new String(content, Tools.defaultCharset);
         // An empty file yields an empty Collection rather than an error.
         if (contentStr == null || contentStr.isEmpty())
         {
            return new Collection();
         }
         String[] lines = contentStr.split("\\r?\\n");
         String line1 = lines[0];
         // A prefix match, so extra header columns after CollectionFolder are accepted; any other
         // first line is rejected.
         if (!line1.startsWith("Catalog#,Artist,Title,Label,Format,Rating,Released,release_id,CollectionFolder"))
         {
            throw new VinylManagerException(Language.getInstance().get("csv.import.error"));
         }
         return importCsvDiscogs(f);
      }
      catch (IOException ex)
      {
         throw new VinylManagerException(Language.getInstance().get("csv.import.error"), ex);
      }
   }

   /**
    * The header row passes through the loop too: its eighth field, release_id, fails parseInt and
    * is logged and skipped, so data rows start at lineId 2.
    */
   private static Collection importCsvDiscogs(File f) throws VinylManagerException
   {
      Collection c = new Collection();
      Reader r = null;
      CSVReader reader = null;
      long albumId = 0;
      long lineId = 0;
      try
      {
         r = new FileReader(f);
         reader = new CSVReader(r);
         String[] nextLine;
         while ((nextLine = reader.readNext()) != null)
         {
            lineId++;
            // Rows with fewer than eight fields are skipped without a message.
            if (nextLine.length >= 8)
            {
               String id = nextLine[7];
               try
               {
                  int parseId = Integer.parseInt(id);
                  System.out.println("Ligne " + lineId + ". Besoin de téléchargement Discogs pour import csv : " + id);
                  Album a = DiscogsSearch.getAlbum(parseId, MainWindow.getInstance());
                  if (a != null)
                  {
                     // albumId advances only on success, so three rows whose second download
                     // returns null give ids 0 and 1.
                     a.setId(albumId);
                     albumId++;
                     c.getAlbums().add(a);
                  }
                  else
                  {
                     System.err.println("Erreur de téléchargement Discogs pour import csv : " + id);
                  }
               }
               catch (NumberFormatException ex)
               {
                  System.err.println("Erreur de parsing dans la ligne " + lineId + ". " + id + " ne peut pas être utilisé pour récupérer un album dans Discogs.");
               }
               catch (VinylManagerException ex)
               {
                  System.err.println("Erreur de la récupération de l'album " + id);
               }
            }
         }
      }
      catch (IOException | CsvValidationException ex)
      {
         throw new VinylManagerException(Language.getInstance().get("csv.import.error"), ex);
      }
      finally
      {
         // Both readers are closed whether or not the loop finished, the CSV reader first.
         Tools.closeQuietly(reader);
         Tools.closeQuietly(r);
      }
      return c;
   }

   /**
    * Splits each line on commas and rejoins the pieces from one starting with a quote up to one
    * ending with a quote; the commas between them are not restored and the quotes are kept, so
    * "Smith, John" becomes "Smith John" with its quotes.
    */
   private static Collection importCsvDiscogs(List<String> lines) throws VinylManagerException
   {
      Collection c = new Collection();
      long albumId = 0;
      long lineId = 0;
      for (String line : lines)
      {
         lineId++;
         String[] spl = line.split(",");
         boolean guillemet = false;
         String current = "";
         List<String> fields = new ArrayList<>();
         for (String token : spl)
         {
            if (guillemet)
            {
               current += token;
               if (token.endsWith("\""))
               {
                  fields.add(current);
                  current = "";
                  guillemet = false;
               }
            }
            else
            {
               if (token.startsWith("\""))
               {
                  current = token;
                  guillemet = true;
               }
               else
               {
                  fields.add(token);
               }
            }
         }
         if (fields.size() >= 8)
         {
            String id = fields.get(7);
            try
            {
               int parseId = Integer.parseInt(id);
               Album a = DiscogsSearch.getAlbum(parseId, MainWindow.getInstance());
               if (a != null)
               {
                  a.setId(albumId);
                  albumId++;
                  c.getAlbums().add(a);
               }
               else
               {
                  System.err.println("Erreur de téléchargement Discogs pour import csv : " + id);
               }
            }
            catch (NumberFormatException ex)
            {
               System.err.println("Erreur de parsing dans la ligne " + lineId + ". " + id + " ne peut pas être utilisé pour récupérer un album dans Discogs.");
            }
            catch (VinylManagerException ex)
            {
               System.err.println("Erreur de la récupération de l'album " + id);
            }
         }
         else
         {
            // Unlike the file version, a short line is reported along with its content.
            System.err.println("La ligne " + lineId + " ne peut pas être traitée. " + line);
         }

      }
      return c;
   }

   /**
    * Reverses CsvExport's escaping, turning the two-character sequences \r and \n back into CR and
    * LF.
    */
   private static String prepare(String s)
   {
      if (s == null)
      {
         return "";
      }
      String ret = s;
      ret = ret.replace("\\r", "\r");
      ret = ret.replace("\\n", "\n");
      return ret;
   }
}
