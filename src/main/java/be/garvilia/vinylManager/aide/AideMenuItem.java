/*
 * Builds a single shared help menu item, on first request, from the JavaHelp set "help.hs" found
 * next to this class. Clicking the item or pressing F1 opens the help viewer, and updateName
 * relabels it with the current language text.
 */
package be.garvilia.vinylManager.aide;

import be.garvilia.vinylManager.exceptions.VinylManagerException;
import be.garvilia.vinylManager.properties.Language;

import java.awt.event.KeyEvent;
import java.net.URL;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class AideMenuItem {

    /**
     * Stays null until getAideMenuItem succeeds; until then updateName does nothing.
     */
    private static JMenuItem aide = null;

    private AideMenuItem() {
        super();
    }

    /**
     * Synchronized so that two first calls cannot build two items. If the help set fails to load,
     * the HelpSetException is wrapped and aide stays null, so the next call tries again.
     */
    public static synchronized JMenuItem getAideMenuItem() throws VinylManagerException {
        if (aide == null) {
            try {
                createAideMenuItem();
            } catch (HelpSetException ex) {
                throw new VinylManagerException(ex);
            }
        }
        return aide;
    }

    private static void createAideMenuItem() throws HelpSetException {
        URL url = AideMenuItem.class.getResource("help.hs");
        HelpSet hs = new HelpSet(null, url);
        HelpBroker hb = hs.createHelpBroker();
        aide = new JMenuItem(Language.getInstance().get("main.menu.aide"));
        aide.addActionListener(new CSH.DisplayHelpFromSource(hb));
        // F1 with no modifier keys triggers the same help display as a click.
        aide.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
    }

    public static void updateName() {
        if (aide != null) {
            aide.setText(Language.getInstance().get("main.menu.aide"));
        }
    }
}
