/*
 * Adds a cache update check to the launcher, usable either from the command line or inside its
 * window. With a single --check or --check-updates argument, probe runs once and the process exits
 * with 0 for CURRENT, 2 for AVAILABLE and 3 otherwise. With no arguments or just --ui, the
 * launcher starts and installUpdateBar rebuilds its footer with a status line and a button. probe
 * reads local state files, fetches the remote .sha256 text and sends a HEAD for the archive,
 * preferring the checksum over headers when deciding. startCheck runs probe on a daemon thread
 * guarded by CHECKING and posts the result back on the event dispatch thread.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Entry point that starts the launcher and adds a cache metadata checker.
 * Checks use only the .sha256 file and HTTP headers, never the full cache.zip.
 */
public final class PointBlankUpdateEntry {
    /**
     * Used when neither the pointblank.cache.url system property nor cache.url in
     * launcher.properties is set; the checksum location is this URL plus ".sha256".
     */
    static final String DEFAULT_URL = "https://cache-host.example/cache.zip";
    static final Color MUTED = new Color(183, 195, 211);
    static final Color GOLD = new Color(219, 174, 87);
    static final Color GREEN = new Color(129, 211, 162);
    static final Color WARNING = new Color(247, 187, 119);
    /**
     * Both timeouts are applied by http to each of the two requests.
     */
    static final int CONNECT_TIMEOUT_MS = 9_000;
    static final int READ_TIMEOUT_MS = 12_000;
    /**
     * Set while a probe runs, so button clicks and the automatic first check cannot start a second
     * worker; it is cleared on the event thread when the result arrives.
     */
    private static final AtomicBoolean CHECKING = new AtomicBoolean(false);

    private PointBlankUpdateEntry() {}

    public static void main(String[] args) {
        // A missing argument counts as --ui; check mode needs exactly one argument.
        String argument = args.length == 0 ? "--ui" : args[0];
        if (args.length == 1 && ("--check-updates".equals(argument) || "--check".equals(argument))) {
            try {
                CheckResult result = probe();
                System.out.println("POINT_BLANK_UPDATE_STATUS: " + result.code);
                System.out.println(result.description);
                // Maps the status to 0 for CURRENT, 2 for AVAILABLE and 3 for UNKNOWN, which the
                // catch below also uses for any thrown failure, so a calling script can branch on
                // the exit code alone.
                System.exit("CURRENT".equals(result.code) ? 0
                        : "AVAILABLE".equals(result.code) ? 2 : 3);
            } catch (Exception exception) {
                System.err.println("POINT_BLANK_UPDATE_STATUS: UNKNOWN");
                System.err.println("Cannot check cache: " + safeMessage(exception));
                System.exit(3);
            }
            return;
        }

        // Any other argument list goes to the launcher unchanged and gets no update bar; only an
        // empty list or exactly "--ui" reaches the UI path below.
        if (args.length != 0 && !(args.length == 1 && "--ui".equals(argument))) {
            PointBlankLauncher.main(args);
            return;
        }

        PointBlankLauncher.main(new String[] {"--ui"});
        // installUpdateBar runs later on the event thread and simply returns if no matching window
        // exists at that point.
        SwingUtilities.invokeLater(new Runnable() {
            @Override public void run() {
                installUpdateBar();
            }
        });
    }

    /**
     * Pairs a status code (CURRENT, AVAILABLE or UNKNOWN in the shown code) with a sentence shown
     * to the user.
     */
    static final class CheckResult {
        final String code;
        final String description;

        CheckResult(String code, String description) {
            this.code = code;
            this.description = description;
        }
    }

    /**
     * The install directory comes from pointblank.install.dir, else user.home/PointBlank, made
     * canonical. From the state file, probe reads the keys sha256, url, etag, lastModified and
     * contentLength; the URL property overrides the config entry.
     */
    static CheckResult probe() throws Exception {
        File installDirectory = new File(System.getProperty(
                "pointblank.install.dir", new File(System.getProperty("user.home"), "PointBlank").getPath()))
                .getCanonicalFile();
        File cacheZip = new File(installDirectory, "Updates/cache.zip");
        Properties state = readProperties(new File(installDirectory, "Updates/cache-state.properties"));
        Properties launcherConfig = readProperties(new File(installDirectory, "launcher.properties"));
        String cacheUrl = System.getProperty("pointblank.cache.url",
                launcherConfig.getProperty("cache.url", DEFAULT_URL)).trim();

        // Malformed URL text throws here and the caller reports it as a failure. Plain http is
        // accepted only for localhost and the IPv4 and IPv6 loopback hosts; any other scheme or
        // host throws.
        URL parsed = new URL(cacheUrl);
        if (!"https".equalsIgnoreCase(parsed.getProtocol())
                && !("http".equalsIgnoreCase(parsed.getProtocol())
                && ("localhost".equalsIgnoreCase(parsed.getHost()) || "127.0.0.1".equals(parsed.getHost())
                || "::1".equals(parsed.getHost()) || "[::1]".equals(parsed.getHost())))) {
            throw new IOException("Cache source must be HTTPS (except localhost tests)");
        }

        String remoteSha = null;
        IOException checksumError = null;
        HttpURLConnection checksumConnection = null;
        try {
            // On 200 the reply is parsed into a digest. 404 or 410 means there is no sidecar and
            // leaves remoteSha null with no error. Any other status, including redirects (http
            // does not follow them), or an I/O failure is stored in checksumError instead of
            // thrown, so the HEAD request still runs.
            checksumConnection = http(cacheUrl + ".sha256", "GET");
            int code = checksumConnection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                long length = checksumConnection.getContentLengthLong();
                // A declared length over 256 is rejected up front; an unknown length (-1) passes,
                // and the read loop enforces the same 256-byte cap.
                if (length > 256) throw new IOException("Remote checksum is too large");
                ByteArrayOutputStream output = new ByteArrayOutputStream(96);
                byte[] buffer = new byte[128];
                try (InputStream input = checksumConnection.getInputStream()) {
                    int read;
                    while ((read = input.read(buffer)) != -1) {
                        if (output.size() + read > 256) throw new IOException("Remote checksum exceeds 256 bytes");
                        output.write(buffer, 0, read);
                    }
                }
                // Accepts "digest  filename" style content: only the first whitespace-separated
                // token is kept, and it must be 64 hex characters, stored in lower case.
                String[] parts = new String(output.toByteArray(), StandardCharsets.UTF_8).trim().split("\\s+", 2);
                if (parts.length < 1 || !parts[0].matches("(?i)[a-f0-9]{64}")) {
                    throw new IOException("Invalid remote cache checksum");
                }
                remoteSha = parts[0].toLowerCase(Locale.ROOT);
            } else if (code != HttpURLConnection.HTTP_NOT_FOUND && code != HttpURLConnection.HTTP_GONE) {
                throw new IOException("Checksum endpoint HTTP " + code);
            }
        } catch (IOException exception) {
            checksumError = exception;
        } finally {
            if (checksumConnection != null) checksumConnection.disconnect();
        }

        String etag = null;
        String lastModified = null;
        long contentLength = -1L;
        IOException headError = null;
        HttpURLConnection headConnection = null;
        try {
            // A 200 supplies ETag, Last-Modified and length (-1 when absent). 405 or 501 is
            // tolerated and leaves all three unset without an error; other statuses become
            // headError.
            headConnection = http(cacheUrl, "HEAD");
            int code = headConnection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                etag = trim(headConnection.getHeaderField("ETag"));
                lastModified = trim(headConnection.getHeaderField("Last-Modified"));
                contentLength = headConnection.getContentLengthLong();
            } else if (code != HttpURLConnection.HTTP_BAD_METHOD && code != HttpURLConnection.HTTP_NOT_IMPLEMENTED) {
                throw new IOException("Cache ZIP HEAD HTTP " + code);
            }
        } catch (IOException exception) {
            headError = exception;
        } finally {
            if (headConnection != null) headConnection.disconnect();
        }

        // With no local archive, the result is AVAILABLE when a remote checksum was read or HEAD
        // raised no error (even a tolerated 405). Otherwise it is UNKNOWN, carrying the HEAD
        // error.
        if (!cacheZip.isFile()) {
            if (remoteSha != null || headError == null) {
                return new CheckResult("AVAILABLE", "Game cache not installed. Press Play to download it.");
            }
            return new CheckResult("UNKNOWN", "No local cache and server is unavailable: " + safeMessage(headError));
        }

        // Both requests failed, so the checksum error is the one reported.
        if (checksumError != null && headError != null) {
            return new CheckResult("UNKNOWN", "Cannot check cache checksum: " + safeMessage(checksumError));
        }
        // The checksum path also needs HEAD to have succeeded. The stored sha256 is reused only
        // when it is 64 hex characters and was recorded for this same URL; otherwise the whole
        // local ZIP is hashed.
        if (remoteSha != null) {
            if (headError != null) {
                return new CheckResult("UNKNOWN", "Cache HEAD request failed: " + safeMessage(headError));
            }
            String localSha = state.getProperty("sha256", "").trim();
            if (!localSha.matches("(?i)[a-f0-9]{64}") || !cacheUrl.equals(state.getProperty("url", ""))) {
                localSha = localDigest(cacheZip);
            }
            if (!remoteSha.equalsIgnoreCase(localSha)) {
                return new CheckResult("AVAILABLE", "Cache update available. Press Play to download the latest game files.");
            }
            // Matching digests but a positive remote length different from the local file size
            // gives UNKNOWN rather than CURRENT.
            if (contentLength > 0L && contentLength != cacheZip.length()) {
                return new CheckResult("UNKNOWN",
                        "Hosted cache size differs from installed ZIP but checksum did not change. "
                                + "Re-publish cache.zip.sha256 with the new ZIP.");
            }
            return new CheckResult("CURRENT", "Game cache is up to date (SHA-256). No download needed.");
        }

        // Header-only path, reached when no checksum was read, either because the sidecar was
        // absent or because its request failed.
        if (headError != null) {
            return new CheckResult("UNKNOWN", "Cannot check updates: " + safeMessage(headError));
        }
        // A failed checksum with a HEAD that supplied no usable header, for example a 405 reply,
        // leaves nothing to compare, so the checksum error is reported.
        if (checksumError != null && etag == null && lastModified == null && contentLength < 0L) {
            return new CheckResult("UNKNOWN", "Cannot check updates: " + safeMessage(checksumError));
        }
        // Stored metadata counts only for the same URL; a changed or missing url entry gives
        // UNKNOWN.
        if (!cacheUrl.equals(state.getProperty("url", ""))) {
            return new CheckResult("UNKNOWN", "No previous remote metadata. Press Play to verify the current cache.");
        }

        // Each header is compared only when both the remote and stored values are present, and any
        // mismatch returns AVAILABLE at once. metadataComparable records whether at least one
        // comparison happened. The size test also checks the local file: stored 1000, remote 1000,
        // file 900 gives AVAILABLE.
        boolean metadataComparable = false;
        if (etag != null && !state.getProperty("etag", "").isEmpty()) {
            metadataComparable = true;
            if (!etag.equals(state.getProperty("etag"))) {
                return new CheckResult("AVAILABLE", "Hosted ETag changed. Press Play to update the cache.");
            }
        }
        if (lastModified != null && !state.getProperty("lastModified", "").isEmpty()) {
            metadataComparable = true;
            if (!lastModified.equals(state.getProperty("lastModified"))) {
                return new CheckResult("AVAILABLE", "Hosted Last-Modified changed. Press Play to update the cache.");
            }
        }
        if (contentLength > 0L && !state.getProperty("contentLength", "").isEmpty()) {
            metadataComparable = true;
            if (!String.valueOf(contentLength).equals(state.getProperty("contentLength"))
                    || contentLength != cacheZip.length()) {
                return new CheckResult("AVAILABLE", "Hosted cache ZIP size changed. Press Play to update the cache.");
            }
        }
        if (metadataComparable) {
            return new CheckResult("CURRENT",
                    "No change detected from HTTP headers. SHA-256 sidecar recommended for reliable checks.");
        }
        // Reached when no pair could be compared, for example a 404 sidecar plus a HEAD answered
        // with 405.
        return new CheckResult("UNKNOWN",
                "Server did not provide comparable update metadata. Publish cache.zip.sha256.");
    }

    /**
     * A missing file yields empty Properties, so every lookup falls back to its default; an
     * existing but unreadable file throws.
     */
    private static Properties readProperties(File file) throws IOException {
        Properties properties = new Properties();
        if (file.isFile()) {
            try (InputStream input = new FileInputStream(file)) {
                properties.load(input);
            }
        }
        return properties;
    }

    /**
     * Builds an unopened connection with redirects off, both timeouts, and no-cache and
     * identity-encoding headers; the request is sent when the caller reads the response code.
     */
    private static HttpURLConnection http(String location, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        connection.setRequestMethod(method);
        connection.setUseCaches(false);
        connection.setRequestProperty("Cache-Control", "no-cache");
        connection.setRequestProperty("Pragma", "no-cache");
        connection.setRequestProperty("User-Agent", "PointBlank-Update-Checker/0.0.288");
        connection.setRequestProperty("Accept-Encoding", "identity");
        return connection;
    }

    /**
     * Streams the file through SHA-256 in 128 KiB blocks and returns 64 lowercase hex characters,
     * the same form as the lowercased remote digest. Masking with 0xff keeps each byte in 0..255
     * so it prints as exactly two digits.
     */
    private static String localDigest(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (InputStream input = new FileInputStream(file)) {
            byte[] buffer = new byte[128 * 1024];
            int read;
            while ((read = input.read(buffer)) > 0) digest.update(buffer, 0, read);
        }
        StringBuilder builder = new StringBuilder();
        for (byte element : digest.digest()) builder.append(String.format(Locale.ROOT, "%02x", element & 0xff));
        return builder.toString();
    }

    /**
     * Turns null or blank header values into null, so probe treats them as absent.
     */
    private static String trim(String value) { return value == null || value.trim().isEmpty() ? null : value.trim(); }

    /**
     * Falls back to the exception's simple class name when there is no message; for example, a
     * bare new IOException() reports "IOException".
     */
    private static String safeMessage(Exception exception) {
        return exception.getMessage() == null ? exception.getClass().getSimpleName() : exception.getMessage();
    }

    /**
     * Takes the first displayable JFrame whose title starts with "Point Blank" and returns quietly
     * unless its content pane uses BorderLayout and has a SOUTH component. It then nests that
     * component under a new update row and starts the first check.
     */
    private static void installUpdateBar() {
        JFrame target = null;
        for (Window window : Window.getWindows()) {
            if (window instanceof JFrame
                    && window.isDisplayable()
                    && ((JFrame) window).getTitle().startsWith("Point Blank")) {
                target = (JFrame) window;
                break;
            }
        }
        if (target == null || !(target.getContentPane().getLayout() instanceof BorderLayout)) return;

        JFrame frame = target;
        Container pane = frame.getContentPane();
        Component footer = ((BorderLayout) pane.getLayout()).getLayoutComponent(BorderLayout.SOUTH);
        if (footer == null) return;
        // Detaching the footer frees the SOUTH slot, so composite can take it and hold the footer
        // itself.
        pane.remove(footer);

        JPanel composite = new JPanel(new BorderLayout(0, 8));
        composite.setOpaque(false);
        JPanel updateRow = new JPanel(new BorderLayout(10, 0));
        updateRow.setOpaque(false);
        JLabel message = new JLabel("Checking for cache updates automatically...");
        message.setForeground(MUTED);
        message.setFont(new Font("Dialog", Font.PLAIN, 12));
        JButton checkButton = new JButton("CHECK UPDATES");
        checkButton.setForeground(GOLD);
        checkButton.setBackground(new Color(26, 35, 49));
        checkButton.setFocusPainted(false);
        checkButton.setToolTipText("Only requests the small SHA-256 file and ZIP headers, never the full archive");
        updateRow.add(message, BorderLayout.CENTER);
        updateRow.add(checkButton, BorderLayout.EAST);

        composite.add(updateRow, BorderLayout.NORTH);
        composite.add(footer, BorderLayout.SOUTH);
        composite.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        pane.add(composite, BorderLayout.SOUTH);
        // The frame grows to at least 600x405 to fit the extra row and is never made smaller here.
        frame.setMinimumSize(new Dimension(550, 380));
        frame.setSize(Math.max(600, frame.getWidth()), Math.max(405, frame.getHeight()));
        frame.revalidate();
        frame.repaint();

        // The button and the immediate automatic check share startCheck, whose CHECKING guard
        // keeps them from overlapping.
        checkButton.addActionListener(event -> startCheck(frame, checkButton, message));
        startCheck(frame, checkButton, message);
    }

    /**
     * Only the caller that flips CHECKING from false to true proceeds; others return with no
     * feedback. The button stays disabled until the worker's result is posted back. probe failures
     * become UNKNOWN results, and if the frame was disposed in the meantime, only the flag is
     * reset.
     */
    private static void startCheck(JFrame frame, JButton button, JLabel message) {
        if (!CHECKING.compareAndSet(false, true)) return;
        button.setEnabled(false);
        message.setForeground(MUTED);
        message.setText("Checking cache version...");
        Thread worker = new Thread(new Runnable() {
            @Override public void run() {
                CheckResult outcome;
                try {
                    outcome = probe();
                } catch (Exception exception) {
                    outcome = new CheckResult("UNKNOWN", "Could not reach update server: " + safeMessage(exception));
                }
                final CheckResult result = outcome;
                SwingUtilities.invokeLater(new Runnable() {
                    @Override public void run() {
                        CHECKING.set(false);
                        if (!frame.isDisplayable()) return;
                        message.setForeground("CURRENT".equals(result.code) ? GREEN
                                : "AVAILABLE".equals(result.code) ? GOLD : WARNING);
                        // The text is escaped by xml before being wrapped in HTML so those
                        // characters display literally; the raw description becomes the tooltip.
                        message.setText("<html>" + xml(result.description) + "</html>");
                        message.setToolTipText(result.description);
                        button.setEnabled(true);
                    }
                });
            }
        }, "pointblank-cache-metadata-check");
        // As a daemon thread, the worker does not keep the JVM running if everything else ends
        // mid-check.
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Replaces & first so the entities added for < and > are not escaped a second time.
     */
    private static String xml(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
