package be.garvilia.vinylManager.tools.discogs.entities;

import java.io.Serializable;

/**
 * A label entry of a release, with the catalogue number it gives the release.
 */
public final class Label implements Serializable
{
   private static final long serialVersionUID = -1509457273540090022L;

   private String name;
   /**
    * Release.getCatNo reads only the first label's catno.
    */
   private String catno;



   public String getName()
   {
      return name;
   }



   public String getCatno()
   {
      return catno;
   }
}
