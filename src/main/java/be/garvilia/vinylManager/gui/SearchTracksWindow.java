/*
 * Lets the user choose a MusicBrainz release matching an album and sends its track lists to the
 * disc window. display disables the disc window and starts the wait thread. On a separate thread
 * it then fetches the possible releases, builds the list and buttons, fills the list and shows the
 * frame, skipping the remaining steps once the wait is cancelled. A double click on a row or the
 * validate button calls selection, which fetches the tracks of the selected release. On success
 * the window closes and the disc window receives them; on failure an error is shown and the window
 * stays open.
 */
package be.garvilia.vinylManager.gui;

import be.garvilia.vinylManager.entities.Album;
import be.garvilia.vinylManager.entities.Titre;
import be.garvilia.vinylManager.exceptions.VinylManagerException;
import be.garvilia.vinylManager.gui.icon.Icons;
import be.garvilia.vinylManager.interfaces.WaitListener;
import be.garvilia.vinylManager.properties.Language;
import be.garvilia.vinylManager.tools.WaitThread;
import be.garvilia.vinylManager.tools.log.VinylManagerLogger;
import be.garvilia.vinylManager.tools.musicBrainz.MusicBrainzInterface;
import be.garvilia.vinylManager.tools.musicBrainz.entities.Release;
import be.garvilia.vinylManager.tools.swing.MyJList;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public final class SearchTracksWindow extends JFrame {
	
	private static final long	serialVersionUID	= 15L;
	
	private DisqueWindow		disqueWindow		= null;
	private WaitThread			waitThread			= new WaitThread();
	private List<Release>		releases;
	private JList<Release>		results;
	/**
	 * Time and index of the previous list click, used to detect a double click on the same row.
	 */
	private long				lastClick			= 0;
	private int					lastSelection		= -1;
	private Album album;
	
	private SearchTracksWindow() {}
	
	public SearchTracksWindow(final DisqueWindow disqueWindowP, final Album album) {

		super(Language.getInstance().get("search.track.window.title"));

		disqueWindow = disqueWindowP;
		this.album = album;

		// Propriétés de la fenêtre
		setIconImage(Icons.getInstance().icon.getImage());
		setSize(500, 300);
		setLocationRelativeTo(null);
		setResizable(false);
		// The title-bar button does nothing; the window is only disposed by close, selection, the
		// wait cancel or the error path.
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

		if (disqueWindow != null) {
			disqueWindow.setEnabled(false);
		}

		waitThread.start();

		new Thread() {

			@Override
			public void run() {

				try {

					// Polls every 100 ms until the wait thread reports running, so the isRunning
					// guards below don't skip the whole fetch; an interrupt is ignored and polling
					// goes on.
					while (!waitThread.isRunning()) {
						try {
							Thread.sleep(100);
						}
						catch (InterruptedException e) {
						}
					}

					if (waitThread.isRunning()) {
						releases = MusicBrainzInterface.getPossibleReleases(album);
					}

					if (waitThread.isRunning()) {
						putElements();
					}

					if (waitThread.isRunning()) {
						// Must come after putElements, because results is only created there.
						results.setListData(releases.toArray(new Release[0]));
					}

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
						new ErrorWindow(disqueWindow, Language.getInstance().get("search.track.get.releases.error"), ex);
						dispose();
					}

				}
			}
		}.start();
	}
	
	private void putElements() {

		final Container c = getContentPane();
		c.setLayout(null);
		c.setSize(500, 300);

		final JButton fermer = new JButton(Language.getInstance().get("button.fermer"));
		final JButton valider = new JButton(Language.getInstance().get("button.valider"));

		results = new MyJList<Release>();
		// Single selection lets getSelectedIndex and getSelectedValue refer to one release.
		results.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		results.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {

				final long now = System.currentTimeMillis();
				final int selection = results.getSelectedIndex();

				// Two clicks on the same row within 500 ms call selection, e.g. at 2000 and 2400
				// ms. The first click never matches, since lastClick starts at 0.
				if (selection == lastSelection && now - lastClick < 500) {
					selection();
				}

				lastClick = now;
				lastSelection = selection;
			}
		});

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
		
		JScrollPane scrollPane = new JScrollPane(results);
		
		scrollPane.setBounds(5, 10, 490, 220);
		
		c.add(scrollPane);
		c.add(valider);
		c.add(fermer);
		
		toFront();
	}
	
	public void selection() {
		
		// With no release selected, an error is shown and the window stays open.
		if (results.isSelectionEmpty()) {
			new ErrorWindow(this, Language.getInstance().get("search.track.no.album.selected.error"));
			return;
		}

		Release release = results.getSelectedValue();
		List<List<Titre>> allFounds = null;

		try {
			// On failure the error is shown and the method returns before close, so the user can
			// pick another release.
			allFounds = MusicBrainzInterface.getTracks(release, album.getCompilation());

		}
		catch (VinylManagerException ex) {

			VinylManagerLogger.log(ex);
			new ErrorWindow(this, Language.getInstance().get("search.track.get.tracks.error"), ex);
			return;
		}
		
		// Closing first re-enables the disc window before it receives the track lists.
		close();
				
		if (disqueWindow != null) {
			disqueWindow.setRelease(allFounds);
		}
	}
	
	/**
	 * Disposes the frame, then re-enables the disc window and brings it forward, undoing what
	 * display disabled.
	 */
	private void close() {
		
		dispose();
		
		if (disqueWindow != null) {
			disqueWindow.setEnabled(true);
			disqueWindow.toFront();
		}
	}
}
