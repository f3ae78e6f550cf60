/*
 * Stand-in for React Native's DevServerHelper: knows the dev server's status URL and keeps what
 * the last fetch of it read.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class DevServerHelper {
    public final String statusUrl;
    /** The status text that the last fetch read, or null before a fetch or after a failed one. */
    public volatile String status;

    public DevServerHelper(String statusUrl) {
        this.statusUrl = statusUrl;
    }

    /** Reads the dev server's status; blocking, so it runs off the main thread. */
    public String fetchStatus() {
        try (InputStream in = new URL(statusUrl).openStream()) {
            status = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            status = null;
        }
        return status;
    }
}
