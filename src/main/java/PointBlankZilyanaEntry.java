/*
 * Starts the launcher through PointBlankRestoredEntry and, when run with no arguments or a lone
 * "--ui", overlays a 142x175 image on its 610x355 frame. main hands off first; then, on the event
 * thread, it scans the open frames once right away and polls every 125 ms until a matching frame
 * turns up. attach adds the image to that frame's layered pane and marks the pane so a repeat call
 * adds nothing.
 */
import java.awt.Frame;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public final class PointBlankZilyanaEntry {
    private static final String RESOURCE = "/client/branding/commander-zilyana-530-idle.gif";
    private static final String INSTALLED = "pointblank.zilyana.idle.installed";
    private static final int RIGHT_X = 454;
    private static final int TOP_Y = 45;
    private static final int W = 142;
    private static final int H = 175;

    private PointBlankZilyanaEntry() {}

    public static void main(final String[] args) {
        // Two arguments, or one that isn't "--ui", take this branch and get no overlay.
        if (args.length > 0 && (args.length != 1 || !"--ui".equals(args[0]))) {
            PointBlankRestoredEntry.main(args);
            return;
        }
        PointBlankRestoredEntry.main(args);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Poll for the 610x355 launcher frame and attach the overlay once it is shown.
                final Timer timer = new Timer(125, null);
                timer.addActionListener(event -> {
                    for (Frame candidate : Frame.getFrames()) {
                        if (candidate instanceof JFrame && candidate.isDisplayable()) {
                            JFrame window = (JFrame) candidate;
                            if (window.getWidth() == 610 && window.getHeight() == 355) {
                                attach(window);
                                timer.stop();
                                return;
                            }
                        }
                    }
                });
                timer.setRepeats(true);
                timer.start();
                // Catches a frame already shown before the first timer tick; the timer is stopped
                // here too, so attach does not run twice.
                for (Frame frame : Frame.getFrames()) {
                    if (frame instanceof JFrame && frame.isDisplayable()
                            && frame.getWidth() == 610 && frame.getHeight() == 355) {
                        attach((JFrame) frame);
                        timer.stop();
                        break;
                    }
                }
            }
        });
    }

    private static void attach(final JFrame frame) {
        JLayeredPane layeredPane = frame.getLayeredPane();
        // The client property set below makes attach idempotent per pane.
        if (Boolean.TRUE.equals(layeredPane.getClientProperty(INSTALLED))) {
            return;
        }
        URL resource = PointBlankZilyanaEntry.class.getResource(RESOURCE);
        if (resource == null) {
            System.err.println("POINT_BLANK_ZILYANA_ASSET_MISSING: original launcher remains usable");
            return;
        }
        ImageIcon icon = new ImageIcon(resource);
        // The image must match the fixed bounds exactly; a failed load reports -1 and is rejected
        // too.
        if (icon.getIconWidth() != W || icon.getIconHeight() != H) {
            System.err.println("POINT_BLANK_ZILYANA_ASSET_INVALID: original launcher remains usable");
            return;
        }
        JLabel label = new JLabel(icon);
        label.setName("commander-zilyana-native530-idle");
        label.setOpaque(false);
        // The label spans x 454 to 596 and y 45 to 220, inside the 610x355 frame.
        label.setBounds(RIGHT_X, TOP_Y, W, H);
        // PALETTE_LAYER sits above the default layer, so the image draws over the content pane.
        layeredPane.add(label, JLayeredPane.PALETTE_LAYER);
        layeredPane.putClientProperty(INSTALLED, Boolean.TRUE);
        label.repaint();
    }
}
