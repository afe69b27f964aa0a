package be.garvilia.vinylManager.tools.discogs.entities;

import java.io.Serializable;

/**
 * The results of a database search; a search with no match has an empty array.
 */
public final class SearchResponse implements Serializable
{
   private static final long serialVersionUID = 8785356068037452444L;

   private SearchResult[] results;



   public SearchResult[] getResults()
   {
      // The array itself is returned, so changing it changes this response.
      return results;
   }
}
