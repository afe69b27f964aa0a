/*
 * Shows an undecorated wait window with a title label, an animated GIF loaded from the classpath,
 * an optional progress bar and a cancel button. The progress bar choice made at construction fixes
 * the window height (340 with the bar, 300 without) and where the button sits. The cancel button
 * stays hidden until addWaitListener registers a listener, and pressing it calls onCancel on each
 * registered listener. The progress setters do nothing when there is no bar, and dispose closes
 * the image streams before closing the window.
 */
package be.garvilia.vinylManager.gui;

import be.garvilia.vinylManager.interfaces.WaitListener;
import be.garvilia.vinylManager.properties.Language;
import be.garvilia.vinylManager.tools.Tools;
import be.garvilia.vinylManager.tools.ViewGif;
import be.garvilia.vinylManager.tools.log.VinylManagerLogger;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

/**
 * Fenetre d'attente
 */
public class WaitWindow extends JWindow {

	private static final long serialVersionUID = 9248L;

	private InputStream imageStream;
	private ViewGif image = null;
	/**
	 * The button is created with the field but only becomes visible once a listener is added.
	 */
	private JButton annuler = new JButton(Language.getInstance().get("button.annuler"));

	private List<WaitListener> waitListeners;
	private boolean showProgressBar;
	private JProgressBar jpb;

	public WaitWindow() {
		this(false);
	}
	
	public WaitWindow(boolean showProgressBar) {
		this.showProgressBar = showProgressBar;
		waitListeners = new ArrayList<WaitListener>();
		setSize(400, showProgressBar?340:300);
		setLocationRelativeTo(null);
		setLayout(null);
		putComponents();
	}
	
	private void putComponents() {
		JPanel panel = new JPanel();
		panel.setLayout(null);
		panel.setSize(400, showProgressBar?340:300);
		panel.setBorder(new LineBorder(Color.BLACK));
		getContentPane().add(panel);
		
		JLabel label = new JLabel(Language.getInstance().get("wait.label"));
		label.setBounds(5, 0, 390, 30);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setHorizontalTextPosition(SwingConstants.CENTER);
		label.setFont(new Font(Font.SERIF, Font.BOLD, 16));
		panel.add(label);

		// If the GIF cannot be read, the error is logged and image stays null, so the window shows
		// without the animation; dispose checks for that null.
		try {
			imageStream = getClass().getResourceAsStream("/be/garvilia/vinylManager/gui/icon/vinyleAnime.gif");
			image = new ViewGif(imageStream);
			image.setBounds(100, 50, 200, 200);
			panel.add(image);
		} catch (IOException ex) {
			VinylManagerLogger.log(ex);
		}
		if(showProgressBar) {
			jpb = new JProgressBar(0, 100);
			// An empty string is set so the painted bar shows no text until setProgressCurrent
			// supplies one.
			jpb.setString("");
			jpb.setStringPainted(true);
			jpb.setBounds(5, 275, 390, 25);
			panel.add(jpb);
		}
		// With the bar, the button moves down to y=310 so that it sits below the bar at 275–300.
		annuler.setBounds(150, showProgressBar?310:270, 100, 25);
		annuler.setVisible(false);
		annuler.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Listeners are called in the order they were added; the button does not close the
				// window itself.
				for(WaitListener wl : waitListeners) {
					wl.onCancel();
				}
			}
		});
		panel.add(annuler);
	}
	
	public void setProgressMax(int max) {
		if(showProgressBar) {
			jpb.setMaximum(max);
		}
	}
	/**
	 * The text shows the current value against the bar's maximum. For example, prefix "Import",
	 * current 3 and maximum 10 give "Import : 3 / 10".
	 */
	public void setProgressCurrent(String prefix, int current) {
		if(showProgressBar) {
			jpb.setValue(current);
			String txt = prefix+" : "+current+" / "+jpb.getMaximum();
			jpb.setString(txt);
		}
	}
	
	/**
	 * Both the raw resource stream and the ViewGif's own stream are closed before the window is
	 * released.
	 */
	public void dispose() {
		Tools.closeQuietly(imageStream);
		if(image!=null) {
			image.closeStream();
		}
		super.dispose();
	}
	
	/**
	 * A null listener is ignored and does not make the button appear.
	 */
	public void addWaitListener(WaitListener listener) {
		if(listener!=null) {
			waitListeners.add(listener);
			annuler.setVisible(true);
		}
	}
}
