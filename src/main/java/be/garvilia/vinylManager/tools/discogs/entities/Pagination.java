package be.garvilia.vinylManager.tools.discogs.entities;

import java.io.Serializable;

/**
 * Where a page sits in a paged Discogs answer: its number (from 1) and the page count.
 */
public final class Pagination implements Serializable
{
   private static final long serialVersionUID = 8261657684473197624L;

   /**
    * page counts from 1, so the last page has page equal to pages.
    */
   private int page;
   private int pages;



   public int getPage()
   {
      return page;
   }



   public int getPages()
   {
      return pages;
   }
}
