package be.garvilia.vinylManager.tools.discogs.entities;

import java.io.Serializable;

/**
 * One marketplace listing of an inventory; only its listing id is kept.
 */
public final class Listing implements Serializable
{
   /**
    * Changing this value stops listings serialized earlier from loading.
    */
   private static final long serialVersionUID = -8531699129511414324L;

   private long id;
}
