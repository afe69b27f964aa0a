/*
 * Serializable holder that pairs a Pagination with an array of FolderRelease objects, with plain
 * getters and setters and no logic.
 */
package be.garvilia.vinylManager.tools.discogs.entities;

import java.io.Serializable;

public class FolderReleaseResponse implements Serializable
{
   private static final long serialVersionUID = 4161078418107036713L;

   private Pagination pagination;
   
   private FolderRelease[] releases;


   public Pagination getPagination()
   {
      return pagination;
   }


   public void setPagination(Pagination pagination)
   {
      this.pagination = pagination;
   }


   public FolderRelease[] getReleases()
   {
      return releases;
   }


   /**
    * Keeps the caller's array itself, not a copy.
    */
   public void setReleases(FolderRelease[] releases)
   {
      this.releases = releases;
   }
}
