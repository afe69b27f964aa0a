/*
 * Main application frame, created once through getInstance. It places a left navigation list, an
 * album list, read-only album fields and a disc panel (image, star rating, side A and side B track
 * lists) at fixed pixel positions that are recomputed on every resize. Changes reach the view
 * through the shared Data change listener and the list listeners, which call showAlbum and
 * showDisque to copy entity values into the fields. Menu items and key bindings pass commands to
 * the Controller. They either open a child window, recorded in openWindow, or run save, open and
 * import work on a background thread while a WaitThread is shown. Window size and state, chooser
 * folders and sort and display choices are kept in Preferences, and the enabled flag set by
 * setEnabled also governs the star-rating mouse handlers.
 */
package be.garvilia.vinylManager.gui;

import be.garvilia.vinylManager.aide.AideMenuItem;
import be.garvilia.vinylManager.controller.Controller;
import be.garvilia.vinylManager.data.Data;
import be.garvilia.vinylManager.entities.Album;
import be.garvilia.vinylManager.entities.Collection;
import be.garvilia.vinylManager.entities.Disque;
import be.garvilia.vinylManager.entities.Image;
import be.garvilia.vinylManager.entities.Titre;
import be.garvilia.vinylManager.exceptions.VinylManagerException;
import be.garvilia.vinylManager.gui.icon.Icons;
import be.garvilia.vinylManager.gui.list.albumList.AbstractAlbumList;
import be.garvilia.vinylManager.gui.list.albumList.AlbumList;
import be.garvilia.vinylManager.gui.list.albumList.AlbumListListener;
import be.garvilia.vinylManager.gui.list.leftList.AbstractLeftList;
import be.garvilia.vinylManager.gui.list.leftList.ArtistList;
import be.garvilia.vinylManager.gui.list.leftList.LeftListListener;
import be.garvilia.vinylManager.gui.list.leftList.SelectionnableFieldList;
import be.garvilia.vinylManager.gui.list.leftList.VinylManagerTree;
import be.garvilia.vinylManager.interfaces.ChangeListener;
import be.garvilia.vinylManager.interfaces.WaitListener;
import be.garvilia.vinylManager.properties.Canaux;
import be.garvilia.vinylManager.properties.Cotation;
import be.garvilia.vinylManager.properties.Language;
import be.garvilia.vinylManager.properties.Preferences;
import be.garvilia.vinylManager.properties.Support;
import be.garvilia.vinylManager.properties.Taille;
import be.garvilia.vinylManager.properties.Vitesse;
import be.garvilia.vinylManager.tools.FontTool;
import be.garvilia.vinylManager.tools.ProxySettings;
import be.garvilia.vinylManager.tools.Sort;
import be.garvilia.vinylManager.tools.Tools;
import be.garvilia.vinylManager.tools.WaitThread;
import be.garvilia.vinylManager.tools.discogs.DiscogsSearch;
import be.garvilia.vinylManager.tools.filter.FileFilterImport;
import be.garvilia.vinylManager.tools.filter.FileFilterVM;
import be.garvilia.vinylManager.tools.log.VinylManagerLogger;
import be.garvilia.vinylManager.tools.swing.MyJComboBox;
import be.garvilia.vinylManager.tools.swing.MyJList;
import be.garvilia.vinylManager.tools.swing.MyMemoryComponent;

import com.toedter.calendar.JDateChooser;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.event.WindowStateListener;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class MainWindow extends JFrame {

	private static final long serialVersionUID = 2L;

	/**
	 * Lower size bounds that placeElements enforces whenever the frame is not maximized; a smaller
	 * frame is grown back to 750 by 530.
	 */
	private static final int minHeight = 530;

	private static final int minWidth = 750;

	/**
	 * Size used by the most recent layout pass. Both start at 0 so the first call to placeElements
	 * always lays out; later calls with an unchanged size return early.
	 */
	private int lastWidth = 0;

	private int lastHeight = 0;

	/**
	 * Created near the end of the constructor, after the components and menus exist; the listeners
	 * use it only when they fire.
	 */
	private Controller controller;

	private JMenuBar menuBar = new JMenuBar();

	private JMenu fichier = new JMenu();

	private JMenu action = new JMenu();

	private JMenu aide = new JMenu();

	private JMenuItem nouveau = new JMenuItem();

	private JMenuItem ouvrir = new JMenuItem();

	private JMenu recent = new JMenu();

	private JMenuItem append = new JMenuItem();

	private JMenuItem importMenu = new JMenuItem();

	private JMenuItem sauver = new JMenuItem();

	private JMenuItem sauverSous = new JMenuItem();

	private JMenuItem exporter = new JMenuItem();

	private JMenuItem quitter = new JMenuItem();

	private JMenuItem addAlbum = new JMenuItem();

	private JMenuItem addAlbumDiscogs = new JMenuItem();

	private JMenuItem addDisque = new JMenuItem();

	private JMenuItem editAlbum = new JMenuItem();

	private JMenuItem editDisque = new JMenuItem();

	private JMenuItem delAlbum = new JMenuItem();

	private JMenuItem delDisque = new JMenuItem();

	private JMenuItem copyAlbum = new JMenuItem();

	private JMenuItem pasteAlbum = new JMenuItem();

	private JMenuItem openDiscogs = new JMenuItem();

	private JMenuItem importDiscogs = new JMenuItem();

	private JMenuItem rechercher = new JMenuItem();

	private JMenuItem preferences = new JMenuItem();

	private JMenuItem about = new JMenuItem();

	private MyMemoryComponent memory = new MyMemoryComponent();

	private AbstractLeftList leftList;

	private AbstractAlbumList albumsList;

	private JLabel disquesLabel = new JLabel();

	private MyJComboBox<Disque> disques = new MyJComboBox<Disque>();

	private JTextField annee = new JTextField();

	private JTextField anneeParution = new JTextField();

	private JTextField artiste = new JTextField();

	private JTextField compositeur = new JTextField();

	private JTextField editeur = new JTextField();

	private JTextField genre = new JTextField();

	private JTextField chef = new JTextField();

	private JTextField orchestre = new JTextField();

	private JTextArea commentaireArea = new JTextArea();

	private JScrollPane commentaire = new JScrollPane(commentaireArea);

	private JTextField etat = new JTextField();

	private JTextField etatDisque = new JTextField();

	private JLabel image = new JLabel();

	/**
	 * Full bytes of the picture now shown, used by the zoom and copy actions on the image label;
	 * null when there is no picture.
	 */
	private byte[] selectedImage = null;

	private JButton imgPrev = new JButton(Icons.getInstance().leftArrow);

	private JButton imgNext = new JButton(Icons.getInstance().rightArrow);

	/**
	 * Index of the displayed picture: -1 means the album's main image, and 0 up to size-1 index
	 * into getOtherImages. displayImage reads it, and the arrow buttons step it.
	 */
	private int currentImg = -1;

	private JTextArea musiciensArea = new JTextArea();

	private JScrollPane musiciens = new JScrollPane(musiciensArea);

	private JTextField reference = new JTextField();

	private JTextField titre = new JTextField();

	private JTextField vitesse = new JTextField();

	private JTextField valeur = new JTextField();

	private JTextField couleur = new JTextField();

	private JTextField taille = new JTextField();

	private JTextField support = new JTextField();

	/**
	 * The date pattern comes from the "date.format" preference, default "dd/MM/yyyy";
	 * refreshFromPreferences applies a new pattern later.
	 */
	private JDateChooser dateAchat = new JDateChooser(null, Preferences.getInstance().get("date.format", "dd/MM/yyyy"));

	private JTextField canaux = new JTextField();

	private JTextField parolier = new JTextField();

	private JTextField location = new JTextField();

	private JTextField pays = new JTextField();

	private JList<Titre> faceA = new MyJList<Titre>();

	private JList<Titre> faceB = new MyJList<Titre>();

	private JScrollPane faceAPanel = new JScrollPane(faceA);

	private JScrollPane faceBPanel = new JScrollPane(faceB);

	private JLabel coteL = new JLabel();

	private JLabel artistesLabel = new JLabel();

	private JLabel albumsLabel = new JLabel();

	private JLabel anneeL = new JLabel();

	private JLabel artisteL = new JLabel();

	private JLabel compositeurL = new JLabel();

	private JLabel editeurL = new JLabel();

	private JLabel genreL = new JLabel();

	private JLabel commentaireL = new JLabel();

	private JLabel etatGlobalL = new JLabel();

	private JLabel etatL = new JLabel();

	private JLabel etatDisqueL = new JLabel();

	private JLabel imageL = new JLabel();

	private JLabel chefL = new JLabel();

	private JLabel orchestreL = new JLabel();

	private JLabel musiciensL = new JLabel();

	private JLabel referenceL = new JLabel();

	private JLabel titreL = new JLabel();

	private JLabel vitesseL = new JLabel();

	private JLabel faceALabel = new JLabel();

	private JLabel faceBLabel = new JLabel();

	private JLabel valeurL = new JLabel();

	private JLabel couleurL = new JLabel();

	private JLabel tailleL = new JLabel();

	private JLabel supportL = new JLabel();

	private JLabel dateAchatL = new JLabel();

	private JLabel canauxL = new JLabel();

	private JLabel parolierL = new JLabel();

	private JLabel locationL = new JLabel();

	private JLabel paysL = new JLabel();

	/**
	 * Five star labels, created in putElements; label i stands for star i+1 and placeElements
	 * spaces them horizontally.
	 */
	private JLabel[] cote = new JLabel[5];

	private JButton sortArtistAscButton = new JButton(Icons.getInstance().up);

	private JButton sortArtistDescButton = new JButton(Icons.getInstance().down);

	/**
	 * Set only after the private constructor returns, so code running inside the constructor still
	 * sees null here.
	 */
	private static MainWindow _instance = null;

	/**
	 * Child window opened most recently. It is brought to front when this frame is activated,
	 * hidden and restored along with the tray icon, and forgotten by setEnabled(true).
	 */
	private Window openWindow = null;

	/**
	 * Extended frame state, loaded from preferences and updated by the state listener.
	 * placeElements skips size clamping while it equals MAXIMIZED_BOTH.
	 */
	private int state = JFrame.NORMAL;

	/**
	 * Synchronized so that two first calls cannot build two frames; the constructor also shows the
	 * window, so the first call has a visible side effect.
	 */
	public static synchronized MainWindow getInstance() {
		if (_instance == null) {
			_instance = new MainWindow();
		}
		return _instance;
	}

	/**
	 * The file only counts on the very first call; once the frame exists it is returned unchanged
	 * and toOpen is ignored.
	 */
	public static synchronized MainWindow getInstance(final File toOpen) {
		if (_instance == null) {
			_instance = new MainWindow(toOpen);
		}
		return _instance;
	}

	private MainWindow() {
		this(null);
	}

	private MainWindow(final File toOpen) {
		super(Language.getInstance().get("main.window.title"));
		// Built before putElements and the listeners below, because those read albumsList as soon
		// as they run.
		albumsList = new AlbumList();

		// Stored values go through Integer.parseInt, so a non-numeric preference throws
		// NumberFormatException out of the constructor; missing keys fall back to 910 by 798 and
		// NORMAL.
		int width = Integer.parseInt(Preferences.getInstance().get("main.window.width", "910"));
		int height = Integer.parseInt(Preferences.getInstance().get("main.window.height", "798"));
		this.state = Integer.parseInt(Preferences.getInstance().get("main.window.state", "" + JFrame.NORMAL));

		// Closing is not automatic: windowClosing calls quitter(), which can ask to save and can
		// keep the program open on Cancel.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		setIconImage(Icons.getInstance().icon.getImage());

		// Single bridge from the shared data to this view. A general change resets and refreshes
		// everything, an album change reselects that album, an album-plus-disc change also
		// restores the disc, a delete lets the left list drop the album, and a rating change
		// redraws the stars; each one also updates the title.
		Data.getInstance().addChangeListener(new ChangeListener() {

			@Override
			public void onChange() {
				resetFields();
				refresh();
				setFrameTitle();
			}

			@Override
			public void onChange(final Album album) {
				resetFields();
				select(album);
				setFrameTitle();
			}

			@Override
			public void onChange(final Album album, final int disqueIdx) {
				select(album, disqueIdx);
				setFrameTitle();
			}

			@Override
			public void onDelete(final Album album) {
				resetFields();
				leftList.updateListAfterDeleteAlbum(album);
				setFrameTitle();
			}

			@Override
			public void refreshCote() {
				setFrameTitle();
				displayCote(albumsList.getCurrentAlbum().getCote(), albumsList.getCurrentAlbum().getCoteDemi());
			}

		});

		// Every resize runs placeElements, which both lays out the components and pulls the frame
		// back inside the size limits.
		addComponentListener(new ComponentAdapter() {

			@Override
			public void componentResized(final ComponentEvent e) {
				placeElements();
			}

		});

		addWindowListener(new WindowListener() {

			@Override
			public void windowOpened(final WindowEvent e) {
			}

			@Override
			public void windowClosing(final WindowEvent e) {
				quitter();
			}

			@Override
			public void windowClosed(final WindowEvent e) {
			}

			// Only when the "minimize.to.tray" preference is "Y" and the platform has a tray. A
			// new TrayIcon is built on each iconify; its action removes itself, shows and restores
			// the frame and brings back any child window. If tray.add fails, the error is logged
			// and the frame stays iconified without a tray icon.
			@Override
			public void windowIconified(final WindowEvent e) {
				if (Preferences.getInstance().get("minimize.to.tray", "N").equals("Y") && SystemTray.isSupported()) {
					final SystemTray tray = SystemTray.getSystemTray();
					final TrayIcon trayIcon = new TrayIcon(Icons.getInstance().icon.getImage(), Language.getInstance().get("main.window.title"));
					trayIcon.setImageAutoSize(true);
					trayIcon.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(final ActionEvent e) {
							tray.remove(trayIcon);
							setVisible(true);
							setExtendedState(JFrame.NORMAL);
							toFront();
							if (openWindow != null) {
								openWindow.setVisible(true);
								openWindow.toFront();
							}
						}
					});

					try {
						tray.add(trayIcon);
						setVisible(false);
						if (openWindow != null) {
							openWindow.setVisible(false);
						}
					} catch (final AWTException ex) {
						VinylManagerLogger.log(ex);
						System.err.println("TrayIcon could not be added.");
					}
				}
			}

			@Override
			public void windowDeiconified(final WindowEvent e) {
			}

			// Keeps a recorded child window above this frame whenever the frame gains focus.
			@Override
			public void windowActivated(final WindowEvent e) {
				if (openWindow != null) {
					openWindow.toFront();
				}
			}

			@Override
			public void windowDeactivated(final WindowEvent e) {
			}

		});

		// Stores the new state as its integer value, the same form the constructor parses back on
		// the next launch.
		addWindowStateListener(new WindowStateListener() {

			@Override
			public void windowStateChanged(final WindowEvent e) {
				state = e.getNewState();
				Preferences.getInstance().set("main.window.state", "" + state);
			}

		});

		putElements();
		putMenu();
		setSize(width, height);
		// Only a maximized state is restored at startup; any other stored value leaves the frame
		// at its normal size.
		if (this.state == JFrame.MAXIMIZED_BOTH) {
			setExtendedState(JFrame.MAXIMIZED_BOTH);
		}
		// A null argument centres the frame on the screen.
		setLocationRelativeTo(null);
		controller = new Controller();
		// With no file given the controller's lastFileLoad is used. A file that fails to open
		// leads to an error window and an empty Collection, so the frame still starts.
		if (toOpen == null) {
			controller.lastFileLoad();
		} else {
			try {
				controller.open(toOpen);
			} catch (final VinylManagerException ex) {
				VinylManagerLogger.log(ex);
				openWindow = new ErrorWindow(_instance, Language.getInstance().get("error.open.message"), ex);
				Data.getInstance().setCollection(new Collection());
			}
		}
		setVisible(true);
	}

	/**
	 * Pulls every label and menu caption from Language, so it can be run again after a language
	 * reload. artistesLabel takes its title from the current leftList, so this must run after
	 * makeLeftList.
	 */
	private void setLabelText() {
		artistesLabel.setText(leftList.getTitle());
		albumsLabel.setText(Language.getInstance().get("name.albums"));
		anneeL.setText(Language.getInstance().get("name.annee"));
		artisteL.setText(Language.getInstance().get("name.artiste"));
		editeurL.setText(Language.getInstance().get("name.editeur"));
		genreL.setText(Language.getInstance().get("name.genre"));
		commentaireL.setText(Language.getInstance().get("name.commentaire"));
		etatGlobalL.setText(Language.getInstance().get("name.etat"));
		etatL.setText(Language.getInstance().get("name.etat.pochette"));
		etatDisqueL.setText(Language.getInstance().get("name.etat.disque"));
		imageL.setText(Language.getInstance().get("name.image"));
		musiciensL.setText(Language.getInstance().get("name.musiciens"));
		referenceL.setText(Language.getInstance().get("name.reference"));
		titreL.setText(Language.getInstance().get("name.titre"));
		vitesseL.setText(Language.getInstance().get("name.vitesse"));
		faceALabel.setText(Language.getInstance().get("name.faceA"));
		faceBLabel.setText(Language.getInstance().get("name.faceB"));
		valeurL.setText(Language.getInstance().get("name.valeur"));
		couleurL.setText(Language.getInstance().get("name.couleur"));
		tailleL.setText(Language.getInstance().get("name.taille"));
		canauxL.setText(Language.getInstance().get("name.canaux"));
		parolierL.setText(Language.getInstance().get("name.parolier"));
		locationL.setText(Language.getInstance().get("name.location"));
		paysL.setText(Language.getInstance().get("name.pays"));
		coteL.setText(Language.getInstance().get("name.cote"));
		disquesLabel.setText(Language.getInstance().get("name.disque"));
		chefL.setText(Language.getInstance().get("name.chef"));
		orchestreL.setText(Language.getInstance().get("name.orchestre"));
		compositeurL.setText(Language.getInstance().get("name.compositeur.short"));
		compositeurL.setToolTipText(Language.getInstance().get("name.compositeur.full"));
		supportL.setText(Language.getInstance().get("name.support"));
		dateAchatL.setText(Language.getInstance().get("name.date.achat"));

		fichier.setText(Language.getInstance().get("main.menu.fichier"));
		action.setText(Language.getInstance().get("main.menu.action"));
		aide.setText(Language.getInstance().get("main.menu.aide"));

		nouveau.setText(Language.getInstance().get("main.menu.fichier.nouveau"));
		ouvrir.setText(Language.getInstance().get("main.menu.fichier.ouvrir"));
		recent.setText(Language.getInstance().get("main.menu.fichier.recent"));
		append.setText(Language.getInstance().get("main.menu.fichier.append"));
		importMenu.setText(Language.getInstance().get("main.menu.fichier.import"));
		sauver.setText(Language.getInstance().get("main.menu.fichier.sauver"));
		sauverSous.setText(Language.getInstance().get("main.menu.fichier.sauver.sous"));
		exporter.setText(Language.getInstance().get("main.menu.fichier.exporter"));
		quitter.setText(Language.getInstance().get("main.menu.fichier.quitter"));

		addAlbum.setText(Language.getInstance().get("main.menu.action.ajouter.album"));
		addAlbumDiscogs.setText(Language.getInstance().get("main.menu.action.ajouter.album.discogs"));
		addDisque.setText(Language.getInstance().get("main.menu.action.ajouter.disque"));
		editAlbum.setText(Language.getInstance().get("main.menu.action.editer.album"));
		editDisque.setText(Language.getInstance().get("main.menu.action.editer.disque"));
		delAlbum.setText(Language.getInstance().get("main.menu.action.supprimer.album"));
		delDisque.setText(Language.getInstance().get("main.menu.action.supprimer.disque"));
		rechercher.setText(Language.getInstance().get("main.menu.action.rechercher"));
		copyAlbum.setText(Language.getInstance().get("main.menu.action.copy"));
		pasteAlbum.setText(Language.getInstance().get("main.menu.action.paste"));
		openDiscogs.setText(Language.getInstance().get("main.menu.action.open.discogs"));
		importDiscogs.setText(Language.getInstance().get("main.menu.action.import.discogs"));
		preferences.setText(Language.getInstance().get("main.menu.action.preferences"));

		about.setText(Language.getInstance().get("main.menu.aide.about"));

		AideMenuItem.updateName();
	}

	/**
	 * Lays out three columns of width tiers = (width - 50) / 3: the left list, the album list with
	 * album fields, and the disc panel. For a 910 by 798 frame: tiers = 286, littleFieldWidth =
	 * (286 - 125) / 2 = 80, bigFieldWidth = 80 + 80 + 60 + 5 = 225, the middle column starts at x
	 * = 306 and the right column at 2 * 286 + 30 = 602.
	 */
	private void placeElements() {
		int width = getWidth();
		int height = getHeight();

		final boolean showIcons = false;
		final int iconsHeight = 32;

		// Clamping is skipped when maximized. Otherwise the size is held between the minimum and
		// the usable screen area (screen size minus insets); a frame that is too wide or too tall
		// is also moved to the left or top inset so it fits.
		if (this.state != JFrame.MAXIMIZED_BOTH) {
			final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			final GraphicsConfiguration gconf = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
			final Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gconf);
			final int maxWidth = (int) screenSize.getWidth() - insets.left - insets.right;
			final int maxHeight = (int) screenSize.getHeight() - insets.bottom - insets.top;

			boolean resize = false;
			if (width < minWidth) {
				width = minWidth;
				resize = true;
			}
			if (height < minHeight) {
				height = minHeight;
				resize = true;
			}

			if (width > maxWidth) {
				setLocation(insets.left, getLocation().y);
				width = maxWidth;
				resize = true;
			}
			if (height > maxHeight) {
				setLocation(getLocation().x, insets.top);
				height = maxHeight;
				resize = true;
			}

			// setSize here raises another resize event. That later call sees the same size as
			// lastWidth and lastHeight and returns at the check below.
			if (resize) {
				setSize(width, height);
			}
		}

		// Unchanged size means nothing to move; returning here also avoids writing the same width
		// and height preferences again.
		if (width == lastWidth && height == lastHeight) {
			return;
		}
		lastWidth = width;
		lastHeight = height;
		Preferences.getInstance().set("main.window.width", "" + width);
		Preferences.getInstance().set("main.window.height", "" + height);

		final int tiers = (width - 50) / 3;
		final int startHeightPanel = 30 + (showIcons ? iconsHeight : 0);
		artistesLabel.setBounds(5, startHeightPanel, tiers - 50, 20);

		leftList.getComponent().setBounds(5, startHeightPanel + 20, tiers, height - 90);

		sortArtistDescButton.setBounds(tiers - 23, startHeightPanel + 5, 15, 15);
		sortArtistAscButton.setBounds(tiers - 40, startHeightPanel + 5, 15, 15);

		// littleFieldWidth is half of the middle column after 125 pixels for two labels and gaps.
		// debut to debut4 are the x positions of label, field, second label and second field in a
		// two-field row.
		final int littleFieldWidth = (tiers - 125) / 2;
		final int labelWidth = 60;
		final int bigFieldWidth = littleFieldWidth + littleFieldWidth + labelWidth + 5;

		int debut = tiers + 20;
		int debut2 = debut + labelWidth;
		int debut3 = debut2 + 5 + littleFieldWidth;
		int debut4 = debut3 + labelWidth;

		final int labelHeight = 15;
		final int fieldHeight = 25;
		final int commentaireHeight = 95;

		// Height taken by the fixed rows of the middle column: eight 30-pixel field rows, the
		// 95-pixel comment box, one 20-pixel label row and 120 pixels of headers and margins, 475
		// in total.
		final int dejaUtilise = (8 * (fieldHeight + 5)) + commentaireHeight + (labelHeight + 5) + 120 + (showIcons ? iconsHeight : 0);

		final int reste = height - dejaUtilise;
		int albumPanelHeight = 0;
		int facePanelHeight = 0;
		// Splits the leftover height between the album list and the track lists. With height 798:
		// reste = 323, so the album list gets 161 + 30 = 191 and each side list 161 - 30 = 131.
		// With height 1000: reste = 525 > 430, so the side lists are capped at 200 and the album
		// list takes 325.
		if (reste > 430) {
			albumPanelHeight = reste - 200;
			facePanelHeight = 200;
		} else {
			albumPanelHeight = reste / 2 + 30;
			facePanelHeight = (reste / 2) - 30;
		}

		// h is the running y position down the middle column; each row adds its height plus a
		// 5-pixel gap.
		int h = startHeightPanel;
		albumsLabel.setBounds(debut, h, tiers, labelHeight);
		h += labelHeight + 5;
		albumsList.getComponent().setBounds(debut, h, tiers, albumPanelHeight);
		h += albumPanelHeight + 5;
		artisteL.setBounds(debut, h + 5, labelWidth, labelHeight);
		artiste.setBounds(debut2, h, bigFieldWidth, fieldHeight);
		h += fieldHeight + 5;
		titreL.setBounds(debut, h + 5, labelWidth, labelHeight);
		titre.setBounds(debut2, h, bigFieldWidth, fieldHeight);
		h += fieldHeight + 5;
		compositeurL.setBounds(debut, h + 5, labelWidth, labelHeight);
		compositeur.setBounds(debut2, h, bigFieldWidth, fieldHeight);
		h += fieldHeight + 5;
		editeurL.setBounds(debut, h + 5, labelWidth, labelHeight);
		editeur.setBounds(debut2, h, bigFieldWidth, fieldHeight);
		h += fieldHeight + 5;
		paysL.setBounds(debut, h + 5, labelWidth, labelHeight);
		pays.setBounds(debut2, h, littleFieldWidth, fieldHeight);
		genreL.setBounds(debut3, h + 5, labelWidth, labelHeight);
		genre.setBounds(debut4, h, littleFieldWidth, fieldHeight);
		h += fieldHeight + 5;
		anneeL.setBounds(debut, h + 5, labelWidth, labelHeight);
		annee.setBounds(debut2, h, (littleFieldWidth / 2) - 5, fieldHeight);
		anneeParution.setBounds(debut2 + (littleFieldWidth / 2), h, (littleFieldWidth / 2) - 5, fieldHeight);
		anneeParution.setToolTipText(Language.getInstance().get("name.annee.parution"));
		referenceL.setBounds(debut3, h + 5, labelWidth, labelHeight);
		reference.setBounds(debut4, h, littleFieldWidth, fieldHeight);
		h += fieldHeight + 5;
		chefL.setBounds(debut, h + 5, labelWidth, labelHeight);
		chef.setBounds(debut2, h, bigFieldWidth, fieldHeight);
		h += fieldHeight + 5;
		orchestreL.setBounds(debut, h + 5, labelWidth, labelHeight);
		orchestre.setBounds(debut2, h, bigFieldWidth, fieldHeight);
		h += fieldHeight + 5;
		commentaireL.setBounds(debut, h, tiers, labelHeight);
		h += labelHeight + 5;
		commentaire.setBounds(debut, h, tiers, commentaireHeight);
		h += commentaireHeight + 5;
		// startFace is kept so that the side B list in the right column lines up with side A.
		final int startFace = h;
		faceALabel.setBounds(debut, h, tiers, labelHeight);
		h += labelHeight + 5;
		faceAPanel.setBounds(debut, h, tiers, facePanelHeight);
		faceA.setSize(tiers, facePanelHeight);

		// Same x positions shifted into the right column, which starts at 2 * tiers + 30.
		debut = tiers + tiers + 30;
		debut2 = debut + labelWidth;
		debut3 = debut2 + 5 + littleFieldWidth;
		debut4 = debut3 + labelWidth;
		final int starHeight = 25;

		h = startHeightPanel;
		disquesLabel.setBounds(debut, h + 5, 70, labelHeight);
		// The disc combo is at most 185 pixels wide. The menu bar runs from x = 0 up to the
		// combo's left edge, and the memory component sits above the combo with the same width.
		disques.setBounds(debut + 70, h, Math.min(tiers - 70, 185), fieldHeight);
		menuBar.setBounds(0, 0, debut + 70, 25);
		memory.setBounds(debut + 70, 0, Math.min(tiers - 70, 185), 25);
		disques.setSize(Math.min(tiers - 70, 185), fieldHeight);
		// Puts any JButton child of the combo in the rightmost 20 pixels of the combo's new width.
		for (final Component c : disques.getComponents()) {
			if (c instanceof JButton) {
				c.setBounds(Math.min(tiers - 70, 185) - 20, 0, 20, fieldHeight);
			}
		}
		h += fieldHeight + 5;
		imageL.setBounds(debut, h, 50, labelHeight);
		// Wide layout (tiers of at least 285, reached from a width of about 905): the image label
		// is shown and the arrows sit on either side of the 200-pixel image. Narrower: the label
		// is hidden, the image is right-aligned to the combo's end but no closer than 40 pixels to
		// the column start, and both arrows are stacked on its left.
		if (tiers >= 285) {
			imageL.setVisible(true);
			image.setBounds(debut + 55, h, 200, 200);
			imgPrev.setBounds(debut + 20, h + 85, 30, 30);
			imgNext.setBounds(debut + 260, h + 85, 30, 30);
		} else {
			imageL.setVisible(false);
			final int finDL = debut + 70 + Math.min(tiers - 70, 185);
			int debutImageNeeded = finDL - 200;
			if (debutImageNeeded < debut + 40) {
				debutImageNeeded = debut + 40;
			}
			image.setBounds(debutImageNeeded, h, 200, 200);
			imgPrev.setBounds(debut + 5, h + 60, 30, 30);
			imgNext.setBounds(debut + 5, h + 110, 30, 30);
		}
		h += 210;
		coteL.setBounds(debut, h + 5, 50, labelHeight);
		// Step between stars, limited to 35 pixels: with tiers = 286, (286 - 50) / 5 = 47 becomes
		// 35; with tiers = 200 it is 30.
		final int espaceEtoile = Math.min((tiers - 50) / 5, 35);

		for (int i = 0; i < cote.length; i++) {
			cote[i].setBounds(debut + 50 + (espaceEtoile * i), h, starHeight, starHeight);
		}

		h += starHeight + 11;
		etatL.setBounds(debut, h + 5, labelWidth, labelHeight);
		etat.setBounds(debut2, h, littleFieldWidth, fieldHeight);
		etatDisqueL.setBounds(debut3, h + 5, labelWidth, labelHeight);
		etatDisque.setBounds(debut4, h, littleFieldWidth, fieldHeight);
		h += fieldHeight + 5;
		tailleL.setBounds(debut, h + 5, labelWidth, labelHeight);
		taille.setBounds(debut2, h, littleFieldWidth, fieldHeight);
		vitesseL.setBounds(debut3, h + 5, labelWidth, labelHeight);
		vitesse.setBounds(debut4, h, littleFieldWidth, fieldHeight);

		h += fieldHeight + 5;
		canauxL.setBounds(debut, h + 5, labelWidth, labelHeight);
		canaux.setBounds(debut2, h, littleFieldWidth, fieldHeight);
		couleurL.setBounds(debut3, h + 5, labelWidth, labelHeight);
		couleur.setBounds(debut4, h, littleFieldWidth, fieldHeight);
		h += fieldHeight + 5;
		supportL.setBounds(debut, h + 5, labelWidth, labelHeight);
		support.setBounds(debut2, h, littleFieldWidth, fieldHeight);
		valeurL.setBounds(debut3, h + 5, labelWidth, labelHeight);
		valeur.setBounds(debut4, h, littleFieldWidth, fieldHeight);
		h += fieldHeight + 5;
		dateAchatL.setBounds(debut, h + 5, labelWidth, labelHeight);
		dateAchat.setBounds(debut2, h, littleFieldWidth, fieldHeight);
		parolierL.setBounds(debut3, h + 5, labelWidth, labelHeight);
		parolier.setBounds(debut4, h, littleFieldWidth, fieldHeight);
		h += fieldHeight + 5;
		locationL.setBounds(debut, h + 5, labelWidth, labelHeight);
		location.setBounds(debut2, h, bigFieldWidth, fieldHeight);
		h += fieldHeight + 5;

		musiciensL.setBounds(debut, h, 200, labelHeight);
		h += labelHeight + 5;
		// The musicians box stretches down to 5 pixels above startFace, so side B starts at the
		// same height as side A; h is then reset to startFace.
		musiciens.setBounds(debut, h, tiers, startFace - h - 5);
		h += startFace - h - 5;

		h = startFace;
		faceBLabel.setBounds(debut, h, tiers, labelHeight);
		h += labelHeight + 5;
		faceBPanel.setBounds(debut, h, tiers, facePanelHeight);
		faceB.setSize(tiers, facePanelHeight);

		// With a null layout, moving components does not redraw by itself, so the content pane is
		// repainted and validated.
		getContentPane().repaint();
		getContentPane().validate();
	}

	private void setFrameTitle() {
		setTitle(controller.getFrameTitle());
	}

	/**
	 * Sets a null layout on the content pane, so every component depends on placeElements for its
	 * bounds. Starts the memory component, which quitter stops before exiting.
	 */
	private void putMenu() {
		final Container c = getContentPane();
		c.setLayout(null);
		c.setSize(getWidth(), getHeight());
		c.add(menuBar);
		c.add(memory);
		memory.run();
		menuBar.add(fichier);
		menuBar.add(action);

		fichier.add(nouveau);
		fichier.addSeparator();
		fichier.add(ouvrir);
		fichier.add(recent);
		fichier.add(append);
		fichier.add(sauver);
		fichier.add(sauverSous);
		fichier.addSeparator();
		fichier.add(importMenu);
		fichier.add(exporter);
		fichier.addSeparator();
		fichier.add(quitter);

		menuBar.add(action);
		action.add(addAlbum);
		action.add(addAlbumDiscogs);
		action.add(addDisque);
		action.addSeparator();
		action.add(editAlbum);
		action.add(editDisque);
		action.addSeparator();
		action.add(delAlbum);
		action.add(delDisque);
		action.addSeparator();
		action.add(copyAlbum);
		action.add(pasteAlbum);
		action.addSeparator();
		action.add(openDiscogs);
		action.add(importDiscogs);
		action.addSeparator();
		action.add(rechercher);
		action.addSeparator();
		action.add(preferences);
		menuBar.add(aide);

		// If the help item cannot be created, an error window is shown and the help menu keeps
		// only the about item.
		try {
			aide.add(AideMenuItem.getAideMenuItem());
			aide.addSeparator();
		} catch (final VinylManagerException ex) {
			VinylManagerLogger.log(ex);
			openWindow = new ErrorWindow(_instance, Language.getInstance().get("error.creation.aide"), ex);
		}
		aide.add(about);

		// Enablement of the action items is recomputed each time the menu opens: album actions
		// need a current album, disc actions also need a selected disc, the site link needs a
		// non-empty Discogs id, and paste needs an album flavor on the system clipboard.
		action.addMenuListener(new MenuListener() {

			@Override
			public void menuSelected(final MenuEvent e) {
				if (albumsList.getCurrentAlbum() != null) {
					editAlbum.setEnabled(true);
					delAlbum.setEnabled(true);
					copyAlbum.setEnabled(true);
					addDisque.setEnabled(true);
					openDiscogs.setEnabled((albumsList.getCurrentAlbum().getDiscogsId() != null) && !albumsList.getCurrentAlbum().getDiscogsId().isEmpty());
				} else {
					editAlbum.setEnabled(false);
					delAlbum.setEnabled(false);
					copyAlbum.setEnabled(false);
					addDisque.setEnabled(false);
					openDiscogs.setEnabled(false);
				}

				if (albumsList.getCurrentAlbum() != null && disques.getSelectedIndex() >= 0) {
					editDisque.setEnabled(true);
					delDisque.setEnabled(true);
				} else {
					editDisque.setEnabled(false);
					delDisque.setEnabled(false);
				}

				pasteAlbum.setEnabled(Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(Album.ALBUM_FLAVOR));

			}

			@Override
			public void menuDeselected(final MenuEvent e) {
			}

			@Override
			public void menuCanceled(final MenuEvent e) {
			}

		});

		nouveau.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK));
		sauver.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK));
		ouvrir.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK));
		quitter.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, KeyEvent.ALT_MASK));
		sauverSous.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0));

		addAlbum.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_MASK));
		addAlbumDiscogs.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_MASK + KeyEvent.SHIFT_MASK));
		addDisque.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_MASK));
		editAlbum.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.ALT_MASK));
		editDisque.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.ALT_MASK));
		delAlbum.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_MASK + KeyEvent.ALT_MASK));
		delDisque.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_MASK + KeyEvent.ALT_MASK));
		rechercher.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK));

		copyAlbum.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK + KeyEvent.SHIFT_MASK));
		pasteAlbum.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK + KeyEvent.SHIFT_MASK));

		// Shared pattern for actions that replace the collection: if it is modified, Yes runs
		// sauver() and then the action, No runs the action, and Cancel or closing the dialog
		// returns a value with no case, so nothing happens.
		nouveau.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				if (controller.isModified()) {
					final int result = JOptionPane.showConfirmDialog(_instance, Language.getInstance().get("confirm.save.dialog"), Language.getInstance().get("confirm.save.title"), JOptionPane.YES_NO_CANCEL_OPTION);
					switch (result) {
					case JOptionPane.YES_OPTION:
						sauver();
						nouveau();
						break;
					case JOptionPane.NO_OPTION:
						nouveau();
						break;
					}
				} else {
					nouveau();
				}
			}

		});

		ouvrir.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				if (controller.isModified()) {
					final int result = JOptionPane.showConfirmDialog(_instance, Language.getInstance().get("confirm.save.dialog"), Language.getInstance().get("confirm.save.title"), JOptionPane.YES_NO_CANCEL_OPTION);
					switch (result) {
					case JOptionPane.YES_OPTION:
						sauver();
						open();
						break;
					case JOptionPane.NO_OPTION:
						open();
						break;
					}
				} else {
					open();
				}
			}

		});

		// The recent-files submenu is rebuilt from controller.getLastOpenedFiles each time it
		// opens. Each item keeps its own path string and goes through the same save prompt before
		// openFile.
		recent.addMenuListener(new MenuListener() {

			@Override
			public void menuSelected(final MenuEvent e) {
				recent.removeAll();
				final List<String> recents = controller.getLastOpenedFiles();
				for (final String s : recents) {
					final JMenuItem recentItem = new JMenuItem(s);
					recentItem.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(final ActionEvent e) {
							if (controller.isModified()) {
								final int result = JOptionPane.showConfirmDialog(_instance, Language.getInstance().get("confirm.save.dialog"), Language.getInstance().get("confirm.save.title"), JOptionPane.YES_NO_CANCEL_OPTION);
								switch (result) {
								case JOptionPane.YES_OPTION:
									sauver();
									openFile(s);
									break;
								case JOptionPane.NO_OPTION:
									openFile(s);
									break;
								}
							} else {
								openFile(s);
							}
						}

					});
					recent.add(recentItem);
				}
			}

			@Override
			public void menuDeselected(final MenuEvent e) {
			}

			@Override
			public void menuCanceled(final MenuEvent e) {
			}

		});

		importMenu.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				if (controller.isModified()) {
					final int result = JOptionPane.showConfirmDialog(_instance, Language.getInstance().get("confirm.save.dialog"), Language.getInstance().get("confirm.save.title"), JOptionPane.YES_NO_CANCEL_OPTION);
					switch (result) {
					case JOptionPane.YES_OPTION:
						sauver();
						importCollection();
						break;
					case JOptionPane.NO_OPTION:
						importCollection();
						break;
					}
				} else {
					importCollection();
				}
			}

		});

		// Merging adds to the current collection, so no save prompt comes first.
		append.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				append();
			}

		});

		sauver.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				sauverWithWaitPanel();
			}

		});

		sauverSous.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				sauverSousWithWaitPanel();
			}

		});

		quitter.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				quitter();
			}

		});

		// Child windows opened from the menu are recorded in openWindow so that activation and
		// tray handling can bring them forward.
		addAlbum.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				openWindow = new AlbumWindow(controller);
			}

		});

		addAlbumDiscogs.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				openWindow = new DiscogsSearchWindow(controller);
			}

		});

		addDisque.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				if (albumsList.getCurrentAlbum() != null) {
					openWindow = new DisqueWindow(controller, albumsList.getCurrentAlbum());
				} else {
					openWindow = new ErrorWindow(_instance, Language.getInstance().get("error.choice.album"));
				}
			}

		});

		editAlbum.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				if (albumsList.getCurrentAlbum() != null) {
					openWindow = new AlbumWindow(controller, albumsList.getCurrentAlbum());
				} else {
					openWindow = new ErrorWindow(_instance, Language.getInstance().get("error.choice.album"));
				}
			}

		});

		editDisque.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				if (albumsList.getCurrentAlbum() != null && disques.getSelectedIndex() >= 0) {
					openWindow = new DisqueWindow(controller, (Disque) disques.getSelectedItem(), albumsList.getCurrentAlbum());
				} else {
					openWindow = new ErrorWindow(_instance, Language.getInstance().get("error.choice.disque"));
				}
			}

		});

		// Deletion asks for confirmation first; a VinylManagerException from the controller is
		// logged and its message is shown in an error window.
		delAlbum.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				if (albumsList.getCurrentAlbum() != null) {
					final int result = JOptionPane.showConfirmDialog(_instance, Language.getInstance().get("confirm.del.album.dialog"), Language.getInstance().get("confirm.del.album.title"), JOptionPane.YES_NO_OPTION);
					if (result == JOptionPane.YES_OPTION) {
						try {
							controller.deleteAlbum(albumsList.getCurrentAlbum());
						} catch (final VinylManagerException ex) {
							VinylManagerLogger.log(ex);
							openWindow = new ErrorWindow(_instance, ex.getMessage());
						}
					}
				} else {
					openWindow = new ErrorWindow(_instance, Language.getInstance().get("error.choice.album"));
				}
			}

		});

		delDisque.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				if (albumsList.getCurrentAlbum() != null && disques.getSelectedItem() != null) {
					final int result = JOptionPane.showConfirmDialog(_instance, Language.getInstance().get("confirm.del.disque.dialog"), Language.getInstance().get("confirm.del.disque.title"), JOptionPane.YES_NO_OPTION);
					if (result == JOptionPane.YES_OPTION) {
						try {
							controller.deleteDisque(albumsList.getCurrentAlbum(), (Disque) disques.getSelectedItem());
						} catch (final VinylManagerException ex) {
							VinylManagerLogger.log(ex);
							openWindow = new ErrorWindow(_instance, ex.getMessage());
						}
					}
				} else {
					openWindow = new ErrorWindow(_instance, Language.getInstance().get("error.choice.disque"));
				}
			}

		});

		// Builds the release page address from the album's Discogs id and opens it in the desktop
		// browser. Without desktop support, or when browse throws, an error window is shown.
		openDiscogs.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				if (albumsList.getCurrentAlbum() != null) {
					final String url = "http://www.discogs.com/release/" + albumsList.getCurrentAlbum().getDiscogsId();
					if (Desktop.isDesktopSupported()) {
						try {
							Desktop.getDesktop().browse(new URI(url));
						} catch (URISyntaxException | IOException ex) {
							openWindow = new ErrorWindow(_instance, Language.getInstance().get("error.opening.album.disogs"), ex);
						}
					} else {
						openWindow = new ErrorWindow(_instance, Language.getInstance().get("error.opening.album.disogs"));
					}
				} else {
					openWindow = new ErrorWindow(_instance, Language.getInstance().get("error.choice.album"));
				}
			}

		});

		importDiscogs.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				importDiscogs();
			}

		});

		about.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				openWindow = new About();
			}

		});

		exporter.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				openWindow = new ExportWindow(controller);
			}

		});

		rechercher.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				openWindow = new SearchWindow();
			}

		});

		preferences.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				openWindow = new PrefWindow();
			}

		});

		// The Album itself is handed to the clipboard as the Transferable, with no clipboard
		// owner.
		copyAlbum.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				if (albumsList.getCurrentAlbum() != null) {
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents(albumsList.getCurrentAlbum(), null);
				} else {
					openWindow = new ErrorWindow(_instance, Language.getInstance().get("error.choice.album"));
				}
			}

		});

		// Reads the clipboard, requires the album flavor and an Album instance, then lets the
		// controller add it. Flavor, I/O or controller failures all produce the same paste error
		// window.
		pasteAlbum.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				try {
					final Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
					if (t.isDataFlavorSupported(Album.ALBUM_FLAVOR)) {
						final Object pasted = t.getTransferData(Album.ALBUM_FLAVOR);
						if (pasted instanceof Album) {
							final Album pastedAlbum = (Album) pasted;
							controller.addAlbum(pastedAlbum);
						} else {
							openWindow = new ErrorWindow(_instance, Language.getInstance().get("error.paste.not.album.clipboard"));
						}
					} else {
						openWindow = new ErrorWindow(_instance, Language.getInstance().get("error.paste.not.album.clipboard"));
					}
				} catch (final UnsupportedFlavorException | IOException | VinylManagerException ex) {
					openWindow = new ErrorWindow(_instance, Language.getInstance().get("error.paste.album"));
				}
			}

		});

	}

	/**
	 * Remembers the current album and disc index before rebuilding the lists, because updateList
	 * can change the selection. The disc index is put back only when one was selected.
	 */
	private void refresh() {
		final Album selected = albumsList.getCurrentAlbum();
		final int disqueIdx = disques.getSelectedIndex();
		leftList.updateList(selected);
		albumsList.select(selected);
		if (disqueIdx >= 0) {
			disques.setSelectedIndex(disqueIdx);
		}
	}

	private void select(final Album album) {
		leftList.updateList(album);
		albumsList.select(album);
	}

	/**
	 * Builds and wires every component once, in the constructor. The detail fields are made
	 * read-only because this frame only displays data. The left list is created first because its
	 * title and bounds are needed by setLabelText and placeElements.
	 */
	private void putElements() {

		final Container c = getContentPane();

		c.add(artistesLabel);
		makeLeftList();
		getContentPane().add(leftList.getComponent());

		c.add(albumsLabel);
		// Selecting an album fills the detail fields; a double click opens the album editor, or an
		// error when nothing is selected.
		albumsList.addListListener(new AlbumListListener() {

			@Override
			public void selection() {
				showAlbum();
			}

			@Override
			public void doubleClic() {
				if (albumsList.getCurrentAlbum() != null) {
					openWindow = new AlbumWindow(controller, albumsList.getCurrentAlbum());
				} else {
					openWindow = new ErrorWindow(_instance, Language.getInstance().get("error.choice.album"));
				}
			}

		});
		c.add(albumsList.getComponent());

		c.add(artisteL);
		artiste.setEditable(false);
		c.add(artiste);

		c.add(compositeurL);
		compositeur.setEditable(false);
		c.add(compositeur);

		c.add(titreL);
		titre.setEditable(false);
		c.add(titre);

		c.add(editeurL);
		editeur.setEditable(false);
		c.add(editeur);

		c.add(paysL);
		pays.setEditable(false);
		c.add(pays);

		c.add(genreL);
		genre.setEditable(false);
		c.add(genre);

		c.add(anneeL);
		annee.setEditable(false);
		c.add(annee);
		anneeParution.setEditable(false);
		c.add(anneeParution);

		c.add(referenceL);
		reference.setEditable(false);
		c.add(reference);

		c.add(etatL);
		etat.setEditable(false);
		c.add(etat);

		c.add(etatDisqueL);
		etatDisque.setEditable(false);
		c.add(etatDisque);

		c.add(supportL);
		support.setEditable(false);
		c.add(support);

		c.add(valeurL);
		valeur.setEditable(false);
		c.add(valeur);

		c.add(vitesseL);
		vitesse.setEditable(false);
		c.add(vitesse);

		c.add(tailleL);
		taille.setEditable(false);
		c.add(taille);

		c.add(canauxL);
		canaux.setEditable(false);
		c.add(canaux);

		c.add(parolierL);
		parolier.setEditable(false);
		c.add(parolier);

		c.add(locationL);
		location.setEditable(false);
		c.add(location);

		c.add(commentaireL);
		commentaireArea.setEditable(false);
		// The text areas copy the background and border of a text field and drop the scroll pane
		// border, so they look like the single-line fields.
		commentaireArea.setBackground(titre.getBackground());
		commentaireArea.setBorder(titre.getBorder());
		commentaire.setBorder(null);
		c.add(commentaire);

		c.add(disquesLabel);
		disques.removeAllItems();
		// Runs on every action event of the combo, including ones raised while showAlbum refills
		// it, so showDisque handles a null selection.
		disques.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				showDisque();
			}

		});
		c.add(disques);

		c.add(imageL);
		c.add(image);
		image.setBorder(new LineBorder(Color.BLACK, 1));
		// Acts only when a picture is shown, the frame is enabled and its bytes are known. A left
		// click opens a zoom window of the full bytes; a right click offers a popup that copies
		// the picture to the clipboard.
		image.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(final MouseEvent e) {
				if (image.getIcon() != null && image.isEnabled() && selectedImage != null) {
					if (SwingUtilities.isLeftMouseButton(e)) {
						new ZoomImage(selectedImage);
					} else if (SwingUtilities.isRightMouseButton(e)) {
						final JPopupMenu popup = new JPopupMenu();
						final JMenuItem copy = new JMenuItem(Language.getInstance().get("name.copy"));
						copy.addActionListener(new ActionListener() {

							@Override
							public void actionPerformed(final ActionEvent e) {
								Tools.setClipboard(new ImageIcon(selectedImage));
								popup.setVisible(false);
							}

						});
						copy.setEnabled(true);
						popup.add(copy);
						popup.setVisible(true);
						popup.show(e.getComponent(), e.getX(), e.getY());
					}
				}
			}

			@Override
			public void mouseEntered(final MouseEvent e) {
				if (image.getIcon() != null && image.isEnabled()) {
					setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				}
			}

			@Override
			public void mouseExited(final MouseEvent e) {
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}

		});

		// The arrows step currentImg and redraw. displayImage hides an arrow when no picture lies
		// in its direction. On failure the icon is cleared and an error window is shown.
		imgNext.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				currentImg++;
				try {
					displayImage();
				} catch (final VinylManagerException e1) {
					image.setIcon(null);
					VinylManagerLogger.log(e1);
					new ErrorWindow(MainWindow.this, Language.getInstance().get("error.image.message"), e1);
				}
			}

		});
		c.add(imgNext);

		imgPrev.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				currentImg--;
				try {
					displayImage();
				} catch (final VinylManagerException e1) {
					image.setIcon(null);
					VinylManagerLogger.log(e1);
					new ErrorWindow(MainWindow.this, Language.getInstance().get("error.image.message"), e1);
				}
			}

		});
		c.add(imgPrev);

		// No album is current yet, so this only hides the arrows and sets currentImg to -1; an
		// exception here is ignored.
		try {
			displayImage();
		} catch (final VinylManagerException e1) {
		}

		c.add(chefL);
		chef.setEditable(false);
		c.add(chef);

		c.add(orchestreL);
		orchestre.setEditable(false);
		c.add(orchestre);

		c.add(musiciensL);
		musiciensArea.setEditable(false);
		musiciensArea.setBackground(titre.getBackground());
		musiciensArea.setBorder(titre.getBorder());
		musiciens.setBorder(null);
		c.add(musiciens);

		c.add(dateAchatL);
		c.add(dateAchat);
		// The calendar button is removed and the editor made read-only, so the purchase date can
		// only be viewed; the cast assumes the editor's UI component is a JTextField.
		dateAchat.remove(dateAchat.getCalendarButton());
		dateAchat.setFont(FontTool.plainFont);
		dateAchat.setToolTipText(null);
		((JTextField) dateAchat.getDateEditor().getUiComponent()).setEditable(false);

		c.add(faceALabel);
		c.add(faceAPanel);
		faceA.setEnabled(true);
		// Choosing a track on one side clears the other side, so at most one side has a selection.
		// Clearing fires the other list's listener, but that list is then empty and does nothing,
		// so the two do not bounce.
		faceA.addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(final ListSelectionEvent e) {
				if (!faceA.isSelectionEmpty()) {
					faceB.clearSelection();
				}
			}

		});

		// locationToIndex gives the nearest row, so a click below the last track still targets it;
		// -1 for an empty list fails the range check. A right click selects that row and builds a
		// popup with a lyrics editor, plus open and unlink items when the track has a linked file,
		// or a link item when it has none. A double click opens the linked file.
		faceA.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(final MouseEvent e) {

				if (SwingUtilities.isRightMouseButton(e)) {
					final int index = faceA.locationToIndex(e.getPoint());
					if (index >= 0 && index < faceA.getModel().getSize()) {
						final Titre t = faceA.getModel().getElementAt(index);
						faceA.setSelectedIndex(index);

						final JPopupMenu popup = new JPopupMenu();
						final JMenuItem lyrics = new JMenuItem(Language.getInstance().get("search.lyrics.edit").replace("%1", t.getNom()));
						lyrics.addActionListener(new ActionListener() {

							@Override
							public void actionPerformed(final ActionEvent e) {
								new LyricsWindow(controller, (Disque) disques.getSelectedItem(), albumsList.getCurrentAlbum(), t);
								popup.setVisible(false);
							}

						});
						popup.add(lyrics);

						if (t.getLinkedFilePath() != null) {

							final JMenuItem removeLinked = new JMenuItem(Language.getInstance().get("linked.file.del").replace("%1", t.getNom()));
							removeLinked.addActionListener(new ActionListener() {

								@Override
								public void actionPerformed(final ActionEvent e) {
									// Unlinking changes the entity directly, so the controller is
									// told the collection was modified.
									t.setLinkedFilePath(null);
									controller.setModified();
								}

							});

							final JMenuItem openLinked = new JMenuItem(Language.getInstance().get("linked.file.open").replace("%1", t.getNom()));
							openLinked.addActionListener(new ActionListener() {

								@Override
								public void actionPerformed(final ActionEvent e) {
									try {
										Tools.openFile(t.getLinkedFilePath());
									} catch (final VinylManagerException ex) {
										VinylManagerLogger.log(ex);
										new ErrorWindow(MainWindow.this, ex.getMessage(), ex);
									}
								}

							});
							popup.add(openLinked);
							popup.add(removeLinked);
						} else {
							final JMenuItem addLinked = new JMenuItem(Language.getInstance().get("linked.file.add").replace("%1", t.getNom()));
							addLinked.addActionListener(new ActionListener() {

								@Override
								public void actionPerformed(final ActionEvent e) {
									addFileToTitre(t);
									controller.setModified();
								}

							});
							popup.add(addLinked);
						}
						popup.setVisible(true);
						popup.show(e.getComponent(), e.getX(), e.getY());
					}
				} else if (e.getClickCount() == 2) {
					final int index = faceA.locationToIndex(e.getPoint());
					if (index >= 0 && index < faceA.getModel().getSize()) {
						final Titre t = faceA.getModel().getElementAt(index);
						if (t != null && t.getLinkedFilePath() != null) {
							try {
								Tools.openFile(t.getLinkedFilePath());
							} catch (final VinylManagerException ex) {
								VinylManagerLogger.log(ex);
								new ErrorWindow(MainWindow.this, ex.getMessage(), ex);
							}
						}
					}
				}
			}

		});

		c.add(faceBLabel);
		c.add(faceBPanel);
		faceB.setEnabled(true);
		faceB.addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(final ListSelectionEvent e) {
				if (!faceB.isSelectionEmpty()) {
					faceA.clearSelection();
				}
			}

		});

		faceB.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(final MouseEvent e) {

				if (SwingUtilities.isRightMouseButton(e)) {
					final int index = faceB.locationToIndex(e.getPoint());
					if (index >= 0 && index < faceB.getModel().getSize()) {
						faceB.setSelectedIndex(index);
						final Titre t = faceB.getModel().getElementAt(index);

						final JPopupMenu popup = new JPopupMenu();
						final JMenuItem lyrics = new JMenuItem(Language.getInstance().get("search.lyrics.edit").replace("%1", t.getNom()));
						lyrics.addActionListener(new ActionListener() {

							@Override
							public void actionPerformed(final ActionEvent e) {
								new LyricsWindow(controller, (Disque) disques.getSelectedItem(), albumsList.getCurrentAlbum(), t);
								popup.setVisible(false);
							}

						});
						popup.add(lyrics);

						if (t.getLinkedFilePath() != null) {

							final JMenuItem removeLinked = new JMenuItem(Language.getInstance().get("linked.file.del").replace("%1", t.getNom()));
							removeLinked.addActionListener(new ActionListener() {

								@Override
								public void actionPerformed(final ActionEvent e) {
									t.setLinkedFilePath(null);
									controller.setModified();
								}

							});
							popup.add(removeLinked);

							final JMenuItem openLinked = new JMenuItem(Language.getInstance().get("linked.file.open").replace("%1", t.getNom()));
							openLinked.addActionListener(new ActionListener() {

								@Override
								public void actionPerformed(final ActionEvent e) {
									try {
										Tools.openFile(t.getLinkedFilePath());
									} catch (final VinylManagerException ex) {
										VinylManagerLogger.log(ex);
										new ErrorWindow(MainWindow.this, ex.getMessage(), ex);
									}
								}

							});
							popup.add(openLinked);
						} else {
							final JMenuItem addLinked = new JMenuItem(Language.getInstance().get("linked.file.add").replace("%1", t.getNom()));
							addLinked.addActionListener(new ActionListener() {

								@Override
								public void actionPerformed(final ActionEvent e) {
									addFileToTitre(t);
									controller.setModified();
								}

							});
							popup.add(addLinked);
						}
						popup.setVisible(true);
						popup.show(e.getComponent(), e.getX(), e.getY());
					}
				} else if (e.getClickCount() == 2) {
					final int index = faceB.locationToIndex(e.getPoint());
					if (index >= 0 && index < faceB.getModel().getSize()) {
						final Titre t = faceB.getModel().getElementAt(index);
						if (t != null && t.getLinkedFilePath() != null) {
							try {
								Tools.openFile(t.getLinkedFilePath());
							} catch (final VinylManagerException ex) {
								VinylManagerLogger.log(ex);
								new ErrorWindow(MainWindow.this, ex.getMessage(), ex);
							}
						}
					}
				}
			}

		});

		// Starts both sides with empty models until a disc is shown.
		faceA.setListData(new Titre[0]);
		faceB.setListData(new Titre[0]);

		c.add(couleurL);
		couleur.setEditable(false);
		c.add(couleur);

		// One listener shared by the reset label and the five stars. demi records whether the
		// pointer is on the left half of a star, and enabled blocks every action while the frame
		// is disabled.
		final MouseAdapter ml = new MouseAdapter() {

			private boolean demi = false;

			@Override
			public void mouseClicked(final MouseEvent e) {
				if (enabled) {
					if (e.getSource() != coteL) {
						for (int i = 0; i < cote.length; i++) {
							// A click on star i gives i stars plus a half when demi is set,
							// otherwise i + 1 stars. For the third star (i = 2), the left half
							// sets 2 with demi (2.5 stars) and the right half sets 3.
							if (e.getSource() == cote[i]) {
								if (demi) {
									controller.setCote(albumsList.getCurrentAlbum(), i, demi);
								} else {
									controller.setCote(albumsList.getCurrentAlbum(), i + 1, demi);

								}
								return;
							}
						}
					} else {
						// Clicking the rating label resets the album to zero stars with no half.
						demi = false;
						controller.setCote(albumsList.getCurrentAlbum(), 0, demi);
					}
				}
			}

			@Override
			public void mouseMoved(final MouseEvent e) {
				if (enabled) {
					// the left half of a star icon stands for a half star
					demi = e.getX() < 13;
					// Previews the rating under the pointer: stars before the hovered one are
					// full, the hovered one is half or full, and later ones are empty. The tooltip
					// uses the singular word for 0.5 and 1 and the plural word otherwise, for
					// example 2.5 on the third star.
					if (e.getSource() != coteL) {
						int selected = 0;
						for (int i = 0; i < cote.length; i++) {
							if (e.getSource() == cote[i]) {
								selected = i;
								break;
							}
						}
						if (selected == 0) {
							if (demi) {
								cote[selected].setToolTipText(0.5 + " " + Language.getInstance().get("name.etoile"));
							} else {
								cote[selected].setToolTipText(1 + " " + Language.getInstance().get("name.etoile"));
							}
						} else {
							if (demi) {
								cote[selected].setToolTipText(selected + ".5 " + Language.getInstance().get("name.etoiles"));
							} else {
								cote[selected].setToolTipText((selected + 1) + " " + Language.getInstance().get("name.etoiles"));
							}
						}
						for (int i = 0; i < cote.length; i++) {
							if (i < selected) {
								cote[i].setIcon(Icons.getInstance().etoilePlein);
							} else if (i == selected) {
								if (demi) {
									cote[i].setIcon(Icons.getInstance().etoileDemi);
								} else {
									cote[i].setIcon(Icons.getInstance().etoilePlein);
								}
							} else {
								cote[i].setIcon(Icons.getInstance().etoileVide);
							}
						}
						return;
					} else {
						setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					}
				}
			}

			// Leaving a star discards the preview and redraws the stored rating of the current
			// album, or zero stars when none is selected.
			@Override
			public void mouseExited(final MouseEvent e) {
				if (enabled) {
					if (e.getSource() == coteL) {
						setCursor(Cursor.getDefaultCursor());
					} else {
						if (albumsList.getCurrentAlbum() == null) {
							displayCote(0, false);
						} else {
							displayCote(albumsList.getCurrentAlbum().getCote(), albumsList.getCurrentAlbum().getCoteDemi());
						}
					}
					demi = false;
				}
			}
		};

		coteL.addMouseListener(ml);
		coteL.setToolTipText(Language.getInstance().get("name.etoile.reset"));
		c.add(coteL);

		for (int i = 0; i < cote.length; i++) {
			cote[i] = new JLabel();
			cote[i].setIcon(Icons.getInstance().etoileVide);
			cote[i].addMouseListener(ml);
			cote[i].addMouseMotionListener(ml);
			c.add(cote[i]);
		}

		// Alt+Shift+T sets the frame to 910 by 768; placeElements then still applies the screen
		// limits.
		final AbstractAction actOriSize = new AbstractAction() {

			private static final long serialVersionUID = 123L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				setSize(910, 768);
			}

		};

		final AbstractAction actMemInfos = new AbstractAction() {

			private static final long serialVersionUID = 2286364636L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				new SystemInfoWindow();
			}

		};

		// The sort buttons only write "sort.artist.desc" as "N" or "Y" and refresh, so the left
		// list is rebuilt under the new preference.
		sortArtistAscButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				Preferences.getInstance().set("sort.artist.desc", "N");
				refresh();
			}

		});
		c.add(sortArtistAscButton);

		sortArtistDescButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				Preferences.getInstance().set("sort.artist.desc", "Y");
				refresh();
			}

		});
		c.add(sortArtistDescButton);

		// WHEN_IN_FOCUSED_WINDOW lets these two shortcuts work whichever component has focus.
		final InputMap im = this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		this.getRootPane().getActionMap().put("originalSize", actOriSize);
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.ALT_MASK + KeyEvent.SHIFT_MASK), "originalSize");
		this.getRootPane().getActionMap().put("actMemInfos", actMemInfos);
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_M, KeyEvent.ALT_MASK + KeyEvent.SHIFT_MASK), "actMemInfos");

		setLabelText();
	}

	private void nouveau() {
		controller.nouveau();
	}

	/**
	 * Blanks every detail field, sets the stars to zero, removes the picture and all discs, and
	 * shows a disc count of 0.
	 */
	private void resetFields() {
		artiste.setText("");
		titre.setText("");
		compositeur.setText("");
		editeur.setText("");
		genre.setText("");
		annee.setText("");
		anneeParution.setText("");
		reference.setText("");
		chef.setText("");
		orchestre.setText("");
		support.setText("");
		valeur.setText("");
		commentaireArea.setText("");
		etat.setText("");
		etatDisque.setText("");
		vitesse.setText("");
		taille.setText("");
		canaux.setText("");
		parolier.setText("");
		location.setText("");
		couleur.setText("");
		musiciensArea.setText("");
		pays.setText("");
		dateAchat.setDate(null);
		displayCote(0, false);
		image.setIcon(null);
		disques.removeAllItems();
		disquesLabel.setText(Language.getInstance().get("name.disque") + " (0)");
		faceA.setListData(new Titre[0]);
		faceB.setListData(new Titre[0]);

	}

	/**
	 * Without an open file it falls back to save-as. Otherwise the wait display is started and
	 * controller.sauver runs on a new thread; the finally block stops the wait display even when
	 * saving throws. Cancelling only calls arrete on the wait thread, while the save thread keeps
	 * running.
	 */
	private void sauverWithWaitPanel() {
		if (!controller.isCollectionOpen()) {
			sauverSousWithWaitPanel();
		} else {
			final WaitThread waitThread = new WaitThread();
			waitThread.addWaitListener(new WaitListener() {

				@Override
				public void onCancel() {
					waitThread.arrete();
				}
			});
			waitThread.start();

			new Thread() {

				@Override
				public void run() {
					try {
						controller.sauver();
						setFrameTitle();
					} catch (final Exception ex) {
						VinylManagerLogger.log(ex);
						openWindow = new ErrorWindow(MainWindow.this, ex.getMessage(), ex);
					} finally {
						waitThread.arrete();
					}
				}
			}.start();
		}

	}

	/**
	 * Blocking save used by the save prompts and by quitter, so the next step, such as checking
	 * isModified, runs only after the save has finished.
	 */
	private void sauver() {
		if (!controller.isCollectionOpen()) {
			sauverSous();
		} else {
			try {
				controller.sauver();
				setFrameTitle();
			} catch (final VinylManagerException ex) {
				VinylManagerLogger.log(ex);
				openWindow = new ErrorWindow(this, ex.getMessage(), ex);
			}
		}
	}

	/**
	 * The frame is disabled while the chooser is open; setEnabled(true) then also clears
	 * openWindow. The chosen folder is stored as "save.path". A name without a case-insensitive
	 * ".vm" ending gets one: "coll" becomes "coll.vm", while "Coll.VM" is kept. An existing file
	 * needs overwrite confirmation, and any exception ends in the save error window.
	 */
	private void sauverSous() {
		try {
			setEnabled(false);
			final JFileChooser fc = new JFileChooser(Preferences.getInstance().get("save.path", System.getProperty("user.home")));
			fc.setDialogTitle(Language.getInstance().get("export.dialog.title"));
			fc.setMultiSelectionEnabled(false);
			fc.setAcceptAllFileFilterUsed(false);
			fc.setFileFilter(new FileFilterVM());
			final int res = fc.showSaveDialog(this);
			setEnabled(true);
			if (res == JFileChooser.APPROVE_OPTION) {
				File f = fc.getSelectedFile();
				Preferences.getInstance().set("save.path", f.getParentFile().getAbsolutePath());
				if (!f.getAbsolutePath().toLowerCase().endsWith(".vm")) {
					f = new File(f.getAbsolutePath() + ".vm");
				}
				if (f.exists()) {
					final int result = JOptionPane.showConfirmDialog(this, Language.getInstance().get("save.overwrite.dialog").replace("%1", f.getName()), Language.getInstance().get("save.overwrite.title"), JOptionPane.YES_NO_OPTION);
					switch (result) {
					case JOptionPane.YES_OPTION:
						controller.sauver(f);
						setFrameTitle();
						break;
					case JOptionPane.NO_OPTION:
						break;
					}
				} else {
					controller.sauver(f);
					setFrameTitle();
				}
			}
			toFront();
		} catch (final Exception e) {
			VinylManagerLogger.log(e);
			openWindow = new ErrorWindow(this, Language.getInstance().get("error.save.message"), e);
		}
	}

	/**
	 * Background variant of sauverSous: the chooser and the extension fix run on the calling
	 * thread, while the overwrite prompt and the save run on a new thread behind the wait display.
	 */
	private void sauverSousWithWaitPanel() {
		setEnabled(false);
		final JFileChooser fc = new JFileChooser(Preferences.getInstance().get("save.path", System.getProperty("user.home")));
		fc.setDialogTitle(Language.getInstance().get("export.dialog.title"));
		fc.setMultiSelectionEnabled(false);
		fc.setAcceptAllFileFilterUsed(false);
		fc.setFileFilter(new FileFilterVM());
		final int res = fc.showSaveDialog(this);
		setEnabled(true);
		if (res == JFileChooser.APPROVE_OPTION) {
			File fts = fc.getSelectedFile();
			Preferences.getInstance().set("save.path", fts.getParentFile().getAbsolutePath());
			if (!fts.getAbsolutePath().toLowerCase().endsWith(".vm")) {
				fts = new File(fts.getAbsolutePath() + ".vm");
			}
			// fts is reassigned above, so it cannot be captured by the anonymous thread; this
			// final copy is captured instead.
			final File f = fts;
			final WaitThread waitThread = new WaitThread();
			waitThread.addWaitListener(new WaitListener() {

				@Override
				public void onCancel() {
					waitThread.arrete();
				}
			});
			waitThread.start();

			new Thread() {

				@Override
				public void run() {
					try {
						if (f.exists()) {
							final int result = JOptionPane.showConfirmDialog(MainWindow.this, Language.getInstance().get("save.overwrite.dialog").replace("%1", f.getName()), Language.getInstance().get("save.overwrite.title"), JOptionPane.YES_NO_OPTION);
							switch (result) {
							case JOptionPane.YES_OPTION:
								controller.sauver(f);
								setFrameTitle();
								break;
							case JOptionPane.NO_OPTION:
								break;
							}
						} else {
							controller.sauver(f);
							setFrameTitle();
						}
					} catch (final Exception e) {
						VinylManagerLogger.log(e);
						openWindow = new ErrorWindow(MainWindow.this, Language.getInstance().get("error.save.message"), e);
					} finally {
						waitThread.arrete();
					}

				}
			}.start();
		}
		toFront();
	}

	/**
	 * Merges a chosen .vm file into the current collection through controller.fusion. It uses the
	 * same "load.path" folder preference as open, and a missing file gives an error window.
	 */
	private void append() {
		try {
			setEnabled(false);
			final JFileChooser fc = new JFileChooser(Preferences.getInstance().get("load.path", System.getProperty("user.home")));
			fc.setDialogTitle(Language.getInstance().get("open.dialog.title"));
			fc.setMultiSelectionEnabled(false);
			fc.setAcceptAllFileFilterUsed(false);
			fc.setFileFilter(new FileFilterVM());
			final int res = fc.showOpenDialog(this);
			setEnabled(true);
			if (res == JFileChooser.APPROVE_OPTION) {
				final File f = fc.getSelectedFile();
				Preferences.getInstance().set("load.path", f.getParentFile().getAbsolutePath());
				if (f.exists()) {
					controller.fusion(f);
				} else {
					new ErrorWindow(this, Language.getInstance().get("error.file.not.exists").replace("%1", f.getAbsolutePath()));
				}
			}
			toFront();
		} catch (final VinylManagerException e) {
			VinylManagerLogger.log(e);
			openWindow = new ErrorWindow(this, Language.getInstance().get("error.open.message"), e);
		}
	}

	/**
	 * Chooses a .vm file, stores its folder as "load.path" and loads it by absolute path through
	 * openFile; a missing file gives an error window.
	 */
	private void open() {
		setEnabled(false);
		final JFileChooser fc = new JFileChooser(Preferences.getInstance().get("load.path", System.getProperty("user.home")));
		fc.setDialogTitle(Language.getInstance().get("open.dialog.title"));
		fc.setMultiSelectionEnabled(false);
		fc.setAcceptAllFileFilterUsed(false);
		fc.setFileFilter(new FileFilterVM());
		final int res = fc.showOpenDialog(this);
		setEnabled(true);
		if (res == JFileChooser.APPROVE_OPTION) {
			final File f = fc.getSelectedFile();
			Preferences.getInstance().set("load.path", f.getParentFile().getAbsolutePath());
			if (f.exists()) {
				openFile(f.getAbsolutePath());
			} else {
				new ErrorWindow(this, Language.getInstance().get("error.file.not.exists").replace("%1", f.getAbsolutePath()));
			}
		}
		toFront();
	}

	/**
	 * Shared by the open dialog and the recent-files menu. controller.open runs on a new thread
	 * behind the wait display, which the finally block stops; a failure is logged and shown.
	 */
	private void openFile(final String fileName) {
		final WaitThread waitThread = new WaitThread();
		waitThread.addWaitListener(new WaitListener() {

			@Override
			public void onCancel() {
				waitThread.arrete();
			}
		});
		waitThread.start();

		new Thread() {

			@Override
			public void run() {
				try {
					controller.open(fileName);
				} catch (final VinylManagerException ex) {
					VinylManagerLogger.log(ex);
					openWindow = new ErrorWindow(MainWindow.this, Language.getInstance().get("error.open.message"), ex);
				} finally {
					waitThread.arrete();
				}
			}
		}.start();
	}

	/**
	 * Lets the user pick a file and stores its absolute path on the track. The "trackfile.path"
	 * folder preference is updated only when the file exists.
	 */
	private void addFileToTitre(final Titre t) {
		setEnabled(false);
		final JFileChooser fc = new JFileChooser(Preferences.getInstance().get("trackfile.path", System.getProperty("user.home")));
		fc.setDialogTitle(Language.getInstance().get("open.dialog.title"));
		fc.setMultiSelectionEnabled(false);
		fc.setAcceptAllFileFilterUsed(false);
		final int res = fc.showOpenDialog(this);
		setEnabled(true);
		if (res == JFileChooser.APPROVE_OPTION) {
			final File f = fc.getSelectedFile();
			if (f.exists()) {
				t.setLinkedFilePath(f.getAbsolutePath());
				Preferences.getInstance().set("trackfile.path", f.getParentFile().getAbsolutePath());
			} else {
				new ErrorWindow(this, Language.getInstance().get("error.file.not.exists").replace("%1", f.getAbsolutePath()));
			}
		}
		toFront();
	}

	/**
	 * Requires an existing regular file. A name ending in "csv", compared case-insensitively and
	 * without a dot, goes to the CSV import: "list.CSV" and "mycsv" both do. Any other name goes
	 * to the XML import, on a background thread behind the wait display.
	 */
	private void importCollection() {
		setEnabled(false);
		final JFileChooser fc = new JFileChooser(Preferences.getInstance().get("import.path", System.getProperty("user.home")));
		fc.setDialogTitle(Language.getInstance().get("open.dialog.title"));
		fc.setMultiSelectionEnabled(false);
		fc.setAcceptAllFileFilterUsed(false);
		fc.setFileFilter(new FileFilterImport());
		final int res = fc.showOpenDialog(this);
		setEnabled(true);
		if (res == JFileChooser.APPROVE_OPTION) {
			final File f = fc.getSelectedFile();
			if (f.exists() && f.isFile()) {
				Preferences.getInstance().set("import.path", f.getParentFile().getAbsolutePath());
				final WaitThread waitThread = new WaitThread();
				waitThread.addWaitListener(new WaitListener() {

					@Override
					public void onCancel() {
						waitThread.arrete();
					}
				});
				waitThread.start();

				new Thread() {

					@Override
					public void run() {
						try {
							if (f.getName().toLowerCase().endsWith("csv")) {
								controller.importCollectionCsv(f);
							} else {
								controller.importCollectionXml(f);
							}
						} catch (final VinylManagerException ex) {
							VinylManagerLogger.log(ex);
							new ErrorWindow(MainWindow.this, Language.getInstance().get("error.open.message"), ex);
						} finally {
							waitThread.arrete();
						}
					}
				}.start();
			} else {
				new ErrorWindow(this, Language.getInstance().get("error.file.not.exists").replace("%1", f.getAbsolutePath()));
			}
		}
		toFront();
	}

	/**
	 * Preferences are saved and the logger is closed before exiting; Cancel, or a save that is
	 * cancelled or fails, leaves the program open.
	 */
	private void quitter() {
		if (controller.isModified()) {
			final int result = JOptionPane.showConfirmDialog(this, Language.getInstance().get("confirm.save.dialog"), Language.getInstance().get("confirm.save.title"), JOptionPane.YES_NO_CANCEL_OPTION);
			switch (result) {
			case JOptionPane.YES_OPTION:
				Preferences.getInstance().save();
				// sauver() catches its own errors; when the chooser is cancelled or saving fails the
				// collection is still modified and the program stays open.
				sauver();
				if (controller.isModified()) {
					break;
				}
				// The memory component started in putMenu is stopped and the logger closed before
				// the JVM exits.
				memory.stop();
				VinylManagerLogger.exit();
				System.exit(0);
				break;
			case JOptionPane.NO_OPTION:
				Preferences.getInstance().save();
				memory.stop();
				VinylManagerLogger.exit();
				System.exit(0);
				break;
			}
		} else {
			Preferences.getInstance().save();
			memory.stop();
			VinylManagerLogger.exit();
			System.exit(0);
		}
	}

	/**
	 * Public entry also used by the data listener. It resets, reselects the album and applies the
	 * disc index only when it is above 0, so 0 or a negative value leaves whatever selection the
	 * refilled combo has.
	 */
	public void select(final Album album, final int disqueIdx) {
		resetFields();
		select(album);
		if (disqueIdx > 0) {
			disques.setSelectedIndex(disqueIdx);
		}
	}

	/**
	 * Fills the view from the current album, or clears it when none is selected. The combo is
	 * refilled and counted, so a three-disc album shows the disc label followed by " (3)". Status
	 * and support ids are turned into display text through Cotation and Support. currentImg goes
	 * back to -1 so the main picture comes first.
	 */
	private void showAlbum() {
		final Album al = albumsList.getCurrentAlbum();
		if (al == null) {
			resetFields();
			return;
		}
		disques.removeAllItems();
		faceA.setListData(new Titre[0]);
		faceB.setListData(new Titre[0]);
		int nbrDisques = 0;
		for (final Disque d : al.getDisques()) {
			disques.addItem(d);
			nbrDisques++;
		}
		disquesLabel.setText(Language.getInstance().get("name.disque") + " (" + nbrDisques + ")");
		titre.setText(al.getTitre());
		annee.setText(al.getAnnee());
		anneeParution.setText(al.getAnneeParution());
		artiste.setText(al.getArtiste());
		commentaireArea.setText(al.getCommentaire());
		genre.setText(al.getGenre());
		editeur.setText(al.getEditeur());
		etat.setText(Cotation.getCotation(al.getEtat()));
		musiciensArea.setText(al.getMusiciens());
		reference.setText(al.getReference());
		valeur.setText(al.getValeur());
		chef.setText(al.getChef());
		orchestre.setText(al.getOrchestre());
		dateAchat.setDate(al.getDateAchat());
		compositeur.setText(al.getCompositeur());
		support.setText(Support.getSupport(al.getSupport()).getName());
		parolier.setText(al.getParolier());
		location.setText(al.getLocation());
		pays.setText(al.getPays());
		selectedImage = null;
		currentImg = -1;
		try {
			displayImage();
		} catch (final VinylManagerException ex) {
			VinylManagerLogger.log(ex);
			openWindow = new ErrorWindow(this, Language.getInstance().get("error.image.message"), ex);
		}
		displayCote(al.getCote(), al.getCoteDemi());
	}

	/**
	 * Three cases: no main image hides the picture and both arrows, so extra pictures cannot be
	 * reached; index -1 shows the main picture, with a next arrow only if extra pictures exist;
	 * otherwise the extra picture at currentImg is shown. With a main picture and two extras: -1
	 * shows next only, 0 shows both arrows, and 1 equals size - 1, so only the previous arrow
	 * remains.
	 */
	private void displayImage() throws VinylManagerException {
		if (albumsList.getCurrentAlbum() != null) {
			final Album al = albumsList.getCurrentAlbum();
			if (al.getImage() == null) {
				image.setIcon(null);
				imgPrev.setVisible(false);
				imgNext.setVisible(false);
				currentImg = -1;
			} else if (currentImg == -1) {
				selectedImage = al.getImage().getContenu();
				if (selectedImage != null) {
					// The label shows the result of Tools.getReducedImage, while selectedImage
					// keeps the full bytes for zoom and copy.
					image.setIcon(new ImageIcon(Tools.getReducedImage(selectedImage)));
				} else {
					image.setIcon(null);
				}

				imgPrev.setVisible(false);
				if ((al.getOtherImages() != null) && !al.getOtherImages().isEmpty()) {
					imgNext.setVisible(true);
				} else {
					imgNext.setVisible(false);
				}
			} else {
				final Image i = al.getOtherImages().get(currentImg);
				if (i != null && i.getContenu() != null) {
					selectedImage = i.getContenu();
					image.setIcon(new ImageIcon(Tools.getReducedImage(selectedImage)));
				} else {
					selectedImage = null;
					image.setIcon(null);
				}
				imgPrev.setVisible(true);
				if (currentImg == al.getOtherImages().size() - 1) {
					imgNext.setVisible(false);
				} else {
					imgNext.setVisible(true);
				}
			}
		} else {
			image.setIcon(null);
			imgPrev.setVisible(false);
			imgNext.setVisible(false);
			currentImg = -1;
		}
	}

	/**
	 * Fills the disc part of the view from the combo selection. A null selection clears only
	 * speed, size, colour and channels.
	 */
	private void showDisque() {
		final Disque disque = (Disque) disques.getSelectedItem();
		if (disque == null) {
			vitesse.setText("");
			taille.setText("");
			couleur.setText("");
			canaux.setText("");
			return;
		}

		etatDisque.setText(Cotation.getCotation(disque.getEtat()));

		// Side durations are added to the side labels when the "display.duration.face" preference
		// is "Y" (case-insensitive, default "Y") and the disc reports a non-null duration for that
		// side.
		final String dureeA = disque.getDureeTotaleFace(true);
		final String dureeB = disque.getDureeTotaleFace(false);
		final boolean showDuration = Preferences.getInstance().get("display.duration.face", "Y").equalsIgnoreCase("Y");
		if (showDuration && dureeA != null) {
			faceALabel.setText(Language.getInstance().get("name.faceA") + " (" + dureeA + ")");
		} else {
			faceALabel.setText(Language.getInstance().get("name.faceA"));
		}
		if (showDuration && dureeB != null) {
			faceBLabel.setText(Language.getInstance().get("name.faceB") + " (" + dureeB + ")");
		} else {
			faceBLabel.setText(Language.getInstance().get("name.faceB"));
		}

		// Both lists are emptied before the new tracks are set.
		faceA.setListData(new Titre[0]);
		faceB.setListData(new Titre[0]);
		faceA.setListData(disque.getFaceA().toArray(new Titre[0]));
		faceB.setListData(disque.getFaceB().toArray(new Titre[0]));

		final Album al = albumsList.getCurrentAlbum();
		if (al != null) {
			final Support sup = Support.getSupport(al.getSupport());
			// The support decides what the speed and size fields show: vinyl shows the disc's own
			// speed and size; schellack gets speed 78 written onto a disc that has none and shows
			// the support name as its size; any other support shows its name in both fields.
			if (sup == Support.vinyl) {
				vitesse.setText(Vitesse.getVitesse(disque.getVitesse()).getName());
				taille.setText(Taille.getTaille(disque.getTaille()).getName());
			} else if (sup == Support.schellack) {
				if (disque.getVitesse() == null) {
					disque.setVitesse(Vitesse.vitesse78.getId());
				}
				vitesse.setText(Vitesse.getVitesse(disque.getVitesse()).getName());
				taille.setText(sup.getName());
			} else {
				vitesse.setText(sup.getName());
				taille.setText(sup.getName());
			}
		} else {
			vitesse.setText("");
			taille.setText("");
		}

		couleur.setText(disque.getCouleur());
		// A disc without channels shows an empty field.
		if (disque.getCanaux() != null) {
			canaux.setText(Canaux.getCanaux(disque.getCanaux()).getName());
		} else {
			canaux.setText("");
		}
	}

	/**
	 * Fetches the named user's Discogs collection on a background thread. Albums whose Discogs id
	 * is already in the collection are skipped. If the name prompt or the wait is cancelled,
	 * nothing is added.
	 */
	private void importDiscogs() {
		final String username = JOptionPane.showInputDialog(this, Language.getInstance().get("discogs.import.collection.message"), Language.getInstance().get("discogs.import.collection.title"), JOptionPane.QUESTION_MESSAGE);
		if (username == null) {
			return;
		}
		// Fixed to true, so albums whose Discogs id is already known are always skipped.
		final boolean ignoreDuplicates = true;

		final WaitThread wt = new WaitThread(true);
		wt.addWaitListener(new WaitListener() {

			@Override
			public void onCancel() {
				wt.arrete();
			}
		});
		wt.start();
		new Thread() {

			@Override
			public void run() {
				try {
					// The known ids are read once before the loop, so two fetched albums sharing
					// an id that was not yet in the collection are both added.
					final Set<String> discogsIds = controller.getDiscogsIds();
					final List<Album> albums = DiscogsSearch.getDiscogsUserReleases(username, wt);
					// The wait thread is passed to the fetch; albums are added only if it is still
					// running, so cancelling during the download adds nothing.
					if (wt.isRunning()) {
						for (final Album a : albums) {
							boolean add = true;
							if (ignoreDuplicates) {
								final String currentId = a.getDiscogsId();
								if (currentId != null && !currentId.isEmpty()) {
									if (discogsIds.contains(currentId)) {
										add = false;
									}
								}
							}
							if (add) {
								controller.addAlbum(a);
							}
						}
					}
				} catch (final VinylManagerException ex) {
					VinylManagerLogger.log(ex);
					new ErrorWindow(MainWindow.this, ex.getMessage(), ex);
				} finally {
					wt.arrete();
				}
			}
		}.start();
	}

	/**
	 * Draws a rating: stars below currentCote are full, the star at currentCote is half when demi
	 * is set, and the rest are empty. For 3 with a half: stars 0 to 2 full, star 3 half, star 4
	 * empty. For 5, all stars are full and demi has no effect.
	 */
	private void displayCote(final int currentCote, final boolean demi) {
		for (int i = 0; i < cote.length; i++) {
			if (i < currentCote) {
				cote[i].setIcon(Icons.getInstance().etoilePlein);
			} else if (i == currentCote && demi) {
				cote[i].setIcon(Icons.getInstance().etoileDemi);
			} else {
				cote[i].setIcon(Icons.getInstance().etoileVide);
			}
		}
	}

	/**
	 * Mirror of the frame's enabled state, read by the star listener, which would otherwise still
	 * react while the frame is disabled for a chooser.
	 */
	private boolean enabled = true;

	@Override
	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
		super.setEnabled(enabled);
		menuBar.setEnabled(enabled);
		fichier.setEnabled(enabled);
		action.setEnabled(enabled);
		aide.setEnabled(enabled);
		leftList.setEnabled(enabled);
		albumsList.setEnabled(enabled);
		disques.setEnabled(enabled);
		image.setEnabled(enabled);
		for (final JLabel etoile : cote) {
			etoile.setEnabled(enabled);
		}
		if (enabled) {
			openWindow = null;
			toFront();
		}
	}

	/**
	 * The "affichage" preference picks the left list: 1 (the default) gives
	 * SelectionnableFieldList, 2 gives VinylManagerTree, and any other number gives ArtistList; a
	 * non-numeric value throws NumberFormatException. Albums chosen in the left list are sorted by
	 * "annee", then "titre", before they fill the album list.
	 */
	private void makeLeftList() {
		final int affichageChoisi = Integer.parseInt(Preferences.getInstance().get("affichage", "1"));
		switch (affichageChoisi) {
		case 1:
			leftList = new SelectionnableFieldList();
			break;
		case 2:
			leftList = new VinylManagerTree();
			break;
		default:
			leftList = new ArtistList();
			break;
		}

		leftList.addListListener(new LeftListListener() {

			@Override
			public void selection(final List<Album> albums) {
				Sort.sort(albums, new String[] { "annee", "titre" });
				albumsList.updateList(albums);
			}

		});
	}

	/**
	 * Public entry that reapplies preferences: language, proxy, fonts, title, left-list kind and
	 * date format. The new left list takes over the old bounds because placeElements would return
	 * early when the frame size has not changed. setLabelText runs after makeLeftList so the title
	 * comes from the new list, and refresh then refills it.
	 */
	public void refreshFromPreferences() {
		Language.getInstance().reload();
		ProxySettings.setProxy();
		FontTool.refreshFont(this);
		setFrameTitle();

		final Rectangle bounds = leftList.getComponent().getBounds();
		final Dimension size = leftList.getComponent().getSize();

		getContentPane().remove(leftList.getComponent());
		makeLeftList();

		setLabelText();
		leftList.getComponent().setBounds(bounds.x, bounds.y, size.width, size.height);
		getContentPane().add(leftList.getComponent());

		getContentPane().repaint();
		dateAchat.setDateFormatString(Preferences.getInstance().get("date.format", "dd/MM/yyyy"));
		refresh();
	}

	/**
	 * Lets another window record itself as the current child, so activation and tray handling
	 * bring it forward.
	 */
	public void setOpenWindow(final JFrame openWindow) {
		this.openWindow = openWindow;
	}

}
