/*
 * Starts the clean navigation launcher and then, in UI mode, adds a sidebar toggle to its window
 * once that window appears. A Swing timer polls every 140 ms. On each tick, attach finds the
 * frame, locates two existing named toggles, moves them, and inserts a new toggle built
 * reflectively from PointBlankCleanNavEntry$AutoToggle. A client property on the root pane records
 * success, so later calls do nothing. sidebarEnabled reads the saved value of the same setting key
 * from the install directory.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/** Small addition on top of the Clean Nav entry: attach the persisted launcher-only sidebar toggle. */
public final class PointBlankSidebarEntry {
    private static final String MARKER = "pointblank.sidebar.toggle.attached";
    private static final String KEY = "enableSidebar";

    private PointBlankSidebarEntry() {}

    public static void main(String[] args) {
        PointBlankCleanNavEntry.main(args);
        // Other argument sets return right after the base entry runs, without any polling.
        if (args.length != 0 && !(args.length == 1 && "--ui".equals(args[0]))) return;
        SwingUtilities.invokeLater(new Runnable() { public void run() {
            // The timer repeats until attach reports success; a failed attempt is simply retried
            // on the next tick.
            final Timer timer = new Timer(140, null);
            timer.addActionListener(e -> { if (attach()) timer.stop(); });
            timer.start();
        }});
    }

    /**
     * A missing file, an unreadable file or a missing key all mean enabled. Otherwise
     * Boolean.parseBoolean applies, so only a case-insensitive true enables the sidebar and a
     * value such as yes disables it.
     */
    static boolean sidebarEnabled() {
        File properties = new File(new File(installDir(), "Updates"), "launcher-ui.properties");
        Properties saved = new Properties();
        try (FileInputStream in = new FileInputStream(properties)) { saved.load(in); }
        catch (FileNotFoundException absent) { return true; }
        catch (IOException error) { System.err.println("POINT_BLANK_SIDEBAR_READ_WARNING: " + error.getMessage()); return true; }
        return Boolean.parseBoolean(saved.getProperty(KEY, "true"));
    }

    /**
     * The pointblank.install.dir system property overrides the default folder PointBlank under the
     * user's home.
     */
    private static File installDir() {
        return new File(System.getProperty("pointblank.install.dir", new File(System.getProperty("user.home"), "PointBlank").getPath()));
    }

    /**
     * Returns true once the toggle exists and false to keep polling. The frame is recognised only
     * as a displayable JFrame sized exactly 610x329 whose root pane carries the
     * pointblank.clean.nav property.
     */
    private static boolean attach() {
        JFrame frame = null;
        for (Frame candidate : Frame.getFrames()) {
            if (candidate instanceof JFrame && candidate.isDisplayable() && candidate.getWidth() == 610 && candidate.getHeight() == 329) {
                frame = (JFrame) candidate; break;
            }
        }
        if (frame == null || !Boolean.TRUE.equals(frame.getRootPane().getClientProperty("pointblank.clean.nav"))) return false;
        // The marker makes repeated calls harmless after the first success.
        if (Boolean.TRUE.equals(frame.getRootPane().getClientProperty(MARKER))) return true;
        List<Component> components = new ArrayList<>();
        collect(frame.getContentPane(), components);
        Component autoUpdate = null;
        Component restart = null;
        for (Component component : components) {
            if (!(component instanceof JComponent)) continue;
            String name = component.getName();
            if ("pointblank.nav.auto".equals(name)) autoUpdate = component;
            if ("pointblank.nav.launch-after-update".equals(name)) restart = component;
        }
        // Both existing toggles must be present, matched by component name anywhere in the tree,
        // before the layout is changed.
        if (autoUpdate == null || restart == null) return false;
        try {
            Class<?> type = Class.forName("PointBlankCleanNavEntry$AutoToggle");
            Constructor<?> ctor = type.getDeclaredConstructor(String.class, String.class, boolean.class, boolean.class);
            ctor.setAccessible(true);
            JComponent sidebar = (JComponent) ctor.newInstance("Enable Sidebar?", KEY, Boolean.TRUE, Boolean.FALSE);
            sidebar.setName("pointblank.nav.enable-sidebar");
            // Reposition the existing toggles and place the sidebar toggle below them.
            autoUpdate.setLocation(22, 229);
            restart.setLocation(22, 252);
            // The width is the toggle's preferred width, capped at 133 pixels.
            sidebar.setBounds(22, 295, Math.min(sidebar.getPreferredSize().width, 133), 25);
            frame.getContentPane().add(sidebar);
            frame.getRootPane().putClientProperty(MARKER, Boolean.TRUE);
            frame.revalidate(); frame.repaint();
            return true;
        } catch (Exception error) {
            System.err.println("POINT_BLANK_SIDEBAR_TOGGLE_ERROR: " + error);
            return false;
        }
    }

    /**
     * Gathers components depth-first, each parent before its children.
     */
    private static void collect(Container parent, List<Component> out) {
        for (Component component : parent.getComponents()) {
            out.add(component);
            if (component instanceof Container) collect((Container) component, out);
        }
    }
}
