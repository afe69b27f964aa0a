/*
 * Swing form window that creates a new album or edits an existing one. Each constructor disables
 * the main window, builds the fixed-position form through putElements and, when editing, copies
 * the album's values into the fields. actionPerformed handles the buttons: OK validates the input,
 * writes the fields into the Album and hands it to the controller; Cancel closes the window; the
 * rest manage the album's images. The image fields imageF, otherImages and currentImg are shared
 * by setImage, addImagePaste, the arrow buttons, setDisplayButtonImg and displayImage. OK and
 * Cancel are the only paths that dispose the window and re-enable the main window.
 */
package be.garvilia.vinylManager.gui;

import be.garvilia.vinylManager.controller.Controller;
import be.garvilia.vinylManager.data.Data;
import be.garvilia.vinylManager.entities.Album;
import be.garvilia.vinylManager.entities.Disque;
import be.garvilia.vinylManager.entities.Image;
import be.garvilia.vinylManager.entities.Titre;
import be.garvilia.vinylManager.exceptions.VinylManagerException;
import be.garvilia.vinylManager.gui.icon.Icons;
import be.garvilia.vinylManager.properties.Cotation;
import be.garvilia.vinylManager.properties.Genres;
import be.garvilia.vinylManager.properties.Language;
import be.garvilia.vinylManager.properties.Pays;
import be.garvilia.vinylManager.properties.Preferences;
import be.garvilia.vinylManager.properties.Support;
import be.garvilia.vinylManager.tools.FontTool;
import be.garvilia.vinylManager.tools.Tools;
import be.garvilia.vinylManager.tools.filter.FileFilterImages;
import be.garvilia.vinylManager.tools.log.VinylManagerLogger;
import be.garvilia.vinylManager.tools.swing.MyJComboBox;
import be.garvilia.vinylManager.tools.swing.SuggestionComboBox2;

import com.toedter.calendar.JDateChooser;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

/**
 * The window is its own ActionListener for the OK, Cancel and image buttons, and actionPerformed
 * tells them apart by event source; the checkbox, arrows, popup and date field use anonymous
 * listeners.
 */
public class AlbumWindow extends JFrame implements ActionListener
{
	private static final long serialVersionUID = 4L;

	private JCheckBox compilation = new JCheckBox(Language.getInstance().get("name.compilation"));
	private JCheckBox possede = new JCheckBox(Language.getInstance().get("name.possede"), true);

	private JTextField annee = new JTextField();
	private JTextField anneeParution = new JTextField();
	private SuggestionComboBox2 artiste;
	private JTextField artisteSort = new JTextField();
	private SuggestionComboBox2 editeur;
	private JTextArea commentaireArea = new JTextArea();
	private JScrollPane commentaire = new JScrollPane(commentaireArea);
	private SuggestionComboBox2 pays;
	private SuggestionComboBox2 genre;
	private MyJComboBox<Cotation> etat = new MyJComboBox<>();
	private JLabel image = new JLabel();
	private JTextArea musiciensArea = new JTextArea();
	private JScrollPane musiciens = new JScrollPane(musiciensArea);
	private JTextField reference = new JTextField();
	private JTextField titre = new JTextField();
	private JTextField valeur = new JTextField();

	private SuggestionComboBox2 compositeur;
	private SuggestionComboBox2 chef;
	private SuggestionComboBox2 orchestre;
	private SuggestionComboBox2 parolier;
	private SuggestionComboBox2 location;
	private JComboBox<Support> support = new MyJComboBox<>();
	private JDateChooser dateAchat = new JDateChooser(null, Preferences.getInstance().get("date.format", "dd/MM/yyyy"));

	/**
	 * Null while creating a new album. On a successful OK it holds the saved album, and it is set
	 * back to null if the insert fails, so the next OK tries another insert.
	 */
	private Album editAlbum = null;
	private JButton ok = new JButton(Language.getInstance().get("button.valider"));
	private JButton cancel = new JButton(Language.getInstance().get("button.annuler"));
	private JButton getImageFile = new JButton(Language.getInstance().get("button.select.image"), Icons.getInstance().folder);
	private JButton getImageLastFm = new JButton(Language.getInstance().get("button.select.image.lastfm"), Icons.getInstance().loupe);
	private JButton supprimeImage = new JButton(Language.getInstance().get("button.supprimer.image"));
	private JButton definirDefaut = new JButton(Language.getInstance().get("button.definir.defaut"));
	/**
	 * Main image, shown when currentImg is -1. Added images become the main image while this is
	 * null, so extra images only pile up once a main image exists.
	 */
	private Image imageF;
	/**
	 * Extra images beyond the main one, shown through the arrow buttons.
	 */
	private List<Image> otherImages = new ArrayList<>();
	private JButton imgPrev = new JButton(Icons.getInstance().leftArrow);
	private JButton imgNext = new JButton(Icons.getInstance().rightArrow);
	/**
	 * Which image is displayed: -1 means imageF, and 0 or more is an index into otherImages. The
	 * arrow visibility set by setDisplayButtonImg keeps it within -1 to otherImages.size() - 1.
	 */
	private int currentImg = -1;

	private Controller controller;

	/**
	 * Create mode. The main window stays disabled until OK or Cancel re-enables it, and
	 * DO_NOTHING_ON_CLOSE makes the title-bar close button do nothing, so those two buttons are
	 * the only way out.
	 */
	public AlbumWindow(Controller controller)
	{
		super(Language.getInstance().get("album.window.new.title"));
		this.controller = controller;
		this.setIconImage(Icons.getInstance().icon.getImage());
		MainWindow.getInstance().setEnabled(false);
		setSize(650, 590);
		setLocationRelativeTo(null);
		setResizable(false);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		this.putElements();
		setVisible(true);
	}

	/**
	 * Edit mode. putElements must run before the fields are filled, because it creates the
	 * SuggestionComboBox2 fields such as artiste, genre and pays.
	 */
	public AlbumWindow(Controller controller, Album editAlbum)
	{
		super(Language.getInstance().get("album.window.edit.title"));
		this.controller = controller;
		this.editAlbum = editAlbum;
		this.setIconImage(Icons.getInstance().icon.getImage());
		MainWindow.getInstance().setEnabled(false);
		setSize(650, 590);
		setLocationRelativeTo(null);
		setResizable(false);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		this.putElements();
		this.annee.setText(editAlbum.getAnnee());
		this.anneeParution.setText(editAlbum.getAnneeParution());
		this.artiste.setText(editAlbum.getArtiste());
		this.artisteSort.setText(editAlbum.getArtisteSort());
		this.titre.setText(editAlbum.getTitre());
		this.support.setSelectedItem(Support.getSupport(editAlbum.getSupport()));
		this.commentaireArea.setText(editAlbum.getCommentaire());
		this.genre.setText(editAlbum.getGenre());
		this.valeur.setText(editAlbum.getValeur());
		this.compilation.setSelected(editAlbum.getCompilation());
		this.possede.setSelected(editAlbum.getPossede());
		this.dateAchat.setDate(editAlbum.getDateAchat());
		// setSelected does not fire an action event, so the compilation listener's disabling of
		// the artist field is repeated here by hand.
		if(compilation.isSelected())
			this.artiste.setEnabled(false);
		// Selects the Cotation equal to the album's stored state and falls back to Cotation.vide
		// when none matches.
		boolean etatset = false;
		for(Cotation c : Cotation.cotations)
		{
			if(c.equals(editAlbum.getEtat()))
			{
				this.etat.setSelectedItem(c);
				etatset = true;
				break;
			}
		}
		if(!etatset)
			this.etat.setSelectedItem(Cotation.vide);
		this.editeur.setText(editAlbum.getEditeur());
		this.musiciensArea.setText(editAlbum.getMusiciens());
		this.reference.setText(editAlbum.getReference());
		this.compositeur.setText(editAlbum.getCompositeur());
		this.chef.setText(editAlbum.getChef());
		this.orchestre.setText(editAlbum.getOrchestre());
		this.parolier.setText(editAlbum.getParolier());
		this.location.setText(editAlbum.getLocation());
		this.imageF = editAlbum.getImage();
		// The images go into a new list, so adding or removing images in the window leaves the
		// album's own list alone until OK passes this list to setOtherImages.
		otherImages = new ArrayList<>();
		for(Image i : editAlbum.getOtherImages())
		{
			this.otherImages.add(i);
		}

		this.pays.setText(editAlbum.getPays());
		// A failure to display the image is ignored here; the form still opens, only without a
		// picture.
		try
		{
			displayImage();
		}
		catch(VinylManagerException e)
		{

		}
		this.setDisplayButtonImg();
		setVisible(true);
	}

	/**
	 * Builds every component on a null layout, so each one has explicit bounds in a 650x590
	 * window. It also creates the suggestion combos and registers the Ctrl+C and Ctrl+V image
	 * shortcuts.
	 */
	@SuppressWarnings("serial")
	private void putElements()
	{
		JLabel anneeL = new JLabel(Language.getInstance().get("name.annee"));
		JLabel artisteL = new JLabel(Language.getInstance().get("name.artiste"));
		JLabel artisteSortL = new JLabel(Language.getInstance().get("name.artiste.sort"));
		JLabel editeurL = new JLabel(Language.getInstance().get("name.editeur"));
		JLabel commentaireL = new JLabel(Language.getInstance().get("name.commentaire"));
		JLabel genreL = new JLabel(Language.getInstance().get("name.genre"));
		JLabel imageL = new JLabel(Language.getInstance().get("name.image"));
		JLabel etatL = new JLabel(Language.getInstance().get("name.etat"));
		JLabel musiciensL = new JLabel(Language.getInstance().get("name.musiciens"));
		JLabel referenceL = new JLabel(Language.getInstance().get("name.reference"));
		JLabel titreL = new JLabel(Language.getInstance().get("name.titre"));
		JLabel valeurL = new JLabel(Language.getInstance().get("name.valeur"));
		JLabel chefL = new JLabel(Language.getInstance().get("name.chef"));
		JLabel orchestreL = new JLabel(Language.getInstance().get("name.orchestre"));
		JLabel compositeurL = new JLabel(Language.getInstance().get("name.compositeur.short"));
		JLabel supportL = new JLabel(Language.getInstance().get("name.support"));
		JLabel dateAchatL = new JLabel(Language.getInstance().get("name.date.achat"));
		JLabel parolierL = new JLabel(Language.getInstance().get("name.parolier"));
		JLabel locationL = new JLabel(Language.getInstance().get("name.location"));

		JLabel paysL = new JLabel(Language.getInstance().get("name.pays"));

		Container c = getContentPane();
		c.setLayout(null);
		c.setSize(700, 590);

		compilation.setBounds(5, 5, 150, 25);
		c.add(compilation);
		possede.setBounds(170, 5, 100, 25);
		c.add(possede);
		// Checking compilation clears and disables the artist field, because a compilation has no
		// single artist. Unchecking only enables the field again.
		compilation.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if(compilation.isSelected())
				{
					artiste.setText("");
					artiste.setEnabled(false);
				}
				else
					artiste.setEnabled(true);
			}

		});

		// Suggestion lists for the autocompleting fields. HashSet removes names repeated across
		// albums, and country and genre start from their predefined lists before the collection's
		// own values are added.
		Set<String> allArtists = new HashSet<>();
		Set<String> allEditeurs = new HashSet<>();
		Set<String> allCompositeurs = new HashSet<>();
		Set<String> allChefs = new HashSet<>();
		Set<String> allOrchestres = new HashSet<>();
		Set<String> allParoliers = new HashSet<>();
		Set<String> allLocations = new HashSet<>();
		Set<String> allPays = new HashSet<>(Pays.paysList);
		Set<String> allGenre = new HashSet<>(Genres.genresList);

		for(Album alb : Data.getInstance().getCollection().getAlbums())
		{
			// The artist is added for every album without the null or empty check the other fields
			// get.
			allArtists.add(alb.getArtisteForList());
			if(alb.getEditeur() != null && !alb.getEditeur().isEmpty())
			{
				allEditeurs.add(alb.getEditeur());
			}
			if(alb.getCompositeur() != null && !alb.getCompositeur().isEmpty())
			{
				allCompositeurs.add(alb.getCompositeur());
			}
			if(alb.getChef() != null && !alb.getChef().isEmpty())
			{
				allChefs.add(alb.getChef());
			}
			if(alb.getOrchestre() != null && !alb.getOrchestre().isEmpty())
			{
				allOrchestres.add(alb.getOrchestre());
			}
			if(alb.getParolier() != null && !alb.getParolier().isEmpty())
			{
				allParoliers.add(alb.getParolier());
			}
			if(alb.getLocation() != null && !alb.getLocation().isEmpty())
			{
				allLocations.add(alb.getLocation());
			}
			if(alb.getPays() != null && !alb.getPays().isEmpty())
			{
				allPays.add(alb.getPays());
			}
			if(alb.getGenre() != null && !alb.getGenre().isEmpty())
			{
				allGenre.add(alb.getGenre());
			}
		}

		// These combos are built here, not where the fields are declared, because they need the
		// suggestion lists gathered above.
		artiste = new SuggestionComboBox2(new ArrayList<String>(allArtists));
		editeur = new SuggestionComboBox2(new ArrayList<String>(allEditeurs));
		compositeur = new SuggestionComboBox2(new ArrayList<String>(allCompositeurs));
		chef = new SuggestionComboBox2(new ArrayList<String>(allChefs));
		orchestre = new SuggestionComboBox2(new ArrayList<String>(allOrchestres));
		parolier = new SuggestionComboBox2(new ArrayList<String>(allParoliers));
		location = new SuggestionComboBox2(new ArrayList<String>(allLocations));
		pays = new SuggestionComboBox2(new ArrayList<String>(allPays));
		genre = new SuggestionComboBox2(new ArrayList<String>(allGenre));

		artisteL.setBounds(5, 35, 55, 15);
		c.add(artisteL);
		artiste.setBounds(60, 30, 265, 25);
		artiste.setSize(265, 25, 150);
		c.add(artiste);

		artisteSortL.setBounds(5, 65, 55, 15);
		c.add(artisteSortL);
		artisteSort.setBounds(60, 60, 265, 25);
		c.add(artisteSort);

		titreL.setBounds(5, 95, 55, 15);
		c.add(titreL);
		titre.setBounds(60, 90, 265, 25);
		c.add(titre);

		compositeurL.setBounds(5, 125, 55, 15);
		compositeurL.setToolTipText(Language.getInstance().get("name.compositeur.full"));
		compositeur.setBounds(60, 120, 265, 25);
		compositeur.setSize(265, 25, 150);
		c.add(compositeurL);
		c.add(compositeur);

		supportL.setBounds(5, 155, 55, 15);
		c.add(supportL);
		// Support choices follow the enum's declaration order, and Cotation choices follow the
		// order of Cotation.cotations.
		for(Support sup : Support.values())
			support.addItem(sup);
		support.setBounds(60, 150, 95, 25);
		c.add(support);

		etatL.setBounds(170, 155, 55, 15);
		c.add(etatL);
		for(Cotation cot : Cotation.cotations)
			etat.addItem(cot);
		etat.setBounds(230, 150, 95, 25);
		c.add(etat);

		editeurL.setBounds(5, 185, 55, 15);
		c.add(editeurL);
		editeur.setBounds(60, 180, 95, 25);
		editeur.setSize(95, 25, 150, 200);
		c.add(editeur);

		genreL.setBounds(170, 185, 60, 15);
		c.add(genreL);
		genre.setBounds(230, 180, 95, 25);
		genre.setSize(95, 25, 150, 200);
		c.add(genre);

		anneeL.setBounds(5, 215, 55, 15);
		c.add(anneeL);
		annee.setBounds(60, 210, 45, 25);
		c.add(annee);
		anneeParution.setBounds(110, 210, 45, 25);
		anneeParution.setToolTipText(Language.getInstance().get("name.annee.parution"));
		c.add(anneeParution);

		referenceL.setBounds(170, 215, 60, 15);
		c.add(referenceL);
		reference.setBounds(230, 210, 95, 25);
		c.add(reference);

		chefL.setBounds(5, 245, 55, 15);
		chef.setBounds(60, 240, 95, 25);
		chef.setSize(95, 25, 150, 200);
		c.add(chefL);
		c.add(chef);

		orchestreL.setBounds(170, 245, 60, 15);
		orchestre.setBounds(230, 240, 95, 25);
		orchestre.setSize(95, 25, 150, 200);
		c.add(orchestreL);
		c.add(orchestre);

		valeurL.setBounds(5, 275, 60, 15);
		c.add(valeurL);
		valeur.setBounds(60, 270, 95, 25);
		c.add(valeur);

		dateAchatL.setBounds(170, 275, 60, 15);
		// The date text is made read-only, so a date can only be set through the calendar popup
		// (which has today and null buttons) or by double-clicking the field, which sets today's
		// date.
		dateAchat.getJCalendar().setTodayButtonVisible(true);
		dateAchat.getJCalendar().setNullDateButtonVisible(true);
		dateAchat.setToolTipText(null);
		dateAchat.setFont(FontTool.plainFont);

		((JTextField) dateAchat.getDateEditor().getUiComponent()).setEditable(false);
		dateAchat.getDateEditor().getUiComponent().addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if(e.getClickCount() == 2)
					dateAchat.setDate(new Date());

			}
		});
		dateAchat.setBounds(230, 270, 95, 25);
		c.add(dateAchatL);
		c.add(dateAchat);

		parolierL.setBounds(5, 305, 60, 15);
		c.add(parolierL);
		parolier.setBounds(60, 300, 95, 25);
		parolier.setSize(95, 25, 150, 200);
		c.add(parolier);

		paysL.setBounds(170, 305, 60, 15);
		pays.setBounds(230, 300, 95, 25);
		pays.setSize(95, 25, 150, 200);
		c.add(paysL);
		c.add(pays);

		locationL.setBounds(5, 335, 60, 15);
		c.add(locationL);
		location.setBounds(60, 330, 95, 25);
		location.setSize(95, 25, 150, 200);
		c.add(location);

		commentaireL.setBounds(5, 365, 200, 15);
		c.add(commentaireL);
		commentaire.setBounds(5, 380, 320, 120);
		commentaire.setBackground(titre.getBackground());
		commentaire.setBorder(titre.getBorder());
		c.add(commentaire);

		// INFO IMAGE
		imageL.setBounds(350, 185, 55, 15);
		c.add(imageL);
		getImageFile.addActionListener(this);
		getImageLastFm.setBounds(405, 185, 200, 20);
		c.add(getImageLastFm);
		getImageFile.setBounds(405, 210, 200, 20);
		c.add(getImageFile);
		getImageLastFm.addActionListener(this);
		image.setBounds(405, 235, 200, 200);
		c
				.add(image);
		image.setBorder(new LineBorder(Color.BLACK, 1));

		// Right-clicking the picture opens a copy/paste menu. Paste is enabled only when the
		// clipboard holds an image, and copy is enabled only when a main image exists.
		image.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if(SwingUtilities.isRightMouseButton(e))
				{
					final JPopupMenu popup = new JPopupMenu();
					JMenuItem paste = new JMenuItem(Language.getInstance().get("name.paste"));
					JMenuItem copy = new JMenuItem(Language.getInstance().get("name.copy"));
					paste.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							addImagePaste();
							popup.setVisible(false);
						}

					});
					copy.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							// Copies whichever image is displayed. With currentImg at -1 and no
							// main image, the clipboard is cleared instead.
							if(currentImg == -1)
							{
								if(imageF != null)
									Tools.setClipboard(new ImageIcon(imageF.getContenu()));
								else
									Tools.clearClipboard();
							}
							else
								Tools.setClipboard(new ImageIcon(otherImages.get(currentImg).getContenu()));
							popup.setVisible(false);
						}
					});
					paste.setEnabled(Tools.isImageInClipboard());
					copy.setEnabled(imageF != null);
					popup.add(copy);
					popup.add(paste);
					popup.setVisible(true);
					popup.show(e.getComponent(), e.getX(), e.getY());
				}
			}

			// The cursor is changed on the whole frame, not just the label, and only while a
			// picture is shown.
			public void mouseEntered(MouseEvent e)
			{
				if(image.getIcon() != null)
					setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}

			public void mouseExited(MouseEvent e)
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});

		imgPrev.setBounds(370, 320, 30, 30);
		c.add(imgPrev);
		// Steps back one image. The button is hidden at -1, so the index cannot drop below -1. A
		// display error clears the picture, logs the error and reports it, and the arrows are
		// still updated.
		imgPrev.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				currentImg--;
				try
				{
					displayImage();
				}
				catch(VinylManagerException e1)
				{
					image.setIcon(null);
					VinylManagerLogger.log(e1);
					new ErrorWindow(AlbumWindow.this, Language.getInstance().get("error.image.message"), e1);
				}
				setDisplayButtonImg();
			}
		});

		imgNext.setBounds(610, 320, 30, 30);
		c.add(imgNext);
		// Steps forward one image. The button is hidden on the last extra image; for example, with
		// two extra images it disappears once currentImg reaches 1.
		imgNext.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				currentImg++;
				try
				{
					displayImage();
				}
				catch(VinylManagerException e1)
				{
					image.setIcon(null);
					VinylManagerLogger.log(e1);
					new ErrorWindow(AlbumWindow.this, Language.getInstance().get("error.image.message"), e1);
				}
				setDisplayButtonImg();
			}
		});

		supprimeImage.setBounds(405, 440, 200, 20);
		supprimeImage.addActionListener(this);
		c
				.add(supprimeImage);
		definirDefaut.setBounds(405, 465, 200, 20);
		definirDefaut.addActionListener(this);
		c
				.add(definirDefaut);

		musiciensL.setBounds(350, 5, 200, 15);
		c.add(musiciensL);
		musiciens.setBounds(355, 20, 265, 150);
		musiciens.setBackground(titre.getBackground());
		musiciens.setBorder(titre.getBorder());
		c.add(musiciens);

		// Boutons + listeners
		ok.setBounds(5, 520, 100, 25);
		ok.addActionListener(this);
		c.add(ok);

		cancel.setBounds(150, 520, 100, 25);
		cancel.addActionListener(this);
		c.add(cancel);

		// Ctrl+V and Ctrl+C run the same paste and copy logic as the picture's popup menu, bound
		// on the root pane for the whole focused window.
		AbstractAction pasteImage = new AbstractAction()
		{
			private static final long serialVersionUID = 62778346243L;

			@Override
			public void actionPerformed(ActionEvent e)
			{
				addImagePaste();
			}

		};
		AbstractAction copyImage = new AbstractAction()
		{
			private static final long serialVersionUID = 266946243L;

			@Override
			public void actionPerformed(ActionEvent e)
			{
				if(currentImg == -1)
				{
					if(imageF != null)
						Tools.setClipboard(new ImageIcon(imageF.getContenu()));
					else
						Tools.clearClipboard();
				}
				else
					Tools.setClipboard(new ImageIcon(otherImages.get(currentImg).getContenu()));
			}
		};

		// Called once the form is built, so a new album with no image starts with both arrows
		// hidden and "set as default" disabled.
		setDisplayButtonImg();

		InputMap im = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		getRootPane().getActionMap().put("pasteImage", pasteImage);
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK), "pasteImage");

		getRootPane().getActionMap().put("copyImage", copyImage);
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK), "copyImage");

	}

	/**
	 * Handles OK, Cancel, image deletion, "set as default", the online image search and image file
	 * selection, dispatching on the event source.
	 */
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();

		if(source == ok)
		{
			// The artist is required unless the album is a compilation, and the title is always
			// required. Trimming means whitespace-only input is rejected too. Either failure shows
			// an error and leaves the window open.
			if(!compilation.isSelected() && (artiste.getText() == null || artiste.getText().trim().equals("")))
			{
				new ErrorWindow(this, Language.getInstance().get("error.album.no.artiste"));
				return;
			}
			if(titre.getText() == null || titre.getText().trim().equals(""))
			{
				new ErrorWindow(this, Language.getInstance().get("error.album.no.titre"));
				return;
			}
			// For an edit, a clone is taken before any field is overwritten, so that
			// copyProperties can restore the album if the controller rejects the change. If
			// cloning fails, the backup is an empty Album.
			boolean insert = false;
			Album backup;
			if(editAlbum == null)
			{
				editAlbum = new Album();
				insert = true;
				backup = new Album();
			}
			else
			{
				try
				{
					backup = editAlbum.clone();
				}
				catch(CloneNotSupportedException ex)
				{
					backup = new Album();
				}
			}
			editAlbum.setCompilation(compilation.isSelected());
			// A non-compilation album drops the artist stored on each track of every disc, on both
			// faces.
			if(!compilation.isSelected())
			{
				for(Disque d : editAlbum.getDisques())
				{
					for(Titre t : d.getFaceA())
					{
						t.setArtiste("");
					}
					for(Titre t : d.getFaceB())
					{
						t.setArtiste("");
					}
				}
			}
			editAlbum.setPossede(possede.isSelected());
			editAlbum.setAnnee(annee.getText());
			editAlbum.setAnneeParution(anneeParution.getText());
			editAlbum.setArtiste(artiste.getText());
			editAlbum.setArtisteSort(artisteSort.getText());
			editAlbum.setTitre(titre.getText());
			editAlbum.setCommentaire(commentaireArea.getText());
			editAlbum.setGenre(genre.getText());
			// The combos hold only Cotation and Support items, so these casts take the stored
			// value and the support id from the selected entry.
			editAlbum.setEtat(((Cotation) etat.getSelectedItem()).getValeur());
			editAlbum.setEditeur(editeur.getText());
			editAlbum.setImage(imageF);
			editAlbum.setOtherImages(otherImages);
			editAlbum.setMusiciens(musiciensArea.getText());
			editAlbum.setReference(reference.getText());
			editAlbum.setValeur(valeur.getText());
			editAlbum.setChef(chef.getText());
			editAlbum.setOrchestre(orchestre.getText());
			editAlbum.setCompositeur(compositeur.getText());
			editAlbum.setSupport(((Support) support.getSelectedItem()).getId());
			editAlbum.setDateAchat(dateAchat.getDate());
			editAlbum.setParolier(parolier.getText());
			editAlbum.setLocation(location.getText());
			editAlbum.setPays(pays.getText());
			// The insert path resets editAlbum to null on failure and keeps the window open, so
			// the user can fix the input and press OK again.
			if(insert)
			{
				try
				{
					controller.addAlbum(editAlbum);
				}
				catch(VinylManagerException ex)
				{
					VinylManagerLogger.log(ex);
					new ErrorWindow(this, ex.getMessage(), ex);
					editAlbum = null;
					return;
				}
			}
			// If the edit fails, the album's properties are restored from the backup taken before
			// editing, so the in-memory album does not keep values that were never saved.
			if(!insert)
			{
				try
				{
					controller.editedAlbum(editAlbum);
				}
				catch(VinylManagerException ex)
				{
					VinylManagerLogger.log("error.image.message", ex);
					new ErrorWindow(this, ex.getMessage(), ex);
					editAlbum.copyProperties(backup);
					return;
				}
			}

			dispose();
			MainWindow.getInstance().toFront();
			MainWindow.getInstance().setEnabled(true);
		}

		if(source == cancel)
		{
			dispose();
			MainWindow.getInstance().toFront();
			MainWindow.getInstance().setEnabled(true);
		}

		// Deleting the main image promotes the first extra image. For example, imageF=A and
		// others=[B,C] become imageF=B and others=[C]. Deleting an extra image past the new end
		// goes back to the main image: with others=[B,C] and currentImg 1, C is removed and
		// currentImg becomes -1.
		if(source == supprimeImage)
		{
			if(this.currentImg == -1)
			{
				if(otherImages != null && !otherImages.isEmpty())
				{
					imageF = otherImages.get(0);
					otherImages.remove(0);
				}
				else
				{
					imageF = null;
				}
			}
			else
			{
				otherImages.remove(currentImg);
				if(currentImg > otherImages.size() - 1)
					currentImg = -1;
			}
			setDisplayButtonImg();
			// A display failure after deletion is ignored, leaving the previous icon in place.
			try
			{
				displayImage();
			}
			catch(VinylManagerException e1)
			{
			}

			toFront();
		}
		if(source == definirDefaut)
		{
			// Swaps the displayed extra image with the main image and shows the new main. For
			// example, imageF=A, others=[B,C] and currentImg 1 give imageF=C, others=[B,A] and
			// currentImg -1.
			if(this.currentImg >= 0 && this.currentImg < this.otherImages.size())
			{
				Image def = otherImages.get(this.currentImg);
				otherImages.set(currentImg, imageF);
				imageF = def;
				this.currentImg = -1;

				try
				{
					setDisplayButtonImg();
					displayImage();
				}
				catch(VinylManagerException ex)
				{
					ex.printStackTrace();
				}
			}
		}
		if(source == getImageLastFm)
		{
			// The online image search needs a title. A missing artist is passed as an empty
			// string, so the search runs on the title alone.
			String albS = this.titre.getText();
			String artS = this.artiste.getText();
			if(albS == null || albS.length() == 0)
			{
				new ErrorWindow(this, Language.getInstance().get("error.album.no.title"));
				return;
			}
			if(artS == null || artS.length() == 0)
				artS = "";
			new SearchImageWindow(this, artS, albS).display();
		}

		if(source == getImageFile)
		{
			try
			{
				// The window is disabled while the file chooser is open. The chooser starts in the
				// remembered last.image.dir when that path is an existing directory, and in the
				// user's home directory otherwise.
				setEnabled(false);
				String imageDir = Preferences.getInstance().get("last.image.dir");
				JFileChooser fc = null;
				if(imageDir != null)
				{
					File imageDirFile = new File(imageDir);
					if(imageDirFile.exists() && imageDirFile.isDirectory())
					{
						fc = new JFileChooser(imageDirFile);
					}
					else
					{
						fc = new JFileChooser(System.getProperty("user.home"));
					}
				}
				else
				{
					fc = new JFileChooser(System.getProperty("user.home"));
				}
				fc.setDialogTitle(Language.getInstance().get("open.dialog.title"));
				fc.setMultiSelectionEnabled(false);
				fc.setAcceptAllFileFilterUsed(false);
				fc.setFileFilter(new FileFilterImages());
				int res = fc.showOpenDialog(this);
				setEnabled(true);
				if(res == JFileChooser.APPROVE_OPTION)
				{
					File f = fc.getSelectedFile();
					if(f.exists())
					{
						// The resize preference defaults to "Y". The reduced bytes are always
						// computed but replace the original only when resizing is on. The file
						// then becomes the main image if there is none, or is appended and shown
						// as the last extra image.
						boolean resize = Preferences.getInstance().get("resize.pictures", "Y").equals("Y");
						byte[] contenu = Tools.getContenu(f);
						byte[] contenuReduit = Tools.getReducedImage(contenu);
						if(resize)
							contenu = contenuReduit;
						if(imageF == null)
						{
							imageF = new Image();
							imageF.setNom(f.getName());
							imageF.setContenu(contenu);
							this.currentImg = -1;
						}
						else
						{
							Image img = new Image();
							img.setNom(f.getName());
							img.setContenu(contenu);
							otherImages.add(img);
							this.currentImg = otherImages.size() - 1;
						}
						setDisplayButtonImg();
						displayImage();
						// The file's folder is remembered so the next chooser opens there.
						Preferences.getInstance().set("last.image.dir", f.getParent());
						toFront();
					}
					else
					{
						new ErrorWindow(this, Language.getInstance().get("error.album.image.not.exists"));
					}
				}
				else
				{
					toFront();
				}
			}
			catch(VinylManagerException ex)
			{
				VinylManagerLogger.log("error.album.image.not.exists", ex);
				new ErrorWindow(this, Language.getInstance().get("error.album.image.not.exists"), ex);
			}
		}
	}

	/**
	 * Adds a supplied image the same way a chosen file is added: the resize preference applies,
	 * and the image becomes the main one or is appended and shown. Errors are logged and reported
	 * without throwing.
	 */
	public void setImage(Image img)
	{
		try
		{
			boolean resize = Preferences.getInstance().get("resize.pictures", "Y").equals("Y");
			byte[] contenu = img.getContenu();
			byte[] contenuReduit = Tools.getReducedImage(contenu);
			ImageIcon im = new ImageIcon(contenuReduit);
			image.setIcon(im);
			if(resize)
				contenu = contenuReduit;
			if(imageF == null)
			{
				imageF = new Image();
				imageF.setNom(img.getNom());
				imageF.setContenu(contenu);
				this.currentImg = -1;
			}
			else
			{
				Image innerIm = new Image();
				innerIm.setNom(img.getNom());
				innerIm.setContenu(contenu);
				otherImages.add(innerIm);
				this.currentImg = otherImages.size() - 1;
			}
			setDisplayButtonImg();
			displayImage();
		}
		catch(VinylManagerException ex)
		{
			VinylManagerLogger.log("error.album.image.not.exists", ex);
			new ErrorWindow(this, Language.getInstance().get("error.album.image.not.exists"), ex);
		}
	}

	/**
	 * Re-encodes the clipboard image as PNG bytes named pasted.png and adds it through setImage.
	 * An empty clipboard does nothing, and a write error is only logged.
	 */
	private void addImagePaste()
	{

		BufferedImage img = Tools.getImageFromClipboard();
		if(img != null)
		{
			ByteArrayOutputStream baos = null;
			try
			{
				baos = new ByteArrayOutputStream();
				ImageIO.write(img, "png", baos);
				Image myImage = new Image();
				myImage.setContenu(baos.toByteArray());
				myImage.setNom("pasted.png");
				setImage(myImage);
			}
			catch(IOException ex)
			{
				VinylManagerLogger.log(ex);
			}
			finally
			{
				Tools.closeQuietly(baos);
			}
		}
	}

	/**
	 * Sets the image controls from the image state. With no main image, or no extra images, both
	 * arrows are hidden and "set as default" is disabled. On the main image only "next" shows. On
	 * the last extra image only "previous" shows. Anywhere in between both arrows show, and "set
	 * as default" is enabled whenever an extra image is displayed.
	 */
	private void setDisplayButtonImg()
	{
		if(this.imageF == null)
		{
			this.definirDefaut.setEnabled(false);
			this.imgPrev.setVisible(false);
			this.imgNext.setVisible(false);
		}
		else if(this.otherImages == null || this.otherImages.isEmpty())
		{
			this.definirDefaut.setEnabled(false);
			this.imgPrev.setVisible(false);
			this.imgNext.setVisible(false);
		}
		else if(this.currentImg == -1)
		{
			this.definirDefaut.setEnabled(false);
			this.imgPrev.setVisible(false);
			this.imgNext.setVisible(true);
		}
		else if(this.currentImg == otherImages.size() - 1)
		{
			this.definirDefaut.setEnabled(true);
			this.imgPrev.setVisible(true);
			this.imgNext.setVisible(false);
		}
		else
		{
			this.definirDefaut.setEnabled(true);
			this.imgPrev.setVisible(true);
			this.imgNext.setVisible(true);
		}
	}

	/**
	 * Chooses the bytes for currentImg, either the main image at -1 or the extra image at that
	 * index. It shows a reduced copy, whatever the resize preference, and enables the delete
	 * button only when there is something to delete.
	 */
	private void displayImage() throws VinylManagerException
	{
		byte[] contenu = null;
		if(currentImg == -1)
		{
			if(this.imageF != null)
			{
				contenu = this.imageF.getContenu();
			}
		}
		else
		{
			contenu = this.otherImages.get(this.currentImg).getContenu();
		}
		if(contenu != null)
		{

			byte[] contenuReduit = Tools.getReducedImage(contenu);
			ImageIcon im = new ImageIcon(contenuReduit);
			image.setIcon(im);
			supprimeImage.setEnabled(true);
		}
		else
		{
			image.setIcon(null);
			supprimeImage.setEnabled(false);
		}
	}

}
