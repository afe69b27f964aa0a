/*
 * Holds the user interface texts as key/value pairs, loaded once into a lazily created shared
 * instance. The file name comes from the language.file preference, so creating this reads
 * Preferences first. The file is looked up under the languages folder of the working directory.
 * The French file bundled with the classes is used instead when the name is unset, when the file
 * is absent, or when it yields no entries.
 */
package be.garvilia.vinylManager.properties;

import be.garvilia.vinylManager.tools.Tools;
import be.garvilia.vinylManager.tools.log.VinylManagerLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

public class Language
{
    private static Language _instance = null;
    Properties language = new Properties();

    public static synchronized Language getInstance()
    {
        if (_instance == null) _instance = new Language();
        return _instance;
    }

    private Language()
    {
        load();
    }

    private void load()
    {
        String filename = Preferences.getInstance().get("language.file");
        InputStream languageStream = null;
        Reader r = null;

        if ((filename == null) || (filename.equals(""))) {
            languageStream = getClass().getResourceAsStream("/be/garvilia/vinylManager/properties/french.lng");
        } else {
            // A preference value "english" gives languages/english.lng, joined with the platform
            // separator.
            File f = new File("languages" + System.getProperty("file.separator") + filename + ".lng");
            if (f.exists() && f.isFile()) {
                try {
                    languageStream = new FileInputStream(f);
                } catch (FileNotFoundException ex) {
                    languageStream = getClass().getResourceAsStream("/be/garvilia/vinylManager/properties/french.lng");
                }
            } else {
                languageStream = getClass().getResourceAsStream("/be/garvilia/vinylManager/properties/french.lng");
            } 
        }

        try {
            r = new InputStreamReader(languageStream, Tools.defaultCharset);
            language.load(r);
        } catch (IOException ex) {
            VinylManagerLogger.log(ex);
        } finally {
            Tools.closeQuietly(languageStream);
            Tools.closeQuietly(r);
        }

        // An empty result, from a failed read or a file without entries, triggers a second load
        // from the bundled file.
        if (language.isEmpty()) {
            languageStream = getClass().getResourceAsStream("/be/garvilia/vinylManager/properties/french.lng");
            try {
                r = new InputStreamReader(languageStream, Tools.defaultCharset);
                language.load(r);
            } catch (IOException ex) {
                VinylManagerLogger.log(ex);
            } finally {
                Tools.closeQuietly(languageStream);
                Tools.closeQuietly(r);
            }
        }
    }

    public String get(String name) {
       // Missing keys give an empty string rather than null.
       return language.getProperty(name, "");
    }

    public void reload() {
        // Clearing first drops keys that are absent from the newly chosen file.
        language.clear();
        load();
    }
}
