/*
 * Draws an outlined status line over the progress bar of a 610 by 355 frame after
 * PointBlankAutoUpdateEntry.main has run. A 150 ms timer finds the frame, and apply, once per
 * frame, picks the progress bar and two status labels by position, hides the top label and a
 * centred percent label, and puts a ProgressTextOverlay over the bar. A second timer keeps the
 * overlay on the bar and repaints it; each paint reads the labels' text and the bar's value.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * White/black outlined status overlay for PointBlank updater progress text.
 */
public final class PointBlankOutlinedProgressEntry {
    /**
     * Makes later apply calls return at once, so each frame gets one overlay and one sync timer.
     */
    private static final String APPLIED = "pointblank.outlined.progress.applied";

    private PointBlankOutlinedProgressEntry() {}

    public static void main(String[] args) {
        PointBlankAutoUpdateEntry.main(args);

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                installHook();
            }
        });
    }

    private static void installHook() {
        // Never stopped; once a frame is handled, the APPLIED flag turns each repeat for it into a
        // no-op.
        final Timer timer = new Timer(150, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                JFrame frame = findTargetFrame();
                if (frame != null) apply(frame);
            }
        });
        timer.setRepeats(true);
        timer.start();
    }

    private static JFrame findTargetFrame() {
        for (Frame frame : Frame.getFrames()) {
            if (!(frame instanceof JFrame)) continue;
            if (!frame.isDisplayable()) continue;
            if (frame.getWidth() == 610 && frame.getHeight() == 355) return (JFrame) frame;
        }
        return null;
    }

    private static void apply(final JFrame frame) {
        final JRootPane root = frame.getRootPane();
        if (Boolean.TRUE.equals(root.getClientProperty(APPLIED))) return;

        List<Component> all = new ArrayList<Component>();
        collect(frame.getContentPane(), all);

        JProgressBar bar = null;
        JLabel topStatus = null;
        JLabel lowerStatus = null;
        JLabel centerPercent = null;

        // Later matches overwrite earlier ones, so the last progress bar and the last qualifying
        // label in each band win.
        for (Component component : all) {
            if (component instanceof JProgressBar && !(component instanceof JScrollBar)) {
                bar = (JProgressBar) component;
            }
            if (component instanceof JLabel) {
                JLabel label = (JLabel) component;
                String text = label.getText();
                if (text == null || text.trim().isEmpty()) continue;
                // getY is relative to the label's parent; y 170 to 213 is the top band and 238 to
                // 271 the lower band, and blank labels never claim either.
                if (label.getY() >= 170 && label.getY() < 214) topStatus = label;
                else if (label.getY() >= 238 && label.getY() < 272) lowerStatus = label;
            }
        }

        // The percent label sits in the layered pane's drag layer, not the content pane, so it is
        // found there by name.
        for (Component component : frame.getLayeredPane().getComponentsInLayer(JLayeredPane.DRAG_LAYER)) {
            if (component instanceof JLabel && "pointblank.center.percent".equals(component.getName())) {
                centerPercent = (JLabel) component;
            }
        }

        // Without a bar nothing is marked applied and the next poll retries; the labels are
        // optional.
        if (bar == null) return;

        // A hidden label still returns its text, so the overlay keeps showing the phase while the
        // original line disappears.
        if (topStatus != null) topStatus.setVisible(false);
        if (centerPercent != null) centerPercent.setVisible(false);

        final ProgressTextOverlay overlay = new ProgressTextOverlay(bar, topStatus, lowerStatus);
        overlay.setBounds(bar.getBounds());
        overlay.setName("pointblank.outlined.progress.overlay");
        frame.getLayeredPane().add(overlay, JLayeredPane.DRAG_LAYER);

        // Follows the bar if it moves or resizes and repaints for new text and progress; it stops
        // itself once the frame is no longer displayable.
        Timer sync = new Timer(120, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                if (!frame.isDisplayable()) {
                    ((Timer) event.getSource()).stop();
                    return;
                }
                overlay.syncBounds();
                overlay.repaint();
            }
        });
        sync.setRepeats(true);
        sync.start();

        root.putClientProperty(APPLIED, Boolean.TRUE);
        frame.revalidate();
        frame.repaint();
    }

    private static void collect(Container parent, List<Component> out) {
        Component[] children = parent.getComponents();
        for (Component child : children) {
            out.add(child);
            if (child instanceof Container) collect((Container) child, out);
        }
    }

    private static final class ProgressTextOverlay extends JComponent {
        private final JProgressBar bar;
        private final JLabel topStatus;
        private final JLabel lowerStatus;
        private final Font font = new Font("SansSerif", Font.BOLD, 12);

        ProgressTextOverlay(JProgressBar bar, JLabel topStatus, JLabel lowerStatus) {
            this.bar = bar;
            this.topStatus = topStatus;
            this.lowerStatus = lowerStatus;
            // Non-opaque so the bar beneath shows around the text.
            setOpaque(false);
        }

        void syncBounds() {
            Rectangle next = bar.getBounds();
            // Compared first so an unchanged bar does not trigger setBounds on every tick.
            if (!getBounds().equals(next)) setBounds(next);
        }

        @Override
        protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

            String text = buildText();
            g2.setFont(font);
            FontMetrics metrics = g2.getFontMetrics();
            // With height 20, font height 15 and ascent 12, y is 5 / 2 + 12 - 1 = 13 under integer
            // division.
            int x = (getWidth() - metrics.stringWidth(text)) / 2;
            int y = (getHeight() - metrics.getHeight()) / 2 + metrics.getAscent() - 1;

            g2.setColor(Color.BLACK);
            // Black copies at the eight one-pixel offsets, then white on top, form a 1 px outline.
            for (int ox = -1; ox <= 1; ox++) {
                for (int oy = -1; oy <= 1; oy++) {
                    if (ox == 0 && oy == 0) continue;
                    g2.drawString(text, x + ox, y + oy);
                }
            }
            g2.setColor(Color.WHITE);
            g2.drawString(text, x, y);
            g2.dispose();
        }

        private String buildText() {
            String phase = beautify(topStatus != null ? topStatus.getText() : "",
                    lowerStatus != null ? lowerStatus.getText() : "");
            // Clamped to 0..100 regardless of the bar's range, so 150 shows as 100, giving text
            // such as Checking For Updates - 42%.
            int percent = Math.max(0, Math.min(100, bar.getValue()));
            return phase + " - " + percent + "%";
        }

        private String beautify(String primary, String secondary) {
            String a = primary == null ? "" : primary.trim();
            String b = secondary == null ? "" : secondary.trim();
            String combined = (a + " " + b).toLowerCase(Locale.ROOT);

            // Both texts are lower-cased together and the first keyword match decides, so text
            // with verify and download maps to Verifying Game Cache.
            if (combined.contains("verify")) return "Verifying Game Cache";
            if (combined.contains("repair") || combined.contains("refresh")) return "Repairing Game Cache";
            if (combined.contains("launch")) return "Launching Point Blank";
            if (combined.contains("check") || combined.contains("update available")
                    || combined.contains("up to date") || combined.contains("cache version")) {
                return "Checking For Updates";
            }
            if (combined.contains("download") || combined.contains("downloading")
                    || combined.contains("cache.zip") || combined.contains("game cache")) {
                return "Downloading Game Cache";
            }
            if (combined.contains("prepare")) return "Preparing Point Blank";
            // With no keyword, the top text is shown in tidied case; if it is empty the default
            // phase is used, even when only the lower text has content.
            if (!a.isEmpty()) return tidyCase(a);
            return "Downloading Game Cache";
        }

        /**
         * Capitalises the first letter at the start or after whitespace, -, / or :, and
         * lower-cases other letters, so extracting files: step 2/3 becomes Extracting Files: Step
         * 2/3.
         */
        private String tidyCase(String text) {
            if (text == null || text.isEmpty()) return "Downloading Game Cache";
            StringBuilder out = new StringBuilder();
            boolean upper = true;
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (Character.isLetter(c)) {
                    out.append(upper ? Character.toUpperCase(c) : Character.toLowerCase(c));
                    upper = false;
                } else {
                    out.append(c);
                    if (Character.isWhitespace(c) || c == '-' || c == '/' || c == ':') upper = true;
                }
            }
            return out.toString();
        }
    }
}
