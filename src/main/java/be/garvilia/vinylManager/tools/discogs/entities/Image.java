package be.garvilia.vinylManager.tools.discogs.entities;

import java.io.Serializable;

/**
 * An image entry of a release; uri is the full-size picture.
 */
public final class Image implements Serializable
{
   private static final long serialVersionUID = 8258772313671944433L;

   /**
    * May be null. getFirstImageUrl passes it on unchanged.
    */
   private String uri;



   public String getUri()
   {
      return uri;
   }
}
