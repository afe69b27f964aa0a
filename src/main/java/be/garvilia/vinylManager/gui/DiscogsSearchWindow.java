/*
 * Lets the user find a release on Discogs and add it to the collection as an album. While this
 * frame is open the main window is disabled. The user can search by reference, by barcode, or by
 * artist and title together. Each search runs on its own thread behind a WaitThread indicator, and
 * the results fill a sortable table. A single click on a row selects it and shows its thumbnail. A
 * double click, the validate button, or an id typed into its field leads to add, which fetches the
 * full album, passes it to the controller and closes the frame. Column widths are restored from
 * preferences at startup and saved back whenever a column is resized.
 */
package be.garvilia.vinylManager.gui;

import be.garvilia.vinylManager.controller.Controller;
import be.garvilia.vinylManager.entities.Album;
import be.garvilia.vinylManager.exceptions.VinylManagerException;
import be.garvilia.vinylManager.gui.icon.Icons;
import be.garvilia.vinylManager.interfaces.WaitListener;
import be.garvilia.vinylManager.properties.Language;
import be.garvilia.vinylManager.properties.Preferences;
import be.garvilia.vinylManager.tools.Tools;
import be.garvilia.vinylManager.tools.WaitThread;
import be.garvilia.vinylManager.tools.discogs.DiscogsSearch;
import be.garvilia.vinylManager.tools.discogs.DiscogsSearchResult;
import be.garvilia.vinylManager.tools.log.VinylManagerLogger;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

public class DiscogsSearchWindow extends JFrame{
	private static final long serialVersionUID = 348264732824L;
	private Controller controller;
	private JTextField artiste = new JTextField();
	private JTextField titre = new JTextField();
	private JTextField ref = new JTextField();
	private JTextField barcode = new JTextField();
	private JTextField idDiscogs = new JTextField();
	private MyTableModel model = new MyTableModel();
	private JButton valider = new JButton(Language.getInstance().get("button.valider"));
	/**
	 * Set by a click on a table row and reset to null whenever a search delivers new results. The
	 * validate button is enabled only on the same click path, so it is never enabled while this is
	 * null.
	 */
	private DiscogsSearchResult selection;
	/**
	 * Disposed, if set, on both closing paths: the cancel button and a successful add.
	 */
	private JWindow image;
	
	/**
	 * Keeps the frame from being built without a controller.
	 */
	private DiscogsSearchWindow(){}
	
	public DiscogsSearchWindow(Controller controller){
		super(Language.getInstance().get("discogs.window.title"));
		// The main window stays disabled for as long as this frame is open. Cancel and a
		// successful add are the only paths that enable it again.
		MainWindow.getInstance().setEnabled(false);
		this.controller = controller;
		setIconImage(Icons.getInstance().icon.getImage());
		setSize(720, 610);
		setLocationRelativeTo(null);
		setResizable(false);
		// The title-bar close button does nothing, so the user leaves through cancel or a
		// successful add. Both of those re-enable the main window.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		putElements();
		setVisible(true);
		repaint();
	}
	
	/**
	 * Cancelling the indicator only stops it; it does not interrupt the worker thread. Each worker
	 * checks isRunning after its network call, so results that arrive after a cancel are dropped.
	 */
	private WaitThread getWaitThread(){
		final WaitThread t = new WaitThread();
		t.addWaitListener(new WaitListener(){
			@Override
			public void onCancel() {
				t.arrete();
			}
		});
		return t;
	}
	
	private void putElements(){
		Container c = getContentPane();
		// A null layout means every component below is placed by absolute setBounds within the
		// fixed 720x610 frame.
		c.setLayout(null);
		c.setSize(720, 610);
		
		JLabel artisteL = new JLabel(Language.getInstance().get("name.artiste"));
		JLabel titreL = new JLabel(Language.getInstance().get("name.titre"));
		JLabel refL = new JLabel(Language.getInstance().get("name.reference"));
		JLabel barcodeL = new JLabel("Barcode");
		JLabel idDiscogsL = new JLabel(Language.getInstance().get("name.id.discogs"));
		JLabel imageLabel = new JLabel();
		JTable results = new JTable(model);
		JScrollPane jsp = new JScrollPane(results);
		JButton annuler = new JButton(Language.getInstance().get("button.annuler"));
		// Disabled until a row is clicked, so validate cannot read a null selection.
		valider.setEnabled(false);
		
		refL.setBounds(5, 10, 100, 20);
		ref.setBounds(105, 5, 200, 25);
		c.add(ref);
		c.add(refL);
		// Pressing Enter in the reference field runs the same search as its button.
		ref.addKeyListener(new KeyAdapter(){
			@Override
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode() == KeyEvent.VK_ENTER){
					buttonSearchCodePressed();
				}
			}
		});
		JButton searchRef = new JButton(Language.getInstance().get("button.rechercher"));
		searchRef.setBounds(330, 5, 150, 25);
		c.add(searchRef);
		searchRef.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				buttonSearchCodePressed();
			}	
		});
		
		barcodeL.setBounds(5, 45, 100, 20);
		barcode.setBounds(105, 40, 200, 25);
		c.add(barcode);
		c.add(barcodeL);
		barcode.addKeyListener(new KeyAdapter(){
			@Override
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode() == KeyEvent.VK_ENTER){
					buttonSearchBarCodePressed();
				}
			}
		});
		JButton searchBarcode = new JButton(Language.getInstance().get("button.rechercher"));
		searchBarcode.setBounds(330, 40, 150, 25);
		c.add(searchBarcode);
		searchBarcode.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				buttonSearchBarCodePressed();
			}	
		});
		
		artisteL.setBounds(5, 80, 100, 20);
		artiste.setBounds(105, 75, 200, 25);
		titreL.setBounds(5, 115, 100, 20);
		titre.setBounds(105, 110, 200, 25);
		c.add(artisteL);
		c.add(artiste);
		c.add(titreL);
		c.add(titre);
		// Pressing Enter in either the artist or the title field runs the name search, which needs
		// both fields filled.
		artiste.addKeyListener(new KeyAdapter(){
			@Override
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode() == KeyEvent.VK_ENTER){
					buttonSearchNamePressed();
				}
			}
		});
		titre.addKeyListener(new KeyAdapter(){
			@Override
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode() == KeyEvent.VK_ENTER){
					buttonSearchNamePressed();
				}
			}
		});
		JButton searchArt = new JButton(Language.getInstance().get("button.rechercher"));
		searchArt.setBounds(330, 75, 150, 25);
		c.add(searchArt);
		searchArt.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				buttonSearchNamePressed();
			}
		});
		
		idDiscogsL.setBounds(5, 150, 100, 20);
		idDiscogs.setBounds(105, 145, 200, 25);
		c.add(idDiscogs);
		c.add(idDiscogsL);
		// Pressing Enter in the id field adds that release directly, without going through the
		// result table.
		idDiscogs.addKeyListener(new KeyAdapter(){
			@Override
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode() == KeyEvent.VK_ENTER){
					buttonAddPressed();
				}
			}
		});
		JButton addDiscogs = new JButton(Language.getInstance().get("button.add"));
		addDiscogs.setBounds(330, 145, 150, 25);
		c.add(addDiscogs);
		addDiscogs.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				buttonAddPressed();
			}	
		});
		
		imageLabel.setBorder(new LineBorder(Color.black, 1));
		imageLabel.setBounds(525, 5, 160, 160);
		c.add(imageLabel);
		
		// Sorting makes view row indexes differ from model indexes, so the mouse handler below has
		// to convert them.
		results.setAutoCreateRowSorter(true);
		// Restores each column's width from the key "discogs.column.size.N", where N is the column
		// index. For example, "120" stored for index 0 sets the title column to 120 px. A missing,
		// empty or non-numeric value leaves the default width in place.
		for(int i = 0; i < results.getColumnModel().getColumnCount(); i++){
			String sizeS = Preferences.getInstance().get("discogs.column.size." + i);
			if(sizeS != null && !sizeS.isEmpty()){
				try{
					int size = Integer.parseInt(sizeS);
					results.getColumnModel().getColumn(i).setPreferredWidth(size);
					results.getColumnModel().getColumn(i).setWidth(size);
				}catch(NumberFormatException ex){}
			}
		}
		results.getColumnModel().addColumnModelListener(new TableColumnModelListener(){
			@Override
			public void columnAdded(TableColumnModelEvent e) {}
			@Override
			public void columnRemoved(TableColumnModelEvent e) {}
			@Override
			public void columnMoved(TableColumnModelEvent e) {}
			@Override
			public void columnMarginChanged(ChangeEvent e) {
				TableColumnModel columnModel = (TableColumnModel)e.getSource();
				for(int i = 0; i < columnModel.getColumnCount(); i++){
					Preferences.getInstance().set("discogs.column.size." + i, "" + columnModel.getColumn(i).getWidth());
				}
			}
			@Override
			public void columnSelectionChanged(ListSelectionEvent e) {}
		});
		MouseAdapter mouseAdapter = new MouseAdapter(){
			@Override
			public void mouseClicked(MouseEvent e) {
				// getSelectedRow gives a view index. After sorting by year, for example, view row
				// 0 may be model row 5, so the index is converted before the result is read.
				int row = results.convertRowIndexToModel(results.getSelectedRow());
				selection = model.getResult(row);
				valider.setEnabled(true);
				if(e.getClickCount() == 1){
					// The old icon is cleared first, so a result with no thumbnail leaves the box
					// empty instead of still showing the previous image. The thumbnail is then
					// scaled to fit the 160x160 label.
					imageLabel.setIcon(null);
					byte[] thumb = selection.getThumbImage(DiscogsSearchWindow.this);
					if(thumb != null){
						try{
							VinylManagerLogger.log("Thumbnail : " + thumb.length);
							imageLabel.setIcon(new ImageIcon(Tools.getResizedImage(thumb, 160, 160)));
						}catch(VinylManagerException ex){
							VinylManagerLogger.log(ex);
						}
					}
				}
				// Swing sends a click with count 1 before the one with count 2. A double click
				// therefore loads the thumbnail and then starts add for the same selection.
				if(e.getClickCount() == 2){
					add(selection.getDiscogsId());
				}
			}
		};
		results.addMouseListener(mouseAdapter);
		results.addMouseMotionListener(mouseAdapter);
		jsp.setBounds(5,200, 685, 300);
		c.add(jsp);
		
		annuler.setBounds(105, 530, 200, 25);
		c.add(annuler);
		annuler.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// Closes any popup and this frame, then gives focus and input back to the main
				// window.
				if(image != null) image.dispose();
				dispose();
				MainWindow.getInstance().toFront();
				MainWindow.getInstance().setEnabled(true);
			}	
		});
		valider.setBounds(390, 530, 200, 25);
		c.add(valider);
		valider.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				add(selection.getDiscogsId());
			}	
		});
	}
	
	/**
	 * A blank barcode shows an error and starts no thread. Otherwise the search runs off the event
	 * thread, and if it fails the indicator is stopped and the error is logged and shown.
	 */
	private void buttonSearchBarCodePressed(){
		if(barcode.getText() != null && !barcode.getText().isEmpty()){
			final WaitThread waitThread = getWaitThread();
			waitThread.start();
			new Thread(){
				@Override
				public void run(){
					try {
						List<DiscogsSearchResult> res = DiscogsSearch.searchBarcode(barcode.getText(), DiscogsSearchWindow.this);
						// A false value here means the user cancelled during the search, so the
						// results are discarded.
						if(waitThread.isRunning()){
							// Table and button changes are queued onto the Swing event thread,
							// because this code runs on a worker thread.
							SwingUtilities.invokeLater(() -> {
								model.setResults(res);
								// New results make the old selection meaningless, so validate
								// stays disabled until another row is clicked.
								selection = null;
								valider.setEnabled(false);
							});
							waitThread.arrete();
						}
					} catch (VinylManagerException e) {
						waitThread.arrete();
						VinylManagerLogger.log(e);
						new ErrorWindow(DiscogsSearchWindow.this, e.getMessage(), e);
					}
				}	
			}.start();
		}else{
			new ErrorWindow(DiscogsSearchWindow.this, Language.getInstance().get("discogs.search.empty.barcode"));
		}
	}
	
	/**
	 * Same flow as the barcode search, but it uses the reference field and its own error message
	 * when that field is empty.
	 */
	private void buttonSearchCodePressed(){
		if(ref.getText() != null && !ref.getText().isEmpty()){
			final WaitThread waitThread = getWaitThread();
			waitThread.start();
			new Thread(){
				@Override
				public void run(){
					try {
						List<DiscogsSearchResult> res = DiscogsSearch.searchRef(ref.getText(), DiscogsSearchWindow.this);
						if(waitThread.isRunning()){
							SwingUtilities.invokeLater(() -> {
								model.setResults(res);
								selection = null;
								valider.setEnabled(false);
							});
							waitThread.arrete();
						}
					} catch (VinylManagerException e) {
						waitThread.arrete();
						VinylManagerLogger.log(e);
						new ErrorWindow(DiscogsSearchWindow.this, e.getMessage(), e);
					}
				}	
			}.start();
		}else{
			new ErrorWindow(DiscogsSearchWindow.this, Language.getInstance().get("discogs.search.empty.ref"));
		}
	}
	
	private void buttonSearchNamePressed(){
		// The artist is checked before the title, so if both are empty only the artist error
		// appears.
		if(artiste.getText() != null && !artiste.getText().isEmpty()){
			if(titre.getText() != null && !titre.getText().isEmpty()){
				final WaitThread waitThread = getWaitThread();
				waitThread.start();
				new Thread(){
					@Override
					public void run(){
						try {
							List<DiscogsSearchResult> res = DiscogsSearch.searchArtist(artiste.getText(), titre.getText(), DiscogsSearchWindow.this);
							if(waitThread.isRunning()){
								SwingUtilities.invokeLater(() -> {
									model.setResults(res);
									selection = null;
									valider.setEnabled(false);
								});
								waitThread.arrete();
							}
						} catch (VinylManagerException e) {
							waitThread.arrete();
							VinylManagerLogger.log(e);
							new ErrorWindow(DiscogsSearchWindow.this, e.getMessage(), e);
						}
					}	
				}.start();
			}else{
				new ErrorWindow(DiscogsSearchWindow.this, Language.getInstance().get("discogs.search.empty.titre"));
			}
		}else{
			new ErrorWindow(DiscogsSearchWindow.this, Language.getInstance().get("discogs.search.empty.artiste"));
		}
	}
	
	private void buttonAddPressed(){
		if(idDiscogs.getText() != null && !idDiscogs.getText().isEmpty()){
			try{
				// Input that is not a number, such as "12a", or that is too large for a long,
				// shows the same error as an empty field.
				long discogsId = Long.parseLong(idDiscogs.getText());
				add(discogsId);
			}catch(NumberFormatException e){
				new ErrorWindow(DiscogsSearchWindow.this, Language.getInstance().get("discogs.search.empty.id"));
			}
		}else{
			new ErrorWindow(DiscogsSearchWindow.this, Language.getInstance().get("discogs.search.empty.id"));
		}
	}
	
	/**
	 * Downloads the full album on a worker thread, then hands it to the controller and closes both
	 * this frame and any popup.
	 */
	private void add(final long discogsId){
		final WaitThread waitThread = getWaitThread();
		waitThread.start();
		new Thread(){
			@Override
			public void run(){
				try {
					Album a = DiscogsSearch.getAlbum(discogsId, DiscogsSearchWindow.this); 
					// Stopping the indicator here makes the isRunning check below false, so a null
					// album is never passed to the controller. This relies on arrete being called
					// before that check.
					if(a == null){
						waitThread.arrete();
						new ErrorWindow(DiscogsSearchWindow.this, Language.getInstance().get("discogs.download.error")); 
					}
					// Skipped if the user cancelled during the download. In that case this frame
					// stays open and nothing is added.
					if(waitThread.isRunning()){
						controller.addAlbum(a);
						if(image != null) image.dispose();
						dispose();
						MainWindow.getInstance().toFront();
						MainWindow.getInstance().setEnabled(true);
						waitThread.arrete();
					}
				} catch (VinylManagerException e) {
					waitThread.arrete();
					VinylManagerLogger.log(e);
					new ErrorWindow(DiscogsSearchWindow.this, e.getMessage(), e);
				}
			}	
		}.start();
	}
	
	/**
	 * Backs the result table with seven fixed columns whose headers come from the language bundle.
	 * Its rows are a list of search results that setResults replaces as a whole.
	 */
	private static class MyTableModel extends AbstractTableModel{
		private List<DiscogsSearchResult> results;
		
		private String[] titres = {Language.getInstance().get("name.titre"), Language.getInstance().get("name.editeur"), Language.getInstance().get("name.reference"), Language.getInstance().get("name.annee")
				, Language.getInstance().get("name.genre"), Language.getInstance().get("name.support"), Language.getInstance().get("name.pays")};
		
		public MyTableModel(){
			results = new ArrayList<DiscogsSearchResult>();
		}
		
		@Override
		public int getRowCount() {
			return results.size();
		}

		@Override
		public int getColumnCount() {
			return titres.length;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			DiscogsSearchResult r = results.get(rowIndex);
			// Maps each column index to one field of the result. Any index outside 0 to 6 shows
			// the text "ERREUR".
			switch(columnIndex){
			case 0: return r.getTitre();
			case 1: return r.getLabel();
			case 2: return r.getReference();
			case 3: return r.getAnnee();
			case 4: return r.getGenre();
			case 5: return r.getFormat();
			case 6: return r.getPays(); 
			}
			return "ERREUR";
		}
		
		@Override
		public String getColumnName(int col){
			return titres[col];
		}
		
		/**
		 * Keeps the given list itself and fires a data-changed event, so the table reloads its row
		 * count and cells.
		 */
		public void setResults(List<DiscogsSearchResult> results){
			this.results = results;
			fireTableDataChanged();
		}
		
		public DiscogsSearchResult getResult(int idx){
			return results.get(idx);
		}
	}
	
	/**
	 * A borderless window that shows image data at its natural size, which the window also takes.
	 * A click on the image disposes it.
	 */
	class PopupThumb extends JWindow{
		private ImageIcon image;
		
		private PopupThumb(){}
		
		@SuppressWarnings("unused")
		public PopupThumb(byte[] imageData){
			image = new ImageIcon(imageData);
			setLayout(null);
			setSize(image.getIconWidth(), image.getIconHeight());
			JLabel label = new JLabel();
			label.setIcon(image);
			label.setBounds(0, 0, image.getIconWidth(), image.getIconHeight());
			label.addMouseListener(new MouseAdapter(){
				@Override
				public void mouseClicked(MouseEvent e) {
					dispose();
				}
			});
			getContentPane().add(label);
			setVisible(true);
			
		}
	}
}
