/*
 * Shows an image from its bytes in an undecorated window sized to the image and centred on the
 * screen. The window closes when it loses focus or is double-clicked. Dragging anywhere on the
 * image moves the window.
 */
package be.garvilia.vinylManager.gui;

import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Zoom d'une image
 */
public class ZoomImage extends JFrame {

	private static final long serialVersionUID = 966646253L;
	private ImageIcon image;

	/**
	 * Contructeur par defaut (non utilise)
	 */
	private ZoomImage() {
	}
	
	public ZoomImage(byte[] imageData) {
		image = new ImageIcon(imageData);
		
		setLayout(null);
		setUndecorated(true);
		setSize(image.getIconWidth(), image.getIconHeight());
		setLocationRelativeTo(null);

		JLabel label = new JLabel();
		label.setIcon(image);
		label.setBounds(0, 0, image.getIconWidth(), image.getIconHeight());
		getContentPane().add(label);
		
		setVisible(true);
		setFocusable(true);
		toFront();
		requestFocus();
		
		// The listener is added after the window is shown and focused, so any loss of focus
		// afterwards, such as clicking another window, disposes it.
		addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				dispose();
			}
		});
		
		MouseAdapter ma = new MouseAdapter() {
			// Holds the press position inside the window, set on each press before any drag uses
			// it.
			private Point delta;
			
			@Override
			public void mousePressed(MouseEvent e) {
				delta = e.getPoint();
				if(e.getClickCount()==2) {
					dispose();
				}
			}
			
			@Override
			public void mouseDragged(MouseEvent e) {
				Point p = e.getLocationOnScreen();
				// The window's corner is set to the screen pointer minus the press offset, so the
				// grabbed point stays under the cursor. For example, a press at (30,40) with the
				// pointer at screen (500,300) puts the window at (470,260).
				p.setLocation(p.getX()-delta.getX(), p.getY()-delta.getY());
				setLocation(p);
			}
		};
		
		addMouseListener(ma);
		addMouseMotionListener(ma);
	}
	

}
