/*
 * Starts the application. Unless the version string contains "beta" or "SNAPSHOT", console output
 * is redirected first. It then logs startup, removes old log files and applies proxy and font
 * settings. Next it builds the main window, opening a file if one is given as the only argument. A
 * VersionChecker is started last, after the window exists.
 */
package be.garvilia.vinylManager;

import be.garvilia.vinylManager.gui.MainWindow;
import be.garvilia.vinylManager.tools.FontTool;
import be.garvilia.vinylManager.tools.ProxySettings;
import be.garvilia.vinylManager.tools.VersionChecker;
import be.garvilia.vinylManager.tools.log.VinylManagerLogger;
import be.garvilia.vinylManager.tools.log.VinylManagerLoggerOutputStream;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Classe principale du programme
 *
 */
public final class VinylManager {

    /**
     * Version du programme.
     */
    public static final String version = VersionChecker.currentVersion;

    private VinylManager() {
    }

    /**
     * méthode principale.
     *
     * @param args liste des paramètres
     */
    public static void main(String[] args) {
        // When neither marker is in the version, both System.out and System.err go into one
        // VinylManagerLoggerOutputStream, so printStackTrace output lands there too.
        if (!(version.contains("beta") || version.contains("SNAPSHOT"))) {
            OutputStream os = new VinylManagerLoggerOutputStream();
            PrintStream pos = new PrintStream(os);
            System.setOut(pos);
            System.setErr(pos);
        }
        VinylManagerLogger.log("Démarrage");
        VinylManagerLogger.deleteOldLogFiles();
        ProxySettings.setProxy();
        FontTool.setFont();
        // A file is opened only when there is exactly one argument and it names an existing
        // regular file; a missing path or a directory falls back to an empty window.
        if (args.length == 1) {
            String fileToOpen = args[0];
            File f = new File(fileToOpen);
            if ((f.exists() && f.isFile())) {
                MainWindow.getInstance(f);
            } else {
                MainWindow.getInstance();
            }
        } else {
            try {
                MainWindow.getInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        VersionChecker vc = new VersionChecker();
        vc.start();
    }
}
