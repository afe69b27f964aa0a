package be.garvilia.vinylManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Démarre une fois par JVM de test le serveur de remplacement des services en ligne
 * (stubs/ServicesStub.java, dans un processus à part) et l'arrête à la fin de la JVM.
 */
public final class StubServer {

	private static String base;

	private StubServer() {
	}

	/** Adresse de base du serveur, sans "/" final, p.ex. http://127.0.0.1:41234 */
	public static synchronized String base() throws Exception {
		if (base == null) {
			// The stub is run with the same java launcher as this test JVM, falling back to
			// java.home/bin/java when that command is not known.
			Path java = Paths.get(ProcessHandle.current().info().command()
					.orElse(Paths.get(System.getProperty("java.home"), "bin", "java").toString()));
			Process p = new ProcessBuilder(java.toString(), "stubs/ServicesStub.java", "0").redirectErrorStream(true)
					.start();
			// The hook is the only thing that stops the stub, so it lives until this JVM exits.
			Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
			BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
			CompletableFuture<String> port = new CompletableFuture<>();
			Thread reader = new Thread(() -> {
				try {
					// Reading goes on after the port line so that the child's output pipe is
					// drained and cannot fill up and block it.
					for (String l; (l = in.readLine()) != null;) {
						if (l.startsWith("ServicesStub listening on ")) {
							// 26 is the length of the prefix "ServicesStub listening on ".
							port.complete(l.substring(26).trim());
						}
					}
				} catch (Exception e) {
					// fin du processus
				}
				// Reached when the output ends. After a successful complete this has no effect;
				// otherwise the wait below fails at once instead of after 60 seconds.
				port.completeExceptionally(new IllegalStateException("ServicesStub stopped"));
			});
			// A daemon thread, so the reader never keeps the JVM alive.
			reader.setDaemon(true);
			reader.start();
			// Waits at most 60 seconds. On timeout or early stop this throws and base stays null,
			// so the next call starts another process.
			base = "http://127.0.0.1:" + port.get(60, TimeUnit.SECONDS);
		}
		return base;
	}
}
