package be.garvilia.vinylManager.gui;

import static org.junit.jupiter.api.Assertions.fail;

import be.garvilia.vinylManager.controller.Controller;
import be.garvilia.vinylManager.data.Data;
import be.garvilia.vinylManager.entities.Album;
import be.garvilia.vinylManager.entities.Disque;
import be.garvilia.vinylManager.entities.Titre;
import be.garvilia.vinylManager.tools.swing.SuggestionComboBox2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Drives the one MainWindow of the test JVM the way a user does: its own menu items and buttons,
 * the file chooser and the confirmation dialogs they open.
 */
public final class Ui {

	private Ui() {
	}

	public static MainWindow main() {
		return MainWindow.getInstance();
	}

	/** A private member of a window, read as the window holds it. */
	@SuppressWarnings("unchecked")
	public static <T> T get(Object owner, String name) {
		// getDeclaredField looks only at the runtime class of owner, so the field must be declared
		// there and not in a superclass.
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Controller controller() {
		return get(main(), "controller");
	}

	/** Clicks later on the event thread, so a modal dialog it opens does not block the test. */
	public static void click(AbstractButton b) {
		// doClick runs later on the event thread and this returns at once, so callers wait for its
		// effects with until.
		SwingUtilities.invokeLater(b::doClick);
	}

	public static void click(Object owner, String button) {
		click((AbstractButton) get(owner, button));
	}

	/** Types into a text field, text area or suggestion box of a window. */
	public static void type(Object owner, String field, String text) {
		run(() -> {
			Object f = get(owner, field);
			if (f instanceof SuggestionComboBox2) {
				((SuggestionComboBox2) f).setText(text);
			} else {
				((JTextComponent) f).setText(text);
			}
		});
	}

	/** The text of a field or label of a window. */
	public static String text(Object owner, String field) {
		return edt(() -> {
			Object f = get(owner, field);
			return f instanceof JLabel ? ((JLabel) f).getText() : ((JTextComponent) f).getText();
		});
	}

	/**
	 * Runs c on the event thread and gives back its result. When already on that thread it calls c
	 * directly, since invokeAndWait throws an Error there. Checked exceptions come out wrapped in
	 * IllegalStateException.
	 */
	public static <T> T edt(Callable<T> c) {
		if (SwingUtilities.isEventDispatchThread()) {
			try {
				return c.call();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		// A one-element array carries the result out of the lambda run by invokeAndWait.
		Object[] r = new Object[1];
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					r[0] = c.call();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		@SuppressWarnings("unchecked")
		T t = (T) r[0];
		return t;
	}

	public static void run(Runnable r) {
		edt(() -> {
			r.run();
			return null;
		});
	}

	/**
	 * Polls s on the event thread every 50 ms for up to 30 s. Null and Boolean.FALSE mean "not
	 * yet"; any other value is returned as it is.
	 */
	public static <T> T until(Supplier<T> s, String what) {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			T t = edt(s::get);
			if (t != null && !Boolean.FALSE.equals(t)) {
				return t;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		// fail throws, so this return only gives the method its type.
		return fail("waited in vain for " + what);
	}

	/** Waits until no worker thread declared inside this window's class is alive. */
	public static void untilWorkersEnd(Class<?> window, String what) {
		// Only threads whose own class is nested in window, named like "Window$1", count. A plain
		// Thread running a Runnable from the window is not seen.
		until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(x -> x.getClass().getName().startsWith(window.getName() + "$")), what);
	}

	/** Every component of this type inside c, in the order the window holds them. */
	public static <T> List<T> all(Container c, Class<T> type) {
		// Depth first, with a container before its children, so index-based lookups in the tests
		// depend on layout order.
		List<T> ret = new ArrayList<>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) {
				ret.add(type.cast(k));
			}
			if (k instanceof Container) {
				ret.addAll(all((Container) k, type));
			}
		}
		return ret;
	}

	public static <T extends Component> Optional<T> find(Container c, Class<T> type, Predicate<T> p) {
		return all(c, type).stream().filter(p).findFirst();
	}

	/** The button of a window that shows this text. */
	public static JButton button(Container c, String text) {
		// Throws NoSuchElementException when no button shows exactly this text.
		return edt(() -> find(c, JButton.class, b -> text.equals(b.getText())).get());
	}

	public static <T extends Window> T window(Class<T> type) {
		return until(() -> Arrays.stream(Window.getWindows()).filter(w -> type.isInstance(w) && w.isShowing()).map(type::cast)
				.findFirst().orElse(null), type.getSimpleName());
	}

	/** The component of this type in the dialog that is showing. */
	public static <T extends Component> T inDialog(Class<T> type) {
		// Takes the first showing dialog in Window.getWindows order that holds such a component,
		// and waits until there is one.
		return until(() -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing())
				.map(w -> find((Container) w, type, x -> true)).flatMap(Optional::stream).findFirst().orElse(null), type.getSimpleName());
	}

	/** Picks the file in the chooser that the last click opened. */
	public static void choose(java.io.File f) {
		JFileChooser fc = inDialog(JFileChooser.class);
		run(() -> {
			fc.setSelectedFile(f);
			fc.approveSelection();
		});
	}

	/** Answers the confirmation that is showing and gives back its question. */
	public static String answer(int option) {
		JOptionPane p = inDialog(JOptionPane.class);
		String question = String.valueOf(p.getMessage());
		// Setting the value closes a dialog built by JOptionPane and makes the call that showed it
		// return option.
		run(() -> p.setValue(option));
		return question;
	}

	/** Closes the error window that is showing with its OK button and gives back its text. */
	public static String closeError() {
		ErrorWindow w = window(ErrorWindow.class);
		// Reads the first label and then clicks the first button of the content pane.
		String text = edt(() -> find(w.getContentPane(), JLabel.class, l -> true).get().getText());
		run(() -> find(w.getContentPane(), JButton.class, b -> true).get().doClick());
		return text;
	}

	/** Right-clicks the row of a list and picks the item of the menu that opens. */
	public static void popup(JList<?> list, int row, String item) {
		run(() -> {
			java.awt.Rectangle r = list.getCellBounds(row, row);
			// The click lands 5 px inside the row's cell with BUTTON3 and popupTrigger false, so
			// the list must react to right clicks in its click handler.
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 5, r.y + 5, 1, false, MouseEvent.BUTTON3));
		});
		JPopupMenu menu = until(() -> Arrays.stream(Window.getWindows()).map(w -> find(w, JPopupMenu.class, JPopupMenu::isShowing))
				.flatMap(Optional::stream).findFirst().orElse(null), "popup menu");
		// Matched by prefix, so an item whose text carries more after item still matches.
		JMenuItem i = edt(() -> find(menu, JMenuItem.class, m -> m.getText().startsWith(item)).get());
		// The menu is hidden before the click, so it is not left showing once the item's action
		// opens a dialog.
		run(() -> menu.setVisible(false));
		click(i);
	}

	/** Empties the collection through Fichier > Nouveau, refusing to save a pending change. */
	public static void fresh() {
		// Read before the click: the save question only comes when a change is pending, and the
		// click may clear the flag.
		boolean modified = edt(() -> controller().isModified());
		click(main(), "nouveau");
		if (modified) {
			answer(JOptionPane.NO_OPTION);
		}
		// Waits for both the empty album list and the cleared modified flag.
		until(() -> Data.getInstance().getCollection().getAlbums().isEmpty() && !controller().isModified(), "empty collection");
	}

	/** Adds an album the way AlbumWindow's OK does. */
	public static Album add(Album a) {
		run(() -> {
			try {
				controller().addAlbum(a);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		return a;
	}

	public static Album album(String artiste, String titre, String annee, String genre) {
		Album a = new Album();
		a.setArtiste(artiste);
		a.setTitre(titre);
		a.setAnnee(annee);
		a.setGenre(genre);
		a.setSupport(1);
		return a;
	}

	public static byte[] png(int width, int height) throws java.io.IOException {
		java.io.ByteArrayOutputStream os = new java.io.ByteArrayOutputStream();
		// A black image of the given size, encoded as PNG bytes.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", os);
		return os.toByteArray();
	}

	public static Titre titre(int num, String nom, int duree) {
		Titre t = new Titre();
		t.setNum(num);
		t.setNom(nom);
		t.setDuree(duree);
		return t;
	}

	public static Disque disque(Titre a, Titre b) {
		Disque d = new Disque();
		d.addTitreToFaceA(a);
		d.addTitreToFaceB(b);
		return d;
	}
}
