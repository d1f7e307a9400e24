/*
 * Polls for a displayable 610x355 JFrame and rearranges it once. Header labels are removed, the
 * progress bar is resized to 408x24 and centred at y 214 with a percent label layered over it, and
 * two status labels are widened, centred and passed through sanitize. A root-pane client property
 * marks the frame as done, so later polls only call sanitizeRecurring. A second 250 ms timer also
 * calls it, reapplying the same bounds and text cleanup on every tick. All of this runs on the
 * event dispatch thread, because javax.swing.Timer fires its actions there.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.JScrollBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Trims the 610x355 launcher window: drops header labels, centres the progress bar and cleans status text. */
public final class PointBlankTrimmedEntry {
    /**
     * Component name that lets findPercent locate the overlay label again among the layered pane's
     * children.
     */
    private static final String PERCENT_NAME = "pointblank.center.percent";
    /**
     * Root-pane client-property key that holds the 250 ms maintenance timer started by applyTrim.
     */
    private static final String TIMER_NAME = "pointblank.trimmed.timer";

    private PointBlankTrimmedEntry() {}

    /**
     * Runs PointBlankZilyanaEntry.main first, then queues installHook on the event dispatch
     * thread, so the hook starts after any events that call has already queued.
     */
    public static void main(String[] arguments) {
        PointBlankZilyanaEntry.main(arguments);
        SwingUtilities.invokeLater(PointBlankTrimmedEntry::installHook);
    }

    private static void installHook() {
        // Repeating 200 ms poll. Each tick looks for the target frame and, when one is showing,
        // hands it to applyTrim, which does the full setup once and the lighter resync on later
        // ticks.
        Timer timer = new Timer(200, event -> {
            JFrame frame = findTargetFrame();
            if (frame != null) applyTrim(frame);
        });
        timer.setRepeats(true);
        timer.start();
    }

    /**
     * Returns the first displayable JFrame whose size is exactly 610x355, or null. Size is the
     * only test, so a frame resized by even one pixel no longer matches.
     */
    private static JFrame findTargetFrame() {
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof JFrame
                    && frame.isDisplayable()
                    && frame.getWidth() == 610
                    && frame.getHeight() == 355) return (JFrame) frame;
        }
        return null;
    }

    private static void applyTrim(JFrame frame) {
        JRootPane root = frame.getRootPane();
        // Once the marker is TRUE the one-time setup below has already run, so only the repeatable
        // resync is done. Without this check, every 200 ms tick would add another percent label
        // and another change listener.
        if (Boolean.TRUE.equals(root.getClientProperty("pointblank.trimmed.applied"))) {
            sanitizeRecurring(frame);
            return;
        }

        // The cast expects the content pane to be a JPanel. collect walks it depth first, so
        // nested labels and bars are found as well.
        JPanel content = (JPanel) frame.getContentPane();
        JLayeredPane layered = frame.getLayeredPane();
        List<Component> all = new ArrayList<>();
        collect(content, all);

        JProgressBar formProgress = null;
        JLabel endpoint = null;
        JLabel cacheState = null;
        List<JLabel> removeLabels = new ArrayList<>();
        // Classifies components in one pass. The last JProgressBar in walk order wins, and labels
        // accepted by shouldRemoveLabel are queued for removal. The remaining labels are picked by
        // their current y: 180 to 239 becomes the endpoint line and 250 to 294 the cache-state
        // line, each keeping its last match.
        for (Component component : all) {
            if (component instanceof JProgressBar && !(component instanceof JScrollBar)) {
                formProgress = (JProgressBar) component;
            }
            if (!(component instanceof JLabel)) continue;
            JLabel label = (JLabel) component;
            String text = label.getText();
            if (text == null) continue;
            if (shouldRemoveLabel(label, text.trim())) {
                removeLabels.add(label);
            } else if (label.getY() >= 180 && label.getY() < 240) {
                endpoint = label;
            } else if (label.getY() >= 250 && label.getY() < 295) {
                cacheState = label;
            }
        }
        // Removal waits until after the walk so the list is not changed mid-iteration.
        // Container.remove ignores components that are not direct children of content, so nested
        // header labels stay until sanitizeRecurring removes them from their own parent.
        for (JLabel label : removeLabels) content.remove(label);

        if (formProgress != null) {
            JProgressBar progress = formProgress;
            int width = 408;
            int height = 24;
            // Centres the 408 px bar. For a 600 px content pane, x = (600 - 408) / 2 = 96; integer
            // division drops the half pixel on an odd remainder.
            int x = (content.getWidth() - width) / 2;
            int y = 214;
            formProgress.setBounds(x, y, width, height);
            formProgress.repaint();
            // The overlay takes the bar's exact bounds in the drag layer, which the layered pane
            // paints above the content, so the text sits on top of the bar.
            JLabel percent = new JLabel(progress.getValue() + "%", SwingConstants.CENTER);
            percent.setName(PERCENT_NAME);
            percent.setOpaque(false);
            percent.setForeground(new Color(248, 248, 250));
            percent.setFont(new Font("SansSerif", Font.BOLD, 13));
            percent.setBounds(x, y, width, height);
            layered.add(percent, JLayeredPane.DRAG_LAYER);
            // Keeps the overlay text in step with each model change; for example, a value of 37
            // shows as "37%".
            ChangeListener listener = new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent event) {
                    percent.setText(progress.getValue() + "%");
                    percent.repaint();
                }
            };
            progress.getModel().addChangeListener(listener);
        }

        if (endpoint != null) {
            // Fixed band from x 70 to 538 (70 + 468) with centred text, so the cleaned text stays
            // horizontally centred in the window.
            endpoint.setBounds(70, 180, 468, 24);
            endpoint.setHorizontalAlignment(SwingConstants.CENTER);
            endpoint.setText(sanitize(endpoint.getText()));
        }
        if (cacheState != null) {
            cacheState.setBounds(70, 244, 468, 20);
            cacheState.setHorizontalAlignment(SwingConstants.CENTER);
            cacheState.setText(sanitize(cacheState.getText()));
        }

        // Set only after the edits above; from now on the poll skips setup and goes straight to
        // sanitizeRecurring.
        root.putClientProperty("pointblank.trimmed.applied", Boolean.TRUE);
        frame.revalidate();
        frame.repaint();
        // Resync timer for this frame at 250 ms, running alongside the 200 ms poll, which also
        // triggers the same resync.
        Timer maintenance = new Timer(250, event -> sanitizeRecurring(frame));
        maintenance.setRepeats(true);
        maintenance.start();
        root.putClientProperty(TIMER_NAME, maintenance);
    }

    /**
     * Re-applies the trim without adding anything. Every progress bar gets the centred 408x24
     * bounds and the overlay follows the last one. Header labels are removed from whichever
     * container holds them. Labels in the two bands are re-boxed and cleaned; note that the lower
     * band starts at y 240 here, not 250 as in applyTrim.
     */
    private static void sanitizeRecurring(JFrame frame) {
        List<Component> all = new ArrayList<>();
        collect(frame.getContentPane(), all);
        Rectangle formProgressBounds = null;
        for (Component component : all) {
            if (component instanceof JProgressBar && !(component instanceof JScrollBar)) {
                int width = 408;
                component.setBounds((frame.getContentPane().getWidth() - width) / 2, 214, width, 24);
                formProgressBounds = component.getBounds();
            }
        }
        JLabel percent = findPercent(frame.getLayeredPane());
        // The overlay is moved only when both it and a bar exist; it copies the bar's bounds,
        // which are relative to the bar's own parent.
        if (percent != null && formProgressBounds != null) percent.setBounds(formProgressBounds);

        for (Component component : all) {
            if (!(component instanceof JLabel)) continue;
            JLabel label = (JLabel) component;
            String text = label.getText();
            if (text == null) continue;
            String normalized = text.trim();
            if (shouldRemoveLabel(label, normalized)) {
                // Removes the label from its actual parent, so nested header labels go too; a
                // label already detached is skipped.
                if (label.getParent() != null) label.getParent().remove(label);
                continue;
            }
            if (label.getY() >= 180 && label.getY() < 240) {
                label.setBounds(70, 180, 468, 24);
                label.setHorizontalAlignment(SwingConstants.CENTER);
                String safe = sanitize(text);
                // Text is written only when sanitize actually changed it, so unchanged labels are
                // left untouched each tick.
                if (!safe.equals(text)) label.setText(safe);
            } else if (label.getY() >= 240 && label.getY() < 295) {
                label.setBounds(70, 244, 468, 20);
                label.setHorizontalAlignment(SwingConstants.CENTER);
                String safe = sanitize(text);
                if (!safe.equals(text)) label.setText(safe);
            }
        }
        frame.repaint();
    }

    /**
     * Linear search of the layered pane's direct children for the label named PERCENT_NAME;
     * returns null if applyTrim has not added one.
     */
    private static JLabel findPercent(JLayeredPane layered) {
        for (Component component : layered.getComponents()) {
            if (component instanceof JLabel && PERCENT_NAME.equals(component.getName())) return (JLabel) component;
        }
        return null;
    }

    /**
     * Strips connection detail from status text in a fixed order. It rewords the cache phrase,
     * deletes a host name, the loopback address and two port suffixes, then collapses the leftover
     * space runs. After that it drops the colon after "unavailable", removes the endpoint prefix
     * and pipe separators, and pulls punctuation back onto the preceding word. Collapsing spaces
     * first is what lets " :" be joined. Example: "Remote endpoint: X | ready ." becomes "X
     * ready.". A null input returns "".
     */
    private static String sanitize(String text) {
        if (text == null) return "";
        String clean = text
                .replace("native 530 cache", "cache")
                .replace("Native 530 cache", "Cache")
                .replace("cache-host.example", "")
                .replace("127.0.0.1", "")
                .replace(":43594", "")
                .replace(":43595", "")
                .replaceAll("\\s{2,}", " ")
                .replace(" :", ":")
                .replace("server is unavailable:", "server is unavailable")
                .replace("Server is unavailable:", "Server is unavailable")
                .replace("Remote endpoint: ", "")
                .replace(" | ", " ")
                .replaceAll("\\s+([.,!?])", "$1")
                .trim();
        // A colon still left at the end, for example after a removed address, is cut along with
        // any space before it.
        if (clean.endsWith(":")) clean = clean.substring(0, clean.length() - 1).trim();
        return clean;
    }

    /**
     * True for the exact header strings listed, or for any non-empty label whose y lies from 35 to
     * 165 inclusive, except "Point Blank" and "?". Callers pass text that is already trimmed, so
     * the equality tests ignore surrounding spaces.
     */
    private static boolean shouldRemoveLabel(JLabel label, String text) {
        return text.equals("POINT BLANK  /  SIA530")
                || text.equals("POINT BLANK")
                || text.equals("REVISION 530  ?  DESKTOP CLIENT")
                || text.equals("REVISION 530 \u00B7 DESKTOP CLIENT")
                || (label.getY() >= 35
                && label.getY() <= 165
                && text.length() > 0
                && !text.equals("Point Blank")
                && !text.equals("?"));
    }

    /**
     * Pre-order depth-first walk that appends every descendant but not the container itself. Every
     * Swing component is a Container, so labels and bars are also descended into.
     */
    private static void collect(Container container, List<Component> output) {
        for (Component component : container.getComponents()) {
            output.add(component);
            if (component instanceof Container) collect((Container) component, output);
        }
    }
}
