package be.garvilia.vinylManager.tools.discogs.entities;

import java.io.Serializable;

/**
 * One entry of a release's tracklist. type_ is "track", "index" (a heading whose parts are in
 * sub_tracks) or "heading"; artists is set only where the track has its own artists.
 */
public final class Track implements Serializable
{
   private static final long serialVersionUID = -3925174106621873018L;

   private String position;
   private String type_;
   private String title;
   private String duration;
   private Artist[] artists;
   private Track[] sub_tracks;



   public String getPosition()
   {
      return position;
   }



   public String getType_()
   {
      return type_;
   }



   public String getTitle()
   {
      return title;
   }



   /**
    * The only setter, so the title is the one field that can change after the track is read.
    */
   public void setTitle(String title)
   {
      this.title = title;
   }



   public String getDuration()
   {
      return duration;
   }



   public Track[] getSub_tracks()
   {
      return sub_tracks;
   }



   public String getArtistsString()
   {
      // Null artists give an empty text, the same as a release with no artist.
      return Release.getArtistsString(artists);
   }
}
