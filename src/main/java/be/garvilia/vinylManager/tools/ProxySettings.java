/*
 * Copies proxy host and port settings for HTTP and HTTPS from preferences into the JVM system
 * properties read by Java's standard networking, handling each protocol independently. An empty or
 * absent host clears both properties for that protocol, so calling this again after a proxy is
 * removed turns it off. Ports default to 80 and 443 when they are absent or not numeric.
 */
package be.garvilia.vinylManager.tools;

import be.garvilia.vinylManager.properties.Preferences;
import be.garvilia.vinylManager.tools.log.VinylManagerLogger;

public final class ProxySettings {

    private ProxySettings() {

    }

    /**
     * Spécifier les proxys HTTP et HTTPS à utiliser, d'après les préférences.
     */
    public static final void setProxy() {
        String httpProxy = Preferences.getInstance().get("http.proxy.url");

        if (httpProxy == null || httpProxy.isEmpty()) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            VinylManagerLogger.log("No HTTP proxy");
        } else {
            int port = 80;
            try {
                // If the stored port is not a number, such as "80a", the error is logged, the
                // default 80 is kept, and the host is still set.
                port = Integer.parseInt(Preferences.getInstance().get("http.proxy.port", "80"));
            } catch (NumberFormatException ex) {
                VinylManagerLogger.log("Erreur de récupération du port du proxy HTTP");
            }

            System.setProperty("http.proxyHost", httpProxy);
            // System properties hold only strings, so the port is converted back to text.
            System.setProperty("http.proxyPort", "" + port);
            VinylManagerLogger.log("HTTP proxy : " + httpProxy + ":" + port);
        }

        String httpsProxy = Preferences.getInstance().get("https.proxy.url");

        if (httpsProxy == null || httpsProxy.isEmpty()) {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
            VinylManagerLogger.log("No HTTPS proxy");
        } else {
            int port = 443;
            try {
                // The same fallback applies here, keeping 443 when the stored port cannot be
                // parsed.
                port = Integer.parseInt(Preferences.getInstance().get("https.proxy.port", "443"));
            } catch (NumberFormatException ex) {
                VinylManagerLogger.log("Erreur de récupération du port du proxy HTTPS");
            }

            System.setProperty("https.proxyHost", httpsProxy);
            System.setProperty("https.proxyPort", "" + port);
            VinylManagerLogger.log("HTTPS proxy : " + httpsProxy + ":" + port);
        }
    }

}
