package be.garvilia.vinylManager.tools.log;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * Flux qui envoie au journal chaque ligne qu'on y écrit (System.out et System.err y sont
 * redirigés).
 */
public class VinylManagerLoggerOutputStream extends OutputStream {

	private final ByteArrayOutputStream line = new ByteArrayOutputStream();

	@Override
	public synchronized void write(int b) {
		// '\r' is dropped so Windows line ends log like '\n'. flush skips empty lines.
		if (b == '\n') {
			flush();
		} else if (b != '\r') {
			line.write(b);
		}
	}

	@Override
	public synchronized void flush() {
		if (line.size() > 0) {
			VinylManagerLogger.log(line.toString());
			line.reset();
		}
	}
}
