/*
 * Shows the application's preferences in a fixed-size window with four tabs (general, display,
 * Discogs, proxy). Each control is filled from the Preferences singleton as its tab is built.
 * sauverPrefs writes every control back and saves once. The constructor creates all widgets,
 * disables the main window, builds the tabs through putElements and shows the frame. Save, Cancel
 * and the title-bar close all re-enable the main window and dispose this one, but only Save writes
 * preferences. Apply writes and refreshes while keeping the main window disabled.
 */
package be.garvilia.vinylManager.gui;

import be.garvilia.vinylManager.gui.icon.Icons;
import be.garvilia.vinylManager.properties.Language;
import be.garvilia.vinylManager.properties.Preferences;
import be.garvilia.vinylManager.tools.FontTool;
import be.garvilia.vinylManager.tools.internalEntities.CompilationMode;
import be.garvilia.vinylManager.tools.internalEntities.TreeSortColumnEnum;
import be.garvilia.vinylManager.tools.swing.MyJComboBox;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class PrefWindow extends JFrame {
	private static final long serialVersionUID = 1L;

	/**
	 * Count of compilation modes offered: setChoixCompilation creates one CompilationMode for each
	 * id from 1 to this value, so ids 1 and 2 land at combo indexes 0 and 1.
	 */
	private static final int NBR_CHOIX_COMPILATION = 2;

	private JCheckBox ouvrirDernier;
	private JCheckBox redimImage;
	private JCheckBox lastVersionCheck;
	private JCheckBox minimizeToTray;
	private JCheckBox showNbrAlbums;
	private JCheckBox removePrefix;
	/**
	 * For the language and HTML export combos, index 0 is a built-in default entry and later
	 * entries are file names. sauverPrefs stores the default entry as an empty string.
	 */
	private MyJComboBox<String> choixLangue;
	private MyJComboBox<String> choixExportHtml;
	private MyJComboBox<CompilationMode> choixCompilation;
	private JRadioButton affichageStandard;
	private JCheckBox artistInUpperCase;
	private JRadioButton affichageArbre;
	/**
	 * Groups the two display radios so that exactly one mode is selected. The choice is stored
	 * under "affichage" as 1 for standard or 2 for tree.
	 */
	private ButtonGroup affichage;
	private MyJComboBox<TreeSortColumnEnum> selectionnableCritere;
	/**
	 * The three tree criteria form a chain: a criterion is enabled only while the one before it
	 * has an index above 0.
	 */
	private MyJComboBox<TreeSortColumnEnum> critere1;
	private MyJComboBox<TreeSortColumnEnum> critere2;
	private MyJComboBox<TreeSortColumnEnum> critere3;
	private JCheckBox displaySubNodeAlbums;
	private JCheckBox displayRootAlbums;
	private JLabel policeL;
	private MyJComboBox<String> police;
	private MyJComboBox<String> taille;
	private JLabel dateFormatL;
	private MyJComboBox<String> dateFormat;
	private JLabel choixLangueLabel;
	private JLabel choixExportHtmlLabel;
	private JLabel choixCompilationLabel;
	private JLabel asterisque;
	private JLabel displayDuration;
	private JCheckBox displayDurationAlbum;
	private JCheckBox displayDurationDisc;
	private JCheckBox displayDurationSide;

	private JLabel discogsConsumerSecretLabel;
	/**
	 * The Discogs values are loaded into plain text fields and written back unchanged, with no
	 * validation.
	 */
	private JTextField discogsConsumerSecret;
	private JLabel discogsConsumerKeyLabel;
	private JTextField discogsConsumerKey;
	private JLabel discogsTokenLabel;
	private JTextField discogsToken;

	private JLabel proxyHttpUrlLabel;
	/**
	 * Proxy URLs are kept as typed. The port fields are only checked when saving.
	 */
	private JTextField proxyHttpUrl;
	private JLabel proxyHttpPortLabel;
	private JTextField proxyHttpPort;
	private JLabel proxyHttpsUrlLabel;
	private JTextField proxyHttpsUrl;
	private JLabel proxyHttpsPortLabel;
	private JTextField proxyHttpsPort;

	private JTabbedPane tab;

	/**
	 * Every widget is created before putElements runs, because the panel builders and the
	 * listeners read these fields.
	 */
	public PrefWindow() {
		super(Language.getInstance().get("prefs.window.title"));
		ouvrirDernier = new JCheckBox(Language.getInstance().get("prefs.open.last"));
		redimImage = new JCheckBox(Language.getInstance().get("prefs.images.resize"));
		lastVersionCheck = new JCheckBox(Language.getInstance().get("prefs.last.version.check"));
		minimizeToTray = new JCheckBox(Language.getInstance().get("prefs.last.minimize.to.tray"));
		showNbrAlbums = new JCheckBox(Language.getInstance().get("prefs.show.nbr.albums"));
		removePrefix = new JCheckBox(Language.getInstance().get("prefs.remove.prefix"));
		choixLangue = new MyJComboBox<String>();
		choixExportHtml = new MyJComboBox<String>();
		choixCompilation = new MyJComboBox<CompilationMode>();
		affichageStandard = new JRadioButton(Language.getInstance().get("prefs.display.standard"));
		artistInUpperCase = new JCheckBox(Language.getInstance().get("prefs.name.upper.case"));
		affichageArbre = new JRadioButton(Language.getInstance().get("prefs.display.tree"));
		affichage = new ButtonGroup();
		selectionnableCritere = new MyJComboBox<TreeSortColumnEnum>();
		critere1 = new MyJComboBox<TreeSortColumnEnum>();
		critere2 = new MyJComboBox<TreeSortColumnEnum>();
		critere3 = new MyJComboBox<TreeSortColumnEnum>();
		displaySubNodeAlbums = new JCheckBox(Language.getInstance().get("prefs.tree.display.sub.nodes.album"));
		displayRootAlbums = new JCheckBox(Language.getInstance().get("prefs.tree.display.root.album"));
		policeL = new JLabel(Language.getInstance().get("prefs.police"));
		police = new MyJComboBox<String>();
		taille = new MyJComboBox<String>();
		dateFormatL = new JLabel(Language.getInstance().get("prefs.date.format"));
		dateFormat = new MyJComboBox<String>();
		choixLangueLabel = new JLabel(Language.getInstance().get("prefs.language.choice"));
		choixExportHtmlLabel = new JLabel(Language.getInstance().get("prefs.export.html.choice"));
		choixCompilationLabel = new JLabel(Language.getInstance().get("prefs.compilation"));
		asterisque = new JLabel(Language.getInstance().get("prefs.asterisque"));
		displayDuration = new JLabel(Language.getInstance().get("prefs.display.duration"));
		displayDurationAlbum = new JCheckBox(Language.getInstance().get("name.album"));
		displayDurationDisc = new JCheckBox(Language.getInstance().get("name.disque"));
		displayDurationSide = new JCheckBox(Language.getInstance().get("name.face"));

		discogsConsumerSecretLabel = new JLabel(Language.getInstance().get("prefs.discogs.consumer.secret"));
		discogsConsumerSecret = new JTextField();
		discogsConsumerKeyLabel = new JLabel(Language.getInstance().get("prefs.discogs.consumer.key"));
		discogsConsumerKey = new JTextField();
		discogsTokenLabel = new JLabel(Language.getInstance().get("prefs.discogs.token"));
		discogsToken = new JTextField();

		proxyHttpUrlLabel = new JLabel(Language.getInstance().get("prefs.proxy.http.url"));
		proxyHttpUrl = new JTextField();
		proxyHttpPortLabel = new JLabel(Language.getInstance().get("prefs.proxy.http.port"));
		proxyHttpPort = new JTextField();
		proxyHttpsUrlLabel = new JLabel(Language.getInstance().get("prefs.proxy.https.url"));
		proxyHttpsUrl = new JTextField();
		proxyHttpsPortLabel = new JLabel(Language.getInstance().get("prefs.proxy.https.port"));
		proxyHttpsPort = new JTextField();

		tab = new JTabbedPane();

		setIconImage(Icons.getInstance().icon.getImage());
		// The main window is disabled while this one is open, which makes the dialog act modally.
		// Save, Cancel and close re-enable it; Apply leaves it disabled.
		MainWindow.getInstance().setEnabled(false); // Disable le parent
		// The size fits the absolute layout: the tab pane fills 500x340 at the top and the button
		// row sits at y 345, inside the 515x410 frame.
		setSize(515, 410);
		setLocationRelativeTo(null);
		setResizable(false);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(null);
		// The content is built before setVisible, so the frame first appears fully populated with
		// the loaded preference values.
		putElements();
		setVisible(true);
	}

	private void putElements() {
		getContentPane().setLayout(null);
		// The tabs appear in this order: General, Display, Discogs, Proxy. Each builder reads its
		// current preference values while it places its controls.
		JPanel general = getGeneral();
		tab.addTab(Language.getInstance().get("prefs.tab.general"), general);
		JPanel affichagePanel = getAffichagePanel();
		tab.addTab(Language.getInstance().get("prefs.tab.display"), affichagePanel);
		
		// PANEL DISCOGS
		JPanel discogsPanel = getDiscogsPanel();
		tab.addTab(Language.getInstance().get("prefs.tab.discogs"), discogsPanel);
		
		
		// PANEL PROXY
		JPanel proxyPanel = getProxyPanel();
		tab.addTab(Language.getInstance().get("prefs.tab.proxy"), proxyPanel);
		

		tab.setBounds(0, 0, 500, 340);
		getContentPane().add(tab);

		JButton sauver = new JButton(Language.getInstance().get("button.sauver"));
		JButton annuler = new JButton(Language.getInstance().get("button.annuler"));
		JButton appliquer = new JButton(Language.getInstance().get("button.appliquer"));
		sauver.setBounds(75, 345, 110, 25);
		annuler.setBounds(200, 345, 110, 25);
		appliquer.setBounds(325, 345, 110, 25);
		getContentPane().add(sauver);
		getContentPane().add(annuler);
		getContentPane().add(appliquer);

		// Save writes every control and persists it. It then re-enables and raises the main
		// window, refreshes it from the new preferences and disposes this frame.
		sauver.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sauverPrefs();
				MainWindow.getInstance().setEnabled(true);
				MainWindow.getInstance().toFront();
				MainWindow.getInstance().refreshFromPreferences();
				dispose();
			}
		});

		// Cancel writes nothing, so unsaved edits are dropped. Values already written by an
		// earlier Apply stay saved, and the main window is not refreshed here.
		annuler.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MainWindow.getInstance().setEnabled(true);
				MainWindow.getInstance().toFront();
				dispose();
			}
		});
		
		// Apply persists the values and refreshes the main window, then keeps it disabled so the
		// user stays in this dialog.
		appliquer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sauverPrefs();
				MainWindow.getInstance().refreshFromPreferences();
				MainWindow.getInstance().setEnabled(false);
			}
		});
		// Closing from the title bar saves nothing, but it re-enables and refreshes the main
		// window, so any earlier Apply is shown there.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				MainWindow.getInstance().setEnabled(true);
				MainWindow.getInstance().toFront();
				MainWindow.getInstance().refreshFromPreferences();
				dispose();
			}
		});
	}
	
	private JPanel getProxyPanel() {
		// The proxy tab has two URL/port rows, labels at x 5 and fields at x 160. Each field shows
		// its stored text, or is empty when the key is absent.
		JPanel proxyPanel = new JPanel();
		proxyPanel.setLayout(null);
		proxyPanel.setSize(500, 340);
		
		proxyHttpUrlLabel.setBounds(5, 5, 150, 20);
		proxyPanel.add(proxyHttpUrlLabel);
		
		proxyHttpUrl.setBounds(160, 2, 300, 25);
		proxyHttpUrl.setText(Preferences.getInstance().get("http.proxy.url", ""));
		proxyPanel.add(proxyHttpUrl);
		
		proxyHttpPortLabel.setBounds(5, 35, 150, 20);
		proxyPanel.add(proxyHttpPortLabel);
		
		proxyHttpPort.setBounds(160, 32, 150, 25);
		proxyHttpPort.setText(Preferences.getInstance().get("http.proxy.port", ""));
		proxyPanel.add(proxyHttpPort);
		
		proxyHttpsUrlLabel.setBounds(5, 65, 150, 20);
		proxyPanel.add(proxyHttpsUrlLabel);
		
		proxyHttpsUrl.setBounds(160, 62, 300, 25);
		proxyHttpsUrl.setText(Preferences.getInstance().get("https.proxy.url", ""));
		proxyPanel.add(proxyHttpsUrl);
		
		proxyHttpsPortLabel.setBounds(5, 95, 150, 20);
		proxyPanel.add(proxyHttpsPortLabel);
		
		proxyHttpsPort.setBounds(160, 92, 150, 25);
		proxyHttpsPort.setText(Preferences.getInstance().get("https.proxy.port", ""));
		proxyPanel.add(proxyHttpsPort);
		
		return proxyPanel;
	}

	private JPanel getDiscogsPanel() {
		// The Discogs tab puts the token on the top row and the consumer key and secret on the
		// rows below, with grey backgrounds. The bounds set the vertical order, not the order the
		// fields are added.
		JPanel discogsPanel = new JPanel();
		discogsPanel.setLayout(null);
		discogsPanel.setSize(500, 340);
		
		discogsConsumerKeyLabel.setBounds(5, 65, 150, 20);
		discogsPanel.add(discogsConsumerKeyLabel);
		
		discogsConsumerKey.setBounds(160, 62, 300, 25);
		discogsConsumerKey.setText(Preferences.getInstance().get("discogs.oauth.consumer.token.key", ""));
		discogsConsumerKey.setBackground(Color.LIGHT_GRAY);
		discogsPanel.add(discogsConsumerKey);
		
		discogsConsumerSecretLabel.setBounds(5, 95, 150, 20);
		discogsPanel.add(discogsConsumerSecretLabel);
		
		discogsConsumerSecret.setBounds(160, 92, 300, 25);
		discogsConsumerSecret.setText(Preferences.getInstance().get("discogs.oauth.consumer.token.secret", ""));
		discogsConsumerSecret.setBackground(Color.LIGHT_GRAY);
		discogsPanel.add(discogsConsumerSecret);
		
		discogsTokenLabel.setBounds(5, 5, 150, 20);
		discogsPanel.add(discogsTokenLabel);
		
		discogsToken.setBounds(160, 2, 300, 25);
		discogsToken.setText(Preferences.getInstance().get("discogs.token", ""));
		discogsPanel.add(discogsToken);
		
		return discogsPanel;
	}

	private JPanel getAffichagePanel() {
		JPanel affichagePanel = new JPanel();
		affichagePanel.setLayout(null);
		affichagePanel.setSize(500, 340);
		affichage.add(affichageStandard);
		affichage.add(affichageArbre);
		affichageStandard.setBounds(5, 5, 170, 20);
		affichagePanel.add(affichageStandard);

		// The criterion for standard mode sits on the same row as its radio button, to its right.
		selectionnableCritere.setBounds(175, 2, 150, 25);
		affichagePanel.add(selectionnableCritere);

		artistInUpperCase.setBounds(20, 30, 400, 25);
		// The default is "Y", so the box is checked unless the stored value is something other
		// than "Y".
		artistInUpperCase.setSelected(Preferences.getInstance().get("standard.name.upper.case", "Y").equals("Y"));
		affichagePanel.add(artistInUpperCase);

		affichageArbre.setBounds(5, 60, 200, 20);
		affichagePanel.add(affichageArbre);

		// Both radios share this listener. Standard enables its criterion and the upper-case
		// option and disables the tree controls; tree does the reverse. In tree mode the criteria
		// chain and the root-album option are derived again from the current selections. Only
		// enabled state changes; selections are kept.
		ActionListener affichageListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (affichageStandard.isSelected()) {
					selectionnableCritere.setEnabled(true);
					critere1.setEnabled(false);
					critere2.setEnabled(false);
					critere3.setEnabled(false);
					displayRootAlbums.setEnabled(false);
					displaySubNodeAlbums.setEnabled(false);
					artistInUpperCase.setEnabled(true);
				}
				if (affichageArbre.isSelected()) {
					selectionnableCritere.setEnabled(false);
					artistInUpperCase.setEnabled(false);
					critere1.setEnabled(true);
					critere2.setEnabled(critere1.getSelectedIndex() > 0);
					critere3.setEnabled(critere2.getSelectedIndex() > 0);
					displaySubNodeAlbums.setEnabled(true);
					displayRootAlbums.setEnabled(displaySubNodeAlbums.isSelected());

				}
			}
		};

		affichageArbre.addActionListener(affichageListener);
		affichageStandard.addActionListener(affichageListener);

		// Every combo receives all enum constants in declaration order, so index 0 is always the
		// first constant. The chain logic treats index 0 as the end of the chain.
		for (TreeSortColumnEnum s : TreeSortColumnEnum.values()) {
			selectionnableCritere.addItem(s);
			critere1.addItem(s);
			critere2.addItem(s);
			critere3.addItem(s);
		}

		// Stored ids are parsed (default "0") and mapped through getTreeSortColumnEnum. The
		// critere1 and critere2 listeners are attached only later, so restoring these selections
		// does not trigger the resets that clear the next criterion. Non-numeric stored text makes
		// Integer.parseInt throw NumberFormatException.
		critere3.setSelectedItem(TreeSortColumnEnum
				.getTreeSortColumnEnum(Integer.parseInt(Preferences.getInstance().get("tree.critere.3", "0"))));
		critere2.setSelectedItem(TreeSortColumnEnum
				.getTreeSortColumnEnum(Integer.parseInt(Preferences.getInstance().get("tree.critere.2", "0"))));
		critere1.setSelectedItem(TreeSortColumnEnum
				.getTreeSortColumnEnum(Integer.parseInt(Preferences.getInstance().get("tree.critere.1", "0"))));
		selectionnableCritere.setSelectedItem(TreeSortColumnEnum
				.getTreeSortColumnEnum(Integer.parseInt(Preferences.getInstance().get("selectionnable.critere", "0"))));
		displaySubNodeAlbums.setSelected(Preferences.getInstance().get("tree.display.sub", "N").equals("Y"));
		displayRootAlbums.setSelected(Preferences.getInstance().get("tree.display.root", "N").equals("Y"));

		// The root-album option depends on the sub-node option. Unchecking sub-nodes disables root
		// and clears it; checking sub-nodes re-enables root without checking it.
		displaySubNodeAlbums.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				displayRootAlbums.setEnabled(displaySubNodeAlbums.isSelected());
				if (!displaySubNodeAlbums.isSelected()) {
					displayRootAlbums.setSelected(false);
				}

			}
		});

		critere1.setBounds(20, 85, 150, 25);
		critere2.setBounds(175, 85, 150, 25);
		critere3.setBounds(330, 85, 150, 25);
		displaySubNodeAlbums.setBounds(20, 120, 300, 25);
		displayRootAlbums.setBounds(35, 150, 300, 25);

		// Sets the starting enabled state the same way the radio listener does, since that
		// listener only runs on clicks. This runs after the criteria are restored, so the chain
		// reflects the loaded values. Example: critere1 at index 2 and critere2 at index 0 leaves
		// critere2 enabled and critere3 disabled. Any stored value other than 1 or 2, such as "3",
		// gives the standard layout.
		int affichageChoisi = Integer.parseInt(Preferences.getInstance().get("affichage", "1"));
		switch (affichageChoisi) {
		case 1:
			affichageStandard.setSelected(true);
			selectionnableCritere.setEnabled(true);
			critere1.setEnabled(false);
			critere2.setEnabled(false);
			critere3.setEnabled(false);
			artistInUpperCase.setEnabled(true);
			displaySubNodeAlbums.setEnabled(false);
			displayRootAlbums.setEnabled(false);
			break;
		case 2:
			selectionnableCritere.setEnabled(false);
			affichageArbre.setSelected(true);
			critere1.setEnabled(true);
			critere2.setEnabled(critere1.getSelectedIndex() > 0);
			critere3.setEnabled(critere2.getSelectedIndex() > 0);
			artistInUpperCase.setEnabled(false);
			displaySubNodeAlbums.setEnabled(true);
			displayRootAlbums.setEnabled(displaySubNodeAlbums.isSelected());
			break;
		default:
			affichageStandard.setSelected(true);
			selectionnableCritere.setEnabled(true);
			critere1.setEnabled(false);
			critere2.setEnabled(false);
			critere3.setEnabled(false);
			artistInUpperCase.setEnabled(true);
			displaySubNodeAlbums.setEnabled(false);
			displayRootAlbums.setEnabled(false);
			break;
		}

		// Picking index 0 in critere1 resets critere2 to index 0 and disables it. If that reset
		// reaches critere2's own listener, critere3 is cleared the same way. Picking any other
		// index re-enables critere2 but leaves critere3 as it was.
		critere1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (critere1.getSelectedIndex() <= 0) {
					critere2.setSelectedIndex(0);
					critere2.setEnabled(false);
				} else {
					critere2.setEnabled(true);
				}

			}
		});

		// Same rule one step down: critere3 is usable only while critere2 has an index above 0.
		// Otherwise it is forced back to index 0.
		critere2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (critere2.getSelectedIndex() <= 0) {
					critere3.setSelectedIndex(0);
					critere3.setEnabled(false);
				} else {
					critere3.setEnabled(true);
				}
			}
		});

		affichagePanel.add(critere1);
		affichagePanel.add(critere2);
		affichagePanel.add(critere3);
		affichagePanel.add(displaySubNodeAlbums);
		affichagePanel.add(displayRootAlbums);
		
					
		// Prefix removal sits on the display tab but is saved with the general flags. Its default
		// is "N".
		removePrefix.setSelected(Preferences.getInstance().get("remove.prefix", "N").equals("Y"));
		removePrefix.setBounds(5, 180, 300, 20);
		affichagePanel.add(removePrefix);
		
		displayDuration.setBounds(5, 208, 150, 20);
		affichagePanel.add(displayDuration);

		// Defaults: album duration off, disc and side durations on.
		displayDurationAlbum.setSelected(Preferences.getInstance().get("display.duration.album", "N").equals("Y"));
		displayDurationDisc.setSelected(Preferences.getInstance().get("display.duration.disque", "Y").equals("Y"));
		displayDurationSide.setSelected(Preferences.getInstance().get("display.duration.face", "Y").equals("Y"));

		displayDurationAlbum.setBounds(160, 205, 75, 25);
		displayDurationDisc.setBounds(240, 205, 75, 25);
		displayDurationSide.setBounds(320, 205, 75, 25);
		
		affichagePanel.add(displayDurationAlbum);
		affichagePanel.add(displayDurationDisc);
		affichagePanel.add(displayDurationSide);

		policeL.setBounds(5, 248, 100, 20);
		affichagePanel.add(policeL);

		
		// The empty first entry means "no font chosen" and matches the default "" for "police".
		// The other entries are the names of every font in the local graphics environment, so the
		// list depends on the machine. A stored name that is not installed has no matching entry.
		GraphicsEnvironment e = GraphicsEnvironment.getLocalGraphicsEnvironment();
        police.addItem("");
        String selectedPolice = Preferences.getInstance().get("police", "");
        for ( Font f: e.getAllFonts()) {
        	police.addItem(f.getFontName());
        }
        police.setSelectedItem(selectedPolice);
		police.setBounds(55, 245, 200, 25);
		affichagePanel.add(police);
		
		// The sizes are strings: "" followed by "1" to "24", since the loop stops before 25. A
		// stored size must match one of them exactly, such as "12", to be selected.
		taille.addItem("");
		String selectedPoliceSize = Preferences.getInstance().get("police.size", "");
        for (int i = 1 ; i < 25 ; i++) {
              taille.addItem(""+i);
        }
        taille.setSelectedItem(selectedPoliceSize);
		taille.setBounds(270,  245,  100, 25);
		affichagePanel.add(taille);
		
		
		dateFormatL.setBounds(5, 278, 100, 20);
		affichagePanel.add(dateFormatL);
		
		dateFormat.setBounds(175,  275,  200, 25);
		// Four fixed date patterns are offered. The default "dd/MM/yyyy" is the first entry.
		dateFormat.addItem("dd/MM/yyyy");
		dateFormat.addItem("yyyy/MM/dd");
		dateFormat.addItem("dd MMM yyyy");
		dateFormat.addItem("dd MMMM yyyy");
		dateFormat.setSelectedItem(Preferences.getInstance().get("date.format", "dd/MM/yyyy"));
		affichagePanel.add(dateFormat);
		
		return affichagePanel;
	}

	private void setChoixCompilation() {
		// Non-numeric stored text falls back to mode 1. Example: stored "2" selects index 1,
		// because index = id - 1 while items are added.
		int currentSelection = 1;
		try {
			currentSelection = Integer.parseInt(Preferences.getInstance().get("compilation.mode", "1"));
		} catch (NumberFormatException nfe) {
			currentSelection = 1;
		}

		for (int i = 1; i <= NBR_CHOIX_COMPILATION; i++) {
			choixCompilation.addItem(new CompilationMode(i));
			if (i == currentSelection) {
				choixCompilation.setSelectedIndex(i - 1);
			}
		}
	}

	private void setChoixExportHtml() {
		// A relative path resolves against the process working directory. Zip names are matched
		// case-insensitively and lose their last four characters, so "Theme.ZIP" is listed as
		// "Theme".
		File f = new File("export_html");
		choixExportHtml.addItem(Language.getInstance().get("prefs.export.html.defaut"));
		if (f.exists() && f.isDirectory()) {
			for (String filename : f.list()) {
				if (filename.toLowerCase().endsWith(".zip")) {
					choixExportHtml.addItem(filename.substring(0, filename.length() - 4));
				}

			}
		}
		// This lookup has no default, so the key may give null. Null or empty keeps the default
		// entry. If nothing ends up selected, index 0 is chosen so saving always finds a
		// selection.
		String lastSelect = Preferences.getInstance().get("export.html.file");
		if (lastSelect != null && !lastSelect.equals("")) {
			choixExportHtml.setSelectedItem(lastSelect);
		}
		if (choixExportHtml.getSelectedItem() == null) {
			choixExportHtml.setSelectedIndex(0);
		}

	}

	private void setChoixLangues() {
		File f = new File("languages");
		// The fixed first entry stands for the built-in language. Only files ending in ".lng" are
		// added, with the extension removed; for example "English.lng" becomes "English".
		choixLangue.addItem("Français (default)");
		if (f.exists() && f.isDirectory()) {
			for (String filename : f.list()) {
				if (filename.toLowerCase().endsWith(".lng")) {
					choixLangue.addItem(filename.substring(0, filename.length() - 4));
				}

			}
		}
		String lastSelect = Preferences.getInstance().get("language.file");
		if (lastSelect != null && !lastSelect.equals("")) {
			choixLangue.setSelectedItem(lastSelect);
		}
		if (choixLangue.getSelectedItem() == null) {
			choixLangue.setSelectedIndex(0);
		}

	}

	private JPanel getGeneral() {
		JPanel general = new JPanel();
		general.setLayout(null);
		general.setSize(500, 340);
		// The General tab stacks rows about 30 pixels apart. The language and export combos are
		// filled just before they are placed.
		ouvrirDernier.setSelected(Preferences.getInstance().get("open.last.file", "N").equals("Y"));
		ouvrirDernier.setBounds(5, 5, 300, 20);
		general.add(ouvrirDernier);

		choixLangueLabel.setBounds(5, 35, 140, 20);
		general.add(choixLangueLabel);
		setChoixLangues();
		choixLangue.setBounds(145, 35, 340, 25);
		general.add(choixLangue);

		choixExportHtmlLabel.setBounds(5, 65, 240, 20);
		general.add(choixExportHtmlLabel);
		setChoixExportHtml();
		choixExportHtml.setBounds(245, 65, 240, 25);
		general.add(choixExportHtml);

		choixCompilationLabel.setBounds(5, 95, 240, 20);
		general.add(choixCompilationLabel);
		setChoixCompilation();
		choixCompilation.setBounds(245, 95, 240, 25);
		general.add(choixCompilation);

		redimImage.setSelected(Preferences.getInstance().get("resize.pictures", "Y").equals("Y"));
		redimImage.setBounds(5, 125, 400, 20);
		general.add(redimImage);

		lastVersionCheck.setSelected(Preferences.getInstance().get("last.version.check", "Y").equals("Y"));
		lastVersionCheck.setBounds(5, 155, 400, 20);
		general.add(lastVersionCheck);

		minimizeToTray.setSelected(Preferences.getInstance().get("minimize.to.tray", "N").equals("Y"));
		minimizeToTray.setBounds(5, 185, 300, 20);
		general.add(minimizeToTray);

		showNbrAlbums.setSelected(Preferences.getInstance().get("show.nbr.albums", "N").equals("Y"));
		showNbrAlbums.setBounds(5, 215, 300, 20);
		general.add(showNbrAlbums);

		// The asterisk note is placed at the bottom of the General tab, below all the options.
		asterisque.setBounds(5, 255, 380, 20);
		general.add(asterisque);
		return general;
	}

	private void sauverPrefs() {
		// Every checkbox is stored as "Y" or "N", the same encoding the loaders compare against
		// with equals("Y").
		Preferences.getInstance().set("open.last.file", ouvrirDernier.isSelected() ? "Y" : "N");
		Preferences.getInstance().set("resize.pictures", redimImage.isSelected() ? "Y" : "N");
		Preferences.getInstance().set("last.version.check", lastVersionCheck.isSelected() ? "Y" : "N");
		Preferences.getInstance().set("minimize.to.tray", minimizeToTray.isSelected() ? "Y" : "N");
		Preferences.getInstance().set("remove.prefix", removePrefix.isSelected() ? "Y" : "N");
		Preferences.getInstance().set("show.nbr.albums", showNbrAlbums.isSelected() ? "Y" : "N");

		// The compilation mode is stored as its numeric id text, so mode 2 becomes "2", the form
		// setChoixCompilation parses back.
		Preferences.getInstance().set("compilation.mode",
				"" + ((CompilationMode) choixCompilation.getSelectedItem()).getId());
		// Index 0 is the default language entry and is stored as "", which setChoixLangues reads
		// back as "keep the default".
		if (choixLangue.getSelectedIndex() > 0) {
			Preferences.getInstance().set("language.file", (String) choixLangue.getSelectedItem());
		} else {
			Preferences.getInstance().set("language.file", "");
		}

		if (choixExportHtml.getSelectedIndex() > 0) {
			Preferences.getInstance().set("export.html.file", (String) choixExportHtml.getSelectedItem());
		} else {
			Preferences.getInstance().set("export.html.file", "");
		}

		// Loading always selects one of the two radios, so one of these branches sets "affichage"
		// to "1" or "2".
		if (affichageStandard.isSelected()) {
			Preferences.getInstance().set("affichage", "1");
		} else if (affichageArbre.isSelected()) {
			Preferences.getInstance().set("affichage", "2");
		}
		Preferences.getInstance().set("standard.name.upper.case", artistInUpperCase.isSelected() ? "Y" : "N");
		Preferences.getInstance().set("tree.display.sub", displaySubNodeAlbums.isSelected() ? "Y" : "N");
		Preferences.getInstance().set("tree.display.root", displayRootAlbums.isSelected() ? "Y" : "N");
		// Tree and standard criteria are stored by enum id, the value getTreeSortColumnEnum
		// resolves when the panel is next built.
		Preferences.getInstance().set("tree.critere.1", "" + ((TreeSortColumnEnum) critere1.getSelectedItem()).getId());
		Preferences.getInstance().set("tree.critere.2", "" + ((TreeSortColumnEnum) critere2.getSelectedItem()).getId());
		Preferences.getInstance().set("tree.critere.3", "" + ((TreeSortColumnEnum) critere3.getSelectedItem()).getId());
		Preferences.getInstance().set("selectionnable.critere",
				"" + ((TreeSortColumnEnum) selectionnableCritere.getSelectedItem()).getId());
		
		Preferences.getInstance().set("display.duration.album", displayDurationAlbum.isSelected() ? "Y" : "N");
		Preferences.getInstance().set("display.duration.disque", displayDurationDisc.isSelected() ? "Y" : "N");
		Preferences.getInstance().set("display.duration.face", displayDurationSide.isSelected() ? "Y" : "N");
		
		// Font and size are stored as the shown text; the empty entries store "". The date pattern
		// is stored as its literal text.
		Preferences.getInstance().set("police.size", taille.getSelectedItem().toString());
		Preferences.getInstance().set("police", police.getSelectedItem().toString());
		Preferences.getInstance().set("date.format", dateFormat.getSelectedItem().toString());
		

		// The Discogs fields are stored exactly as typed, including empty text.
		Preferences.getInstance().set("discogs.oauth.consumer.token.key", discogsConsumerKey.getText());
		Preferences.getInstance().set("discogs.oauth.consumer.token.secret", discogsConsumerSecret.getText());
    	Preferences.getInstance().set("discogs.token", discogsToken.getText());
    	
		// A port is kept only if it parses as an integer from 1 to 65534, and it is stored in its
		// parsed form. Examples: "8080" stays "8080", "08080" becomes "8080". "0", "70000", "abc",
		// empty text or " 8080" with a leading space (parseInt does not trim) all store "".
		Preferences.getInstance().set("http.proxy.url", proxyHttpUrl.getText() );
	            if (proxyHttpPort.getText() != null) {
	      	  try {
				int port = Integer.parseInt(proxyHttpPort.getText());
				if (port > 0 && port < 65535) {
					Preferences.getInstance().set("http.proxy.port", ""+port);
				} else {
					Preferences.getInstance().set("http.proxy.port", "");		
				}
			} catch(NumberFormatException ex) {
				Preferences.getInstance().set("http.proxy.port", "");
			}
	        } else {
	      	  Preferences.getInstance().set("http.proxy.port", "" );		
	        }
	        
	        // The HTTPS proxy uses the same rule as HTTP: the URL is stored as typed, and the port
	        // must parse to 1..65534 or it is stored as "".
	        Preferences.getInstance().set("https.proxy.url", proxyHttpsUrl.getText() );
            if (proxyHttpsPort.getText() != null) {
      	  try {
				int port = Integer.parseInt(proxyHttpsPort.getText());
				if (port > 0 && port < 65535) {
					Preferences.getInstance().set("https.proxy.port", ""+port);
				} else {
					Preferences.getInstance().set("https.proxy.port", "");		
				}
			} catch(NumberFormatException ex) {
				Preferences.getInstance().set("https.proxy.port", "");
			}
        } else {
      	  Preferences.getInstance().set("https.proxy.port", "" );		
        }
        
		
		
		// All keys are set first and then persisted with one save call. When FontTool.setFont()
		// returns true, this window is passed to FontTool.refreshFont so it follows the newly
		// chosen font.
		Preferences.getInstance().save();
		if (FontTool.setFont()) {
			FontTool.refreshFont(this);
		}
		
	}

}
