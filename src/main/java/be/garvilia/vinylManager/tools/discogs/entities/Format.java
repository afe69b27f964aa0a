package be.garvilia.vinylManager.tools.discogs.entities;

import java.io.Serializable;

/**
 * A format entry of a release: its name (Vinyl, CD ...) and descriptions (LP, 45 RPM ...).
 */
public final class Format implements Serializable
{
   private static final long serialVersionUID = 1577960769301841103L;

   private String name;
   /**
    * The array itself is returned, not a copy, so changes to it reach this format.
    */
   private String[] descriptions;



   public String getName()
   {
      return name;
   }



   public String[] getDescriptions()
   {
      return descriptions;
   }
}
