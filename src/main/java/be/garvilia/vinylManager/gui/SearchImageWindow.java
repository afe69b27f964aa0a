/*
 * Lets the user pick a cover image for the album window from images fetched through
 * LastFmInterface for the given album and artist. display disables the album window and starts the
 * wait thread. On a separate thread it then fetches the images, builds the buttons and a
 * horizontal row of 210-pixel labels, and shows the frame. Each of those steps runs only while the
 * wait thread is still running, so a cancel skips the rest. Clicking a label highlights it and
 * records it in lastSelection; a double click or the validate button passes that image to the
 * album window through selection.
 */
package be.garvilia.vinylManager.gui;

import be.garvilia.vinylManager.exceptions.VinylManagerException;
import be.garvilia.vinylManager.gui.icon.Icons;
import be.garvilia.vinylManager.interfaces.WaitListener;
import be.garvilia.vinylManager.properties.Language;
import be.garvilia.vinylManager.tools.Tools;
import be.garvilia.vinylManager.tools.WaitThread;
import be.garvilia.vinylManager.tools.internalEntities.ImageUrl;
import be.garvilia.vinylManager.tools.lastfm.LastFmInterface;
import be.garvilia.vinylManager.tools.log.VinylManagerLogger;
import be.garvilia.vinylManager.tools.swing.NullLayout;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

public final class SearchImageWindow extends JFrame {

	private static final long serialVersionUID = 73273446243L;
	
	private AlbumWindow					albumWindow;
	/**
	 * Its running state tells display whether the search is still wanted: every step there checks
	 * it, and the cancel listener stops it.
	 */
	private WaitThread					waitThread		= new WaitThread();
	
	/**
	 * Time and index of the previous label click, compared in the click handler to detect a double
	 * click; -1 means no label has been clicked yet, which selection checks.
	 */
	private long					lastClick		= 0;
	private int						lastSelection	= -1;
	
	private JScrollPane				scrollPane;
	private List<ImageUrl>			images			= new ArrayList<ImageUrl>();
	/**
	 * Created as a field because the label click handlers enable it; putElements disables it, so a
	 * pick can't be confirmed before a label is clicked.
	 */
	private JButton					valider			= new JButton(Language.getInstance().get("button.valider"));
	private String 					artiste;
	private String 					album;

	@SuppressWarnings("unused")
	private SearchImageWindow() {}

	public SearchImageWindow(final AlbumWindow albumWindowP, final String artiste, final String album) {
		super(Language.getInstance().get("search.image.title"));

		albumWindow = albumWindowP;
		
		this.artiste = artiste;
		this.album = album;
		
		// Propriétés de la fenêtre
		setIconImage(Icons.getInstance().icon.getImage());
		setSize(500, 320);
		setLocationRelativeTo(null);
		setResizable(false);
		// The title-bar close button does nothing, so the frame is only disposed by close,
		// selection, the wait cancel or the error path.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		
		waitThread.addWaitListener(new WaitListener() {
			
			@Override
			public void onCancel() {
				waitThread.arrete();
				close();
			}
		});
	}

	public void display() {

		if (albumWindow != null) {
			// Blocks input on the album window while this one is open; close re-enables it.
			albumWindow.setEnabled(false);
		}

		waitThread.start();
		

		// The fetch and the image loading run on their own thread, and each step first checks
		// waitThread.isRunning(), so a cancel made meanwhile stops the remaining steps.
		new Thread() {

			@Override
			public void run() {

				try {

					if (waitThread.isRunning()) {
						images = LastFmInterface.getImages(album, artiste);
					}

					if (waitThread.isRunning()) {
						putElements();
					}

					if (waitThread.isRunning()) {

						// The panel is one 210-pixel slot wide per image, e.g. 3 images give 630
						// by 210, so the scroll pane can scroll across the whole row.
						final JPanel panel = new JPanel(new NullLayout(210 * images.size(), 210));
						int i = 0;
						final List<JLabel> labels = new ArrayList<JLabel>(images.size());
						
						for (final ImageUrl img : images) {

							JLabel imageLabel = new JLabel();

							try {

								imageLabel.setIcon(new ImageIcon(Tools.getReducedImage(img.getContenu())));
								imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
								
								labels.add(imageLabel);

								imageLabel.setSize(210, 210);
								imageLabel.setBounds(i * 210, 0, 210, 210);

								imageLabel.setBorder(new LineBorder(Color.black));

								panel.add(imageLabel);
								// idx is the image's index in both images and labels, since i
								// counts every image, loaded or not; through lastSelection,
								// selection uses it to read the chosen image.
								final int idx = i;
								imageLabel.addMouseListener(new MouseAdapter() {

									public void mouseClicked(MouseEvent e) {

										valider.setEnabled(true);
										
										final long now = System.currentTimeMillis();
										final int selection = idx;
										
										// Only the clicked label is made opaque with a blue
										// background, and the highlight is cleared on all the
										// others.
										for (int j = 0; j < labels.size(); j++) {

											if (j == idx) {
												labels.get(j).setOpaque(true);
												labels.get(j).setBackground(Color.blue);
											}
											else {
												labels.get(j).setOpaque(false);
												labels.get(j).setBackground(null);
											}
										}

										// A second click on the same label within 500 ms confirms
										// it: clicks at 1000 ms and 1300 ms differ by 300 ms and
										// call selection. The first click can't match, because
										// lastSelection starts at -1.
										if (selection == lastSelection && now - lastClick < 500) {
											selection();
										}

										lastClick = now;
										lastSelection = selection;
									}
								});
								
								i++;

							}
							catch (VinylManagerException ex) {
								VinylManagerLogger.log(ex);
								// The index still advances for an image that failed to load, and its
								// label stays in the list, so it keeps its empty 210-pixel slot and
								// later labels stay at their own positions and indexes.
								labels.add(imageLabel);
								i++;
							}
						}

						scrollPane.setViewportView(panel);

						// Three or more images make a row of at least 630 pixels, wider than the
						// 490-pixel pane, and get bounds 15 pixels taller.
						if (images.size() > 2) {
							scrollPane.setBounds(5, 15, 490, 230);
						}
						else {
							scrollPane.setBounds(5, 15, 490, 215);
						}
					}

					// The frame is shown only once its content is built, and the wait thread is
					// stopped after that.
					if (waitThread.isRunning()) {
						setVisible(true);
						waitThread.arrete();
					}

				}
				catch (VinylManagerException ex) {

					VinylManagerLogger.log(ex);

					// The error window is shown only if the wait was not cancelled meanwhile.
					if (waitThread.isRunning()) {

						waitThread.arrete();
						new ErrorWindow(albumWindow, Language.getInstance().get("search.image.error"), ex);
						dispose();
					}
				}
			}
		}.start();
	}

	/**
	 * Builds the fixed layout: a scroll pane at the top, whose content display sets later, and the
	 * validate and close buttons below it.
	 */
	private void putElements() {

		final JButton fermer = new JButton(Language.getInstance().get("button.fermer"));
		final Container c = getContentPane();
		c.setLayout(null);
		c.setSize(500, 320);

		scrollPane = new JScrollPane();

		if (images.size() > 2) {
			scrollPane.setBounds(5, 15, 490, 230);
		}
		else {
			scrollPane.setBounds(5, 15, 490, 215);
		}

		valider.setBounds(100, 245, 100, 25);
		fermer.setBounds(300, 245, 100, 25);

		valider.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				
				selection();
			}
		});

		fermer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});

		c.add(scrollPane);
		c.add(valider);
		valider.setEnabled(false);
		c.add(fermer);

		toFront();
	}
	
	/**
	 * Passes the last clicked image to the album window if a label was clicked, and closes in
	 * every case.
	 */
	public void selection() {
		
		if (albumWindow != null && lastSelection >= 0) {
			albumWindow.setImage(images.get(lastSelection));
		}
		
		close();
	}
	
	/**
	 * Disposes the frame, then re-enables the album window and brings it forward, undoing what
	 * display disabled.
	 */
	private void close() {
		
		dispose();
		
		if (albumWindow != null) {
			albumWindow.setEnabled(true);
			albumWindow.toFront();
		}
	}
}
