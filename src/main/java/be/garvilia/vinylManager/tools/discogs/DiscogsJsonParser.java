/*
 * Turns Discogs JSON text into entity objects with Gson: each method builds a default Gson and
 * maps the whole string onto one entity class. On failure it logs the exception and rethrows it,
 * so the catch in DiscogsDownloader counts the parse error as a failed attempt.
 */
package be.garvilia.vinylManager.tools.discogs;

import be.garvilia.vinylManager.tools.discogs.entities.FolderReleaseResponse;
import be.garvilia.vinylManager.tools.discogs.entities.Inventory;
import be.garvilia.vinylManager.tools.discogs.entities.Release;
import be.garvilia.vinylManager.tools.discogs.entities.SearchResponse;
import be.garvilia.vinylManager.tools.log.VinylManagerLogger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class DiscogsJsonParser
{

	/**
	 * Only static methods are offered, so the class is never instantiated.
	 */
	private DiscogsJsonParser()
	{

	}

	public static Inventory getInventory(String json)
	{
		try
		{
			GsonBuilder builder = new GsonBuilder();
			Gson gson = builder.create();

			// With a default Gson, JSON keys that have no matching field are ignored, and fields
			// absent from the JSON keep their Java defaults.
			return gson.fromJson(json, Inventory.class);
		}
		catch(Exception e)
		{
			VinylManagerLogger.log("Erreur lors du décodage de l'inventory", e);
			throw e;
		}
	}

	public static Release getRelease(String json)
	{
		try
		{
			GsonBuilder builder = new GsonBuilder();
			Gson gson = builder.create();

			return gson.fromJson(json, Release.class);
		}
		catch(Exception e)
		{
			VinylManagerLogger.log("Erreur lors du décodage de la release", e);
			throw e;
		}
	}

	public static SearchResponse getSearchResponse(String json)
	{
		try
		{
			GsonBuilder builder = new GsonBuilder();
			Gson gson = builder.create();

			return gson.fromJson(json, SearchResponse.class);
		}
		catch(Exception e)
		{
			VinylManagerLogger.log("Erreur lors du décodage de la recherche", e);
			throw e;
		}
	}

	public static FolderReleaseResponse getFolderReleaseResponse(String json)
	{
		try
		{
			GsonBuilder builder = new GsonBuilder();
			Gson gson = builder.create();

			return gson.fromJson(json, FolderReleaseResponse.class);
		}
		catch(Exception e)
		{
			VinylManagerLogger.log("Erreur lors du décodage des releases de folder", e);
			throw e;
		}
	}
}
