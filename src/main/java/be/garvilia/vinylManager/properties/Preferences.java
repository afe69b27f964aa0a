/*
 * Stores user settings as string key/value pairs in a properties file in the user's home folder. A
 * single shared instance reads the file on first use. get, set and remove then work only on that
 * in-memory copy, and nothing reaches disk until save() rewrites the whole file. The constants
 * name the keys, grouped into display, file, credential, path, proxy and remote address settings.
 */
package be.garvilia.vinylManager.properties;

import be.garvilia.vinylManager.tools.Tools;
import be.garvilia.vinylManager.tools.log.VinylManagerLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class Preferences
{
    public static final String OPEN_LAST_FILE = "open.last.file";
    public static final String RESIZE_PICTURES = "resize.pictures";
    public static final String LAST_VERSION_CHECK = "last.version.check";
    public static final String MINIMIZE_TO_TRAY = "minimize.to.tray";
    public static final String REMOVE_PREFIX = "remove.prefix";
    public static final String SHOW_NBR_ALBUMS = "show.nbr.albums";
    public static final String COMPILATION_MODE = "compilation.mode";
    public static final String LANGUAGE_FILE = "language.file";
    public static final String EXPORT_HTML_FILE = "export.html.file";
    public static final String AFFICHAGE = "affichage";
    public static final String STANDARD_NAME_UPPER_CASE = "standard.name.upper.case";
    public static final String TREE_DISPLAY_SUB = "tree.display.sub";
    public static final String TREE_DISPLAY_ROOT = "tree.display.root";
    public static final String TREE_CRITERE_1 = "tree.critere.1";
    public static final String TREE_CRITERE_2 = "tree.critere.2";
    public static final String TREE_CRITERE_3 = "tree.critere.3";
    public static final String SELECTIONNABLE_CRITERE = "selectionnable.critere";
    public static final String POLICE_SIZE = "police.size";
    public static final String POLICE = "police";
    public static final String LAST_OPENED_FILE = "last.opened.file";
    public static final String FILE_HISTORY = "file.history";
    public static final String LAST_IMAGE_DIR = "last.image.dir";
    public static final String MAIN_WINDOW_WIDTH = "main.window.width";
    public static final String MAIN_WINDOW_HEIGHT = "main.window.height";
    public static final String MAIN_WINDOW_STATE = "main.window.state";
    public static final String SORT_ARTIST_DESC = "sort.artist.desc";
    public static final String SEARCH_PARAMS = "searchParams";
    public static final String DISPLAY_DURATION_ALBUM = "display.duration.album";
    public static final String DISPLAY_DURATION_DISC = "display.duration.disque";
    public static final String DISPLAY_DURATION_SIDE = "display.duration.face";
    public static final String DATE_FORMAT = "date.format";
    public static final String EXPORT_TABLE_FIELDS = "export.table.fields";

    /**
     * Keys for the OAuth consumer token pair and the access token of the catalogue API whose
     * address DISCOGS_API_URL holds. They sit in the same file as every other setting.
     */
    public static final String DISCOGS_CONSUMER_TOKEN_KEY = "discogs.oauth.consumer.token.key";
    public static final String DISCOGS_CONSUMER_TOKEN_SECRET = "discogs.oauth.consumer.token.secret";
    public static final String DISCOGS_TOKEN = "discogs.token";

    /**
     * Folder paths kept per operation: loading, saving, exporting, importing and track files.
     */
    public static final String PATH_LOAD = "load.path";
    public static final String PATH_SAVE = "save.path";
    public static final String PATH_EXPORT = "export.path";
    public static final String PATH_IMPORT = "import.path";
    public static final String PATH_TRACKFILE = "trackfile.path";
    
    /**
     * Proxy host and port, kept separately for HTTP and HTTPS. Ports are stored as text like every
     * other value.
     */
    public static final String HTTP_PROXY_URL = "http.proxy.url";
    public static final String HTTP_PROXY_PORT = "http.proxy.port";
    public static final String HTTPS_PROXY_URL = "https.proxy.url";
    public static final String HTTPS_PROXY_PORT = "https.proxy.port";

    /**
     * Base addresses of the online services; unset, each service's own address is used.
     */
    public static final String DISCOGS_API_URL = "discogs.api.url";
    public static final String LASTFM_API_URL = "lastfm.api.url";
    public static final String MUSICBRAINZ_URL = "musicbrainz.url";
    public static final String LYRICS_URL = "lyrics.url";
    public static final String VERSION_CHECK_URL = "version.check.url";
    
    /**
     * Name of the settings file; its leading dot hides it on Unix-like systems.
     */
    private static final String filename = ".vinylManager.ini";
    private static Preferences _instance = null;
    private Properties preferences = new Properties();

    public static synchronized Preferences getInstance() {
        if (_instance == null) _instance = new Preferences();
        return _instance;        
    }

    private Preferences() {
        load();
    }

    private void load()
    {
        // Falls back to /temp when the user.home system property is unset. A missing file is not
        // an error: preferences stay empty, and get returns null or the given default.
        File f = new File(System.getProperty("user.home", "/temp") + File.separator + filename);
        if (!f.exists()) return;
        InputStream is = null;
        try {
            is = new FileInputStream(f);
            // A read error is only logged, so startup continues.
            preferences.load(is);
        } catch (IOException e) {
            VinylManagerLogger.log(e);
        } finally {
            Tools.closeQuietly(is);
        }
    }

    public void save()
    {
        File f = new File(System.getProperty("user.home", "/temp") + File.separator + filename);
        OutputStream fos = null;
        try {
            // Opening the stream truncates the file, so save always writes the full set of current
            // keys, under the comment lines Properties.store adds.
            fos = new FileOutputStream(f);
            preferences.store(fos, "");
            fos.flush();
        } catch (IOException e) {
            // Failures are logged, not thrown, so callers get no sign that the write failed.
            VinylManagerLogger.log(e);
        } finally {
            Tools.closeQuietly(fos);
        }
    }

    public String get(String name)
    {
        return preferences.getProperty(name);
    }

    public String get(String name, String defaultValue)
    {
        return preferences.getProperty(name, defaultValue);
    }

    public void set(String name, String value)
    {
        // This is backed by java.util.Properties, a Hashtable, so a null name or value throws
        // NullPointerException; use remove to drop a key. The change stays in memory until save().
        preferences.put(name, value);
    }

    public void remove(String name)
    {
        preferences.remove(name);
    }
}
