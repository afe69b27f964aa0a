/*
 * Runs a search over the record collection in a window that keeps the main window disabled until
 * it closes. Each key release in the text field and each checkbox toggle reruns a case-insensitive
 * substring search over the collection's albums, limited to the fields whose checkboxes are
 * ticked. The matches fill a sorted result list. Which checkboxes are ticked persists as a
 * comma-separated list of ids 1 to 16 under the "searchParams" preference. Selecting a result asks
 * the main window to show that album, and the matching disc for track matches. Layout is absolute
 * and is recomputed in placeElements on each resize.
 */
package be.garvilia.vinylManager.gui;

import be.garvilia.vinylManager.data.Data;
import be.garvilia.vinylManager.entities.Album;
import be.garvilia.vinylManager.entities.Collection;
import be.garvilia.vinylManager.entities.Disque;
import be.garvilia.vinylManager.entities.Titre;
import be.garvilia.vinylManager.gui.icon.Icons;
import be.garvilia.vinylManager.properties.Language;
import be.garvilia.vinylManager.properties.Preferences;
import be.garvilia.vinylManager.tools.swing.MyJList;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SearchWindow extends JFrame {
	
	private static final long serialVersionUID = 9L;
	
	
	/**
	 * Lower bounds on the frame size; placeElements pushes any smaller size back up to these.
	 */
	private static final int minHeight = 520;
	private static final int minWidth = 500;
	
	/**
	 * Size used by the last layout pass; starting at 0 makes the first pass always run.
	 */
	private int lastWidth = 0;
	private int lastHeight = 0;
	
	/**
	 * Each checkbox has a fixed numeric id, from 1 for artist to 16 for location, in declaration
	 * order. The switch in putElements and the checkbox listener must use the same ids, or stored
	 * preferences tick the wrong boxes.
	 */
	private JCheckBox cbArtiste = new JCheckBox(Language.getInstance().get("name.artiste"));
	private JCheckBox cbTitre = new JCheckBox(Language.getInstance().get("name.titre"));
	private JCheckBox cbPiste = new JCheckBox(Language.getInstance().get("name.piste"));
	private JCheckBox cbCompositeur = new JCheckBox(Language.getInstance().get("name.compositeur.full"));
	private JCheckBox cbChef = new JCheckBox(Language.getInstance().get("name.chef"));
	private JCheckBox cbOrchestre = new JCheckBox(Language.getInstance().get("name.orchestre"));
	private JCheckBox cbMusiciens = new JCheckBox(Language.getInstance().get("name.musiciens"));
	private JCheckBox cbEditeur = new JCheckBox(Language.getInstance().get("name.editeur"));
	private JCheckBox cbCommentaires = new JCheckBox(Language.getInstance().get("name.commentaire"));
	private JCheckBox cbGenre = new JCheckBox(Language.getInstance().get("name.genre"));
	private JCheckBox cbAnnee = new JCheckBox(Language.getInstance().get("name.annee"));
	private JCheckBox cbRef = new JCheckBox(Language.getInstance().get("name.reference"));
	private JCheckBox cbParolier = new JCheckBox(Language.getInstance().get("name.parolier"));
	private JCheckBox cbPays = new JCheckBox(Language.getInstance().get("name.pays"));
	private JCheckBox cbCouleur = new JCheckBox(Language.getInstance().get("name.couleur"));
	private JCheckBox cbLocation = new JCheckBox(Language.getInstance().get("name.location"));
	
	JLabel searchLabel = new JLabel(Language.getInstance().get("search.text"));
	private JTextField searchField = new JTextField("");
	
	private JScrollPane resultPane = new JScrollPane();
	/**
	 * SearchElement must be Comparable because search sorts the match list with Collections.sort
	 * before showing it.
	 */
	private JList<SearchElement> results = new MyJList<SearchElement>();
	
	JButton quitter = new JButton(Language.getInstance().get("button.sortir"));
	
	
	/**
	 * Components are added before the size is set, so the resize listener that calls placeElements
	 * finds them already in the content pane.
	 */
	public SearchWindow() {
		super(Language.getInstance().get("search.window.title"));
		
		// The main window stays disabled until the exit button or the window-closing handler
		// re-enables it.
		MainWindow.getInstance().setEnabled(false);
		
		setIconImage(Icons.getInstance().icon.getImage());
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// With no layout manager, nothing shows in the right place until placeElements has given
		// every component explicit bounds.
		getContentPane().setLayout(null);
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				placeElements();
			}
		});
		putElements();
		setSize(minWidth, minHeight);
		setLocationRelativeTo(null);
		setVisible(true);
	}
	
	
	/**
	 * Positions everything from the current frame size, with the checkbox column fixed at cbWidth
	 * on the right. At the minimum 500x520, the search field is 95 wide from x 205. The result
	 * pane is 295 by 390, the checkboxes sit at x 325 with width 170, and the exit button sits at
	 * x (500-180-50)/2 = 135.
	 */
	private void placeElements() {
		int cbWidth = 180;
		int width = this.getWidth();
		int height = this.getHeight();
		boolean resize = false;
		if(width < minWidth) { width = minWidth; resize = true; }
		if(height < minHeight) { height = minHeight; resize = true; }
		// The clamped size is applied to the frame and also used for the rest of this pass.
		if(resize) this.setSize(width, height);
		// Skipping the pass when the size is unchanged avoids redoing the bounds on repeated
		// resize events with the same size.
		if(width != lastWidth || height != lastHeight) {
			lastWidth = width;
			lastHeight = height;
		} else {
			return;
		}
		
		searchLabel.setBounds(5, 10, 200, 15);
		
		searchField.setBounds(205, 5, width - cbWidth - 225, 25);
		
		resultPane.setBounds(5, 50, width - cbWidth - 25, height - 130);
		results.setSize(width - cbWidth - 25, height - 130);
		
		// The button's x shrinks or grows with the space left of the checkbox column, and it stays
		// 70 px above the bottom edge.
		quitter.setBounds((width - cbWidth - 50)/2, height - 70, 100, 25);
		
		
		// Checkboxes are stacked 30 px apart from y 5; the last one ends at y 480, which fits
		// inside the 520 minimum height.
		cbArtiste.setBounds(width - cbWidth + 5, 5, cbWidth - 10, 25);
		cbTitre.setBounds(width - cbWidth + 5, 35, cbWidth - 10, 25);
		cbPiste.setBounds(width - cbWidth + 5, 65, cbWidth - 10, 25);
		cbCompositeur.setBounds(width - cbWidth + 5, 95, cbWidth - 10, 25);
		cbChef.setBounds(width - cbWidth + 5, 125, cbWidth - 10, 25);
		cbOrchestre.setBounds(width - cbWidth + 5, 155, cbWidth - 10, 25);
		cbMusiciens.setBounds(width - cbWidth + 5, 185, cbWidth - 10, 25);
		cbEditeur.setBounds(width - cbWidth + 5, 215, cbWidth - 10, 25);
		cbCommentaires.setBounds(width - cbWidth + 5, 245, cbWidth - 10, 25);
		cbGenre.setBounds(width - cbWidth + 5, 275, cbWidth - 10, 25);
		cbAnnee.setBounds(width - cbWidth + 5, 305, cbWidth - 10, 25);
		cbRef.setBounds(width - cbWidth + 5, 335, cbWidth - 10, 25);
		cbParolier.setBounds(width - cbWidth + 5, 365, cbWidth - 10, 25);
		cbPays.setBounds(width - cbWidth + 5, 395, cbWidth - 10, 25);
		cbCouleur.setBounds(width - cbWidth + 5, 425, cbWidth - 10, 25);
		cbLocation.setBounds(width - cbWidth + 5, 455, cbWidth - 10, 25);
	}
	
	
	/**
	 * Adds the components, wires their listeners, and ticks the checkboxes named in the stored
	 * preference.
	 */
	private void putElements() {
		Container c = this.getContentPane();
		
		c.add(searchLabel);
		c.add(searchField);
		// Every key release reruns the full search, including keys that do not change the text.
		searchField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				search();
			}
		});
		
		results.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Waiting until the selection stops adjusting makes one selection produce a single
				// select call on the main window.
				if(!e.getValueIsAdjusting()) {
					SearchElement se = results.getSelectedValue();
					if(se != null) {
						// Album-level matches carry no disc and open index 0. Track matches pass
						// the disc's getNum minus one, so a disc numbered 2 opens index 1.
						if(se.getDisque() == null) MainWindow.getInstance().select(se.getAlbum(), 0);
						else MainWindow.getInstance().select(se.getAlbum(), se.getDisque().getNum() - 1);
					}
				}
			}
		});
		resultPane.getViewport().setView(results);
		c.add(resultPane);
		
		c.add(quitter);
		quitter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The main window is re-enabled before disposing; the window-closing handler
				// repeats this so the title-bar close does not leave it disabled.
				MainWindow.getInstance().setEnabled(true);
				SearchWindow.this.dispose();
			}
		});
		
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				MainWindow.getInstance().setEnabled(true);
				SearchWindow.this.dispose();
			}
		});
		
		// With no stored value, "1,2,3" ticks artist, title and track. Tokens that are not numbers
		// are dropped by the empty catch, and ids outside 1 to 16 fall through the switch. A
		// stored empty string splits to one empty token, so no box is ticked.
		String searchParams = Preferences.getInstance().get("searchParams", "1,2,3");
		String[] paramsSplit = searchParams.split(",");
		for(String s : paramsSplit) {
			try {
				int cbId = Integer.parseInt(s);
				switch(cbId) {
					case 1: cbArtiste.setSelected(true); break;
					case 2: cbTitre.setSelected(true); break;
					case 3: cbPiste.setSelected(true); break;
					case 4: cbCompositeur.setSelected(true); break;
					case 5: cbChef.setSelected(true); break;
					case 6: cbOrchestre.setSelected(true); break;
					case 7: cbMusiciens.setSelected(true); break;
					case 8: cbEditeur.setSelected(true); break;
					case 9: cbCommentaires.setSelected(true); break;
					case 10: cbGenre.setSelected(true); break;
					case 11: cbAnnee.setSelected(true); break;
					case 12: cbRef.setSelected(true); break;
					case 13: cbParolier.setSelected(true); break;
					case 14: cbPays.setSelected(true); break;
					case 15: cbCouleur.setSelected(true); break;
					case 16: cbLocation.setSelected(true); break;
				}
			} catch(NumberFormatException e1) { }
		}
		
		// One listener serves all sixteen checkboxes. It rebuilds the whole preference from
		// scratch in ascending id order, so ticking title and genre stores "2,10" and unticking
		// everything stores "". It then reruns the search with the new field set.
		ActionListener cbAL = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String params = "";
				if(cbArtiste.isSelected()) { if(!params.isEmpty()) params += ","; params += 1; }
				if(cbTitre.isSelected()) { if(!params.isEmpty()) params += ","; params += 2; }
				if(cbPiste.isSelected()) { if(!params.isEmpty()) params += ","; params += 3; }
				if(cbCompositeur.isSelected()) { if(!params.isEmpty()) params += ","; params += 4; }
				if(cbChef.isSelected()) { if(!params.isEmpty()) params += ","; params += 5; }
				if(cbOrchestre.isSelected()) { if(!params.isEmpty()) params += ","; params += 6; }
				if(cbMusiciens.isSelected()) { if(!params.isEmpty()) params += ","; params += 7; }
				if(cbEditeur.isSelected()) { if(!params.isEmpty()) params += ","; params += 8; }
				if(cbCommentaires.isSelected()) { if(!params.isEmpty()) params += ","; params += 9; }
				if(cbGenre.isSelected()) { if(!params.isEmpty()) params += ","; params += 10; }
				if(cbAnnee.isSelected()) { if(!params.isEmpty()) params += ","; params += 11; }
				if(cbRef.isSelected()) { if(!params.isEmpty()) params += ","; params += 12; }
				if(cbParolier.isSelected()) { if(!params.isEmpty()) params += ","; params += 13; }
				if(cbPays.isSelected()) { if(!params.isEmpty()) params += ","; params += 14; }
				if(cbCouleur.isSelected()) { if(!params.isEmpty()) params += ","; params += 15; }
				if(cbLocation.isSelected()) { if(!params.isEmpty()) params += ","; params += 16; }
				Preferences.getInstance().set("searchParams", params);
				search();
			}
		};
		cbArtiste.addActionListener(cbAL);
		cbTitre.addActionListener(cbAL);
		cbPiste.addActionListener(cbAL);
		cbCompositeur.addActionListener(cbAL);
		cbChef.addActionListener(cbAL);
		cbOrchestre.addActionListener(cbAL);
		cbMusiciens.addActionListener(cbAL);
		cbEditeur.addActionListener(cbAL);
		cbCommentaires.addActionListener(cbAL);
		cbGenre.addActionListener(cbAL);
		cbAnnee.addActionListener(cbAL);
		cbRef.addActionListener(cbAL);
		cbParolier.addActionListener(cbAL);
		cbPays.addActionListener(cbAL);
		cbCouleur.addActionListener(cbAL);
		cbLocation.addActionListener(cbAL);
		
		c.add(cbArtiste);
		c.add(cbTitre);
		c.add(cbPiste);
		c.add(cbCompositeur);
		c.add(cbChef);
		c.add(cbOrchestre);
		c.add(cbMusiciens);
		c.add(cbEditeur);
		c.add(cbCommentaires);
		c.add(cbGenre);
		c.add(cbAnnee);
		c.add(cbRef);
		c.add(cbParolier);
		c.add(cbPays);
		c.add(cbCouleur);
		c.add(cbLocation);
		
	}
	
	
	/**
	 * The list is emptied first, so it stays empty when no field is ticked or the text is empty.
	 */
	private void search() {
		Collection c = Data.getInstance().getCollection();
		// Both the query and every compared field are lowercased, so "beat" matches a title
		// containing "Beat".
		String search = searchField.getText().toLowerCase();
		results.setListData(new SearchElement[0]);
		if(!cbArtiste.isSelected() && !cbTitre.isSelected() && !cbPiste.isSelected() && !cbCompositeur.isSelected()
				&& !cbChef.isSelected() && !cbOrchestre.isSelected() && !cbMusiciens.isSelected()
				&& !cbEditeur.isSelected() && !cbCommentaires.isSelected() && !cbGenre.isSelected()
				&& !cbAnnee.isSelected() && !cbRef.isSelected() && !cbParolier.isSelected()
				&& !cbPays.isSelected() && !cbCouleur.isSelected() && !cbLocation.isSelected()) {
			return;
		}
		if(search.length() > 0) {
			List<SearchElement> res = new ArrayList<SearchElement>();
			
			// The label lets a match found inside the disc and track loops skip straight to the
			// next album. Each album is added at most once, for the first field in this order that
			// matches: title, artist, tracks, composer, conductor, orchestra, musicians,
			// publisher, comment, genre, year, reference, lyricist, country, colour, location.
			loopAlbums:
			for(Album a : c.getAlbums()) {
				if(cbTitre.isSelected() && a.getTitre().toLowerCase().contains(search)) { res.add(new SearchElement(a)); continue; }
				if(cbArtiste.isSelected() && a.getArtiste() != null && a.getArtiste().toLowerCase().contains(search)) { res.add(new SearchElement(a)); continue; }
				if(cbPiste.isSelected()) {
					// Checks the names and artists of the tracks on side A and then side B of each
					// disc. The first hit records the album together with that disc, so selecting
					// it opens the disc.
					for(Disque d : a.getDisques()) {
						for(Titre t : d.getFaceA()) {
							if(t.getNom().toLowerCase().contains(search)) { res.add(new SearchElement(a,d)); continue loopAlbums; }
							if(t.getArtiste() != null && t.getArtiste().toLowerCase().contains(search)) { res.add(new SearchElement(a,d)); continue loopAlbums; }
						}
						for(Titre t : d.getFaceB()) {
							if(t.getNom().toLowerCase().contains(search)) { res.add(new SearchElement(a,d)); continue loopAlbums; }
							if(t.getArtiste() != null && t.getArtiste().toLowerCase().contains(search)) { res.add(new SearchElement(a,d)); continue loopAlbums; }
						}
					}
				}
				if(cbCompositeur.isSelected() && a.getCompositeur() != null && a.getCompositeur().toLowerCase().contains(search)) { res.add(new SearchElement(a)); continue; }
				if(cbChef.isSelected() && a.getChef() != null && a.getChef().toLowerCase().contains(search)) { res.add(new SearchElement(a)); continue; }
				if(cbOrchestre.isSelected() && a.getOrchestre() != null && a.getOrchestre().toLowerCase().contains(search)) { res.add(new SearchElement(a)); continue; }
				if(cbMusiciens.isSelected() && a.getMusiciens() != null && a.getMusiciens().toLowerCase().contains(search)) { res.add(new SearchElement(a)); continue; }
				if(cbEditeur.isSelected() && a.getEditeur() != null && a.getEditeur().toLowerCase().contains(search)) { res.add(new SearchElement(a)); continue; }
				if(cbCommentaires.isSelected() && a.getCommentaire() != null && a.getCommentaire().toLowerCase().contains(search)) { res.add(new SearchElement(a)); continue; }
				if(cbGenre.isSelected() && a.getGenre() != null && a.getGenre().toLowerCase().contains(search)) { res.add(new SearchElement(a)); continue; }
				if(cbAnnee.isSelected() && a.getAnnee() != null && a.getAnnee().toLowerCase().contains(search)) { res.add(new SearchElement(a)); continue; }
				if(cbRef.isSelected() && a.getReference() != null && a.getReference().toLowerCase().contains(search)) { res.add(new SearchElement(a)); continue; }
				if(cbParolier.isSelected() && a.getParolier() != null && a.getParolier().toLowerCase().contains(search)) { res.add(new SearchElement(a)); continue; }
				if(cbPays.isSelected() && a.getPays() != null && a.getPays().toLowerCase().contains(search)) { res.add(new SearchElement(a)); continue; }
				// A colour match on any disc yields an album-level entry with no disc, which opens
				// disc index 0.
				if(cbCouleur.isSelected()) {
					for(Disque d : a.getDisques()) {
						if(d.getCouleur() != null && d.getCouleur().toLowerCase().contains(search)) { res.add(new SearchElement(a)); continue loopAlbums; }
					}
				}
				if(cbLocation.isSelected() && a.getLocation() != null && a.getLocation().toLowerCase().contains(search)) { res.add(new SearchElement(a)); continue; }
			}
			
			// The list is only refilled when something matched; otherwise it keeps the empty data
			// set at the start of search.
			if(res.size() > 0) {
				Collections.sort(res);
				results.setListData(res.toArray(new SearchElement[0]));
			}
		}
		
	}
	
}
