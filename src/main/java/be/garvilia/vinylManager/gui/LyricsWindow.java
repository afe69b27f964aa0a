/*
 * Shows the lyrics of one Titre in an editable text area and keeps its parent window disabled
 * until OK or cancel is pressed. The first constructor is used from the main window and also takes
 * the controller, so that OK can mark the collection as modified. The second constructor takes any
 * parent frame, and its OK only writes the text into the Titre. The search button looks up lyrics
 * by artist and title on a background thread while a wait window is shown, and passes the result
 * back to the event thread. Cancelling the wait window lets the search skip updating the text.
 */
package be.garvilia.vinylManager.gui;

import be.garvilia.vinylManager.controller.Controller;
import be.garvilia.vinylManager.entities.Album;
import be.garvilia.vinylManager.entities.Disque;
import be.garvilia.vinylManager.entities.Titre;
import be.garvilia.vinylManager.exceptions.VinylManagerException;
import be.garvilia.vinylManager.gui.icon.Icons;
import be.garvilia.vinylManager.interfaces.WaitListener;
import be.garvilia.vinylManager.properties.Language;
import be.garvilia.vinylManager.tools.WaitThread;
import be.garvilia.vinylManager.tools.log.VinylManagerLogger;
import be.garvilia.vinylManager.tools.lyrics.LyricsRetriever;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Fenetre de gestion des paroles.
 */
public class LyricsWindow extends JFrame {
	private static final long serialVersionUID = 597427L;
	/**
	 * OK writes the edited text straight into this Titre.
	 */
	private Titre t;
	private JButton ok = new JButton(Language.getInstance().get("button.valider"));
	private JButton vider = new JButton(Language.getInstance().get("button.vider"));
	private JButton cancel = new JButton(Language.getInstance().get("button.annuler"));
	private JButton rechercher = new JButton(Language.getInstance().get("button.rechercher.paroles"));
	private JTextArea lyrics = new JTextArea();
	private JScrollPane lyricsPane = new JScrollPane(lyrics);

	private Disque disque = null;
	private Album album;

	/**
	 * The parent-frame constructor leaves this null; OK uses it only when fromMainWindow is true,
	 * and only the main-window constructor sets that flag.
	 */
	private Controller controller;

	private JFrame parent;
	private boolean fromMainWindow;

	/**
	 * Constructeur inutilisé.
	 */
	@SuppressWarnings("unused")
	private LyricsWindow() {
	}

	/**
	 * Constructeur utilisé depuis la mainwindow.
	 * 
	 * @param controller Controller
	 * @param disque Disque
	 * @param album Album
	 * @param t Titre
	 */
	public LyricsWindow(Controller controller, Disque disque, Album album, Titre t) {
		super(t.getNom());
		parent = MainWindow.getInstance();
		fromMainWindow = true;
		// The parent stays disabled until OK or cancel enables it again; the title-bar close
		// button is ignored, so those are the only ways out.
		parent.setEnabled(false);
		setIconImage(Icons.getInstance().icon.getImage());
		this.t = t;
		this.controller = controller;
		this.disque = disque;
		this.album = album;

		setSize(630, 530);
		setLocationRelativeTo(null);
		setResizable(false);
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		putElements();
		// When the title has no lyrics yet, the text area starts empty.
		if (t.getLyrics() != null) {
			lyrics.setText(t.getLyrics());
		}
		setVisible(true);
	}

	/**
	 * Constructeur utilisé depuis une autre fenêtre parente.
	 * 
	 * @param parent JFrame
	 * @param album Album
	 * @param t Titre
	 */
	public LyricsWindow(JFrame parent, Album album, Titre t) {
		super(t.getNom());
		this.parent = parent;
		this.album = album;
		fromMainWindow = false;
		parent.setEnabled(false);
		setIconImage(Icons.getInstance().icon.getImage());
		this.t = t;

		setSize(630, 530);
		setLocationRelativeTo(null);
		setResizable(false);
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		putElements();
		if (t.getLyrics() != null) {
			lyrics.setText(t.getLyrics());
		}
		setVisible(true);
	}

	/**
	 * Placement des éléments graphiques.
	 */
	private void putElements() {
		Container c = this.getContentPane();
		c.setLayout(null);
		c.setSize(630, 530);

		rechercher.setBounds(215, 10, 200, 25);
		c.add(rechercher);
		rechercher.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String artist;
				// On a compilation each track has its own artist, so the track's artist is
				// searched; otherwise the album artist is used for every track.
				if (album.getCompilation()) {
					artist = t.getArtiste();
				} else {
					artist = album.getArtiste();
				}

				final WaitThread waitThread = getWaitThread();
				waitThread.start();

				new Thread() {

					public void run() {
						try {
							// The lookup runs off the event thread so the wait window stays
							// responsive during the search.
							String lyricsFound = LyricsRetriever.getLyrics(artist, t.getNom());
							// Checking isRunning lets a search cancelled through the wait window
							// (onCancel calls arrete) skip updating the text; a null result leaves
							// the current text untouched.
							if (waitThread.isRunning()) {
								if (lyricsFound != null) {
									// Swing components are updated through invokeLater because
									// this code runs on the search thread.
									SwingUtilities.invokeLater(() -> setLyrics(lyricsFound));
								}
								waitThread.arrete();
							}
						} catch (VinylManagerException ex) {
							// On failure the wait window is stopped first, and then the
							// exception's message is shown on the event thread.
							waitThread.arrete();
							VinylManagerLogger.log(ex);
							SwingUtilities.invokeLater(() -> new ErrorWindow(LyricsWindow.this, ex.getMessage(), ex));
						}

					};
				}.start();
			}
		});

		lyricsPane.setBounds(5, 45, 615, 400);
		c.add(lyricsPane);

		ok.setBounds(5, 460, 100, 25);
		ok.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// OK always overwrites the stored lyrics, so after vider an empty string is saved.
				t.setLyrics(lyrics.getText());
				if (fromMainWindow) {
					controller.setModified();
				}
				parent.setEnabled(true);
				dispose();
			}
		});
		c.add(ok);

		vider.setBounds(255, 460, 100, 25);
		vider.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only the text area is cleared; the Titre keeps its lyrics until OK is pressed.
				lyrics.setText("");
			}
		});
		c.add(vider);

		cancel.setBounds(505, 460, 100, 25);
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Cancel discards any edits or search result, because nothing was written to the
				// Titre.
				parent.setEnabled(true);
				dispose();
			}
		});
		c.add(cancel);
	}

	/**
	 * Appelé depuis le thread de recherche des paroles.
	 * 
	 * @param lyricsFound String
	 */
	public void setLyrics(String lyricsFound) {
		lyrics.setText(lyricsFound);
	}

	/**
	 * Instancie la fenetre d'attente.
	 * 
	 * @return WaitThread
	 */
	private WaitThread getWaitThread() {
		// Each search gets a new wait thread whose cancel listener stops it; the search thread
		// checks this through isRunning.
		final WaitThread waitThread = new WaitThread();
		waitThread.addWaitListener(new WaitListener() {
			@Override
			public void onCancel() {
				waitThread.arrete();
			}
		});
		return waitThread;
	}

}
