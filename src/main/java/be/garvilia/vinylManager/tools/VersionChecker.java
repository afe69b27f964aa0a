/*
 * Background thread that checks for a newer release when the last.version.check preference is "Y"
 * or absent. It fetches the latest version string over HTTP from the VERSION_CHECK_URL preference
 * or a built-in default, and compares it with the running VinylManager.version through
 * compareVersion. If the server is newer, it shows a message with a link on the Swing event
 * thread. Exceptions in run are logged, never shown. currentVersion is read once, when the class
 * initialises, from the /version classpath resource.
 */
package be.garvilia.vinylManager.tools;

import be.garvilia.vinylManager.VinylManager;
import be.garvilia.vinylManager.properties.Language;
import be.garvilia.vinylManager.properties.Preferences;
import be.garvilia.vinylManager.tools.log.VinylManagerLogger;
import be.garvilia.vinylManager.tools.swing.JLink;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.Response;

import java.awt.BorderLayout;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class VersionChecker extends Thread {
	
	/**
	 * Default address of the version text, used when the preference holds none.
	 */
	private static final String url = "https://updates.example/vinylManager/lastVersion.txt";
	public static final String currentVersion = getCurrentVersion();
	
	public void run() {
		if (Preferences.getInstance().get("last.version.check", "Y").equals("Y")) {
			try {
				String last = getLastVersion();
				VinylManagerLogger.log("Dernière version : " + last);
				VinylManagerLogger.log("Version courante : " + VinylManager.version);
				
				// getLastVersion reports failures as "unknown version" rather than null. split
				// finds no digits there and gives [0], so such a reply never compares as newer and
				// no dialog appears.
				if (last == null || last.isEmpty())
					return;
				
				int comp = compareVersion(VinylManager.version, last);
				
				// Only -1, a strictly newer server version, shows the notice; equal or newer local
				// builds stay silent.
				if (comp == -1) {
					String message = Language.getInstance().get("new.version").replace("%1", last);
					
					// Built and shown on the Swing event thread; this thread waits until it is closed.
					SwingUtilities.invokeAndWait(() -> {
						JPanel p = new JPanel(new BorderLayout());
						p.add(new JLabel(message), BorderLayout.NORTH);
						p.add(new JLink(Language.getInstance().get("new.version.link.name"), Language.getInstance().get("new.version.link")), BorderLayout.WEST);
						
						JOptionPane.showMessageDialog(null, p);
					});
				}
			} catch (Exception ex) {
				VinylManagerLogger.log(ex);
			}
		}
	}
	
	/**
	 * A non-200 status or any exception is logged and turned into "unknown version", and the
	 * Client is closed in finally in every case. A 200 body is returned verbatim, trailing newline
	 * included, which split ignores.
	 */
	private static String getLastVersion () {
		Client client = ClientBuilder.newClient();
		WebTarget target = client.target(Preferences.getInstance().get(Preferences.VERSION_CHECK_URL, url));
		
		try {
			Response resp = target.request().get();
			int respStatus = resp.getStatus();
			if (respStatus == 200)
				return resp.readEntity(String.class);
			else {
				VinylManagerLogger.log("Mauvais statut de réponse de check de version:" + respStatus);
				return "unknown version";
			}
		} catch (Exception ex) {
			VinylManagerLogger.log("Erreur lors de la récupération de la version", ex);
			return "unknown version";
		} finally {
			client.close();
		}
	}
	
	/**
	 * Compares dot-separated integer parts from left to right and returns -1, 0 or 1. The
	 * comparison is numeric, not textual, so "1.10" against "1.9" gives 1. Each part must be a
	 * plain integer, or parseInt throws NumberFormatException.
	 */
	private static int compareNumericVersions(String currentVersion, String serverVersion) {//(1.3.1 vs 1.3.0), pour chaque partie de versions si currentVersion < serverVersion -> update
		if (currentVersion.equals(serverVersion))
			return 0;
		
		String[] current = currentVersion.split("[.]");
		String[] server = serverVersion.split("[.]");
		int curId = 0;
		int maxId = Math.min(current.length, server.length);
		while (curId < maxId) {
			int currentInt = Integer.parseInt(current[curId]);
			int serverInt = Integer.parseInt(server[curId]);

			if (currentInt < serverInt)
				return -1;
			if (currentInt > serverInt)
				return 1;//C'est bien quand la version courante est offline
			
			curId++;
		}
		
		//A ce stade les versions sont identique
		if (current.length == maxId)
			return -1;//A update s'il y a plus de version sur version serveur, ex 1.2 vs 1.2.1 --> update
		else
			return 1;//La version courante est offline, ex 1.2.1 vs 1.2
	}
	/**
	 * Works on the numbers from split, so suffixes and stray characters do not count: "1.10"
	 * against "1.9.3" compares 1 = 1, then 10 > 9, and returns 1. "1.3-beta2" against "1.3"
	 * returns 0. Each compared pair is also printed to standard output.
	 */
	private static int compareVersion(String currentVersion, String serverVersion) {//(1.3.1 vs 1.3.0), pour chaque partie de versions si currentVersion < serverVersion -> update
		List<Integer> current = split(currentVersion);
		List<Integer> server = split(serverVersion);

		int max = current.size();
		if (server.size() < max)
			max = server.size();
		
		for (int i=0; i<max; i++) {
			System.out.println("Comparaison de " + current.get(i) + " et " + server.get(i));
			if (current.get(i) > server.get(i))
				return 1;//PLus récent
			if (current.get(i) < server.get(i))
				return -1;//Moins récent
		}
		
		if (current.size() == server.size())
			return 0;//identiques
		
		if (current.size() > server.size())
			return 1;//dev, ex courante 1.2.1 server 1.2
		else
			return -1;//update, ex courante 1.2 serveur 1.2.1
	}
	
	/**
	 * Non-digit characters are skipped and reading stops at a "-" suffix, so "1.3-beta2" gives
	 * [1, 3] and "1.2\n" gives [1, 2]; an empty segment counts as 0.
	 */
	private static List<Integer> split(String s) {
		List<Integer> ret = new ArrayList<Integer>();
		
		int currentNum = 0;
		for (char c : s.toCharArray()) {
			if (c == '.') {
				ret.add(currentNum);
				currentNum = 0;
			} else if (c >= '0' && c <= '9') {
				currentNum *= 10;
				currentNum += (c - '0');
			} else if (c == '-') {
				break;
			}
		}
		ret.add(currentNum);
		return ret;
	}
	
	/**
	 * Puts a "-beta" build below its release: "1.3-beta2" against "1.3" gives -1. Two betas with
	 * the same base compare by the number after "-beta", which must be a plain integer or parseInt
	 * throws.
	 */
	private static int compareBetaVersions(String currentVersion, String serverVersion) {
		if (currentVersion.equals(serverVersion))
			return 0;
		
		if (currentVersion.contains("-beta")) {
			if (serverVersion.contains("-beta")) {
				String[] splitCurrent = currentVersion.split("-beta");
				String[] splitServer = serverVersion.split("-beta");
				
				int compare = compareNumericVersions(splitCurrent[0], splitServer[0]);
				if (compare == 0) {
					int serverVersionBeta = Integer.parseInt(splitServer[1]);
					int currentVersionBeta = Integer.parseInt(splitCurrent[1]);

					if (currentVersionBeta == serverVersionBeta)
						return 0;
					else if (currentVersionBeta > serverVersionBeta)
						return 1;
					else
						return -1;
				} else
					return compare;
			} else {
				String[] splitCurrent = currentVersion.split("-beta");
				int compare = compareNumericVersions(splitCurrent[0], serverVersion);
				if (compare == 0)
					return -1;//beta est moin récent
				else
					return compare;
			}
		} else {
			if (serverVersion.contains("-beta")) {
				String[] splitServer = serverVersion.split("-beta");
				int compare = compareNumericVersions(currentVersion, splitServer[0]);
				if (compare == 0)
					return 1;//beta (currentVersion) est plus récent
				else
					return compare;
			} else
				return compareNumericVersions(currentVersion, serverVersion);
		}
	}
	
	 /**
	  * Reads the whole /version resource and decodes it with Tools.defaultCharset, keeping any
	  * trailing newline. An IOException yields "unknown version".
	  */
	 private synchronized static String getCurrentVersion() {
		 InputStream is = null;
		 ByteArrayOutputStream baos = null;
		 try {
			 is = VersionChecker.class.getResourceAsStream("/version");
			 baos = new ByteArrayOutputStream();
			 Tools.copy(is, baos);			 
			 byte[] content = baos.toByteArray();
			 return new String(content, Tools.defaultCharset);
		} catch (IOException e) {
			VinylManagerLogger.log("Erreur lors de la récupération de la version", e);
			return "unknown version";
		} finally {
			Tools.closeQuietly(is);
			Tools.closeQuietly(baos);
		}
	}
}
