/*
 * Shows a fixed-size, non-resizable window whose scrollable text area holds the string from
 * Tools.getMemoryUsage, read once when the window is built.
 */
package be.garvilia.vinylManager.gui;

import be.garvilia.vinylManager.gui.icon.Icons;
import be.garvilia.vinylManager.tools.Tools;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class SystemInfoWindow extends JFrame {

	private static final long serialVersionUID = 7978364636L;

	
	public SystemInfoWindow() {
		super("System info");
		setIconImage(Icons.getInstance().icon.getImage());
		setSize(510, 370);
		setLocationRelativeTo(null);
		setResizable(false);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(null);

		putElements();
		
		setVisible(true);
	}
	
	
	/**
	 * The text is filled only here, so the shown values do not update while the window stays open.
	 */
	private void putElements() {
		JTextArea text = new JTextArea();
		text.setText(Tools.getMemoryUsage());
		JScrollPane scroll = new JScrollPane(text);
		scroll.setBounds(5, 5, 490, 330);
		getContentPane().add(scroll);
	}
	
}
