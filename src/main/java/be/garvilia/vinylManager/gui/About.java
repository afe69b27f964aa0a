/*
 * Shows an about window with a version link, a logo, a disclaimer, a contact mail link and an OK
 * button. It stands in for a modal dialog. It disables the main window when it opens, and it
 * enables it again on each way out: an OK click, Enter pressed on the focused OK button, or
 * closing the window. The About window needs the main window's singleton before it is built.
 */
package be.garvilia.vinylManager.gui;

import be.garvilia.vinylManager.VinylManager;
import be.garvilia.vinylManager.gui.icon.Icons;
import be.garvilia.vinylManager.tools.swing.JLink;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

public class About extends JFrame {
    /**
     * Serial UID
     */
    private static final long serialVersionUID = 22688L;

    /**
     * The button is a field because putElements places it and attaches its listeners after the
     * constructor starts.
     */
    private JButton ok = new JButton("OK");

    public About() {
        super("A propos de Vinyl Manager");
        setIconImage(Icons.getInstance().icon.getImage());
        // Blocks input to the main window while this one is open; each close path in putElements
        // must undo this.
        MainWindow.getInstance().setEnabled(false);

        //Window preparation
        setSize(450, 420);
        setLocationRelativeTo(null);
        setResizable(false);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // With no layout manager, the setBounds calls in putElements alone decide where each part
        // sits and how big it is.
        getContentPane().setLayout(null);
        // Builds the parts before setVisible, so they are there when the window first shows.
        putElements();
        setVisible(true);
    }

    private void putElements(){
        //Creation
        JLink version = new JLink("Vinyl Manager version "+ VinylManager.version, "http://vinylmanager.example/");
        JLabel image = new JLabel();
        JLabel line1 = new JLabel("L'auteur décline toute responsabilité en cas de perte ou ");
        JLabel line2 = new JLabel("endommagement de données qui pourraient survenir suite à ");
        JLabel line3 = new JLabel("l'utilisation de ce programme.");
        JLabel contactLabel = new JLabel("Contact : ");
        JLink link = new JLink("contact@vinylmanager.example","mailto:contact@vinylmanager.example?subject=Vinyl%20Manager");
        JLabel copyrightLabel = new JLabel("(c) 2012-2025 - Jean Dupont");
        //Positioning
        version.setBounds(120,5,195,15);
        getContentPane().add(version);
        line1.setBounds(5,235,455,15);
        getContentPane().add(line1);
        line2.setBounds(5,250,455,15);
        getContentPane().add(line2);
        line3.setBounds(5,265,455,15);
        getContentPane().add(line3);
        contactLabel.setBounds(5,290,70,15);
        getContentPane().add(contactLabel);
        link.setBounds(75,290,200,15);
        getContentPane().add(link);
        copyrightLabel.setBounds(5,315,390,15);
        getContentPane().add(copyrightLabel);
        ok.setBounds(170, 345, 100, 25);
        getContentPane().add(ok);
        //Events
        ok.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent e) {
                MainWindow.getInstance().setEnabled(true);
                dispose();
            }
        });
        ok.addKeyListener(new KeyAdapter(){
            public void keyPressed(KeyEvent e){
                // Reacts only to plain Enter; Enter with Shift, Ctrl or other modifiers does
                // nothing.
                if(e.getModifiersEx()==0 && e.getKeyCode()==KeyEvent.VK_ENTER) {
                    MainWindow.getInstance().setEnabled(true);
                    dispose();
                }
            }
        });
        image.setIcon(Icons.getInstance().logo);
        image.setBounds(120,30,200,200);
        getContentPane().add(image);
        // This covers the title-bar close, so the main window is enabled again even when OK is not
        // used.
        addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent e){
                MainWindow.getInstance().setEnabled(true);
                dispose();
            }
        });
    }
}
