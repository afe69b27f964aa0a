package be.garvilia.vinylManager.tools.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Journal du programme : un fichier par jour dans le dossier .vinylManager_logs du dossier de
 * l'utilisateur. N'utilise ni Preferences ni Language (qui écrivent dans le journal) ni
 * System.out/err (redirigés vers le journal au démarrage).
 */
public final class VinylManagerLogger {

	private static final File LOG_DIR = new File(System.getProperty("user.home", "/temp"), ".vinylManager_logs");
	private static final String PREFIX = "vinylManager_";
	/**
	 * 30 days in milliseconds: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000. That is above the int
	 * maximum, hence the 30L.
	 */
	private static final long MAX_AGE = 30L * 24 * 60 * 60 * 1000;

	private static PrintWriter writer = null;

	private VinylManagerLogger() {
	}

	public static synchronized void log(String message) {
		PrintWriter w = getWriter();
		// When the folder or file cannot be opened, the message is dropped without notice.
		// Reporting it on System.err would lead back here.
		if (w != null) {
			w.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + message);
			w.flush();
		}
	}

	public static synchronized void log(Throwable t) {
		// String.valueOf turns a null message into "null".
		log(String.valueOf(t.getMessage()), t);
	}

	public static synchronized void log(String message, Throwable t) {
		log(message);
		PrintWriter w = getWriter();
		if (w != null && t != null) {
			t.printStackTrace(w);
			w.flush();
		}
	}

	/**
	 * Supprime les journaux de plus de 30 jours.
	 */
	public static synchronized void deleteOldLogFiles() {
		// listFiles gives null when the folder is missing or unreadable, and then there is nothing
		// to delete.
		File[] files = LOG_DIR.listFiles((dir, name) -> name.startsWith(PREFIX));
		if (files == null) {
			return;
		}
		long limit = System.currentTimeMillis() - MAX_AGE;
		for (File f : files) {
			// The age comes from the file's last write, not from the date in its name.
			if (f.lastModified() < limit && !f.delete()) {
				log("Impossible de supprimer le journal " + f);
			}
		}
	}

	/**
	 * Ferme le journal avant la sortie du programme.
	 */
	public static synchronized void exit() {
		if (writer != null) {
			writer.close();
			// Reset, so a log call after exit reopens the day's file in append mode.
			writer = null;
		}
	}

	private static PrintWriter getWriter() {
		if (writer == null && (LOG_DIR.isDirectory() || LOG_DIR.mkdirs())) {
			// The date is fixed when the writer opens, so a run past midnight keeps writing to the
			// previous day's file.
			File f = new File(LOG_DIR, PREFIX + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log");
			try {
				writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(f, true), StandardCharsets.UTF_8));
			} catch (IOException ex) {
				// Left null, so the next log call tries to open the file again.
				writer = null;
			}
		}
		return writer;
	}
}
