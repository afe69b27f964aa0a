/*
 * Wraps an Album with a sequence number and an HTML file name derived from it, and defines
 * ordering, equality and hashing from the album's year and title alone.
 */
package be.garvilia.vinylManager.tools.importexport;

import be.garvilia.vinylManager.entities.Album;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

class AlbumExt implements Comparable
{
   private String htmlName;

   private int nbr;

   private Album album;

   public AlbumExt(Album album)
   {
      this.album = album;
   }

   public Album getAlbum()
   {
      return album;
   }

   public int getNbr()
   {
      return nbr;
   }

   /**
    * The file name is rebuilt on every call, e.g. 7 gives album7.html; before the first call
    * getHtmlName returns null.
    */
   public void setNbr(int nbr)
   {
      this.nbr = nbr;
      htmlName = "album" + nbr + ".html";

   }

   public String getHtmlName()
   {
      return htmlName;
   }

   @Override
   public int compareTo(Object o)
   {
      if (o instanceof AlbumExt)
      {
         AlbumExt ext = (AlbumExt) o;
         if (getAlbum().getAnnee() == null && ext.getAlbum().getAnnee() == null)
         {
            return getAlbum().getTitre().compareTo(ext.getAlbum().getTitre());
         }
         if (getAlbum().getAnnee() == null)
         {
            return -1;
         }
         if (ext.getAlbum().getAnnee() == null)
         {
            return 1;
         }
         int c = getAlbum().getAnnee().compareTo(ext.getAlbum().getAnnee());
         if (c == 0)
         {
            return getAlbum().getTitre().compareTo(ext.getAlbum().getTitre());
         }
         else
         {
            return c;
         }
      }
      else
      {
         return 1;
      }
   }

   @Override
   public boolean equals(Object obj)
   {
      if (obj == null)
      {
         return false;
      }
      if (getClass() != obj.getClass())
      {
         return false;
      }
      final AlbumExt other = (AlbumExt) obj;
      return new EqualsBuilder().append(this.getAlbum().getAnnee(), other.getAlbum().getAnnee()).append(this.getAlbum().getTitre(), other.getAlbum().getTitre()).isEquals();
   }

   /**
    * Uses the same year and title as equals, so equal objects share a hash code.
    */
   @Override
   public int hashCode()
   {
      return new HashCodeBuilder().append(album.getAnnee()).append(album.getTitre()).hashCode();
   }
}
