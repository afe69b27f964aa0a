/*
 * Covers three tool paths. Image reduction and resizing must turn undecodable bytes into
 * VinylManagerException. Saving a collection to a device that is always full must fail the same
 * way. The suggestion box must keep the typed text on Enter after more typing has followed a
 * highlighted suggestion.
 */
package be.garvilia.vinylManager.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import be.garvilia.vinylManager.entities.Collection;
import be.garvilia.vinylManager.exceptions.VinylManagerException;
import be.garvilia.vinylManager.gui.Ui;
import be.garvilia.vinylManager.tools.swing.SuggestionComboBox2;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * Images, enregistrement et champ à suggestions.
 */
class ToolsTest {

	@Test
	void bytesThatAreNoImageGiveTheDeclaredException() {
		byte[] notAnImage = { 1, 2, 3 };
		assertThrows(VinylManagerException.class, () -> Tools.getReducedImage(notAnImage));
		assertThrows(VinylManagerException.class, () -> Tools.getResizedImage(notAnImage, 160, 160));
	}

	@Test
	void saveOnAFullDiskFails() {
		// The test is skipped where /dev/full does not exist; where it does, every write to it
		// fails for lack of space.
		assumeTrue(new File("/dev/full").exists());
		assertThrows(VinylManagerException.class, () -> SerialAndZip.save(new Collection(), new File("/dev/full")));
	}

	@Test
	void enterAfterTypingMoreKeepsTheTypedTextWhenNothingIsHighlighted() {
		// The box is built and driven on the event thread, and keys reach it by calling the
		// field's listeners directly rather than by posting events.
		String text = Ui.edt(() -> {
			SuggestionComboBox2 box = new SuggestionComboBox2(new ArrayList<>(List.of("Abba", "Abbey", "Beatles")));
			JTextField field = Ui.get(box, "field");
			field.setText("b");
			key(field, KeyEvent.VK_B);
			key(field, KeyEvent.VK_DOWN);
			key(field, KeyEvent.VK_DOWN); // Abbey surligné
			// A second letter is typed after two Down presses. Enter must then return the typed
			// be, not the suggestion that was highlighted before.
			field.setText("be");
			key(field, KeyEvent.VK_E);
			key(field, KeyEvent.VK_ENTER);
			return field.getText();
		});
		assertEquals("be", text);
	}

	/**
	 * Only keyReleased is sent, with no character, so the listeners act on the key code alone.
	 */
	private static void key(JTextField field, int code) {
		for (KeyListener l : field.getKeyListeners()) {
			l.keyReleased(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
		}
	}
}
