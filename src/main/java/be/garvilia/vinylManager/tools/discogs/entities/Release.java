package be.garvilia.vinylManager.tools.discogs.entities;

import java.io.Serializable;

/**
 * A full release. Discogs credits a compilation to the artist "Various".
 */
public final class Release implements Serializable
{
   private static final long serialVersionUID = 2290467195823640817L;

   private long id;
   private String title;
   private int year;
   private String country;
   private String notes;
   private Artist[] artists;
   private String[] genres;
   private Label[] labels;
   private Format[] formats;
   private Image[] images;
   private Track[] tracklist;



   public long getId()
   {
      return id;
   }



   public String getTitle()
   {
      return title;
   }



   /**
    * 0 when the release date is unknown.
    */
   public int getYear()
   {
      return year;
   }



   public String getCountry()
   {
      return country;
   }



   public String getNotes()
   {
      return notes;
   }



   public String[] getGenres()
   {
      return genres;
   }



   public Label[] getLabels()
   {
      return labels;
   }



   public Format[] getFormats()
   {
      return formats;
   }



   public Track[] getTracklist()
   {
      return tracklist;
   }



   /**
    * The catalogue number given by the first label, null when the release has no label.
    */
   public String getCatNo()
   {
      if(labels == null || labels.length == 0)
      {
         return null;
      }
      // The first label may itself have a null catno, which is returned as is.
      return labels[0].getCatno();
   }



   public String getArtistsString()
   {
      return getArtistsString(artists);
   }



   /**
    * The first image's address, null when the release has no image.
    */
   public String getFirstImageUrl()
   {
      if(images == null || images.length == 0)
      {
         return null;
      }
      // A first image without a uri also gives null.
      return images[0].getUri();
   }



   /**
    * The artists' names linked by their join word ("&amp;", "Feat." ...), or by ", " when it is
    * empty or a comma; an empty text when there is no artist.
    */
   static String getArtistsString(Artist[] artists)
   {
      // An empty array also gives an empty text, because the loop never runs.
      if(artists == null)
      {
         return "";
      }
      StringBuilder sb = new StringBuilder();
      for(int i = 0; i < artists.length; i++)
      {
         sb.append(artists[i].getName());
         // No join follows the last artist, so its join word is dropped. For example, A "&" and B
         // "" give "A & B".
         if(i < artists.length - 1)
         {
            String join = artists[i].getJoin();
            // A comma join gets no space before it: A "," B gives "A, B", not "A , B".
            sb.append(join == null || join.isEmpty() || join.equals(",") ? ", " : " " + join + " ");
         }
      }
      return sb.toString();
   }
}
