package be.garvilia.vinylManager.tools.discogs.entities;

import java.io.Serializable;

/**
 * One release of a user's collection folder; only its release id is read.
 */
public final class FolderRelease implements Serializable
{
   private static final long serialVersionUID = 2784249659845191438L;

   /**
    * Primitive long, so this is 0 when the id was never set.
    */
   private long id;



   public long getId()
   {
      return id;
   }
}
