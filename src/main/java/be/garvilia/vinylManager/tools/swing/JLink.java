/*
 * Shows a text label styled as a hyperlink, with its URL as the tooltip. A click asks the desktop
 * to open that URL in the default browser. Pressing and releasing the mouse swap the text colour
 * between red and blue, and hovering shows a hand cursor.
 */
package be.garvilia.vinylManager.tools.swing;

import be.garvilia.vinylManager.tools.log.VinylManagerLogger;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Classe d'affichage d'un lien
 */
public class JLink extends JLabel
{

	/**
	 * Stable Serial Version
	 */
	private static final long serialVersionUID = 3L;

	private Color colorNormal = Color.BLUE;
	private Color colorPressed = Color.RED;

	/**
	 * Constructeur simple
	 * 
	 * @param url de la page renseigné
	 */
	public JLink(String url)
	{
		// The URL doubles as the displayed text.
		this(url, url);
	}

	/**
	 * Constructeur complet
	 * 
	 * @param text Texte affiché
	 * @param url de la page renseigné
	 */
	public JLink(String text, final String url)
	{
		super(text);
		setToolTipText(url);
		setForeground(colorNormal);

		setHorizontalAlignment(SwingConstants.CENTER);
		setVerticalAlignment(SwingConstants.CENTER);

		addMouseListener(new MouseListener()
		{

			@Override
			public void mouseClicked(MouseEvent e)
			{
				// If the platform or its browse action is unsupported, a click does nothing. A
				// malformed URL or a failed launch is passed to the logger and not rethrown, so no
				// exception reaches the event thread.
				if (Desktop.isDesktopSupported()) {
				    Desktop desktop = Desktop.getDesktop();
				    if (desktop.isSupported(Desktop.Action.BROWSE))
					{
				    	try {
							desktop.browse(new URI(url));
						} catch (URISyntaxException ex) {
								VinylManagerLogger.log(ex);
						} catch (IOException ex) {
								VinylManagerLogger.log(ex);
						}
					}
				}
			}

			@Override
			public void mousePressed(MouseEvent e)
			{
				// Red lasts only while the button is held; mouseReleased restores colorNormal.
				setForeground(colorPressed);
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
				setForeground(colorNormal);
			}

			@Override
			public void mouseEntered(MouseEvent e)
			{
				// The cursor change is undone in mouseExited, so the hand shows only over this
				// label.
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}

			@Override
			public void mouseExited(MouseEvent e)
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
	}
}
