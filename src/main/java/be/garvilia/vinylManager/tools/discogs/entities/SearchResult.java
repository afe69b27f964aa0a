package be.garvilia.vinylManager.tools.discogs.entities;

import java.io.Serializable;

/**
 * One release found by a database search. Format, genre and label come as lists of names; the
 * year comes as text.
 */
public final class SearchResult implements Serializable
{
   private static final long serialVersionUID = 7712348502918371645L;

   private long id;
   private String title;
   /**
    * Text here, unlike Release, where the year is an int.
    */
   private String year;
   private String country;
   private String catno;
   private String thumb;
   private String resource_url;
   private String[] format;
   private String[] genre;
   private String[] label;



   public long getId()
   {
      return id;
   }



   public String getTitle()
   {
      return title;
   }



   public String getYear()
   {
      return year;
   }



   public String getCountry()
   {
      return country;
   }



   public String getCatno()
   {
      return catno;
   }



   public String getThumb()
   {
      return thumb;
   }



   public String getResource_url()
   {
      return resource_url;
   }



   /**
    * String.join writes a null name inside the list as "null".
    */
   public String getFormatString()
   {
      return join(format);
   }



   public String getGenreString()
   {
      return join(genre);
   }



   public String getLabelString()
   {
      return join(label);
   }



   /**
    * The names separated by ", "; a missing list gives an empty text.
    */
   private static String join(String[] values)
   {
      // An empty array also gives "". For example, {"Vinyl", "LP"} gives "Vinyl, LP".
      return values == null ? "" : String.join(", ", values);
   }
}
