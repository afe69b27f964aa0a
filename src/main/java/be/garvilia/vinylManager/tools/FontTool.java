/*
 * Reads a font name and size from preferences, builds a bold and a plain Font from them, and
 * applies both to Swing's UIManager defaults and to components that already exist. setFont must
 * run before refreshFont, because refreshFont reuses the shared static fonts it fills. refreshFont
 * walks an object's declared fields by reflection and restyles each Swing component it finds. Text
 * fields, text areas, lists, tabbed panes and date choosers get the plain font, and all other
 * components get the bold one.
 */
package be.garvilia.vinylManager.tools;

import be.garvilia.vinylManager.gui.list.albumList.AbstractAlbumList;
import be.garvilia.vinylManager.properties.Preferences;
import be.garvilia.vinylManager.tools.log.VinylManagerLogger;

import com.toedter.calendar.JDateChooser;

import java.awt.Font;
import java.lang.reflect.Field;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

public final class FontTool {
	/**
	 * Filled by getFont, and null when neither preference is set.
	 */
	public static Font boldFont = null;
	public static Font plainFont = null;

	private FontTool() {
	}

	private static boolean getFont() {
		String fontName = Preferences.getInstance().get("police");
		String fontSize = Preferences.getInstance().get("police.size");

		// When both preferences are empty, the fonts are cleared and true is returned, so setFont
		// stores null under every key. When only one is set, false is returned and the previous
		// fonts stay.
		if ((fontName == null || fontName.isEmpty()) && (fontSize == null || fontSize.isEmpty())) {
			boldFont = null;
			plainFont = null;
			return true;
		} else if (fontName == null || fontName.isEmpty() || fontSize == null || fontSize.isEmpty()) {
			return false;
		}

		int fontSizeI;
		try {
			fontSizeI = Integer.parseInt(fontSize);
		} catch (NumberFormatException ex) {
			// A size that is not numeric, such as "12pt", falls back to 12.
			fontSizeI = 12;
		}

		boldFont = new Font(fontName, Font.BOLD, fontSizeI);
		plainFont = new Font(fontName, Font.PLAIN, fontSizeI);

		return true;
	}

	public static boolean setFont() {
		if (getFont()) {
			UIManager.put("Label.font", boldFont);
			UIManager.put("TextField.font", plainFont);
			UIManager.put("Menu.font", boldFont);
			UIManager.put("CheckBox.font", boldFont);
			UIManager.put("ComboBox.font", boldFont);
			UIManager.put("TextArea.font", plainFont);
			UIManager.put("RadioButton.font", boldFont);
			UIManager.put("Button.font", boldFont);
			UIManager.put("MenuItem.font", boldFont);
			UIManager.put("List.font", plainFont);
			UIManager.put("TabbedPane.font", plainFont);

			return true;
		}

		return false;
	}

	private static void resetFont(JComponent comp) {
		if (comp instanceof JTextField || comp instanceof JTextArea || comp instanceof JList
				|| comp instanceof JTabbedPane || comp instanceof JDateChooser) {
			comp.setFont(plainFont);
		} else {
			comp.setFont(boldFont);
		}
	}

	public static void refreshFont(Object instance) {
		// getDeclaredFields returns only fields declared on the instance's own class, not
		// inherited ones.
		Field[] fields = instance.getClass().getDeclaredFields();

		for (Field f : fields) {
			boolean accessible = f.isAccessible();
			// This lets private fields be read, and the finally block restores the earlier flag.
			f.setAccessible(true);
			try {
				Object obj = f.get(instance);
				if (obj instanceof JComponent) {
					resetFont((JComponent) obj);
				}
				// If an AbstractAlbumList is also a JComponent, this second call overrides the
				// first and leaves it with the plain font.
				if (obj instanceof AbstractAlbumList) {
					AbstractAlbumList aal = (AbstractAlbumList) obj;
					aal.setFont(plainFont);
				}
			} catch (IllegalArgumentException ex) {
				VinylManagerLogger.log(ex);
			} catch (IllegalAccessException ex) {
				VinylManagerLogger.log(ex);
			} finally {
				f.setAccessible(accessible);
			}
		}
	}

}
