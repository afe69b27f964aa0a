/*
 * A small error dialog that shows a message and blocks its parent frame until the user dismisses
 * it. The parent is disabled on creation. It is enabled again and brought forward by any of three
 * exits: the OK button, closing the window, or pressing Enter. When an exception is given, a
 * checkbox can expand the dialog to show its stack trace. A message containing "|" is shown as one
 * centred line per part.
 */
package be.garvilia.vinylManager.gui;

import be.garvilia.vinylManager.gui.icon.Icons;
import be.garvilia.vinylManager.properties.Language;
import be.garvilia.vinylManager.tools.Tools;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class ErrorWindow extends JFrame{
	private static final long serialVersionUID = 7L;
	private String message;
	private Exception exception;
	private JFrame parent;
	private JScrollPane logPane = new JScrollPane();
	private JTextArea log = new JTextArea();
	
	public ErrorWindow(JFrame parent, String message){
		this(parent, message, null);
	}
	
	public ErrorWindow(JFrame parent, String message, Exception exception){
		super(Language.getInstance().get("error.window.title"));
		setIconImage(Icons.getInstance().icon.getImage());
		this.parent = parent;
		// A null parent is allowed, in which case nothing is disabled or restored.
		if(this.parent != null) this.parent.setEnabled(false);
		this.message = message;
		this.exception = exception;
		setSize(400, 170);
		setLocationRelativeTo(null);
		setResizable(false);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setLayout(null);
		putComponents();
		toFront();
		setVisible(true);
	}
	
	private void putComponents(){
		final Container c = getContentPane();
		// The parts share 75 px of height. For example, "a|b|c" gives three labels 25 px high at y
		// = 5, 30 and 55. Four parts give 18 px each, because of integer division.
		if(message.contains("|")){
			String[] msgs = message.split("\\|");
			int h = 75 / msgs.length;
			for(int i = 0; i < msgs.length; i++){
				JLabel txt = new JLabel(msgs[i]);
				txt.setBounds(5, 5 + i * h, 390, h);
				txt.setHorizontalAlignment(SwingConstants.CENTER);
				txt.setVerticalAlignment(SwingConstants.CENTER);
				c.add(txt);
			}
		}else{
			JLabel txt = new JLabel(message);
			txt.setBounds(5, 5, 390, 75);
			txt.setHorizontalAlignment(SwingConstants.CENTER);
			txt.setVerticalAlignment(SwingConstants.CENTER);
			c.add(txt);
		}
		JButton ok = new JButton(Language.getInstance().get("button.ok"));
        ok.setBounds(150, 80, 100, 25);
        c.add(ok);
        ok.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
				if(parent != null){
					parent.setEnabled(true);
					parent.toFront();
				}
			}
        });
        if(exception != null){
        	final JCheckBox afficheException = new JCheckBox(Language.getInstance().get("afficher.log"));
			afficheException.setBounds(5, 100, 140, 25);
			afficheException.setSelected(false);
			c.add(afficheException);
	        afficheException.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					// Ticking the box enlarges the dialog to 470 px high and adds the stack trace
					// area below the button, rebuilding the text each time. Unticking it shrinks
					// the dialog back to 170 px and removes the area.
					if(afficheException.isSelected()){
						setSize(400,470);
						log.setText(Tools.getStackTrace(exception));
						logPane.setBounds(5, 150, 385, 270);
				        logPane.getViewport().setView(log);
				        getContentPane().add(logPane);
					}else{
						setSize(400,170);
						getContentPane().remove(logPane);
					}	
				}
	        });
        }
        addWindowListener(new WindowAdapter(){
			@Override
			public void windowClosing(WindowEvent e) {
				dispose();
				if(parent != null){
					parent.setEnabled(true);
					parent.toFront();
				}
			}
        });
        // Pressing Enter closes the dialog just as OK does. The listener is attached to both the
        // button and the frame, because key events go to whichever of them has focus.
        KeyListener kl = new KeyAdapter(){
			@Override
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode() == KeyEvent.VK_ENTER){
					dispose();
					if(parent != null){
						parent.setEnabled(true);
						parent.toFront();
					}
				}
			}
        };
        ok.addKeyListener(kl);
        addKeyListener(kl);
	}
}
