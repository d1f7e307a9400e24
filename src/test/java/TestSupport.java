/*
 * Shared fixtures for the launcher tests. CacheHost runs a shell script that builds the cache
 * files into a folder, then serves that folder over HTTP on a free loopback port. Its serving
 * method also sets the launcher's system properties for in-process window tests. run starts a
 * class from the built jar as a child JVM, with the install home and optional URL as system
 * properties and no display. await, frame, find and click let window tests poll and drive Swing
 * components on the event thread.
 */
import com.sun.net.httpserver.HttpServer;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/** Shared test fixtures: a localhost cache host, child launcher runs and window lookups. */
final class TestSupport {
    /**
     * Resolved against the working directory, so tests must run from the project root after the
     * jar is built.
     */
    static final String JAR = new File("target/pointblank-launcher.jar").getAbsolutePath();

    private TestSupport() {}

    /** Serves a folder over http on localhost; the first {@code failures} requests answer 503. */
    static final class CacheHost implements AutoCloseable {
        final Path folder;
        final HttpServer server;
        /**
         * Requests still due to fail; every request lowers it, so a value of 1 fails one request
         * and later ones see 0 or less and go through.
         */
        final AtomicInteger failures = new AtomicInteger();

        CacheHost(Path folder) throws Exception {
            this.folder = folder;
            // Port 0 asks the system for a free port, which url() reads back; backlog 0 takes the
            // default.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                // Dropping the leading slash maps /cache.zip to cache.zip inside the folder.
                Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1));
                boolean head = "HEAD".equals(exchange.getRequestMethod());
                // getAndDecrement tests the old value: with failures at 1 the first request sees 1
                // and gets 503, and the second sees 0.
                if (failures.getAndDecrement() > 0) exchange.sendResponseHeaders(503, -1);
                else if (!Files.isRegularFile(file)) exchange.sendResponseHeaders(404, -1);
                else {
                    byte[] body = Files.readAllBytes(file);
                    exchange.getResponseHeaders().set("Last-Modified", String.valueOf(Files.getLastModifiedTime(file).toMillis()));
                    // For HEAD, length -1 sends headers with no body; otherwise the exact byte
                    // count is declared.
                    exchange.sendResponseHeaders(200, head ? -1 : body.length);
                    if (!head) exchange.getResponseBody().write(body);
                }
                // Closing ends every response, including the bodiless 503 and 404 ones.
                exchange.close();
            });
            server.start();
        }

        /** Builds cache.zip and cache.zip.sha256 with the stand-in script and serves them. */
        static CacheHost start(Path folder) throws Exception {
            // Script output goes to the test console; a non-zero exit stops the test before any
            // host starts.
            Process build = new ProcessBuilder("bash", "stubs/build-cache.sh", folder.toString()).inheritIO().start();
            if (build.waitFor() != 0) throw new IllegalStateException("stubs/build-cache.sh failed");
            return new CacheHost(folder);
        }

        /** Starts a host for an in-process window run and points the launcher at it and at {@code home}. */
        static CacheHost serving(Path home) throws Exception {
            // The served files live in their own temporary folder, so the install home starts
            // empty.
            CacheHost host = start(Files.createTempDirectory("pb-host"));
            System.setProperty("pointblank.install.dir", home.toString());
            System.setProperty("pointblank.cache.url", host.url());
            return host;
        }

        /**
         * The URL uses the name localhost, while the server binds the loopback address.
         */
        String url() { return "http://localhost:" + server.getAddress().getPort() + "/cache.zip"; }

        @Override public void close() { server.stop(0); }
    }

    static final class Run {
        final int code;
        final String out;
        Run(int code, String out) { this.code = code; this.out = out; }
    }

    /** Runs a class of the built jar as its own program, without a display. */
    static Run run(Path home, String url, String mainClass, String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.add("-Dpointblank.install.dir=" + home);
        // A null url leaves the cache URL unset, which the offline runs use.
        if (url != null) command.add("-Dpointblank.cache.url=" + url);
        command.add("-cp");
        command.add(JAR);
        command.add(mainClass);
        for (String arg : args) command.add(arg);
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        // Removing DISPLAY starts the child without a display.
        builder.environment().remove("DISPLAY");
        Process process = builder.start();
        // Closing stdin at once means the child reads end of input immediately.
        process.getOutputStream().close();
        // Output is drained before waitFor so a full pipe cannot stall the child; the exit code is
        // read afterwards.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new Run(process.waitFor(), out);
    }

    static Run launcher(Path home, String url, String... args) throws Exception {
        return run(home, url, "PointBlankReliableEntry", args);
    }

    static String read(Path file) throws Exception {
        // A missing file reads as empty, so a condition on a log stays false until the file
        // appears.
        return Files.isRegularFile(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : "";
    }

    /** Waits up to a minute for the condition, which runs on the event thread. */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 60_000L;
        boolean[] met = new boolean[1];
        while (System.currentTimeMillis() < deadline) {
            // The condition runs on the event thread so it can read Swing state; any exception
            // counts as not met, so conditions can touch components that do not exist yet.
            SwingUtilities.invokeAndWait(() -> { try { met[0] = Boolean.TRUE.equals(condition.call()); } catch (Exception e) { met[0] = false; } });
            if (met[0]) return;
            // Polls every 150 ms until the 60-second deadline, then fails with the description.
            Thread.sleep(150L);
        }
        throw new AssertionError("Timed out waiting for " + what);
    }

    /**
     * Returns the first displayable JFrame of exactly this width, or null.
     */
    static JFrame frame(int width) {
        for (Frame frame : Frame.getFrames())
            if (frame instanceof JFrame && frame.isDisplayable() && frame.getWidth() == width) return (JFrame) frame;
        return null;
    }

    /**
     * Depth-first search. A component matches by name, or a button or label by its text, and the
     * children of each non-matching container are searched before its later siblings.
     */
    static <T extends Component> T find(Container root, Class<T> type, String nameOrText) {
        for (Component component : root.getComponents()) {
            if (type.isInstance(component) && (nameOrText.equals(component.getName())
                    || component instanceof javax.swing.AbstractButton && nameOrText.equals(((javax.swing.AbstractButton) component).getText())
                    || component instanceof javax.swing.JLabel && nameOrText.equals(((javax.swing.JLabel) component).getText())))
                return type.cast(component);
            if (component instanceof Container) {
                T found = find((Container) component, type, nameOrText);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void click(JComponent component) {
        // Dispatches a left-button MOUSE_CLICKED at (5,5) straight to the component, for controls
        // that react to mouse clicks rather than to actions.
        component.dispatchEvent(new java.awt.event.MouseEvent(component, java.awt.event.MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 5, 5, 1, false, java.awt.event.MouseEvent.BUTTON1));
    }

    /** Stops the game clients this JVM started. */
    static void stopClients() {
        // Kills every descendant of this JVM, which includes children of children.
        ProcessHandle.current().descendants().forEach(ProcessHandle::destroyForcibly);
    }
}
