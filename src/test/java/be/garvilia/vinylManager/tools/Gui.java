package be.garvilia.vinylManager.tools;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * Conduite des fenêtres dans les tests des services en ligne : tout ce qui touche Swing passe par
 * le thread de l'interface, et l'attente se fait par sondage avec une échéance.
 */
public final class Gui {

	public interface Action {
		void run() throws Exception;
	}

	private Gui() {
	}

	public static <T> T call(Callable<T> c) throws Exception {
		Object[] r = new Object[1];
		run(() -> r[0] = c.call());
		@SuppressWarnings("unchecked")
		T t = (T) r[0];
		return t;
	}

	public static void run(Action a) throws Exception {
		Exception[] e = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				a.run();
			} catch (Exception ex) {
				e[0] = ex;
			}
		});
		if (e[0] != null) {
			throw e[0];
		}
	}

	public static void waitUntil(BooleanSupplier condition, String what) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("Attente dépassée : " + what);
			}
			Thread.sleep(50);
		}
	}

	/** La fenêtre affichée de ce type qui remplit la condition, attendue au plus 20 s. */
	public static <T extends Window> T window(Class<T> type, Predicate<T> p) throws InterruptedException {
		Object[] found = new Object[1];
		waitUntil(() -> {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing() && p.test(type.cast(w))) {
					found[0] = w;
					return true;
				}
			}
			return false;
		}, type.getSimpleName());
		return type.cast(found[0]);
	}

	public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> p) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && p.test(type.cast(c))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T t = find((Container) c, type, p);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	public static JButton button(Container root, String text) {
		return find(root, JButton.class, b -> text.equals(b.getText()));
	}
}
