/*
 * Writes a Collection as semicolon-separated lines that CsvImportData reads back by column
 * position. An album with no disc, or whose discs hold no track, gets one 22-column line;
 * otherwise each track, face A then face B of each disc, gets a 34-column line: the 22 album
 * columns, then disc and track columns. Text fields pass through prepare so no value adds a
 * separator or line break, every line ends with CRLF, and the whole text is built in memory and
 * written once.
 */
package be.garvilia.vinylManager.tools.importexport;

import be.garvilia.vinylManager.entities.Album;
import be.garvilia.vinylManager.entities.Collection;
import be.garvilia.vinylManager.entities.Disque;
import be.garvilia.vinylManager.entities.Titre;
import be.garvilia.vinylManager.tools.Tools;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class CsvExport
{
   /**
    * prepare(String) replaces this character in text fields, so each line splits into exactly its
    * column count.
    */
   private static final char SEPARATOR = ';';

   /**
    * Same pattern CsvImportData parses, so purchase dates round-trip at day precision.
    */
   private static final DateFormat df = new SimpleDateFormat("dd/MM/yyyy");

   
   
   public static void exporterCSV(File f, Collection collection)
   {
      StringBuilder sb = new StringBuilder("");
      for (Album album : collection.getAlbums())
      {
         if (album.getDisques().isEmpty())
         {
            sb.append(makeLigne(album));
         }
         else
         {
            // Set once any track is written; if every disc has empty faces, the album still gets
            // its album-only line instead of being left out.
            boolean add = false;
            for (Disque disque : album.getDisques())
            {
               // Tracks are tagged A or B; CsvImportData lowercases the tag and rejects any other
               // value.
               for (Titre titre : disque.getFaceA())
               {
                  sb.append(makeLigne(album, disque, titre, "A"));
                  add = true;
               }
               for (Titre titre : disque.getFaceB())
               {
                  sb.append(makeLigne(album, disque, titre, "B"));
                  add = true;
               }
            }
            if (!add)
            {
               sb.append(makeLigne(album));
            }
         }
         
          
      }
      // Encoded with Tools.defaultCharset, the charset CsvImport uses when it reads a file as
      // text.
      Tools.writeFile(f, sb.toString().getBytes(Tools.defaultCharset));
   }
   
   /**
    * The first 22 columns repeat the album-only line; columns 23 to 28 are the disc, 29 the face,
    * and 30 to 34 the track number, name, duration, artist and year.
    */
   private static String makeLigne(Album album, Disque disque, Titre titre, String face) 
   {
      StringBuilder sb = new StringBuilder("");
      sb.append(prepare(album.getTitre()));                      //1
      sb.append(SEPARATOR);
      sb.append(prepare(album.getArtiste()));                    //2
      sb.append(SEPARATOR);
      sb.append(prepare(album.getCompositeur()));                //3
      sb.append(SEPARATOR);
      sb.append(prepare(album.getReference()));                  //4
      sb.append(SEPARATOR);
      sb.append(prepare(album.getEditeur()));                    //5
      sb.append(SEPARATOR);
      sb.append(prepare(album.getAnnee()));                      //6
      sb.append(SEPARATOR);
      sb.append(prepare(album.getAnneeParution()));
      sb.append(SEPARATOR);
      sb.append(prepare(album.getPays()));
      sb.append(SEPARATOR);
      sb.append(prepare(album.getChef()));
      sb.append(SEPARATOR);
      sb.append(prepare(album.getOrchestre()));
      sb.append(SEPARATOR);
      sb.append(prepare(album.getMusiciens()));
      sb.append(SEPARATOR);
      sb.append(prepare(album.getEtat()));
      sb.append(SEPARATOR);
      sb.append(prepare(album.getCommentaire()));
      sb.append(SEPARATOR);
      // The half point is written as a suffix, e.g. 3 with demi gives "3.5", as on the album-only
      // line.
      sb.append(prepare(album.getCote(), album.getCoteDemi()));
      sb.append(SEPARATOR);
      sb.append(prepare(album.getGenre()));
      sb.append(SEPARATOR);
      sb.append(prepare(album.getValeur()));
      sb.append(SEPARATOR);
      sb.append(prepare(album.getSupport()));
      sb.append(SEPARATOR);
      sb.append(prepare(album.getParolier()));
      sb.append(SEPARATOR);
      sb.append(prepare(album.getLocation()));
      sb.append(SEPARATOR);
      // Appended unprepared; CsvImportData reads it back with Boolean.parseBoolean, so only the
      // text true gives true.
      sb.append(album.getPossede());
      sb.append(SEPARATOR);
      // A missing date leaves the column empty, which the import skips instead of parsing.
      sb.append(album.getDateAchat() == null ? "" : df.format(album.getDateAchat()));
      sb.append(SEPARATOR);
      sb.append(album.getCompilation());
   
      sb.append(SEPARATOR);
      // The disc number is the one disc column the import requires to be an integer, so an empty
      // value here makes the line unreadable.
      sb.append(prepare(disque.getNum()));
      sb.append(SEPARATOR);
      sb.append(prepare(disque.getEtat()));
      sb.append(SEPARATOR);
      sb.append(prepare(disque.getTaille()));
      sb.append(SEPARATOR);
      sb.append(prepare(disque.getVitesse()));
      sb.append(SEPARATOR);
      sb.append(prepare(disque.getCouleur()));
      sb.append(SEPARATOR);
      sb.append(prepare(disque.getCanaux()));
      sb.append(SEPARATOR);
      sb.append(face);
      sb.append(SEPARATOR);
      sb.append(prepare(titre.getNum()));
      sb.append(SEPARATOR);
      sb.append(prepare(titre.getNom()));
      sb.append(SEPARATOR);
      // Empty duration, artist and year at the end are dropped by String.split on import, which is
      // why CsvImportData treats them as optional.
      sb.append(prepare(titre.getDuree()));
      sb.append(SEPARATOR);
      sb.append(prepare(titre.getArtiste()));
      sb.append(SEPARATOR);
      sb.append(prepare(titre.getAnnee()));
      
      
      
      sb.append("\r\n");
      return sb.toString();
   }

   /**
    * Exactly 22 columns with no trailing separator, the only length under 31 that CsvImportData
    * accepts.
    */
   private static String makeLigne(Album album)
   {
      StringBuilder sb = new StringBuilder("");
      sb.append(prepare(album.getTitre()));                      //1
      sb.append(SEPARATOR);
      sb.append(prepare(album.getArtiste()));                    //2
      sb.append(SEPARATOR);
      sb.append(prepare(album.getCompositeur()));                //3
      sb.append(SEPARATOR);
      sb.append(prepare(album.getReference()));                  //4
      sb.append(SEPARATOR);
      sb.append(prepare(album.getEditeur()));                    //5
      sb.append(SEPARATOR);
      sb.append(prepare(album.getAnnee()));                      //6
      sb.append(SEPARATOR);
      sb.append(prepare(album.getAnneeParution()));              //7
      sb.append(SEPARATOR);
      sb.append(prepare(album.getPays()));                       //8
      sb.append(SEPARATOR);
      sb.append(prepare(album.getChef()));                       //9
      sb.append(SEPARATOR);
      sb.append(prepare(album.getOrchestre()));                  //10
      sb.append(SEPARATOR);
      sb.append(prepare(album.getMusiciens()));                  //11
      sb.append(SEPARATOR);
      sb.append(prepare(album.getEtat()));                       //12
      sb.append(SEPARATOR);
      sb.append(prepare(album.getCommentaire()));                //13
      sb.append(SEPARATOR);
      sb.append(prepare(album.getCote(), album.getCoteDemi()));  //14
      sb.append(SEPARATOR);
      sb.append(prepare(album.getGenre()));                      //15
      sb.append(SEPARATOR);
      sb.append(prepare(album.getValeur()));                     //16
      sb.append(SEPARATOR);
      sb.append(prepare(album.getSupport()));                     //17
      sb.append(SEPARATOR);
      sb.append(prepare(album.getParolier()));
      sb.append(SEPARATOR);
      sb.append(prepare(album.getLocation()));
      sb.append(SEPARATOR);
      sb.append(album.getPossede());
      sb.append(SEPARATOR);
      sb.append(album.getDateAchat() == null ? "" : df.format(album.getDateAchat()));
      sb.append(SEPARATOR);
      sb.append(album.getCompilation());
      sb.append("\r\n");
      return sb.toString();
   }
   
   private static String prepare(Integer i) 
   {
      if (i == null)
      {
         return "";
      }
      return i.toString();
   }
   
   /**
    * Null gives an empty column whatever the half flag; CsvImportData splits the value back into
    * its floor and an ends-with-.5 check.
    */
   private static String prepare(Integer i, boolean demi) 
   {
      if (i == null)
      {
         return "";
      }
      return i + (demi ? ".5" : "");
   }
   
   /**
    * Semicolons become spaces, which the import does not undo; CR and LF become the two-character
    * sequences \r and \n so each record stays on one line, and CsvImport.prepare reverses that.
    * For example a;b, a newline, then c is written as a b\nc.
    */
   private static String prepare(String s) 
   {
      if (s == null)
      {
         return "";
      }
      String ret = s;
      ret = ret.replace(";", " ");
      ret = ret.replace("\r", "\\r");
      ret = ret.replace("\n", "\\n");
      return ret;
   }

}
