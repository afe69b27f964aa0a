/*
 * Edits one disc of an album in a Swing window, either a new disc or an existing one, along with
 * its physical properties and the tracks on its two sides. The track form fills from whichever
 * list row is selected. Enter or the arrow buttons put the form into side A or B, keeping each
 * side sorted by track number. The main window stays disabled from construction until OK, Cancel
 * or a multi-disc import disposes this window. OK copies the list contents and combo choices into
 * the disc and hands it to the controller as an add or an edit.
 */
package be.garvilia.vinylManager.gui;

import be.garvilia.vinylManager.controller.Controller;
import be.garvilia.vinylManager.data.Data;
import be.garvilia.vinylManager.entities.Album;
import be.garvilia.vinylManager.entities.Disque;
import be.garvilia.vinylManager.entities.Titre;
import be.garvilia.vinylManager.exceptions.VinylManagerException;
import be.garvilia.vinylManager.gui.icon.Icons;
import be.garvilia.vinylManager.properties.Canaux;
import be.garvilia.vinylManager.properties.Cotation;
import be.garvilia.vinylManager.properties.Language;
import be.garvilia.vinylManager.properties.Preferences;
import be.garvilia.vinylManager.properties.Support;
import be.garvilia.vinylManager.properties.Taille;
import be.garvilia.vinylManager.properties.Vitesse;
import be.garvilia.vinylManager.tools.Tools;
import be.garvilia.vinylManager.tools.log.VinylManagerLogger;
import be.garvilia.vinylManager.tools.swing.Line;
import be.garvilia.vinylManager.tools.swing.MyJComboBox;
import be.garvilia.vinylManager.tools.swing.MyJList;
import be.garvilia.vinylManager.tools.swing.SuggestionComboBox2;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * The frame uses absolute positioning and hand-drawn separator lines, so sizes and bounds here
 * must stay in step with the coordinates passed to addLine.
 */
public class DisqueWindow extends JFrame implements ActionListener {
	private static final long serialVersionUID = 6L;

	/**
	 * Arrow buttons that commit the form to side A or side B; they run the same code as Enter and
	 * Ctrl+Enter in the text fields.
	 */
	private JButton addFace1 = new JButton(Icons.getInstance().fleche);
	private JButton addFace2 = new JButton(Icons.getInstance().fleche);

	/**
	 * Trash buttons that clear a whole side at once.
	 */
	private JButton	emptyFace1 = new JButton(Icons.getInstance().poubelle), emptyFace2 = new JButton(Icons.getInstance().poubelle), searchTitles = new JButton(Language.getInstance().get("button.rechercher.pistes"), Icons.getInstance().loupe);

	private JTextField	num = new JTextField(), nom = new JTextField(), annee = new JTextField(),
			artiste = new JTextField(),  duree = new JTextField();

	private JButton ok = new JButton(Language.getInstance().get("button.valider")), cancel = new JButton(Language.getInstance().get("button.annuler"));
	
	private JList<Titre> faceA = new MyJList<Titre>();
	private JScrollPane faceAPane = new JScrollPane(faceA);
	private JList<Titre> faceB = new MyJList<Titre>();
	private JScrollPane faceBPane = new JScrollPane(faceB);

	private JComboBox<Cotation> etat = new MyJComboBox<Cotation>();
	private JComboBox<Taille> taille = new MyJComboBox<Taille>();
	private JComboBox<Vitesse>	vitesse = new MyJComboBox<Vitesse>();
	private JComboBox<Canaux>	canaux = new MyJComboBox<Canaux>();
	/**
	 * Read-only text fields that take the place of the size and speed combos for supports where
	 * those choices do not apply; each shares its combo's bounds and only one of the pair is ever
	 * added.
	 */
	private JTextField			tailleF = new JTextField(), vitesseF = new JTextField();
	
	private SuggestionComboBox2 couleur;

	/**
	 * Stays null for a new disc; on OK a null value means a new Disque is built and passed to
	 * controller.addDisque instead of editDisque.
	 */
	private Disque	disque = null;
	private Album	album;
	private Controller 	controller;

	/**
	 * Segments drawn by paint on top of the content pane; addLine fills this list during
	 * putElements.
	 */
	private ArrayList<Line> lines = new ArrayList<Line>();
	
	/**
	 * Title whose row was last selected in either list. addFace1 and addFace2 start from a clone
	 * of it instead of a blank Titre, and every successful add or side clear resets it to null.
	 */
	private Titre selectedTitre = null;
	
	public DisqueWindow(Controller controller, Album album) {
		super(Language.getInstance().get("disc.window.new.title"));
		
		// The main window stays disabled until OK, Cancel or setRelease re-enables it. Since
		// closing is set to do nothing, those are the only ways out.
		MainWindow.getInstance().setEnabled(false);

		this.controller = controller;
		this.album		= album;
		
		this.setIconImage(Icons.getInstance().icon.getImage());

		this.setSize(535, 610);
		this.setLocationRelativeTo(null);
		this.setResizable(false);
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		putElements();
		// Shellac discs default to 78 rpm. putElements must run first because it fills the speed
		// combo.
		if(album.getSupport().intValue() == Support.schellack.getId()) {
			vitesse.setSelectedItem(Vitesse.vitesse78);
		}
		
		this.setVisible(true);
		repaint();
		nom.grabFocus();
	}

	public DisqueWindow(Controller controller, Disque disque, Album album) {
		super(Language.getInstance().get("disc.window.edit.title"));
		
		MainWindow.getInstance().setEnabled(false);

		this.controller = controller;
		this.album		= album;
		this.disque		= disque;
		
		this.setIconImage(Icons.getInstance().icon.getImage());

		
		// The lists hold clones, so edits made in this window reach the real disc only through the
		// lists copied back on OK, and Cancel leaves its original titles untouched.
		try {
			Titre[] faceATitres = new Titre[disque.getFaceA().size()];
			for(int i = 0; i < faceATitres.length; i++) {
				faceATitres[i] = disque.getFaceA().get(i).clone();
			}
			faceA.setListData(faceATitres);
			
			Titre[] faceBTitres = new Titre[disque.getFaceB().size()];
			for(int i = 0; i < faceBTitres.length; i++) {
				faceBTitres[i] = disque.getFaceB().get(i).clone();
			}
			faceB.setListData(faceBTitres);
		}
		catch(CloneNotSupportedException ex) {
			VinylManagerLogger.log(ex);
		}

		this.setSize(535, 610);
		this.setLocationRelativeTo(null);
		this.setResizable(false);
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		putElements();
		
		boolean etatset = false;
		// Picks the first cotation equal to the stored state, falling back to Cotation.vide when
		// none matches.
		for(Cotation c : Cotation.cotations) {
			if(c.equals(disque.getEtat())) {
				etat.setSelectedItem(c);
				etatset = true;
				break;
			}
		}
		if(!etatset) {
			etat.setSelectedItem(Cotation.vide);
		}
		
		// This writes 78 rpm into the passed disc itself before any OK, so the default persists on
		// the object even if the user cancels.
		if(album.getSupport().intValue() == Support.schellack.getId() && disque.getVitesse() == null) {
			disque.setVitesse(Vitesse.vitesse78.getId());
		}
		
		vitesse.setSelectedItem(Vitesse.getVitesse(disque.getVitesse()));
		taille.setSelectedItem(Taille.getTaille(disque.getTaille()));
		canaux.setSelectedItem(Canaux.getCanaux(disque.getCanaux()));
		couleur.setText(disque.getCouleur());
		
		this.setVisible(true);
		nom.grabFocus();
	}

	/**
	 * Builds every widget with fixed bounds inside a null layout and wires the listeners. It reads
	 * the album's support and compilation flag, so album must be set before it is called.
	 */
	private void putElements() {

		JLabel	numL 		= new JLabel(Language.getInstance().get("name.numero.piste"));
		JLabel	nomL 		= new JLabel(Language.getInstance().get("name.titre"));
		JLabel	anneeL		= new JLabel(Language.getInstance().get("name.annee"));
		JLabel	artisteL	= new JLabel(Language.getInstance().get("name.artiste"));
		JLabel	dureeL 		= new JLabel(Language.getInstance().get("name.duree"));

		JLabel	faceAL 		= new JLabel(Language.getInstance().get("name.faceA"));
		JLabel	faceBL 		= new JLabel(Language.getInstance().get("name.faceB"));
		JLabel	etatL		= new JLabel(Language.getInstance().get("name.etat"));
		JLabel	vitesseL	= new JLabel(Language.getInstance().get("name.vitesse"));
		JLabel	tailleL		= new JLabel(Language.getInstance().get("name.taille"));
		JLabel	canauxL		= new JLabel(Language.getInstance().get("name.canaux"));
		JLabel	couleurL		= new JLabel(Language.getInstance().get("name.couleur"));



		Container c = this.getContentPane();
		c.setLayout(null);
		c.setSize(535, 580);
		
		tailleL.setBounds(5, 15, 120, 15);
		c.add(tailleL);
		
		// The size and speed combos are filled here but added to the window only at the end of
		// this method, depending on the support.
		for(Taille t : Taille.values()) {
			taille.addItem(t);
		}
		taille.setBounds(125, 10, 120, 25);
		tailleF.setBounds(125, 10, 120, 25);
		
		vitesseL.setBounds(280, 15, 120, 15);
		c.add(vitesseL);
		
		for(Vitesse v : Vitesse.values()) {
			vitesse.addItem(v);
		}
		vitesse.setBounds(340, 10, 120, 25);
		vitesseF.setBounds(340, 10, 120, 25);
		
		etatL.setBounds(5, 45, 120, 15);
		c.add(etatL);
		
		for(Cotation cot : Cotation.cotations) {
			etat.addItem(cot);
		}
		etat.setBounds(125, 40, 120, 25);
		c.add(etat);
		
		// Colour suggestions are every distinct non-empty colour used by any disc in the whole
		// collection. The HashSet removes duplicates, so their order is not fixed.
		Set<String> allColors = new HashSet<String>();
		for(Album alb : Data.getInstance().getCollection().getAlbums()) {
			for(Disque d : alb.getDisques()) {
				if(d.getCouleur() != null && !d.getCouleur().isEmpty()) {
					allColors.add(d.getCouleur());
				}
			}
		}
		couleur = new SuggestionComboBox2(new ArrayList<String>(allColors));
		couleurL.setBounds(280, 45, 120, 15);
		c.add(couleurL);
		couleur.setBounds(340, 40, 120, 25);
		couleur.setSize(120, 25, 150);
		c.add(couleur);
		
		canauxL.setBounds(5, 75, 120, 15);
		c.add(canauxL);
		
		for(Canaux can : Canaux.values()) {
			canaux.addItem(can);
		}
		canaux.setBounds(125, 70, 120, 25);
		c.add(canaux);
		
		// Repaints the frame when a dropdown closes, so the separator lines drawn by paint are
		// drawn again over the area the popup covered.
		PopupMenuListener popupListener = new PopupMenuListener(){

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				DisqueWindow.this.repaint();
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {}
			
		};
		
		etat.addPopupMenuListener(popupListener);
		taille.addPopupMenuListener(popupListener);
		vitesse.addPopupMenuListener(popupListener);
		canaux.addPopupMenuListener(popupListener);
		
		searchTitles.setBounds(125, 100, 220, 25);
		searchTitles.addActionListener(this);
		searchTitles.setToolTipText(Language.getInstance().get("window.search.tooltip"));
		c.add(searchTitles);


		// Rectangle around the disc-property area, y 2 to 135.
		addLine(  3,   2, 505,   2);
		addLine(  3,   2,   3, 135);
		addLine(  3, 135, 505, 135);
		addLine(505,   2, 505, 135);

		numL.setBounds(5, 150, 120, 15);
		c.add(numL);
		num.setBounds(125, 145, 50, 25);
		num.setToolTipText(Language.getInstance().get("window.disc.num.tooltip"));
		c.add(num);

		nomL.setBounds(225, 150, 60, 15);
		c.add(nomL);
		nom.setBounds(280, 145, 220, 25);
		c.add(nom);

		artisteL.setBounds(225, 180, 60, 15);
		c.add(artisteL);
		artiste.setBounds(280, 175, 220, 25);
		c.add(artiste);
		// Only compilations take a per-track artist; for other albums the field is disabled and
		// the add methods store an empty artist.
		artiste.setEditable(album.getCompilation());
		artiste.setEnabled(album.getCompilation());
		if(!album.getCompilation()) {
			artiste.setToolTipText(Language.getInstance().get("window.disc.artist.tooltip"));
		}

		anneeL.setBounds(5, 210, 60, 15);
		c.add(anneeL);
		annee.setBounds(125, 205, 50, 25);
		annee.setToolTipText(Language.getInstance().get("window.disc.annee.tooltip"));
		c.add(annee);

		dureeL.setBounds(225, 210, 120, 15);
		c.add(dureeL);
		duree.setBounds(280, 205, 50, 25);
		duree.setToolTipText(Language.getInstance().get("window.disc.duration.tooltip"));
		c.add(duree);

		// Closes the track-entry area below the first rectangle, y 135 to 238, sharing its top
		// edge.
		addLine(  3, 135,   3, 238);
		addLine(  3, 238, 505, 238);
		addLine(505, 135, 505, 238);
		
		// Shared by both lists. Selecting a row on one side clears the other side's selection and
		// loads the title into the form. The clearSelection call fires this listener again with an
		// empty selection, which the isSelectionEmpty checks ignore.
		ListSelectionListener lsl = new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				Object source = e.getSource();
				if(source == faceA && !faceA.isSelectionEmpty()) {
					faceB.clearSelection();
					selectedTitre = faceA.getSelectedValue();
					nom.setText(selectedTitre.getNom());
					num.setText(""+selectedTitre.getNum());
					duree.setText(getDureeString(selectedTitre.getDuree()));
					annee.setText(selectedTitre.getAnnee());
					artiste.setText(selectedTitre.getArtiste());
				}
				if(source == faceB && !faceB.isSelectionEmpty()) {
					faceA.clearSelection();
					selectedTitre = faceB.getSelectedValue();
					nom.setText(selectedTitre.getNom());
					num.setText(""+selectedTitre.getNum());
					duree.setText(getDureeString(selectedTitre.getDuree()));
					annee.setText(selectedTitre.getAnnee());
					artiste.setText(selectedTitre.getArtiste());
				}
			}
		};
		
		faceAL.setBounds(5, 320, 50, 15);
		c.add(faceAL);
		faceAPane.setBounds(50, 315, 200, 200);
		c.add(faceAPane);
		faceAPane.setBorder(new LineBorder(Color.BLACK, 1));
		
		faceA.addListSelectionListener(lsl);
		// A left double-click deletes the row under the cursor. A right-click selects the row and
		// opens a menu for lyrics and the linked file.
		faceA.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if(SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
					int index = faceA.locationToIndex(e.getPoint());
					// locationToIndex returns the nearest row even for a click in the empty space
					// below the last one, so the cell bounds are checked to delete only a row
					// actually under the cursor.
					if(index >= 0 && faceA.getCellBounds(index, index).contains(e.getPoint())) {
						faceA.clearSelection();
						DisqueWindow.this.remove(faceA, index);
					}
				}
				if(SwingUtilities.isRightMouseButton(e)) {
					int index = faceA.locationToIndex(e.getPoint());
					// Unlike the double-click case this tests only the index range, so a
					// right-click below the last row targets that last row.
					if(index >= 0 && index < faceA.getModel().getSize()) {
						Titre t = faceA.getModel().getElementAt(index);
						faceA.setSelectedIndex(index);
						final JPopupMenu popup = new JPopupMenu();
						JMenuItem lyrics = new JMenuItem(Language.getInstance().get("search.lyrics.edit").replace("%1", t.getNom()));
						lyrics.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								new LyricsWindow(DisqueWindow.this, album, t);
								popup.setVisible(false);
							}
						});
						popup.add(lyrics);
						if(t.getLinkedFilePath() != null) {
							JMenuItem removeLinked = new JMenuItem(Language.getInstance().get("linked.file.del").replace("%1", t.getNom()));
							removeLinked.addActionListener(new ActionListener() {
								@Override
								public void actionPerformed(ActionEvent e) {
									// Clears the path on the list's own Titre object, so the
									// change is saved with the disc on OK.
									t.setLinkedFilePath(null);
								}
							});
							JMenuItem openLinked = new JMenuItem(Language.getInstance().get("linked.file.open").replace("%1", t.getNom()));
							openLinked.addActionListener(new ActionListener() {
								@Override
								public void actionPerformed(ActionEvent e) {
									try {
										Tools.openFile(t.getLinkedFilePath());
									} catch (VinylManagerException ex) {
										VinylManagerLogger.log(ex);
										new ErrorWindow(DisqueWindow.this, ex.getMessage(), ex);
									}
								}
							});
							popup.add(openLinked);
							popup.add(removeLinked);
						} else {
							JMenuItem addLinked = new JMenuItem(Language.getInstance().get("linked.file.add").replace("%1", t.getNom()));
							addLinked.addActionListener(new ActionListener() {
								@Override
								public void actionPerformed(ActionEvent e) {
									DisqueWindow.this.addFileToTitre(t);
								}
							});
							popup.add(addLinked);
						}
						popup.setVisible(true);
						popup.show(e.getComponent(), e.getX(), e.getY());
					}
				}
			}
		});
		
		emptyFace1.setBounds(15, 345, 32, 32);
		c.add(emptyFace1);
		emptyFace1.addActionListener(this);
		


		faceBL.setBounds(255, 320, 50, 15);
		c.add(faceBL);
		faceBPane.setBounds(300, 315, 200, 200);
		c.add(faceBPane);
		faceBPane.setBorder(new LineBorder(Color.BLACK, 1));
		
		faceB.addListSelectionListener(lsl);
		// Same behaviour as the side A handler, applied to side B.
		faceB.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if(SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
					int index = faceB.locationToIndex(e.getPoint());
					if(index >= 0 && faceB.getCellBounds(index, index).contains(e.getPoint())) {
						faceB.clearSelection();
						DisqueWindow.this.remove(faceB, index);
					}
				}
				if(SwingUtilities.isRightMouseButton(e)) {
					int index = faceB.locationToIndex(e.getPoint());
					if(index >= 0 && index < faceB.getModel().getSize()) {
						Titre t = faceB.getModel().getElementAt(index);
						faceB.setSelectedIndex(index);
						final JPopupMenu popup = new JPopupMenu();
						JMenuItem lyrics = new JMenuItem(Language.getInstance().get("search.lyrics.edit").replace("%1", t.getNom()));
						lyrics.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								new LyricsWindow(DisqueWindow.this, album, t);
								popup.setVisible(false);
							}
						});
						popup.add(lyrics);
						if(t.getLinkedFilePath() != null) {
							JMenuItem removeLinked = new JMenuItem(Language.getInstance().get("linked.file.del").replace("%1", t.getNom()));
							removeLinked.addActionListener(new ActionListener() {
								@Override
								public void actionPerformed(ActionEvent e) {
									t.setLinkedFilePath(null);
								}
							});
							JMenuItem openLinked = new JMenuItem(Language.getInstance().get("linked.file.open").replace("%1", t.getNom()));
							openLinked.addActionListener(new ActionListener() {
								@Override
								public void actionPerformed(ActionEvent e) {
									try {
										Tools.openFile(t.getLinkedFilePath());
									} catch (VinylManagerException ex) {
										VinylManagerLogger.log(ex);
										new ErrorWindow(DisqueWindow.this, ex.getMessage(), ex);
									}
								}
							});
							popup.add(openLinked);
							popup.add(removeLinked);
						} else {
							JMenuItem addLinked = new JMenuItem(Language.getInstance().get("linked.file.add").replace("%1", t.getNom()));
							addLinked.addActionListener(new ActionListener() {
								@Override
								public void actionPerformed(ActionEvent e) {
									DisqueWindow.this.addFileToTitre(t);
								}
							});
							popup.add(addLinked);
						}
						popup.setVisible(true);
						popup.show(e.getComponent(), e.getX(), e.getY());
					}
				}
			}
		});



		emptyFace2.setBounds(265, 345, 32, 32);
		c.add(emptyFace2);
		emptyFace2.addActionListener(this);

		ok.setBounds(150, 525, 100, 25);
		ok.addActionListener(this);
		c.add(ok);

		cancel.setBounds(300, 525, 100, 25);
		cancel.addActionListener(this);
		c.add(cancel);

		addFace1.setBounds(125, 255, 50, 50);
		addFace1.addActionListener(this);
		addFace1.setToolTipText(Language.getInstance().get("button.add.face.1.tooltip"));
		c.add(addFace1);

		addFace2.setBounds(375, 255, 50, 50);
		addFace2.addActionListener(this);
		addFace2.setToolTipText(Language.getInstance().get("button.add.face.2.tooltip"));
		c.add(addFace2);
		
		// Modifiers must match exactly: plain Enter adds to side A and Ctrl+Enter to side B, while
		// Enter with any other modifier, such as Shift, does nothing.
		KeyListener kl = new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				if(e.getModifiersEx() == KeyEvent.CTRL_DOWN_MASK && e.getKeyCode() == KeyEvent.VK_ENTER) {
					addFace2();
				}
				if(e.getModifiersEx() == 0 && e.getKeyCode() == KeyEvent.VK_ENTER) {
					addFace1();
				}
			}
			
		};
		
		nom.addKeyListener(kl);
		num.addKeyListener(kl);
		duree.addKeyListener(kl);
		artiste.addKeyListener(kl);
		annee.addKeyListener(kl);
		
		// Vinyl shows both combos. Shellac shows the support name in a read-only size field but
		// keeps the speed combo. Every other support shows the name in both read-only fields.
		// actionPerformed and setRelease must follow the same three cases when reading values
		// back.
		Support support = Support.getSupport(album.getSupport());
		if(support == Support.vinyl) {
			c.add(taille);
			c.add(vitesse);
		} else if(support == Support.schellack) {
			c.add(tailleF);
			tailleF.setText(support.getName());
			tailleF.setEditable(false);
			c.add(vitesse);
		} else {
			c.add(tailleF);
			tailleF.setText(support.getName());
			tailleF.setEditable(false);
			c.add(vitesseF);
			vitesseF.setText(support.getName());
			vitesseF.setEditable(false);
		}
		
	}
	
	/**
	 * Lets the user pick a file to link to a track. The chooser opens in the folder remembered
	 * under trackfile.path, or the user's home folder the first time. On success the chosen file's
	 * folder is stored for the next call.
	 */
	private void addFileToTitre(Titre t) {
		// The frame is disabled while the modal chooser is open and brought back to front
		// afterwards.
		setEnabled(false);
		JFileChooser fc = new JFileChooser(Preferences.getInstance().get("trackfile.path", System.getProperty("user.home")));
		fc.setDialogTitle(Language.getInstance().get("open.dialog.title"));
		fc.setMultiSelectionEnabled(false);
		fc.setAcceptAllFileFilterUsed(false);
		int res =  fc.showOpenDialog(this);
		setEnabled(true);
		if(res == JFileChooser.APPROVE_OPTION) {
			File f = fc.getSelectedFile();
			// A name typed for a file that does not exist is reported instead of being linked, and
			// the path is left unchanged.
			if(f.exists()) {
				t.setLinkedFilePath(f.getAbsolutePath());
				Preferences.getInstance().set("trackfile.path", f.getParentFile().getAbsolutePath());
			} else {
				new ErrorWindow(this, Language.getInstance().get("error.file.not.exists").replace("%1", f.getAbsolutePath()));
			}
		}
		toFront();
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {

		Object source = e.getSource();

		if(source == addFace1) {
			addFace1();
		}
		if(source == addFace2) {
			addFace2();
		}

		// Clearing a side also clears the other side's selection and selectedTitre, so the next
		// add builds a fresh title.
		if(source == emptyFace1) {
			faceA.setListData(new Titre[0]);
			faceB.clearSelection();
			nom.grabFocus();
			selectedTitre = null;
		}
		if(source == emptyFace2) {
			faceB.setListData(new Titre[0]);
			faceA.clearSelection();
			nom.grabFocus();
			selectedTitre = null;
		}
		
		if(source == cancel) {
			this.dispose();
			MainWindow.getInstance().toFront();
			MainWindow.getInstance().setEnabled(true);
		}
		// Writes everything back only at this point. The sides are copied out of the list models,
		// and size and speed follow the same support rules used in putElements, so a null is
		// stored where no choice is shown.
		if(source == ok) {
			boolean insert = false;
			if(disque == null) {
				disque 		= new Disque();
				insert		= true;
			}
			
			disque.setFaceA(getTitres(faceA));
			disque.setFaceB(getTitres(faceB));
			disque.setEtat(((Cotation)etat.getSelectedItem()).getValeur());
			disque.setCouleur(couleur.getText());
			
			Support support = Support.getSupport(album.getSupport());
			if(support == Support.vinyl) {
				disque.setTaille(((Taille)taille.getSelectedItem()).getId());
				disque.setVitesse(((Vitesse)vitesse.getSelectedItem()).getId());
			} else if(support == Support.schellack) {
				disque.setTaille(null);
				disque.setVitesse(((Vitesse)vitesse.getSelectedItem()).getId());
			} else {
				disque.setTaille(null);
				disque.setVitesse(null);
			}
			// The channel combo is read for every support, since it is always shown.
			disque.setCanaux(((Canaux)canaux.getSelectedItem()).getId());

			if(insert) {
				controller.addDisque(album, disque);
			}
			if(!insert) {
				controller.editDisque(album, disque);
			}

			this.dispose();
			MainWindow.getInstance().toFront();
			MainWindow.getInstance().setEnabled(true);
		}

		if(source == searchTitles) {
			// The search window is given this frame so it can deliver its results through
			// setRelease.
			new SearchTracksWindow(this, album).display();
		}
	}
	
	/**
	 * Takes a list of sides, each a list of titles. With at most two sides they replace side A and
	 * then side B in this window, which stays open, and an empty list changes nothing.
	 */
	public void setRelease(List<List<Titre>> allFounds) {
		if(allFounds.size() <= 2) {
			if(allFounds.size() > 0) {
				faceA.setListData(allFounds.get(0).toArray(new Titre[]{}));
			}
			if(allFounds.size() > 1) {
				faceB.setListData(allFounds.get(1).toArray(new Titre[]{}));
			}
		} else {
			// With more than two sides, consecutive pairs become separate new discs: 5 sides give
			// ceil(5/2.0) = 3 discs holding sides 0 and 1, 2 and 3, and 4. Each disc gets the
			// state, colour, size, speed and channels currently selected here, and the window
			// closes. If the user answers No, nothing changes.
			if(JOptionPane.showConfirmDialog(this, Language.getInstance().get("search.track.multiple.disc"), Language.getInstance().get("search.track.multiple.disc.title"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
				for(int i = 0; i < Math.ceil(allFounds.size()/2.0); i++) {
					Disque d = new Disque();
					d.setFaceA(allFounds.get(i*2));
					// an odd number of sides leaves the last disc without a side B
					d.setFaceB(1+(i*2) < allFounds.size() ? allFounds.get(1+(i*2)) : new ArrayList<Titre>());
					d.setEtat(((Cotation)etat.getSelectedItem()).getValeur());
					d.setCouleur(couleur.getText());
					
					Support support = Support.getSupport(album.getSupport());
					if(support == Support.vinyl) {
						d.setTaille(((Taille)taille.getSelectedItem()).getId());
						d.setVitesse(((Vitesse)vitesse.getSelectedItem()).getId());
					} else if(support == Support.schellack) {
						d.setTaille(null);
						d.setVitesse(((Vitesse)vitesse.getSelectedItem()).getId());
					} else {
						d.setTaille(null);
						d.setVitesse(null);
					}
					d.setCanaux(((Canaux)canaux.getSelectedItem()).getId());
					
					controller.addDisque(album, d);
				}
				this.dispose();
				MainWindow.getInstance().toFront();
				MainWindow.getInstance().setEnabled(true);
			}
		}
	}
	
	/**
	 * Commits the form to side A. The work is done on a copy from getTitres, so any early return
	 * for bad input leaves the displayed list and the form untouched.
	 */
	private void addFace1() {
		List<Titre> faceATitres = getTitres(faceA);
		Titre t = null;
		// Starting from a clone keeps whatever the selected title carries beyond the form fields,
		// such as a linked file. Clone failure falls back to a blank title.
		if(selectedTitre != null) {
			try {
				t = selectedTitre.clone();
			} catch (CloneNotSupportedException ex) {
				t = new Titre();
			}
		} else {
			t = new Titre();
		}

		try {
			// A blank number takes the smallest positive number not yet used on this side: with
			// tracks 1, 2 and 4 present, the loop tries 1 and 2, finds both taken, and stops at 3.
			if(num.getText() == null || num.getText().trim().equals("")) {
				int numiter = 1;
				boolean encore = true;
				while(encore) {
					encore = false;
					for(Titre tt : faceATitres) {
						if(tt.getNum() == numiter) {
							encore = true;
						}
					}
					if(encore) {
						numiter++;
					}
				}
				t.setNum(numiter);
			} else {
				try {
					// An explicit number replaces the first existing track with that number on
					// this side, so re-entering number 2 overwrites track 2. Non-numeric text
					// reports an error and aborts.
					t.setNum(Integer.parseInt(num.getText()));
					int idxToRemove = -1;
					for(int i = 0; i < faceATitres.size(); i++) {
						Titre tt = faceATitres.get(i);
						if(tt.getNum() == t.getNum()) {
							idxToRemove = i;
							break;
						}
					}
					if(idxToRemove >= 0) {
						faceATitres.remove(idxToRemove);
					}
				} catch (Exception ex) {
					VinylManagerLogger.log(ex);
					new ErrorWindow(this, Language.getInstance().get("error.disc.add.num.int"), ex);
					return;
				}
			}

			try {
				// Tools.getDuree turns the duration text into the stored integer. A parse failure
				// aborts with an error window.
				t.setDuree(Tools.getDuree(duree.getText()));
			} catch (VinylManagerException ex) {
				VinylManagerLogger.log("error.disc.add.duree.int", ex);
				new ErrorWindow(this, Language.getInstance().get("error.disc.add.duree.int"), ex);
				return;
			}

			// A title name is required; without one the add is aborted after the number and
			// duration checks.
			if(nom.getText() == null || nom.getText().trim().equals("")) {
				new ErrorWindow(this, Language.getInstance().get("error.disc.no.titre"));
				return;
			} else {
				t.setNom(nom.getText());
			}

			t.setAnnee(annee.getText());
			
			if(album.getCompilation()) {
				t.setArtiste(artiste.getText());
			} else {
				t.setArtiste("");
			}

			faceATitres.add(t);
			// The list is re-sorted by track number on every add, and the form is then reset for
			// the next entry.
			faceATitres = sort(faceATitres);
			faceA.setListData(faceATitres.toArray(new Titre[]{}));

			num.setText("");
			nom.setText("");
			artiste.setText("");
			duree.setText("");
			annee.setText("");
			faceA.clearSelection();
			faceB.clearSelection();
			nom.grabFocus();
			selectedTitre = null;
		} catch (Exception ex) {
			VinylManagerLogger.log(ex);
			new ErrorWindow(this, Language.getInstance().get("error.disc.add"), ex);
		}
	}
	
	/**
	 * Mirror of addFace1 for side B. The local num shadows the field, hence the explicit this.num
	 * for the text field.
	 */
	private void addFace2() {
		List<Titre> faceBTitres = getTitres(faceB);
		Titre t = null;
		if(selectedTitre != null) {
			try {
				t = selectedTitre.clone();
			} catch (CloneNotSupportedException ex) {
				t = new Titre();
			}
		} else {
			t = new Titre();
		}
		
		try {
			if(this.num.getText() == null || this.num.getText().trim().equals("")) {
				boolean encore = true;
				int num = 1;
				while(encore) {
					encore = false;
					for(Titre tt : faceBTitres) {
						if(tt.getNum() == num) {
							encore = true;
						}
					}
					if(encore) {
						num++;
					}
				}
				t.setNum(num);
			} else {
				try {
					t.setNum(Integer.parseInt(this.num.getText()));
					int idxToRemove = -1;
					for(int i = 0; i < faceBTitres.size(); i++) {
						Titre tt = faceBTitres.get(i);
						if(tt.getNum() == t.getNum()) {
							idxToRemove = i;
							break;
						}
					}
					if(idxToRemove >= 0) {
						faceBTitres.remove(idxToRemove);
					}
				} catch (Exception ex) {
					VinylManagerLogger.log(ex);
					new ErrorWindow(this, Language.getInstance().get("error.disc.add.num.int"), ex);
					return;
				}
			}

			try {
				t.setDuree(Tools.getDuree(duree.getText()));
			} catch (VinylManagerException ex) {
				VinylManagerLogger.log("error.disc.add.duree.int", ex);
				new ErrorWindow(this, Language.getInstance().get("error.disc.add.duree.int"), ex);
				return;
			}

			if(nom.getText() == null || nom.getText().trim().equals("")) {
				new ErrorWindow(this, Language.getInstance().get("error.disc.no.titre"));
				return;
			} else {
				t.setNom(nom.getText());
			}

			t.setAnnee(annee.getText());

			if(album.getCompilation()) {
				t.setArtiste(artiste.getText());
			} else {
				t.setArtiste("");
			}

			faceBTitres.add(t);
			faceBTitres = sort(faceBTitres);

			faceB.setListData(faceBTitres.toArray(new Titre[]{}));

			this.num.setText("");
			nom.setText("");
			artiste.setText("");
			duree.setText("");
			annee.setText("");
			faceA.clearSelection();
			faceB.clearSelection();
			nom.grabFocus();
			selectedTitre = null;
		} catch (Exception ex) {
			VinylManagerLogger.log(ex);
			new ErrorWindow(this, Language.getInstance().get("error.disc.add"), ex);
		}
	}
	/**
	 * Formats a duration in seconds as minutes and zero-padded seconds, for example 185 gives 3
	 * and 5, so "3:05". Zero shows as "0" rather than "0:00".
	 */
	private String getDureeString(int dureeInt) {
		if(dureeInt != 0) {
			int min = dureeInt/60;
			int sec = dureeInt%60;
			String secS = sec < 10 ? ("0"+sec) : (""+sec);
			return min+":"+secS;
		}
		return "0";
	}
	
	/**
	 * Recursive merge sort by track number. Lists of size zero or one, or null, come back as the
	 * very same instance, not a copy. For a list of 5, the first 2 items go to l1 and the
	 * remaining 3 to l2.
	 */
	public List<Titre> sort(List<Titre> toSort) {
		if(toSort == null || toSort.size() <= 1) {
			return toSort;
		}

		List<Titre> l1 = new ArrayList<Titre>();
		List<Titre> l2 = new ArrayList<Titre>();

		int i;
		for(i = 0; i < toSort.size()/2; i++) {
			l1.add(toSort.get(i));
		}
		for(; i < toSort.size(); i++) {
			l2.add(toSort.get(i));
		}

		return merge(sort(l1),sort(l2));
	}

	/**
	 * Merges two lists already sorted by number into a new list. Because the comparison is strict,
	 * a tie takes the element from l2 before the one from l1.
	 */
	public List<Titre> merge(List<Titre> l1, List<Titre> l2) {
		int i = 0, j = 0;
		List<Titre> ret = new ArrayList<Titre>();
		while(i < l1.size() && j < l2.size()) {
			if(l1.get(i).getNum() < l2.get(j).getNum()) {
				ret.add(l1.get(i));
				i++;
			}
			else {
				ret.add(l2.get(j));
				j++;
			}
		}
		while(i < l1.size()) {
			ret.add(l1.get(i));
			i++;
		}
		while(j < l2.size()) {
			ret.add(l2.get(j));
			j++;
		}
		return ret;
	}
	
	private void addLine(int x1, int y1, int x2, int y2) {
		lines.add(new Line(x1, y1, x2, y2));
	}

	/**
	 * Paints the child components and then draws each stored segment on a Graphics obtained from
	 * the content pane, so line coordinates are relative to the content pane. That Graphics is
	 * created here, so it is disposed here.
	 */
	@Override
	public void paint(Graphics g) {
		super.paintComponents(g);

		Graphics2D g2 = (Graphics2D) (this.getContentPane().getGraphics());

		for(Line r : lines) {
			g2.drawLine(r.getX1(), r.getY1(), r.getX2(), r.getY2());
		}
		g2.dispose();
	}
	
	/**
	 * Rebuilds the list data without the row at index, since the list is filled through
	 * setListData rather than a mutable model.
	 */
	private void remove(JList<Titre> list, int index) {
		List<Titre> after = new ArrayList<Titre>();
		for(int i = 0; i < list.getModel().getSize(); i++) {
			if(i != index) {
				after.add(list.getModel().getElementAt(i));
			}
		}
		list.setListData(after.toArray(new Titre[0]));
	}
	
	/**
	 * Returns a fresh ArrayList of the model's titles. Callers may add or remove entries without
	 * touching the displayed list, though the Titre objects themselves are shared.
	 */
	private List<Titre> getTitres(JList<Titre> list) {
		List<Titre> ret = new ArrayList<Titre>();
		for(int i = 0; i < list.getModel().getSize(); i++) {
			ret.add(list.getModel().getElementAt(i));
		}
		return ret;
	}
}
