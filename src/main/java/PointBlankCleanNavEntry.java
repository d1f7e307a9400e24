/*
 * Restyles the window of the restored launcher in place. main hands off to
 * PointBlankRestoredEntry, then polls for its frame, and attach rearranges the frame's own
 * widgets. attach also adds a left navigation column, two preference toggles, and animated
 * overlays driven by one 16 ms timer. The Update, Repair and Play Now buttons run their work on a
 * background thread through LauncherBackend, which reaches PointBlankLauncher by reflection and
 * sends its progress back through report on the event thread. The static BUSY flag allows one such
 * operation at a time, and toggle and sidebar preferences are properties files under the install
 * directory, rewritten through a temporary file and a move.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public final class PointBlankCleanNavEntry {
    /**
     * Client property key that attach sets on the root pane once decoration is done; attach checks
     * it first, so a second call never adds a second set of components.
     */
    private static final String APPLIED = "pointblank.clean.nav";
    private static final String WEBSITE = "https://launcher-site.example/";
    private static final String DISCORD = "https://discord.gg/INVITE_CODE";
    /**
     * WIDTH together with either height is how findWindow recognises the launcher frame:
     * INITIAL_HEIGHT is its size before attach shrinks it to HEIGHT. NAV_W is the width of the
     * navigation column and equals DIVIDER_X.
     */
    private static final int WIDTH = 610, INITIAL_HEIGHT = 355, HEIGHT = 329, NAV_W = 157;
    private static final int DIVIDER_X = 157, BAR_WIDTH = 300, BAR_HEIGHT = 24, BAR_Y = 236;
    /**
     * Held true for the whole of one background operation; operate uses compareAndSet, so a click
     * while another operation runs is dropped, not queued.
     */
    private static final AtomicBoolean BUSY = new AtomicBoolean(false);

    private PointBlankCleanNavEntry() {}

    /**
     * With no arguments or exactly "--ui" the decorated UI path runs. Any other argument list goes
     * straight to the restored entry, and "--launch" first collapses the sidebar preference; a
     * failure there only prints a warning, so the launch still goes ahead.
     */
    public static void main(String[] args) {
        if (args.length > 0 && (args.length != 1 || !"--ui".equals(args[0]))) {
            if (args.length == 1 && "--launch".equals(args[0])) {
                try { collapseSidebarOnLaunch(); } catch (Exception e) {
                    System.err.println("POINT_BLANK_SIDEBAR_PREFERENCE_WARNING: " + e.getMessage());
                }
            }
            PointBlankRestoredEntry.main(args);
            return;
        }
        // The restored entry runs first so that its frame exists; decoration is then scheduled on
        // the event dispatch thread.
        PointBlankRestoredEntry.main(args);
        // Poll until the restored launcher window appears, then decorate it once.
        SwingUtilities.invokeLater(new Runnable() { public void run() {
            // This 80 ms timer keeps firing while findWindow returns null or attach returns false
            // (its widgets not found yet), and stops itself only once attach reports success.
            new Timer(80, new ActionListener() { public void actionPerformed(ActionEvent event) {
                JFrame frame = findWindow();
                if (frame == null) return;
                if (attach(frame)) ((Timer) event.getSource()).stop();
            }}).start();
        }});
    }

    /**
     * Scans every frame in the JVM and returns the first displayable JFrame exactly WIDTH wide
     * with either known height, else null. Accepting HEIGHT as well lets the frame still be found
     * after attach has resized it.
     */
    private static JFrame findWindow() {
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof JFrame && frame.isDisplayable() && frame.getWidth() == WIDTH &&
                (frame.getHeight() == INITIAL_HEIGHT || frame.getHeight() == HEIGHT)) return (JFrame) frame;
        }
        return null;
    }

    /**
     * Returns true when the frame is decorated, now or by an earlier call. Returns false when the
     * progress bar or either label is missing, so the polling timer in main tries again on its
     * next tick.
     */
    private static boolean attach(JFrame frame) {
        JRootPane rootPane = frame.getRootPane();
        if (Boolean.TRUE.equals(rootPane.getClientProperty(APPLIED))) return true;
        // Shrinks a frame that is not yet HEIGHT tall while keeping its vertical centre: from 355
        // high the y offset is (355 - 329) / 2 = 13, so a frame at y 100 moves to y 113.
        if (frame.getHeight() != HEIGHT) {
            int height = frame.getHeight();
            frame.setBounds(frame.getX(), frame.getY() + ((height - HEIGHT) / 2), WIDTH, HEIGHT);
            frame.validate();
        }
        JPanel contentPane = (JPanel) frame.getContentPane();
        JLayeredPane layeredPane = frame.getLayeredPane();
        List<Component> components = new ArrayList<Component>();
        // gather flattens the whole content tree depth first, so widgets nested inside panels are
        // matched as well.
        gather(contentPane, components);
        JProgressBar bar = null; JLabel statusLabel = null, detailLabel = null;
        // Locate the original widgets by their vertical position in the restored layout.
        for (Component component : components) {
            if (component instanceof JProgressBar && !(component instanceof JScrollBar)) bar = (JProgressBar) component;
            if (component instanceof JLabel) {
                JLabel textLabel = (JLabel) component;
                // The title label near the top (y below 38) is enlarged by 2 points.
                if ("Point Blank".equals(textLabel.getText()) && textLabel.getY() < 38)
                    textLabel.setFont(textLabel.getFont().deriveFont(textLabel.getFont().getSize2D() + 2.0f));
                if (textLabel.getText() != null && textLabel.getY() >= 170 && textLabel.getY() < 214) statusLabel = textLabel;
                if (textLabel.getText() != null && textLabel.getY() >= 238 && textLabel.getY() < 274) detailLabel = textLabel;
                // Text labels in the band from y 36 to 165 are hidden, clearing the middle of the
                // window for the new layout.
                if (textLabel.getText() != null && textLabel.getY() >= 36 && textLabel.getY() < 166) textLabel.setVisible(false);
            }
            // Buttons along the bottom edge (y above 292) are hidden; the navigation column takes
            // over their role.
            if (component instanceof AbstractButton && component.getY() > 292) component.setVisible(false);
        }
        if (bar == null || statusLabel == null || detailLabel == null) return false;
        // Final copies are needed because the anonymous listeners below capture these values.
        final JProgressBar progress = bar;
        final JLabel status = statusLabel;
        // The original status label stays as the text holder that report writes to and BarCaption
        // reads, but it is no longer shown itself.
        statusLabel.setVisible(false);
        detailLabel.setVisible(false);
        // x 233 centres the 300-wide bar in the area right of the column: 157 + (610 - 157 - 300)
        // / 2 = 233.5, truncated to 233.
        progress.setBounds(233, BAR_Y, BAR_WIDTH, BAR_HEIGHT);
        progress.setValue(0);
        ParticleField particles = new ParticleField();
        particles.setName("pointblank.background.particles");
        particles.setBounds(0, 0, contentPane.getWidth(), contentPane.getHeight());
        contentPane.add(particles);
        // Moving the particles to the last z-order index makes them paint first, behind every
        // other content-pane component.
        contentPane.setComponentZOrder(particles, contentPane.getComponentCount() - 1);
        Divider divider = new Divider();
        divider.setName("pointblank.nav.divider");
        divider.setBounds(DIVIDER_X, 0, 2, contentPane.getHeight());
        contentPane.add(divider);
        String[] names = {"Website", "Discord", "Update", "Repair", "Play Now"};
        final NavButton[] nav = new NavButton[names.length];
        for (int i = 0; i < nav.length; i++) {
            // Even indices (Website, Update, Play Now) get the alternate fill, and index 4 is the
            // play button. Rows sit at y 52, 87, 122, 157 and 192, each 35 high, ending at 227,
            // just above the toggle at 237.
            nav[i] = new NavButton(names[i], i % 2 == 0, i == 4);
            nav[i].setName("pointblank.nav." + names[i].toLowerCase(Locale.ROOT).replace(' ', '-'));
            nav[i].setBounds(0, 52 + i * 35, NAV_W, 35);
            contentPane.add(nav[i]);
        }
        // The tint and caption sit in the layered pane over the bar's bounds, the caption on a
        // higher layer, so the text paints above the darkening.
        final DarkRainbowTint tint = new DarkRainbowTint(progress);
        tint.setName("pointblank.rainbow.tint");
        tint.setBounds(progress.getBounds());
        layeredPane.add(tint, JLayeredPane.PALETTE_LAYER);
        final BarCaption caption = new BarCaption(progress, status);
        caption.setName("pointblank.nav.progress-text");
        caption.setBounds(progress.getBounds());
        layeredPane.add(caption, JLayeredPane.DRAG_LAYER);
        // The bar, tint and caption stay hidden until operate shows them for an operation.
        setProgressActive(progress, tint, caption, false);
        nav[0].addActionListener(new ActionListener() { public void actionPerformed(ActionEvent event) { open(WEBSITE); } });
        nav[1].addActionListener(new ActionListener() { public void actionPerformed(ActionEvent event) { open(DISCORD); } });
        // Update, Repair and Play Now share operate and the same progress widgets; only the mode
        // string differs.
        nav[2].addActionListener(new ActionListener() { public void actionPerformed(ActionEvent event) { operate("update", status, progress, tint, caption, nav); } });
        nav[3].addActionListener(new ActionListener() { public void actionPerformed(ActionEvent event) { operate("repair", status, progress, tint, caption, nav); } });
        nav[4].addActionListener(new ActionListener() { public void actionPerformed(ActionEvent event) { operate("play", status, progress, tint, caption, nav); } });
        // Arguments are caption, preference key, default value when the key is absent, and whether
        // the caption is drawn on two lines.
        AutoToggle toggle = new AutoToggle("Auto Update", "autoUpdateOnPlay", true, false);
        toggle.setName("pointblank.nav.auto");
        Dimension preferred = toggle.getPreferredSize();
        AutoToggle launchToggle = new AutoToggle("Launch Client After Updating", "launchAfterUpdate", false, true);
        launchToggle.setName("pointblank.nav.launch-after-update");
        Dimension launchPreferred = launchToggle.getPreferredSize();
        // Both toggles share one left edge, chosen to centre the wider of the two in the
        // navigation column.
        int toggleX = (NAV_W - Math.max(preferred.width, launchPreferred.width)) / 2;
        toggle.setBounds(toggleX, 237, preferred.width, preferred.height);
        launchToggle.setBounds(toggleX, 270, launchPreferred.width, launchPreferred.height);
        contentPane.add(toggle);
        contentPane.add(launchToggle);
        try {
            // PointBlankZilyanaEntry.attach is reached by reflection and given the same frame. Any
            // failure is logged by exception class name only, and decoration carries on.
            Method zilyanaAttach = PointBlankZilyanaEntry.class.getDeclaredMethod("attach", JFrame.class);
            zilyanaAttach.setAccessible(true);
            zilyanaAttach.invoke(null, frame);
        }
        catch (Exception e) { System.err.println("POINT_BLANK_ZILYANA_WARNING: " + e.getClass().getSimpleName()); }
        // MintTrim goes on the popup layer, above the tint and caption, so the border streak is
        // drawn over everything else.
        MintTrim trim = new MintTrim();
        trim.setName("pointblank.mint.perimeter");
        trim.setBounds(0, 0, contentPane.getWidth(), contentPane.getHeight());
        layeredPane.add(trim, JLayeredPane.POPUP_LAYER);
        // A one-element array holds the previous tick time so the anonymous listener can update
        // it.
        final long[] last = new long[] { System.nanoTime() };
        Timer animation = new Timer(16, new ActionListener() { public void actionPerformed(ActionEvent event) {
            // Once the frame is disposed the animation timer stops itself.
            if (!frame.isDisplayable()) { ((Timer) event.getSource()).stop(); return; }
            long now = System.nanoTime();
            // The frame step is clamped to 0–0.08 s: after a 500 ms stall the animation advances
            // only 80 ms instead of jumping, and a negative difference becomes 0.
            double dt = Math.max(0.0, Math.min(0.08, (now - last[0]) / 1000000000.0));
            last[0] = now;
            particles.advance(dt);
            trim.advance(dt);
            tint.repaint();
            caption.repaint();
        }});
        // With coalescing on, timer events that queue up while the event thread is busy collapse
        // into one.
        animation.setCoalesce(true);
        animation.start();
        rootPane.putClientProperty(APPLIED, Boolean.TRUE);
        // The running animation timer is kept on the root pane under its own key.
        rootPane.putClientProperty("pointblank.clean.animate", animation);
        frame.revalidate();
        frame.repaint();
        return true;
    }

    private static void setProgressActive(JProgressBar bar, JComponent tint, JComponent caption, boolean active) {
        bar.setVisible(active);
        tint.setVisible(active);
        caption.setVisible(active);
    }

    private static void operate(final String mode, final JLabel status, final JProgressBar bar,
                                final DarkRainbowTint tint, final BarCaption caption, final NavButton[] buttons) {
        // Only the caller that flips BUSY from false to true proceeds; any concurrent click
        // returns here at once.
        if (!BUSY.compareAndSet(false, true)) return;
        setProgressActive(bar, tint, caption, true);
        bar.setValue(0);
        // Index 2 onward covers Update, Repair and Play Now; Website and Discord stay usable
        // during an operation.
        for (int i = 2; i < buttons.length; i++) buttons[i].setEnabled(false);
        // All backend work runs off the event thread; every UI change from it goes through report
        // or invokeLater.
        new Thread(new Runnable() { public void run() {
            try {
                String initial = "Checking for Updates";
                if ("repair".equals(mode)) initial = "Repairing Game Cache";
                if ("play".equals(mode)) initial = "Preparing Point Blank";
                report(status, bar, 0, initial);
                LauncherBackend backend = new LauncherBackend(status, bar);
                // Only repair calls prepare with true.
                if ("repair".equals(mode)) backend.prepare(true);
                else if ("update".equals(mode)) {
                    backend.prepare(false);
                    // After an update the client is launched only when the launch-after-update
                    // preference is set (its default is false).
                    if (readLaunchAfterUpdate()) {
                        collapseSidebarOnLaunch();
                        report(status, bar, 100, "Launching Point Blank");
                        backend.launch();
                    }
                }
                else {
                    // Play runs prepare when auto update is on (default true) or when the client
                    // jar is missing. With auto update off and the jar present, it goes straight
                    // to launch.
                    if (readAuto() || !gameClient().isFile()) backend.prepare(false);
                    collapseSidebarOnLaunch();
                    report(status, bar, 100, "Launching Point Blank");
                    backend.launch();
                }
                // After play the last status stays at the launch message, not the ready message.
                if (!"play".equals(mode)) report(status, bar, 100, "Game Cache Ready");
            }
            catch (Exception error) {
                // Failures from reflective calls arrive wrapped, so the underlying cause is
                // unwrapped for the log line.
                Throwable cause = error instanceof InvocationTargetException && error.getCause() != null ? error.getCause() : error;
                report(status, bar, 0, "Operation Failed");
                System.err.println("POINT_BLANK_LAUNCHER_ACTION_FAILED: " + cause);
            }
            finally {
                // The finally block clears BUSY and restores the buttons even when the operation
                // failed.
                BUSY.set(false);
                SwingUtilities.invokeLater(new Runnable() { public void run() {
                    setProgressActive(bar, tint, caption, false);
                    for (int i = 2; i < buttons.length; i++) buttons[i].setEnabled(true);
                }});
            }
        }}, "pointblank-" + mode).start();
    }

    /**
     * May be called from any thread; the update runs on the event thread. The percentage is
     * clamped to 0–100 (130 shows as 100, -5 as 0), and null text is shown as empty.
     */
    private static void report(final JLabel status, final JProgressBar bar, final int pct, final String text) {
        SwingUtilities.invokeLater(new Runnable() { public void run() {
            status.setText(text == null ? "" : text);
            bar.setValue(Math.max(0, Math.min(100, pct)));
        }});
    }

    // Maps raw backend status text to a short caption for the progress bar.
    private static String label(String text) {
        // The first match wins, so order matters: "update complete, ready" maps to the ready
        // caption because "ready" is checked before "update", and "verifying download" maps to the
        // download caption.
        String lower = text == null ? "" : text.toLowerCase(Locale.ROOT);
        if (lower.contains("download") || lower.contains("cache.zip")) return "Downloading Game Cache";
        if (lower.contains("verify") || lower.contains("checksum")) return "Verifying Game Cache";
        if (lower.contains("repair") || lower.contains("refresh")) return "Repairing Game Cache";
        if (lower.contains("launch") || lower.contains("start")) return "Launching Point Blank";
        if (lower.contains("ready") || lower.contains("current") || lower.contains("up to date")) return "Game Cache Ready";
        if (lower.contains("update") || lower.contains("check")) return "Checking for Updates";
        if (lower.contains("prepare")) return "Preparing Point Blank";
        return "Point Blank Launcher";
    }

    /**
     * Opens the link only when Desktop is supported and otherwise does nothing. Any failure,
     * including a malformed URI, is only printed.
     */
    private static void open(String url) {
        try { if (Desktop.isDesktopSupported()) Desktop.getDesktop().browse(URI.create(url)); }
        catch (Exception e) { System.err.println("POINT_BLANK_BROWSER_WARNING: " + e.getMessage()); }
    }

    /**
     * Pre-order, depth-first: each component is added before its children.
     */
    private static void gather(Container container, List<Component> components) {
        for (Component component : container.getComponents()) {
            components.add(component);
            if (component instanceof Container) gather((Container) component, components);
        }
    }

    /**
     * The system property pointblank.install.dir overrides the default folder, PointBlank under
     * the user's home.
     */
    private static File installDir() {
        return new File(System.getProperty("pointblank.install.dir", new File(System.getProperty("user.home"), "PointBlank").getPath()));
    }

    private static File gameClient() { return new File(installDir(), "Game/Client/client.jar"); }

    /**
     * Both toggles keep their values in this one file, under different keys.
     */
    private static File autoFile() { return new File(installDir(), "Updates/launcher-ui.properties"); }

    private static boolean readAuto() {
        return readSetting("autoUpdateOnPlay", true);
    }

    private static boolean readLaunchAfterUpdate() {
        return readSetting("launchAfterUpdate", false);
    }

    /**
     * A missing or unreadable file yields the default. Any stored value other than "true" (case
     * ignored) reads as false, per Boolean.parseBoolean.
     */
    private static boolean readSetting(String key, boolean defaultValue) {
        File file = autoFile();
        Properties properties = new Properties();
        if (file.isFile()) {
            try (InputStream input = new FileInputStream(file)) { properties.load(input); }
            catch (IOException e) { System.err.println("POINT_BLANK_AUTO_PREF_READ_WARNING: " + e); }
        }
        return Boolean.parseBoolean(properties.getProperty(key, String.valueOf(defaultValue)));
    }

    private static void writeAuto(boolean enabled) {
        writeSetting("autoUpdateOnPlay", enabled);
    }

    /**
     * Read-modify-write keeps the file's other keys. The new content goes to a temporary file in
     * the same directory and is then moved over the target, so readers never see a half-written
     * file. deleteIfExists removes the temporary file if the move failed, and IO failures are only
     * logged.
     */
    private static void writeSetting(String key, boolean value) {
        File file = autoFile();
        Properties properties = new Properties();
        if (file.isFile()) {
            try (InputStream input = new FileInputStream(file)) { properties.load(input); }
            catch (IOException e) { System.err.println("POINT_BLANK_AUTO_PREF_READ_WARNING: " + e); }
        }
        properties.setProperty(key, String.valueOf(value));
        try {
            Files.createDirectories(file.toPath().getParent());
            Path temporary = Files.createTempFile(file.toPath().getParent(), "launcher-ui-", ".tmp");
            try (OutputStream output = Files.newOutputStream(temporary)) { properties.store(output, "Point Blank launcher UI preferences"); }
            try { atomicReplace(temporary, file.toPath()); } finally { Files.deleteIfExists(temporary); }
        }
        catch (IOException e) { System.err.println("POINT_BLANK_AUTO_PREF_WRITE_WARNING: " + e); }
    }

    // Marks the active client profile's sidebar as collapsed, keeping all other settings.
    private static void collapseSidebarOnLaunch() throws IOException {
        // The preferences path is resolved inside the install directory; when there is no such
        // regular file, nothing is changed.
        Path preferences = new File(installDir(), "Game/Content/ClientCompatibility/resources/sia07-desktop.properties").toPath();
        if (!Files.isRegularFile(preferences)) return;
        Properties properties = new Properties();
        try (InputStream input = Files.newInputStream(preferences)) { properties.load(input); }
        // A blank or missing activeProfile falls back to "Default".
        String profile = properties.getProperty("activeProfile", "Default").trim();
        if (profile.isEmpty()) profile = "Default";
        // The profile name is encoded as URL-safe Base64 without padding to build its key, so any
        // characters in the name are safe inside a property key.
        String encodedProfile = Base64.getUrlEncoder().withoutPadding()
            .encodeToString(profile.getBytes(StandardCharsets.UTF_8));
        String sidebarKey = "profile." + encodedProfile + ".sidebarExpanded";
        // If the key already reads false, the file is left untouched and no rewrite happens.
        if ("false".equalsIgnoreCase(properties.getProperty(sidebarKey))) return;
        properties.setProperty(sidebarKey, "false");
        // The temporary file is created beside the target so the move stays on one filesystem; the
        // finally block removes it if the move did not happen.
        Path temporary = Files.createTempFile(preferences.getParent(), "sia07-sidebar-", ".tmp");
        try {
            try (OutputStream output = Files.newOutputStream(temporary)) {
                properties.store(output, "Point Blank desktop preferences - preserve all other player settings");
            }
            atomicReplace(temporary, preferences);
        } finally { Files.deleteIfExists(temporary); }
    }

    /**
     * Tries an atomic replacing move first and falls back to a plain replacing move on filesystems
     * that cannot do atomic moves.
     */
    private static void atomicReplace(Path source, Path target) throws IOException {
        try { Files.move(source, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE); }
        catch (AtomicMoveNotSupportedException unsupported) {
            Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Builds the text as a glyph outline, strokes it black 1 px wide, then fills it white. The
     * fill covers the inner half of the stroke, leaving a thin dark edge.
     */
    private static void outline(Graphics2D g, Font font, String text, float x, float baseline) {
        Shape shape = font.createGlyphVector(g.getFontRenderContext(), text).getOutline(x, baseline);
        g.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.setColor(Color.BLACK);
        g.draw(shape);
        g.setColor(Color.WHITE);
        g.fill(shape);
    }

    /**
     * Draws eight black copies offset by one pixel in every direction, then the white text on top,
     * giving a one-pixel halo with normal text rendering.
     */
    private static void outlineCrisp(Graphics2D g, Font font, String text, float x, float baseline) {
        g.setFont(font);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.BLACK);
        for (int dx = -1; dx <= 1; dx++) for (int dy = -1; dy <= 1; dy++)
            if (dx != 0 || dy != 0) g.drawString(text, x + dx, baseline + dy);
        g.setColor(Color.WHITE);
        g.drawString(text, x, baseline);
    }

    /**
     * Darkens the filled part of the progress bar it is placed over, using the bar's own value.
     */
    private static final class DarkRainbowTint extends JComponent {
        private final JProgressBar bar;
        DarkRainbowTint(JProgressBar bar) { this.bar = bar; setOpaque(false); }
        protected void paintComponent(Graphics graphics) {
            Graphics2D g = (Graphics2D) graphics.create();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            int usable = getWidth() - 4;
            // Two pixels are inset on each side: at width 300 the usable width is 296, so a value
            // of 50 fills 296 * 50 / 100 = 148 px.
            int filled = usable * Math.max(0, Math.min(100, bar.getValue())) / 100;
            if (filled > 0) {
                // Translucent black (alpha 61 of 255) over the filled part; nothing is drawn at
                // 0%.
                g.setColor(new Color(0, 0, 0, 61));
                g.fillRoundRect(2, 2, filled, Math.max(1, getHeight() - 4), 8, 8);
            }
            g.dispose();
        }
    }

    /**
     * A flat, fully custom-painted button; hover and pressed state are tracked by its own mouse
     * listener rather than the button model.
     */
    private static final class NavButton extends JButton {
        final String label;
        final boolean alternate, play;
        boolean hover, down;
        final Font font = new Font("Dialog", Font.BOLD, 14);
        NavButton(String label, boolean alternate, boolean play) {
            super(label);
            this.label = label;
            this.alternate = alternate;
            this.play = play;
            setOpaque(false);
            setBorderPainted(false);
            setFocusPainted(false);
            setContentAreaFilled(false);
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            addMouseListener(new MouseAdapter() {
                public void mouseEntered(MouseEvent event) { hover = true; repaint(); }
                public void mouseExited(MouseEvent event) { hover = false; down = false; repaint(); }
                public void mousePressed(MouseEvent event) { down = true; repaint(); }
                public void mouseReleased(MouseEvent event) { down = false; repaint(); }
            });
        }
        protected void paintComponent(Graphics graphics) {
            Graphics2D g = (Graphics2D) graphics.create();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            // The base fill follows the button's role: play red, alternate darker, others lighter.
            Color fill = play ? new Color(112, 35, 40) : alternate ? new Color(34, 37, 42) : new Color(46, 49, 54);
            // Disabled buttons use one fixed grey and ignore hover. Hover brightens each channel
            // by 32, capped at 255, and pressing darkens whatever fill results.
            if (!isEnabled()) fill = new Color(48, 50, 52);
            else if (hover) fill = new Color(Math.min(fill.getRed() + 32, 255), Math.min(fill.getGreen() + 32, 255), Math.min(fill.getBlue() + 32, 255));
            if (down) fill = fill.darker();
            g.setColor(fill);
            g.fillRect(0, 0, getWidth(), getHeight());
            FontMetrics metrics = g.getFontMetrics(font);
            // Centres the text horizontally, and vertically by centring the font's line height and
            // then adding the ascent to reach the baseline.
            outlineCrisp(g, font, label, (getWidth() - metrics.stringWidth(label)) / 2.0f,
                (getHeight() - metrics.getHeight()) / 2.0f + metrics.getAscent());
            g.dispose();
        }
    }

    /**
     * A 2 px vertical rule: a dark fill with a lighter line in its right column.
     */
    private static final class Divider extends JComponent {
        Divider() { setOpaque(false); }
        protected void paintComponent(Graphics g) {
            g.setColor(new Color(35, 38, 43));
            g.fillRect(0, 0, 2, getHeight());
            g.setColor(new Color(90, 96, 102));
            g.drawLine(1, 0, 1, getHeight() - 1);
        }
    }

    /**
     * The toggle state is never cached: each click and each paint reads the properties file, so
     * the drawn state always matches what is stored.
     */
    private static final class AutoToggle extends JComponent {
        /**
         * Both images are loaded per instance. read returns null on any failure and greyToggle
         * passes null through, in which case only the caption is painted.
         */
        private final BufferedImage off = greyToggle(read("/client/branding/theme/remember-off.png"), false);
        private final BufferedImage on = greyToggle(read("/client/branding/theme/remember-on.png"), true);
        private final Font font = new Font("SansSerif", Font.BOLD, 11);
        private final String text;
        private final String key;
        private final boolean defaultValue;
        private final boolean twoLines;
        AutoToggle(String text, String key, boolean defaultValue, boolean twoLines) {
            this.text = text;
            this.key = key;
            this.defaultValue = defaultValue;
            this.twoLines = twoLines;
            setOpaque(false);
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            addMouseListener(new MouseAdapter() { public void mouseClicked(MouseEvent event) {
                // A click stores the opposite of the current value; the repaint then reads it back
                // from the file.
                writeSetting(AutoToggle.this.key, !readSetting(AutoToggle.this.key, AutoToggle.this.defaultValue));
                repaint();
            }});
        }
        public Dimension getPreferredSize() {
            FontMetrics metrics = getFontMetrics(font);
            if (twoLines) {
                int textWidth = Math.max(metrics.stringWidth("Launch Client"), metrics.stringWidth("After Updating"));
                // 25 px are reserved for the image at the left, then the wider of the two caption
                // lines plus padding; the two-line toggle is 35 high against 23 for a single line.
                return new Dimension(25 + textWidth + 4, 35);
            }
            return new Dimension(25 + metrics.stringWidth(text) + 3, 23);
        }
        protected void paintComponent(Graphics graphics) {
            Graphics2D g = (Graphics2D) graphics.create();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            BufferedImage toggle = readSetting(key, defaultValue) ? on : off;
            // The 19 px toggle image is centred vertically.
            if (toggle != null) g.drawImage(toggle, 0, (getHeight() - 19) / 2, null);
            FontMetrics metrics = g.getFontMetrics(font);
            if (twoLines) {
                // The two lines are centred as one block of two line heights.
                float y = (getHeight() - metrics.getHeight() * 2) / 2.0f + metrics.getAscent();
                outlineCrisp(g, font, "Launch Client", 25, y);
                outlineCrisp(g, font, "After Updating", 25, y + metrics.getHeight());
            } else {
                outlineCrisp(g, font, text, 25, (getHeight() - metrics.getHeight()) / 2.0f + metrics.getAscent());
            }
            g.dispose();
        }
        // Recolours the toggle artwork to grey tones; strong reds in the "on" image become green.
        private static BufferedImage greyToggle(BufferedImage source, boolean isOn) {
            if (source == null) return null;
            BufferedImage result = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < source.getHeight(); y++) for (int x = 0; x < source.getWidth(); x++) {
                // Fully transparent pixels stay transparent; every other pixel keeps its alpha and
                // gets new colour channels.
                int argb = source.getRGB(x, y), alpha = (argb >>> 24) & 255;
                if (alpha == 0) { result.setRGB(x, y, 0); continue; }
                int r = (argb >> 16) & 255, g = (argb >> 8) & 255, b = argb & 255;
                int nr, ng, nb;
                // Strong red means red above 130 and over 1.55 times both green and blue. For
                // example, (200, 100, 100) gives 0.8 * 200 + 0.2 * 100 = 180, so green is 180
                // (kept within 156–245), blue 80, red 35: (35, 180, 80).
                if (isOn && r > 130 && r > g * 1.55 && r > b * 1.55) {
                    nr = Math.max(0, Math.min(255, (int) (r * 0.8 + g * 0.2)));
                    ng = Math.max(156, Math.min(245, nr));
                    nb = 80;
                    nr = 35;
                } else if (r < 12 && g < 12 && b < 12) { nr = ng = nb = 18; }
                else {
                    // Other pixels take weighted luminance, mapped as 105 + 0.75 * luminance and
                    // capped at 210: luminance 100 gives 180, and 200 would give 255, capped to
                    // 210.
                    int grey = (int) (r * 0.299 + g * 0.587 + b * 0.114);
                    grey = Math.min(210, Math.max(91, 105 + (int) (grey * 0.75)));
                    nr = ng = nb = grey;
                }
                result.setRGB(x, y, (alpha << 24) | (nr << 16) | (ng << 8) | nb);
            }
            return result;
        }
    }

    /**
     * Any failure, including a resource missing from the class path, yields null.
     */
    private static BufferedImage read(String path) {
        try { return ImageIO.read(PointBlankCleanNavEntry.class.getResource(path)); }
        catch (Exception ignored) { return null; }
    }

    private static final class BarCaption extends JComponent {
        final JProgressBar bar;
        final JLabel status;
        final Font font = new Font("SansSerif", Font.BOLD, 12);
        BarCaption(JProgressBar bar, JLabel status) { this.bar = bar; this.status = status; setOpaque(false); }
        protected void paintComponent(Graphics graphics) {
            Graphics2D g = (Graphics2D) graphics.create();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // The caption is the mapped status text plus the clamped value; a status "Downloading
            // cache.zip" at 42 reads "Downloading Game Cache - 42%".
            String text = label(status.getText()) + " - " + Math.max(0, Math.min(100, bar.getValue())) + "%";
            FontMetrics metrics = g.getFontMetrics(font);
            outline(g, font, text, (getWidth() - metrics.stringWidth(text)) / 2.0f,
                (getHeight() - metrics.getHeight()) / 2.0f + metrics.getAscent());
            g.dispose();
        }
    }

    /**
     * Drifting coloured dots behind the content; the fixed Random seed gives the same starting
     * layout on every run.
     */
    private static final class ParticleField extends JComponent {
        private static final int COLUMNS = 8, ROWS = 5, COUNT = 38;
        static final class Particle { float x, y, speed, heading, radius, alpha; double phase, freq, turn, wanderFreq, pulsePhase, pulseFreq; Color color; }
        final Particle[] points = new Particle[COUNT]; final Random rng = new Random(5302009L); double elapsed;
        final Color[] palette = {new Color(58, 255, 176), new Color(183, 72, 255), new Color(255, 144, 48), new Color(53, 153, 255), new Color(255, 60, 84), new Color(255, 93, 186)};
        // Particles start in randomly chosen grid cells so they are spread over the window.
        ParticleField() { setOpaque(false); ArrayList<Integer> cells = new ArrayList<Integer>(); for (int i = 0; i < COLUMNS * ROWS; i++) cells.add(i); Collections.shuffle(cells, rng); for (int i = 0; i < points.length; i++) { int cell = cells.get(i), col = cell % COLUMNS, row = cell / COLUMNS; Particle p = new Particle(); p.x = 18.0f + (col + 0.27f + rng.nextFloat() * 0.46f) * 71.75f; p.y = 42.0f + (row + 0.26f + rng.nextFloat() * 0.48f) * 57.0f; p.heading = rng.nextFloat() * (float) (Math.PI * 2.0); p.speed = i % 5 == 0 ? 2.0f + rng.nextFloat() * 3.5f : i % 3 == 0 ? 14.0f + rng.nextFloat() * 13.0f : 5.0f + rng.nextFloat() * 10.0f; p.phase = rng.nextDouble() * Math.PI * 2.0; p.freq = 0.35 + rng.nextDouble() * 1.15; p.turn = 0.26 + rng.nextDouble() * 0.58; p.wanderFreq = 0.1 + rng.nextDouble() * 0.28; p.radius = 0.58f + rng.nextFloat() * 0.96f; p.pulsePhase = rng.nextDouble() * Math.PI * 2.0; p.pulseFreq = 0.65 + rng.nextDouble() * 1.9; p.alpha = 0.27f + rng.nextFloat() * 0.29f; p.color = palette[i % palette.length]; points[i] = p; } }
        /**
         * Bounds keep particles inside the window below the top area. Each pair closer than 18 px
         * (squared 324) is then pushed apart along its connecting line by 38% of the overlap,
         * scaled down when dt is shorter than 1/60 s. Two particles 10 px apart each move (18 -
         * 10) * 0.38 = 3.04 px, and pairs at nearly the same spot (squared distance at most 0.02)
         * are skipped because they have no direction.
         */
        void advance(double dt) { elapsed += dt; float left = 9.0f, right = Math.max(20, getWidth() - 10), top = 39.0f, bottom = Math.max(52, getHeight() - 9);
            // The heading wobbles by two sine terms. A step that would cross a vertical edge
            // reflects the heading to pi minus itself; a horizontal edge negates it. Positions are
            // clamped afterwards.
            for (Particle p : points) { double desired = p.heading + p.turn * Math.sin(elapsed * p.freq + p.phase) + 0.24 * Math.sin(elapsed * p.wanderFreq + p.phase * 0.61); float dx = (float) (p.speed * Math.cos(desired) * dt), dy = (float) (p.speed * Math.sin(desired) * dt); if (p.x + dx < left || p.x + dx > right) { p.heading = (float) (Math.PI - p.heading); dx = -dx; } if (p.y + dy < top || p.y + dy > bottom) { p.heading = -p.heading; dy = -dy; } p.x = Math.max(left, Math.min(right, p.x + dx)); p.y = Math.max(top, Math.min(bottom, p.y + dy)); }
            // Push apart particles closer than 18 px.
            for (int i = 0; i < points.length; i++) for (int j = i + 1; j < points.length; j++) { Particle a = points[i], b = points[j]; float dx = a.x - b.x, dy = a.y - b.y, distanceSquared = dx * dx + dy * dy; if (distanceSquared > 0.02f && distanceSquared < 324.0f) { float distance = (float) Math.sqrt(distanceSquared), gap = 18.0f, correction = (gap - distance) * 0.38f * (float) Math.min(1.0, dt * 60.0); float nx = dx / distance, ny = dy / distance; a.x = Math.max(left, Math.min(right, a.x + nx * correction)); a.y = Math.max(top, Math.min(bottom, a.y + ny * correction)); b.x = Math.max(left, Math.min(right, b.x - nx * correction)); b.y = Math.max(top, Math.min(bottom, b.y - ny * correction)); } }
            repaint(); }
        /**
         * Painting is clipped to a rounded rectangle inset 2 px, so dots never cover the window
         * edge.
         */
        protected void paintComponent(Graphics graphics) { Graphics2D g = (Graphics2D) graphics.create(); g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); g.clip(new RoundRectangle2D.Float(2, 2, getWidth() - 4, getHeight() - 4, 18, 18));
            // Each dot is a faint halo 3.1 times its radius at a fifth of its alpha, plus a
            // full-alpha core. The pulse varies the radius by ±31% and the alpha between 83% and
            // 100% of its base.
            for (Particle p : points) { float pulse = (float) Math.sin(elapsed * p.pulseFreq + p.pulsePhase); float radius = p.radius * (1.0f + 0.31f * pulse); int alpha = Math.max(0, Math.min(255, Math.round(p.alpha * (0.83f + 0.17f * pulse) * 255.0f))); Color c = p.color; g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha / 5)); g.fill(new Ellipse2D.Float(p.x - radius * 3.1f, p.y - radius * 3.1f, radius * 6.2f, radius * 6.2f)); g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha)); g.fill(new Ellipse2D.Float(p.x - radius, p.y - radius, radius * 2.0f, radius * 2.0f)); }
            g.dispose(); }
    }

    // A glowing streak that runs around the window border, changing colour each lap.
    private static final class MintTrim extends JComponent {
        /**
         * Streak speed along the border, in pixels per second.
         */
        private static final double VELOCITY = 242.0;
        private static final double TRANSITION_SECONDS = 0.90;
        private static final Color[] COLORS = { new Color(22, 255, 142), new Color(183, 72, 255), new Color(255, 144, 48), new Color(53, 153, 255), new Color(255, 60, 84), new Color(255, 93, 186) };
        /**
         * distance is the head position along the perimeter. The point list, cumulative lengths
         * and perimeter are built once by setup; transitionElapsed starts complete, so no fade
         * shows before the first lap ends.
         */
        private double distance; private double transitionElapsed = TRANSITION_SECONDS; private int currentColor; private int previousColor; private List<Point2D.Float> pts; private double[] lengths; private double perimeter;
        MintTrim() { setOpaque(false); }
        /**
         * Each time the head passes the end of the perimeter it wraps, the colour index advances,
         * and the fade restarts. With a perimeter of 1800, distance 1790 and a 0.08 s step, next
         * is 1809.36, so distance becomes 9.36 and the next colour fades in.
         */
        void advance(double seconds) { setup(); if (perimeter <= 0.0) return; double next = distance + VELOCITY * seconds; if (next >= perimeter) { distance = next % perimeter; previousColor = currentColor; currentColor = (currentColor + 1) % COLORS.length; transitionElapsed = 0.0; } else distance = next; if (transitionElapsed < TRANSITION_SECONDS) transitionElapsed = Math.min(TRANSITION_SECONDS, transitionElapsed + seconds); repaint(); }
        private static Color mix(Color from, Color to, double progress) { double clamped = Math.max(0.0, Math.min(1.0, progress)); return new Color((int) Math.round(from.getRed() + (to.getRed() - from.getRed()) * clamped), (int) Math.round(from.getGreen() + (to.getGreen() - from.getGreen()) * clamped), (int) Math.round(from.getBlue() + (to.getBlue() - from.getBlue()) * clamped)); }
        /**
         * Smoothstep easing (3t² - 2t³) blends from the previous lap colour to the current one
         * over TRANSITION_SECONDS.
         */
        private Color activeColor() { double raw = transitionElapsed / TRANSITION_SECONDS, eased = raw * raw * (3.0 - 2.0 * raw); return mix(COLORS[previousColor], COLORS[currentColor], eased); }
        /**
         * Computed once, from the component size at the first call: the rounded border is
         * flattened to within 0.15 px, the first point is repeated to close the loop, and lengths
         * holds the running distance at each point.
         */
        private void setup() { if (pts != null) return; Shape shape = new RoundRectangle2D.Float(2, 2, getWidth() - 5.0f, getHeight() - 5.0f, 18, 18); pts = new ArrayList<Point2D.Float>(); PathIterator path = new FlatteningPathIterator(shape.getPathIterator(null), 0.15); float[] coords = new float[6]; while (!path.isDone()) { int type = path.currentSegment(coords); if (type == PathIterator.SEG_MOVETO || type == PathIterator.SEG_LINETO) pts.add(new Point2D.Float(coords[0], coords[1])); path.next(); } if (!pts.isEmpty()) pts.add(new Point2D.Float(pts.get(0).x, pts.get(0).y)); lengths = new double[pts.size()]; for (int i = 1; i < pts.size(); i++) lengths[i] = lengths[i - 1] + pts.get(i - 1).distance(pts.get(i)); perimeter = lengths[lengths.length - 1]; }
        /**
         * Maps any distance, negative included, onto the loop. It finds the first segment whose
         * cumulative end reaches it and interpolates linearly; a zero-length segment returns its
         * start point.
         */
        private Point2D.Float locate(double value) { double wrapped = value % perimeter; if (wrapped < 0) wrapped += perimeter; int segment = 1; while (segment < lengths.length - 1 && lengths[segment] < wrapped) segment++; double segmentLength = lengths[segment] - lengths[segment - 1]; float ratio = segmentLength > 0.0 ? (float) ((wrapped - lengths[segment - 1]) / segmentLength) : 0.0f; Point2D.Float a = pts.get(segment - 1), b = pts.get(segment); return new Point2D.Float(a.x + (b.x - a.x) * ratio, a.y + (b.y - a.y) * ratio); }
        /**
         * The streak is a tenth of the width long, so at 610 px it is 61 px, drawn as max(24,
         * ceil(61 / 2)) = 31 segments ending at the head.
         */
        protected void paintComponent(Graphics graphics) { setup(); if (perimeter <= 0.0) return; Graphics2D g = (Graphics2D) graphics.create(); g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE); double length = getWidth() / 10.0; int segments = Math.max(24, (int) Math.ceil(length / 2.0)); Color color = activeColor();
            // Each segment is drawn three times: a wide faint glow, a middle glow and a bright
            // core. Opacity rises from 0.08 at the tail to 1 at the head, and the core thickens
            // for the last quarter.
            for (int i = 0; i < segments; i++) { double ratio = i / (double) segments, nextRatio = (i + 1) / (double) segments; Point2D.Float start = locate(distance - length + length * ratio), finish = locate(distance - length + length * nextRatio); float falloff = (float) (0.08 + 0.92 * Math.pow(nextRatio, 1.4)); Line2D.Float segment = new Line2D.Float(start.x, start.y, finish.x, finish.y); g.setStroke(new BasicStroke(8.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND)); g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), Math.round(18.0f * falloff))); g.draw(segment); g.setStroke(new BasicStroke(4.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND)); g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), Math.round(48.0f * falloff))); g.draw(segment); g.setStroke(new BasicStroke(nextRatio > 0.76 ? 2.3f : 1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND)); g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), Math.round(246.0f * falloff))); g.draw(segment); }
            g.dispose(); }
    }

    /**
     * Drives a PointBlankLauncher instance entirely through reflection: its private constructor,
     * prepare(boolean), launch() and progress field.
     */
    static final class LauncherBackend{
    final Object launcher; final Method prepare; final Method launch;
    private final JLabel status; private final JProgressBar bar;
    LauncherBackend(final JLabel status,final JProgressBar bar)throws Exception{
    this.status=status;this.bar=bar;
    // A dynamic proxy of PointBlankLauncher$Progress is stored in the launcher's progress field.
    // Its update calls go to report with the first two arguments as percentage and text. toString,
    // hashCode and equals get identity-based answers so the proxy behaves as a plain object, and
    // other methods return null.
    Constructor<?>ctor=PointBlankLauncher.class.getDeclaredConstructor();ctor.setAccessible(true);launcher=ctor.newInstance();prepare=PointBlankLauncher.class.getDeclaredMethod("prepare",Boolean.TYPE);prepare.setAccessible(true);launch=PointBlankLauncher.class.getDeclaredMethod("launch");launch.setAccessible(true);
    // Progress callbacks are forwarded to PointBlankCleanNavEntry.report through a dynamic proxy.
    final Method report=PointBlankCleanNavEntry.class.getDeclaredMethod("report",JLabel.class,JProgressBar.class,Integer.TYPE,String.class);report.setAccessible(true);Class<?>progressType=Class.forName("PointBlankLauncher$Progress");Object progress=Proxy.newProxyInstance(PointBlankCleanNavEntry.class.getClassLoader(),new Class<?>[]{progressType},new InvocationHandler(){public Object invoke(Object proxy,Method method,Object[]args)throws Throwable{if("update".equals(method.getName())){try{report.invoke(null,status,bar,args[0],args[1]);}catch(InvocationTargetException ex){PointBlankRetrySupport.rethrow(ex.getCause());}}else if("toString".equals(method.getName())){return "PointBlankProgress";}else if("hashCode".equals(method.getName())){return System.identityHashCode(proxy);}else if("equals".equals(method.getName())){return proxy==args[0];}return null;}});Field progressField=PointBlankLauncher.class.getDeclaredField("progress");progressField.setAccessible(true);progressField.set(launcher,progress);
    }
    /**
     * Preparation goes through PointBlankRetrySupport; each retry it reports replaces the status
     * text with a resuming message on the event thread.
     */
    void prepare(boolean repair)throws Exception{PointBlankRetrySupport.prepare(launcher,prepare,repair,new PointBlankRetrySupport.Feedback(){public void retry(int attempt,int total,String message){SwingUtilities.invokeLater(new Runnable(){public void run(){status.setText("Connection interrupted; resuming download");}});}});}
    /**
     * With the sidebar enabled, launch is called directly and a wrapped exception is rethrown as
     * its cause. Otherwise PointBlankClientLaunchMode starts the client without the sidebar.
     */
    void launch()throws Exception{if(PointBlankSidebarEntry.sidebarEnabled()){try{launch.invoke(launcher);}catch(InvocationTargetException ex){PointBlankRetrySupport.rethrow(ex.getCause());}}else{PointBlankClientLaunchMode.launchWithoutSidebar(launcher);}}
    }
}
