/*
 * Checks that every language key the program can ask for has a non-blank text in french.lng. Keys
 * are gathered in two ways. The first scans every .java file under src/main/java for literal
 * Language.getInstance().get("...") calls. The second reads, through reflection or getters, the
 * keys that enums, file filters and the preferences window build at run time. Each gathered key is
 * then looked up in the properties loaded from the classpath, and the test fails with a sorted
 * list of every key that is absent or only whitespace.
 */
package be.garvilia.vinylManager.properties;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.garvilia.vinylManager.gui.PrefWindow;
import be.garvilia.vinylManager.tools.filter.FileFilterCSV;
import be.garvilia.vinylManager.tools.filter.FileFilterDirectory;
import be.garvilia.vinylManager.tools.filter.FileFilterExtension;
import be.garvilia.vinylManager.tools.filter.FileFilterImages;
import be.garvilia.vinylManager.tools.filter.FileFilterImport;
import be.garvilia.vinylManager.tools.filter.FileFilterPDF;
import be.garvilia.vinylManager.tools.filter.FileFilterVM;
import be.garvilia.vinylManager.tools.filter.FileFilterXLSX;
import be.garvilia.vinylManager.tools.filter.FileFilterXML;
import be.garvilia.vinylManager.tools.importexport.TableFormatExportField;
import be.garvilia.vinylManager.tools.internalEntities.TreeSortColumnEnum;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Every key the code asks Language for must be in french.lng with a non-empty text.
 */
public class LanguageTest
{
    /**
     * Captures the quoted literal of a Language.getInstance().get("key") call, with optional
     * whitespace around the dot and inside the parentheses. A key passed as a variable or built by
     * concatenation does not match, which is why the built keys are collected separately below.
     */
    private static final Pattern LITERAL_KEY = Pattern.compile("Language\\.getInstance\\(\\)\\s*\\.get\\(\\s*\"([^\"]*)\"\\s*\\)");

    @Test
    public void everyKeyAskedForIsInFrenchFile() throws Exception
    {
        // The file is read through a UTF-8 Reader because Properties.load on a raw stream decodes
        // ISO-8859-1 and would garble accented texts. A null stream means the resource is not on
        // the test classpath.
        Properties french = new Properties();
        try (InputStream is = Language.class.getResourceAsStream("/be/garvilia/vinylManager/properties/french.lng")) {
            assertNotNull(is, "french.lng missing");
            french.load(new InputStreamReader(is, StandardCharsets.UTF_8));
        }

        List<String> keys = new ArrayList<String>();
        // Literal keys, as written in the sources.
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            // Files.walk resolves src/main/java against the working directory, so the test must
            // run from the project root. The stream is cast to Iterable so a plain for loop can
            // let the IOException of readString propagate.
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                Matcher m = LITERAL_KEY.matcher(Files.readString(p, StandardCharsets.UTF_8));
                while (m.find()) keys.add(m.group(1));
            }
        }
        // A floor of more than 100 keys makes the test fail if the pattern stops matching the way
        // the code calls Language, instead of passing with an empty list.
        assertTrue(keys.size() > 100, "too few literal keys found: " + keys.size());

        // Keys built by the code.
        for (Class<?> c : List.of(Support.class, Taille.class, Vitesse.class, Canaux.class)) {
            // Each of these enums keeps its language key in a private field called name, which is
            // read through reflection from every constant.
            Field name = c.getDeclaredField("name");
            name.setAccessible(true);
            for (Object o : c.getEnumConstants()) keys.add((String) name.get(o));
        }
        for (Cotation c : Cotation.cotations) {
            // The empty rating is skipped. Every other rating's key is cotation. followed by its
            // value.
            if (c != Cotation.vide) keys.add("cotation." + c.getValeur());
        }
        for (TreeSortColumnEnum t : TreeSortColumnEnum.values()) {
            if (t != TreeSortColumnEnum.vide) keys.add(t.getName());
        }
        for (TableFormatExportField f : TableFormatExportField.values()) keys.add(f.getKey());
        // The description key is a private field declared on FileFilterExtension itself, so it is
        // looked up on that class; getDeclaredField on a subclass would not find it.
        Field descriptionKey = FileFilterExtension.class.getDeclaredField("descriptionKey");
        descriptionKey.setAccessible(true);
        for (FileFilterExtension f : List.of(new FileFilterVM(), new FileFilterXML(), new FileFilterCSV(), new FileFilterImport(),
                new FileFilterXLSX(), new FileFilterPDF(), new FileFilterImages(), new FileFilterDirectory())) {
            keys.add((String) descriptionKey.get(f));
        }
        Field nbr = PrefWindow.class.getDeclaredField("NBR_CHOIX_COMPILATION");
        nbr.setAccessible(true);
        // NBR_CHOIX_COMPILATION is static, hence getInt(null). With a value of 3, the keys
        // prefs.compilation.1, prefs.compilation.2 and prefs.compilation.3 are added.
        for (int i = 1; i <= nbr.getInt(null); i++) keys.add("prefs.compilation." + i);

        // A TreeSet drops keys found more than once and sorts the failure message.
        TreeSet<String> missing = new TreeSet<String>();
        for (String k : keys) {
            String v = french.getProperty(k);
            // A key that maps to blank text counts as missing, just like an absent key.
            if (v == null || v.trim().isEmpty()) missing.add(k);
        }
        assertTrue(missing.isEmpty(), "missing or empty in french.lng: " + missing);
    }
}
