/*
 * Holds one artist record as read-only data: every field has a getter, and the class declares no
 * setter or constructor that assigns them.
 */
package be.garvilia.vinylManager.tools.discogs.entities;

import java.io.Serializable;

public final class Artist implements Serializable
{
   /**
    * Fixed serialization version; changing it stops instances serialized earlier from being read
    * back.
    */
   private static final long serialVersionUID = -1048950740265326374L;

   private String anv;
   private long id;
   private String join;
   private String name;
   private String resource_url;
   private String role;
   private String tracks;
   
   

   public String getAnv()
   {
      return anv;
   }



   public long getId()
   {
      return id;
   }



   public String getJoin()
   {
      return join;
   }



   public String getName()
   {
      return name;
   }



   public String getResource_url()
   {
      return resource_url;
   }



   public String getRole()
   {
      return role;
   }



   public String getTracks()
   {
      return tracks;
   }



   /**
    * Null fields print as the word null through string concatenation.
    */
   @Override
   public String toString()
   {
      return "Artist{" +
              "anv=" + anv +
              ", id=" + id +
              ", join=" + join +
              ", name=" + name +
              ", resource_url=" + resource_url +
              ", role=" + role +
              ", tracks=" + tracks +
              "}";
   }
   
   
}
