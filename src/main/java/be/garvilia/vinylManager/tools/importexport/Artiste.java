/*
 * Groups the AlbumExt entries of one artist and numbers them from a static counter shared by every
 * instance: a new Artiste takes the counter's current value, and each added album takes that value
 * and advances it. After reset, an artist gets 1, its two albums 1 and 2, and the next artist 3.
 */
package be.garvilia.vinylManager.tools.importexport;

import be.garvilia.vinylManager.entities.Album;

import java.util.ArrayList;
import java.util.List;

class Artiste
{
   private static int nbr = 1;

   private int nbrArtiste;

   private String nom;
   
   private String nomTri;

   private List<AlbumExt> albums = new ArrayList<AlbumExt>();

   public Artiste()
   {
      nbrArtiste = nbr;
   }

   public List<AlbumExt> getAlbums()
   {
      return albums;
   }

   public void addAlbum(Album album)
   {
      AlbumExt ext = new AlbumExt(album);
      ext.setNbr(nbr);
      nbr++;
      albums.add(ext);
   }

   public String getNom()
   {
      return nom;
   }

   public int getNbrArtiste()
   {
      return nbrArtiste;
   }

   public void setNom(String nom)
   {
      this.nom = nom;
   }

   public static void reset()
   {
      nbr = 1;
   }

   public String getNomTri()
   {
      return nomTri;
   }

   public void setNomTri(String nomTri)
   {
      this.nomTri = nomTri;
   }
}
