/*
 * Reads one exported line by position, in the order CsvExport writes its columns: 22 album values,
 * then disc, face and track values on longer lines. Text columns stay raw strings; loose numbers
 * and the purchase date fall back to null or 0 when they do not parse, whereas the disc number,
 * face and track number must be valid or the constructor throws VinylManagerException with a
 * localized message. All fields are set once in the constructor and read through getters.
 */
package be.garvilia.vinylManager.tools.importexport;

import be.garvilia.vinylManager.exceptions.VinylManagerException;
import be.garvilia.vinylManager.properties.Language;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Parses one exported line; a line has either exactly 22 album columns or at least 31 with disc
 * and track data.
 */
public class CsvImportData
{
   private String titre;
   private String artiste;

   private String compositeur;
   private String reference;
   private String editeur;
   private String annee;
   private String anneeParution;

   private String chef;
   private String orchestre;
   private String musiciens;

   private String etat;
   private String commentaire;
   private String cote;
   private String genre;
   private String valeur;
   private Integer support;
   private String parolier;
   private String location;
   private Date dateAchat;
   private boolean compilation;
   private boolean possede;

   /**
    * Stays 0 on album-only lines; required on disc lines.
    */
   private int disqueNumero;

   private String disqueEtat;
   private Integer taille;
   private Integer vitesse;
   private String couleur;
   private Integer canaux;

   private String face;
   private int numeroPiste;

   private String nomPiste;
   private int dureePiste;
   private String artistePiste;
   private String anneePiste;
   /**
    * True only when the line carried disc and track columns; otherwise those fields keep their
    * defaults.
    */
   private boolean hasDisques;

   private String pays;

   /**
    * Column counts match CsvExport: 22 album fields, then 9 disc and track fields up to the track
    * name, the last three track fields being optional.
    */
   private static final int NBR_COL_ALBUM = 22;
   private static final int NBR_COL_DISQUE = 31;

   /**
    * Blocks creating an instance without a line to parse.
    */
   private CsvImportData()
   {
   }
   private static final DateFormat df = new SimpleDateFormat("dd/MM/yyyy");

   public CsvImportData(String ligne, char separator) throws VinylManagerException
   {
      if (ligne == null)
      {
         throw new VinylManagerException(Language.getInstance().get("csv.import.line.null"));
      }
      // The separator becomes a regular expression, so a metacharacter such as '|' would not split
      // literally. String.split also drops trailing empty columns: a track line ending with empty
      // duration, artist and year splits into 31 entries, which is why those three are optional.
      String[] data = ligne.split("" + separator);
      // A line of 23 to 30 columns is rejected, as is anything under 22.
      if ((data.length < NBR_COL_DISQUE) && (data.length != NBR_COL_ALBUM))
      {
         throw new VinylManagerException(Language.getInstance().get("csv.import.line.short"));
      }
      // idx walks the columns in export order; changing the order here or in CsvExport breaks the
      // mapping.
      int idx = 0;
      titre = data[idx++];
      artiste = data[idx++];
      compositeur = data[idx++];
      reference = data[idx++];
      editeur = data[idx++];
      annee = data[idx++];
      anneeParution = data[idx++];
      pays = data[idx++];
      chef = data[idx++];
      orchestre = data[idx++];
      musiciens = data[idx++];
      etat = data[idx++];
      commentaire = data[idx++];
      cote = data[idx++];
      genre = data[idx++];
      valeur = data[idx++];

      try
      {
         // An empty or non-numeric support column becomes null instead of rejecting the line.
         support = Integer.parseInt(data[idx++]);
      }
      catch (NumberFormatException ex)
      {
         support = null;
      }
      parolier = data[idx++];
      location = data[idx++];
      
      // Only true, in any letter case, gives true; anything else, empty included, gives false.
      possede = Boolean.parseBoolean(data[idx++]);
      String dateAchatS = data[idx++];
      // An empty date leaves dateAchat null, as does one not in dd/MM/yyyy.
      if (dateAchatS != null && !dateAchatS.isEmpty())
      {
         try
         {
            dateAchat = df.parse(dateAchatS);
         }
         catch (ParseException e)
         {
            dateAchat = null;
         }
      }
      compilation = Boolean.parseBoolean(data[idx++]);
      

      // After the length check, more than 22 columns means at least 31, so the reads through the
      // track name stay in bounds.
      if (data.length > NBR_COL_ALBUM)
      {
         hasDisques = true;
         try
         {
            // The disc number is mandatory; an empty or non-numeric column rejects the whole line.
            disqueNumero = Integer.parseInt(data[idx++]);
         }
         catch (NumberFormatException nex)
         {
            throw new VinylManagerException(Language.getInstance().get("csv.import.disque.num.error"));
         }
         disqueEtat = data[idx++];
         
         try
         {
            taille = Integer.parseInt(data[idx++]);
         }
         catch (NumberFormatException ex)
         {
            taille = null;
         }
         
         try
         {
            vitesse = Integer.parseInt(data[idx++]);
         }
         catch (NumberFormatException ex)
         {
            vitesse = null;
         }
         
         couleur = data[idx++];
         
         try
         {
            canaux = Integer.parseInt(data[idx++]);
         }
         catch (NumberFormatException ex)
         {
            canaux = null;
         }

         // Export writes A or B; lowercasing accepts either case and stores a or b.
         face = data[idx++].toLowerCase();
         if (!face.equals("a") && !face.equals("b"))
         {
            throw new VinylManagerException(Language.getInstance().get("csv.import.face.error"));
         }

         try
         {
            numeroPiste = Integer.parseInt(data[idx++]);
         }
         catch (NumberFormatException nex)
         {
            throw new VinylManagerException(Language.getInstance().get("csv.import.piste.num.error"));
         }
         nomPiste = data[idx++];
         
         // Duration defaults to 0 when the column is missing or not an integer.
         if (data.length > idx)
         {
            try
            {
               dureePiste = Integer.parseInt(data[idx++]);
            }
            catch (NumberFormatException nex)
            {
               dureePiste = 0;
            }
         }
         else
         {
            dureePiste = 0;
         }
         if (data.length > idx)
         {
            artistePiste = data[idx++];
         }
         else
         {
            artistePiste = "";
            // idx still advances so it keeps pointing past this column's position.
            idx++;
         }
         if (data.length > idx)
         {
            anneePiste = data[idx++];
         }
         else
         {
            anneePiste = "";
            idx++;
         }
         
         
         
      }
      else
      {
         hasDisques = false;
      }
   }

   public String getAnnee()
   {
      return annee;
   }

   public String getAnneeParution()
   {
      return anneeParution;
   }

   public String getAnneePiste()
   {
      return anneePiste;
   }

   public String getArtiste()
   {
      return artiste;
   }

   public String getArtistePiste()
   {
      return artistePiste;
   }

   public String getCommentaire()
   {
      return commentaire;
   }

   public boolean isCompilation()
   {
      return compilation;
   }

   /**
    * Parses the rating as a double and floors it, e.g. 3.5 gives 3; an empty or non-numeric rating
    * gives 0.
    */
   public int getCote()
   {
      try
      {
         double coteD = Double.parseDouble(cote);
         return (int) Math.floor(coteD);
      }
      catch (NumberFormatException ex)
      {
         return 0;
      }
   }

   /**
    * Only the text suffix is checked, so 3.5 gives true and 3 or 3.0 false; cote comes from a
    * split column and is never null.
    */
   public boolean getCoteDemi()
   {
      return cote.endsWith(".5");
   }

   public String getCouleur()
   {
      return couleur;
   }

   public int getDisqueNumero()
   {
      return disqueNumero;
   }

   public int getDureePiste()
   {
      return dureePiste;
   }

   public String getEditeur()
   {
      return editeur;
   }

   public String getEtat()
   {
      return etat;
   }

   /**
    * Lowercase a or b on disc lines, null on album-only lines.
    */
   public String getFace()
   {
      return face;
   }

   public String getGenre()
   {
      return genre;
   }

   public String getMusiciens()
   {
      return musiciens;
   }

   public String getNomPiste()
   {
      return nomPiste;
   }

   public int getNumeroPiste()
   {
      return numeroPiste;
   }

   public String getReference()
   {
      return reference;
   }

   public Integer getTaille()
   {
      return taille;
   }

   public String getTitre()
   {
      return titre;
   }

   public String getValeur()
   {
      return valeur;
   }

   public boolean isHasDisques()
   {
      return hasDisques;
   }

   public String getDisqueEtat()
   {
      return disqueEtat;
   }

   public String getChef()
   {
      return chef;
   }

   public String getOrchestre()
   {
      return orchestre;
   }

   public String getCompositeur()
   {
      return compositeur;
   }

   public Integer getSupport()
   {
      return support;
   }

   public Integer getVitesse()
   {
      return vitesse;
   }

   public Date getDateAchat()
   {
      return dateAchat;
   }

   public String getParolier()
   {
      return parolier;
   }

   public boolean getPossede()
   {
      return possede;
   }

   public Integer getCanaux()
   {
      return canaux;
   }

   public String getPays()
   {
      return pays;
   }
   
   public String getLocation()
   {
      return location;
   }
   
}
