package be.garvilia.vinylManager.tools;

import java.io.IOException;
import java.io.InputStream;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Composant affichant un GIF animé lu dans un flux
 */
public class ViewGif extends JLabel {

	private static final long serialVersionUID = 1L;

	private final InputStream stream;

	/**
	 * @throws IOException si le flux est absent ou illisible
	 */
	public ViewGif(InputStream stream) throws IOException {
		if (stream == null) {
			throw new IOException("GIF introuvable");
		}
		this.stream = stream;
		// All bytes are read at once, but the stream stays open.
		setIcon(new ImageIcon(stream.readAllBytes()));
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	/**
	 * The constructor never closes the stream, so its owner must call this.
	 */
	public void closeStream() {
		Tools.closeQuietly(stream);
	}
}
