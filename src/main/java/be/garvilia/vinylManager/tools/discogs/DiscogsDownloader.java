/*
 * Wraps the Discogs web API: each request method adds a User-Agent and, when preferences hold
 * credentials, an Authorization header, then returns raw bytes, a written file or an entity parsed
 * by DiscogsJsonParser. Before each request, waitForDiscogs spaces calls at least WAIT_TIME_MIN ms
 * apart through the shared lastCall time. A 503 answer sleeps ten seconds and retries with the
 * same attempt number; any other status or exception moves to the next attempt, and past
 * MAX_RETRIES the method gives null or false. Every request method is static synchronized, so
 * requests from different threads run one at a time.
 */
package be.garvilia.vinylManager.tools.discogs;

import be.garvilia.vinylManager.VinylManager;
import be.garvilia.vinylManager.properties.Preferences;
import be.garvilia.vinylManager.tools.Tools;
import be.garvilia.vinylManager.tools.discogs.entities.FolderReleaseResponse;
import be.garvilia.vinylManager.tools.discogs.entities.Inventory;
import be.garvilia.vinylManager.tools.discogs.entities.Release;
import be.garvilia.vinylManager.tools.discogs.entities.SearchResponse;
import be.garvilia.vinylManager.tools.log.VinylManagerLogger;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.File;
import java.io.IOException;

public final class DiscogsDownloader
{
	public static final String DISCOGS_API_URL = "https://api.discogs.com";
	public static final String DISCOGS_URL = "http://www.discogs.com";
	private static final String USER_AGENT = "VinylManager/" + VinylManager.version + " + https://app-host.example/VinylManager";
	/**
	 * Time in ms of the last request, shared by all methods. It starts at 0, so the first call
	 * never waits. It is read and written only in waitForDiscogs, which is reached only from
	 * synchronized methods, so the class lock guards it.
	 */
	private static long lastCall = 0;
	/**
	 * Minimum gap in ms between two requests, enforced by waitForDiscogs.
	 */
	private static final long WAIT_TIME_MIN = 500;
	private static final int MAX_RETRIES = 3;

	/**
	 * Builds the Authorization header value from preferences: a non-null, non-empty personal token
	 * takes precedence over the key/secret pair.
	 */
	private static String getAuthorization()
	{
		String discogsToken = Preferences.getInstance().get("discogs.token");

		if(discogsToken != null && ! discogsToken.isEmpty())
		{
			return "Discogs token=" + discogsToken;
		}

		String key = Preferences.getInstance().get("discogs.oauth.consumer.token.key");
		String secret = Preferences.getInstance().get("discogs.oauth.consumer.token.secret");

		// Both values must be non-null, but empty strings still pass. With neither form available
		// the method returns null, and callers then send the request without an Authorization
		// header.
		if(key != null && secret != null)
		{
			return "Discogs key=" + key + ", secret=" + secret;
		}

		return null;
	}

	// Keeps at least WAIT_TIME_MIN ms between two calls to Discogs
	private static void waitForDiscogs()
	{
		long now = System.currentTimeMillis();
		long delta = now - lastCall;

		// Example: lastCall 1000 and now 1200 give delta 200, below 500, so the thread sleeps 300
		// ms. A delta of 500 or more skips the sleep.
		if(delta < WAIT_TIME_MIN)
		{
			long wait = WAIT_TIME_MIN - delta;
			try
			{
				Thread.sleep(wait);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// Stamped after any sleep, so the next gap is measured from when this request actually
		// goes out, not from when it was asked for.
		lastCall = System.currentTimeMillis();
	}

	public static synchronized byte[] downloadURL(String url)
	{
		// Starts at attempt 1. With MAX_RETRIES 3, attempts 1, 2 and 3 are made and attempt 4
		// returns null at once.
		return downloadURL(url, 1);
	}

	/**
	 * Returns the body bytes on status 200, or null once the counted attempts are used up.
	 */
	public static synchronized byte[] downloadURL(String url, int retry)
	{
		if(retry > MAX_RETRIES) return null;

		waitForDiscogs();

		// A new Client per attempt, closed in the finally block. Because retries recurse from
		// inside the try, each nested attempt opens its own client while the outer one stays open
		// until the nested call returns.
		Client client = ClientBuilder.newClient();
		WebTarget target = client.target(url);

		try
		{
			String auth = getAuthorization();
			Response resp;

			// The two branches differ only by the Authorization header, which is sent only when
			// getAuthorization gives a non-null value.
			if(auth != null)
				resp = target.request(MediaType.APPLICATION_OCTET_STREAM_TYPE).header("User-Agent", USER_AGENT).header("Authorization", auth).get();
			else
				resp = target.request(MediaType.APPLICATION_OCTET_STREAM_TYPE).header("User-Agent", USER_AGENT).get();

			byte[] content = null;

			if(resp.getStatus() == 200)
			{
				content = resp.readEntity(byte[].class);
			}
			else if(resp.getStatus() == 503)
			{
				// Server busy: retry without counting it as an attempt
				VinylManagerLogger.log("Erreur 503. Serveur Discogs trop occupé. On ré-essaie dans 10 secondes.");
				try
				{
					// The sleep runs while the class lock is held, so every other Discogs call
					// from any thread waits as well.
					Thread.sleep(10000);
				}
				catch(Exception e)
				{

				}

				return downloadURL(url, retry);
			}
			else
			{
				VinylManagerLogger.log("Erreur " + resp.getStatus() + " lors du téléchargement depuis Discogs");
				// Any status other than 200 or 503 costs one attempt: a 404, for example, is
				// requested three times and then null is returned.
				return downloadURL(url, retry + 1);
			}

			return content;
		}
		catch(Exception ex)
		{
			VinylManagerLogger.log("Erreur inatendue lors du téléchargement depuis Discogs : " + ex.getMessage());
			// Exceptions, including one thrown by readEntity, also cost one attempt.
			return downloadURL(url, retry + 1);
		}
		finally
		{
			// Runs on every return path, including after a recursive retry has returned its
			// result.
			client.close();
		}
	}

	/**
	 * Saves the body to destination through the byte-array download, so it gets the same spacing
	 * and retries. Returns false when the download gives null or the write throws IOException; a
	 * failed write is not retried.
	 */
	public static synchronized boolean downloadURL(String url, File destination)
	{
		byte[] content = downloadURL(url);
		if(content != null)
		{
			try
			{
				Tools.writeByteArrayToFile(destination, content);
			}
			catch(IOException ex)
			{
				VinylManagerLogger.log("Erreur lors de l'écriture dans le fichier : " + destination.getAbsolutePath());
				return false;
			}

			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Same request-and-retry loop as the byte version, but the file is written inside the try: an
	 * IOException while writing is caught below and costs an attempt, so the file is downloaded
	 * again.
	 */
	private static synchronized boolean downloadURL(String url, File destination, int retry)
	{
		if(retry > MAX_RETRIES) return false;

		waitForDiscogs();

		Client client = ClientBuilder.newClient();
		WebTarget target = client.target(url);

		try
		{
			String auth = getAuthorization();
			Response resp;

			if(auth != null)
				resp = target.request(MediaType.APPLICATION_OCTET_STREAM_TYPE).header("User-Agent", USER_AGENT).header("Authorization", auth).get();
			else
				resp = target.request(MediaType.APPLICATION_OCTET_STREAM_TYPE).header("User-Agent", USER_AGENT).get();

			byte[] content = null;

			if(resp.getStatus() == 200)
			{
				content = resp.readEntity(byte[].class);
				// Written before returning true, so true means both the download and the write
				// succeeded.
				Tools.writeByteArrayToFile(destination, content);
				return true;
			}
			else if(resp.getStatus() == 503)
			{
				VinylManagerLogger.log("Erreur 503. Serveur Discogs trop occupé. On ré-essaie dans 10 secondes.");
				try
				{
					Thread.sleep(10000);
				}
				catch(Exception e)
				{

				}

				return downloadURL(url, destination, retry);
			}
			else
			{
				VinylManagerLogger.log("Erreur " + resp.getStatus() + " lors du téléchargement depuis Discogs");
				return downloadURL(url, destination, retry + 1);
			}
		}
		catch(Exception ex)
		{
			VinylManagerLogger.log("Erreur inatendue lors du téléchargement depuis Discogs : " + ex.getMessage());
			return downloadURL(url, destination, retry + 1);
		}
		finally
		{
			client.close();
		}
	}

	/**
	 * Searches releases by barcode, starting at attempt 1; returns null once three attempts fail.
	 */
	public static synchronized SearchResponse searchByBarCode(String barcode)
	{
		return searchByBarCode(barcode, 1);
	}

	private static synchronized SearchResponse searchByBarCode(String barcode, int retry)
	{
		if(retry > MAX_RETRIES) return null;

		// The "/3" in the log text is literal and matches MAX_RETRIES only while that constant
		// stays 3.
		VinylManagerLogger.log("Téléchargement " + retry + "/3 de la recherche par barcode " + barcode);
		
		waitForDiscogs();

		Client client = ClientBuilder.newClient();
		// Base address read from Preferences under the DISCOGS_API_URL key, with the class
		// constant given as the second argument. The database/search path is appended and results
		// are limited to type release, at most 100 per page.
		WebTarget target = client.target(Preferences.getInstance().get(Preferences.DISCOGS_API_URL, DISCOGS_API_URL))
				.path("database")
				.path("search")
				.queryParam("per_page", "100")
				.queryParam("barcode", barcode)
				.queryParam("type", "release");

		try
		{
			String auth = getAuthorization();
			Response resp;

			if(auth != null)
				resp = target.request(MediaType.APPLICATION_JSON_TYPE).header("User-Agent", USER_AGENT).header("Authorization", auth).get();
			else
				resp = target.request(MediaType.APPLICATION_JSON_TYPE).header("User-Agent", USER_AGENT).get();

			SearchResponse searchResponse = null;

			if(resp.getStatus() == 200)
			{
				// Parse errors from DiscogsJsonParser are rethrown, so they land in the catch
				// below and cost an attempt, just like a bad status.
				searchResponse = DiscogsJsonParser.getSearchResponse(resp.readEntity(String.class));
				return searchResponse;
			}
			else if(resp.getStatus() == 503)
			{
				VinylManagerLogger.log("Erreur 503. Serveur Discogs trop occupé. On ré-essaie dans 10 secondes.");
				try
				{
					Thread.sleep(10000);
				}
				catch(Exception e)
				{

				}

				return searchByBarCode(barcode, retry);
			}
			else
			{
				VinylManagerLogger.log("Erreur " + resp.getStatus() + " lors du téléchargement depuis Discogs");
				return searchByBarCode(barcode, retry + 1);
			}
		}
		catch(Exception ex)
		{
			VinylManagerLogger.log("Erreur inatendue lors du téléchargement de la recherche depuis Discogs : " + ex.getMessage() + ". Probablement parsing JSON");
			return searchByBarCode(barcode, retry + 1);
		}
		finally
		{
			client.close();
		}
	}

	/**
	 * Same flow as the barcode search, with the catno query parameter as the filter.
	 */
	public static synchronized SearchResponse searchByCatNo(String catno)
	{
		return searchByCatNo(catno, 1);
	}

	private static synchronized SearchResponse searchByCatNo(String catno, int retry)
	{
		if(retry > MAX_RETRIES) return null;

		VinylManagerLogger.log("Téléchargement " + retry + "/3 de la recherche par catno " + catno);
		waitForDiscogs();

		Client client = ClientBuilder.newClient();
		WebTarget target = client.target(Preferences.getInstance().get(Preferences.DISCOGS_API_URL, DISCOGS_API_URL))
				.path("database")
				.path("search")
				.queryParam("per_page", "100")
				.queryParam("catno", catno)
				.queryParam("type", "release");

		try
		{
			String auth = getAuthorization();
			Response resp;

			if(auth != null)
				resp = target.request(MediaType.APPLICATION_JSON_TYPE).header("User-Agent", USER_AGENT).header("Authorization", auth).get();
			else
				resp = target.request(MediaType.APPLICATION_JSON_TYPE).header("User-Agent", USER_AGENT).get();

			SearchResponse searchResponse = null;

			if(resp.getStatus() == 200)
			{
				searchResponse = DiscogsJsonParser.getSearchResponse(resp.readEntity(String.class));
				return searchResponse;
			}
			else if(resp.getStatus() == 503)
			{
				VinylManagerLogger.log("Erreur 503. Serveur Discogs trop occupé. On ré-essaie dans 10 secondes.");
				try
				{
					Thread.sleep(10000);
				}
				catch(Exception e)
				{

				}

				return searchByCatNo(catno, retry);
			}
			else
			{
				VinylManagerLogger.log("Erreur " + resp.getStatus() + " lors du téléchargement depuis Discogs");
				return searchByCatNo(catno, retry + 1);
			}
		}
		catch(Exception ex)
		{
			VinylManagerLogger.log("Erreur inatendue lors du téléchargement de la recherche depuis Discogs : " + ex.getMessage() + ". Probablement parsing JSON");
			return searchByCatNo(catno, retry + 1);
		}
		finally
		{
			client.close();
		}
	}

	public static synchronized SearchResponse searchByArtistTitle(String artist, String title)
	{
		return searchByArtistTitle(artist, title, 1);
	}

	/**
	 * Unlike the barcode and catalogue searches, its catch block also prints the stack trace
	 * before retrying.
	 */
	private static synchronized SearchResponse searchByArtistTitle(String artist, String title, int retry)
	{
		if(retry > MAX_RETRIES) return null;

		VinylManagerLogger.log("Téléchargement " + retry + "/3 de la recherche par artiste / title " + artist + " / " + title);
		waitForDiscogs();

		Client client = ClientBuilder.newClient();
		// Artist and title are sent as two separate query parameters, artist and release_title, in
		// one request.
		WebTarget target = client.target(Preferences.getInstance().get(Preferences.DISCOGS_API_URL, DISCOGS_API_URL))
				.path("database")
				.path("search")
				.queryParam("per_page", "100")
				.queryParam("artist", artist)
				.queryParam("release_title", title)
				.queryParam("type", "release");

		try
		{
			String auth = getAuthorization();
			Response resp;

			if(auth != null)
				resp = target.request(MediaType.APPLICATION_JSON_TYPE).header("User-Agent", USER_AGENT).header("Authorization", auth).get();
			else
				resp = target.request(MediaType.APPLICATION_JSON_TYPE).header("User-Agent", USER_AGENT).get();

			SearchResponse searchResponse = null;

			if(resp.getStatus() == 200)
			{
				searchResponse = DiscogsJsonParser.getSearchResponse(resp.readEntity(String.class));
				return searchResponse;
			}
			else if(resp.getStatus() == 503)
			{
				VinylManagerLogger.log("Erreur 503. Serveur Discogs trop occupé. On ré-essaie dans 10 secondes.");
				try
				{
					Thread.sleep(10000);
				}
				catch(Exception e)
				{

				}

				return searchByArtistTitle(artist, title, retry);
			}
			else
			{
				VinylManagerLogger.log("Erreur " + resp.getStatus() + " lors du téléchargement depuis Discogs");
				return searchByArtistTitle(artist, title, retry + 1);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			VinylManagerLogger.log("Erreur inatendue lors du téléchargement de la recherche depuis Discogs : " + ex.getMessage() + ". Probablement parsing JSON");
			return searchByArtistTitle(artist, title, retry + 1);
		}
		finally
		{
			client.close();
		}
	}

	/**
	 * Fetches one release by numeric id; returns null after three failed attempts.
	 */
	public static synchronized Release getRelease(long releaseId)
	{
		return getRelease(releaseId, 1);
	}

	private static synchronized Release getRelease(long releaseId, int retry)
	{
		if(retry > MAX_RETRIES) return null;

		VinylManagerLogger.log("Téléchargement " + retry + "/3 de la release " + releaseId);
		waitForDiscogs();

		Client client = ClientBuilder.newClient();
		// The id becomes a path segment: releaseId 1234 gives base/releases/1234.
		WebTarget target = client.target(Preferences.getInstance().get(Preferences.DISCOGS_API_URL, DISCOGS_API_URL))
				.path("releases")
				.path("" + releaseId);

		try
		{
			String auth = getAuthorization();
			Response resp;

			if(auth != null)
				resp = target.request(MediaType.APPLICATION_JSON_TYPE).header("User-Agent", USER_AGENT).header("Authorization", auth).get();
			else
				resp = target.request(MediaType.APPLICATION_JSON_TYPE).header("User-Agent", USER_AGENT).get();

			if(resp.getStatus() == 200)
			{
				String response = resp.readEntity(String.class);
				// Parsing happens inside the try, so malformed JSON triggers a fresh download
				// rather than returning a partial release.
				return DiscogsJsonParser.getRelease(response);
			}
			else if(resp.getStatus() == 503)
			{
				VinylManagerLogger.log("Erreur 503. Serveur Discogs trop occupé. On ré-essaie dans 10 secondes.");
				try
				{
					Thread.sleep(10000);
				}
				catch(Exception e)
				{

				}

				return getRelease(releaseId, retry);
			}
			else
			{
				VinylManagerLogger.log("Erreur " + resp.getStatus() + " lors du téléchargement depuis Discogs");
				return getRelease(releaseId, retry + 1);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			VinylManagerLogger.log("Erreur inatendue lors du téléchargement de la release depuis Discogs : " + ex.getMessage() + ". Probablement parsing JSON");
			return getRelease(releaseId, retry + 1);
		}
		finally
		{
			client.close();
		}
	}

	/**
	 * Asks for page 1. Each call returns a single page of up to 100 items, so callers wanting more
	 * use the page overload.
	 */
	public static synchronized Inventory getInventory(String inventory)
	{
		return getInventory(inventory, 1);
	}

	public static synchronized Inventory getInventory(String inventory, int page)
	{
		return getInventory(inventory, page, 1);
	}

	private static synchronized Inventory getInventory(String inventory, int page, int retry)
	{
		if(retry > MAX_RETRIES) return null;

		VinylManagerLogger.log("Téléchargement " + retry + "/3 de la page " + page + " de l'inventory " + inventory);
		waitForDiscogs();

		Client client = ClientBuilder.newClient();
		// Builds users/{inventory}/inventory. For example, page 2 with per_page 100 covers items
		// 101 to 200.
		WebTarget target = client.target(Preferences.getInstance().get(Preferences.DISCOGS_API_URL, DISCOGS_API_URL))
				.path("users")
				.path(inventory)
				.path("inventory")
				.queryParam("per_page", "100")
				.queryParam("page", "" + page);

		try
		{
			String auth = getAuthorization();
			Response resp;

			if(auth != null)
				resp = target.request(MediaType.APPLICATION_JSON_TYPE).header("User-Agent", USER_AGENT).header("Authorization", auth).get();
			else
				resp = target.request(MediaType.APPLICATION_JSON_TYPE).header("User-Agent", USER_AGENT).get();

			if(resp.getStatus() == 200)
			{
				return DiscogsJsonParser.getInventory(resp.readEntity(String.class));
			}
			else if(resp.getStatus() == 503)
			{
				VinylManagerLogger.log("Erreur 503. Serveur Discogs trop occupé. On ré-essaie dans 10 secondes.");
				try
				{
					Thread.sleep(10000);
				}
				catch(Exception e)
				{

				}

				return getInventory(inventory, page, retry);
			}
			else
			{
				VinylManagerLogger.log("Erreur " + resp.getStatus() + " lors du téléchargement depuis Discogs");
				return getInventory(inventory, page, retry + 1);
			}
		}
		catch(Exception ex)
		{
			VinylManagerLogger.log("Erreur inatendue lors du téléchargement du listing depuis Discogs : " + ex.getMessage() + ". Probablement parsing JSON");
			return getInventory(inventory, page, retry + 1);
		}
		finally
		{
			client.close();
		}
	}

	/**
	 * Returns page 1 of the releases in one collection folder of the given user.
	 */
	public static synchronized FolderReleaseResponse getFolderReleases(String username, int folderId)
	{
		return getFolderReleases(username, folderId, 1);
	}

	public static synchronized FolderReleaseResponse getFolderReleases(String username, int folderId, int page)
	{
		return getFolderReleases(username, folderId, page, 1);
	}

	private static synchronized FolderReleaseResponse getFolderReleases(String username, int folderId, int page, int retry)
	{
		if(retry > MAX_RETRIES) return null;

		VinylManagerLogger.log("Téléchargement " + retry + "/3 de la page " + page + " du folder " + folderId + " de l'utilisateur " + username);
		waitForDiscogs();

		Client client = ClientBuilder.newClient();
		// Builds users/{username}/collection/folders/{folderId}/releases, e.g. folder 3 page 2
		// with 100 items per page.
		WebTarget target = client.target(Preferences.getInstance().get(Preferences.DISCOGS_API_URL, DISCOGS_API_URL))
				.path("users")
				.path(username)
				.path("collection")
				.path("folders")
				.path("" + folderId)
				.path("releases")
				.queryParam("per_page", "100")
				.queryParam("page", "" + page);

		try
		{
			String auth = getAuthorization();
			Response resp;

			if(auth != null)
				resp = target.request(MediaType.APPLICATION_JSON_TYPE).header("User-Agent", USER_AGENT).header("Authorization", auth).get();
			else
				resp = target.request(MediaType.APPLICATION_JSON_TYPE).header("User-Agent", USER_AGENT).get();

			if(resp.getStatus() == 200)
			{
				return DiscogsJsonParser.getFolderReleaseResponse(resp.readEntity(String.class));
			}
			else if(resp.getStatus() == 503)
			{
				VinylManagerLogger.log("Erreur 503. Serveur Discogs trop occupé. On ré-essaie dans 10 secondes.");
				try
				{
					Thread.sleep(10000);
				}
				catch(Exception e)
				{

				}

				return getFolderReleases(username, folderId, page, retry);
			}
			else
			{
				VinylManagerLogger.log("Erreur " + resp.getStatus() + " lors du téléchargement depuis Discogs");
				// Only this method reads the error body, printing it to standard output before the
				// next attempt. If that read throws, the catch below also counts it as an attempt.
				System.out.println(resp.readEntity(String.class));
				return getFolderReleases(username, folderId, page, retry + 1);
			}
		}
		catch(Exception ex)
		{
			VinylManagerLogger.log("Erreur inatendue lors du téléchargement du folder releases depuis Discogs : " + ex.getMessage() + ". Probablement parsing JSON");
			return getFolderReleases(username, folderId, page, retry + 1);
		}
		finally
		{
			// Closes this attempt's client even when a nested retry has already returned.
			client.close();
		}
	}
}
