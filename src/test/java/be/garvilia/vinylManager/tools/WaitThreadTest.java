package be.garvilia.vinylManager.tools;

import static org.junit.jupiter.api.Assertions.assertFalse;

import be.garvilia.vinylManager.gui.WaitWindow;

import java.awt.Window;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * A worker whose work ends at once stops the wait window right after starting it.
 */
class WaitThreadTest {

	@Test
	void aWaitWindowStoppedAtOnceIsNeitherShownNorRunning() throws Exception {
		// Twenty rounds, because an arrete that comes before or after the window shows may only go
		// wrong now and then.
		for (int i = 0; i < 20; i++) {
			WaitThread t = new WaitThread();
			t.start();
			t.arrete();
			t.join();
			assertFalse(t.isRunning());
		}
		// Checked once after all rounds: no wait window may be left showing.
		assertFalse(Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof WaitWindow && w.isShowing()));
	}
}
