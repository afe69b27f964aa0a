/*
 * Imports a Discogs user's collection in two resumable stages. downloadIds writes the user's
 * release ids to list_<userid>.txt. downloadAlbums then fetches each id as an Album and saves the
 * albums in batches of 500 as <userid>_<n>.vm. Both stages skip work whose output file already
 * exists, so a stopped run resumes at the first missing file. Progress goes to standard output,
 * and failures are printed instead of thrown.
 */
package be.garvilia.vinylManager.tools;

import be.garvilia.vinylManager.entities.Album;
import be.garvilia.vinylManager.entities.Collection;
import be.garvilia.vinylManager.exceptions.VinylManagerException;
import be.garvilia.vinylManager.tools.discogs.DiscogsSearch;
import be.garvilia.vinylManager.tools.discogs.entities.FolderRelease;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ImportDiscogsTool {

	private static final int NBR_IN_COL = 500;

	public static void importDiscogsProgrammaticOnly(String userid, String path) {
		WaitThread wt = new WaitThread(false);

		try {
			Path in = downloadIds(wt, userid, path);
			downloadAlbums(in, userid, path);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Path downloadIds(WaitThread wt, String userid, String path) throws IOException {
		File f = new File(path, "list_" + userid + ".txt");
		// An existing list is reused unchanged, even if the online collection has changed since.
		if (f.exists()) {
			System.out.println("Liste déjà téléchargée");
		} else {
			StringBuilder sb = new StringBuilder();

			for (FolderRelease fr : DiscogsSearch.getReleases(userid, wt)) {
				sb.append(fr.getId()).append("\r\n");
			}

			Files.writeString(f.toPath(), sb, Charset.forName("UTF-8"));
		}

		System.out.println("Création de la liste des ids terminée");
		return f.toPath();
	}

	private static void downloadAlbums(Path in, String userid, String path)
			throws IOException, VinylManagerException {
		List<String> lines = Files.readAllLines(in);
		List<Long> ids = new ArrayList<>();
		for (String line : lines) {
			// Lines that are not numbers, such as a blank line, are dropped.
			try {
				ids.add(Long.parseLong(line));
			} catch (NumberFormatException ex) {
				// ignore
			}
		}
		Collection c = new Collection();
		for (int i = 0; i < ids.size(); i++) {
			// The batch number comes from the position: indexes 0 to 499 give file 1, and 500
			// gives file 2.
			int vmIdx = i / NBR_IN_COL + 1;
			File f = new File(path, userid + "_" + vmIdx + ".vm");

			if (f.exists()) {
				System.out.println("Le fichier " + f.getName() + " existe déjà");
				// Ids in an already saved batch are skipped one by one without being fetched
				// again.
				continue;
			}

			System.out.println("Ajout de l'album " + (i + 1) + " / " + ids.size()
					+ " dans ce qui sera le fichier " + f.getName());

			Album a = DiscogsSearch.getAlbum(ids.get(i), null);

			// Releases that return null are left out, so a saved batch can hold fewer than 500
			// albums.
			if (a != null) {
				c.getAlbums().add(a);
			}

			// Saves after the 500th, 1000th and later ids, then starts an empty collection for the
			// next batch.
			if (i > 0 && (i + 1) % NBR_IN_COL == 0) {
				System.out.println("Sauvegarde de " + f.getName());
				SerialAndZip.save(c, f);
				c = new Collection();
			}
		}

		// Saves the last partial batch: 1203 ids give (1202)/500+1 = 3, holding ids 1001 to 1203.
		// With exactly 1000 ids, file 2 already exists from the loop and is skipped. With no ids,
		// -1/500 truncates to 0, so an empty file 1 is written.
		int vmIdx = (ids.size() - 1) / NBR_IN_COL + 1;
		File f = new File(path, userid + "_" + vmIdx + ".vm");

		if (f.exists()) {
			System.out.println("Le fichier " + f.getAbsolutePath() + " existe déjà");
		} else {
			System.out.println("Sauvegarde finale de " + f.getName());
			SerialAndZip.save(c, f);
			c = new Collection();
		}
	}

}
