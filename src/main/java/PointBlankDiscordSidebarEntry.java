/*
 * Restyles a 610 by 329 Swing frame after PointBlankSidebarEntry.main has run. For a UI launch,
 * hook polls the open frames on a Swing timer, and apply finds controls in the frame's component
 * tree by name, relabels the sidebar toggle by reflection, pins three controls to fixed positions
 * and gives the named button a custom border. A root-pane client property marks a frame as done,
 * and the timer stops only when apply reports success.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.AbstractBorder;

/**
 * Moves Auto Update / Enable Sidebar to the left-bottom area and paints the
 * Discord button border as Discord purple.
 */
public final class PointBlankDiscordSidebarEntry {
    /**
     * Client property set on the root pane after a successful apply, so later ticks return true at
     * once instead of moving the controls again.
     */
    private static final String INSTALLED = "pointblank.discord.sidebar.installed";

    private static final String AUTO = "pointblank.nav.auto";
    private static final String SIDEBAR = "pointblank.nav.enable-sidebar";
    private static final String LAUNCH = "pointblank.nav.launch-after-update";
    private static final String DISCORD = "pointblank.nav.discord";

    private PointBlankDiscordSidebarEntry() {}

    public static void main(String[] args) {
        PointBlankSidebarEntry.main(args);

        // Only no arguments or the single argument --ui count as a UI launch; any other argument
        // list skips the hook.
        boolean uiLaunch = args.length == 0 || (args.length == 1 && "--ui".equals(args[0]));
        if (!uiLaunch) return;

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                hook();
            }
        });
    }

    private static void hook() {
        // Polls every 120 ms because the target frame may not exist yet.
        final Timer timer = new Timer(120, null);
        timer.addActionListener(e -> {
            for (Frame frame : Frame.getFrames()) {
                if (!(frame instanceof JFrame)) continue;
                if (!frame.isDisplayable()) continue;
                // Only a displayable JFrame of exactly 610 by 329 pixels qualifies.
                if (frame.getWidth() != 610 || frame.getHeight() != 329) continue;

                if (apply((JFrame) frame)) {
                    timer.stop();
                    return;
                }
            }
        });
        timer.start();
    }

    private static boolean apply(final JFrame frame) {
        final JRootPane root = frame.getRootPane();
        if (Boolean.TRUE.equals(root.getClientProperty(INSTALLED))) return true;
        // Returning false makes the timer retry on its next tick, so apply waits until the root
        // pane carries this property as TRUE.
        if (!Boolean.TRUE.equals(root.getClientProperty("pointblank.sidebar.toggle.attached"))) return false;

        List<Component> components = new ArrayList<Component>();
        collect(frame.getContentPane(), components);

        JComponent auto = find(components, AUTO);
        JComponent sidebar = find(components, SIDEBAR);
        JComponent launch = find(components, LAUNCH);
        JComponent discord = find(components, DISCORD);

        // If any control is missing, or the named button is not a JButton, nothing is changed and
        // the next tick tries again.
        if (auto == null || sidebar == null || launch == null || !(discord instanceof JButton)) return false;

        // The sidebar toggle keeps its label in a private "text" field.
        try {
            // getDeclaredField searches only the toggle's own class; a reflective failure returns
            // false before any bounds change, so the attempt repeats.
            Field textField = sidebar.getClass().getDeclaredField("text");
            textField.setAccessible(true);
            textField.set(sidebar, "Enable Sidebar");
        } catch (ReflectiveOperationException e) {
            System.err.println("POINT_BLANK_TOGGLE_LABEL_ERROR: " + e);
            return false;
        }

        // Stacks the controls on a shared left edge at y 229, 254 and 278; the toggle's width is
        // its preferred width capped at 133, so 150 becomes 133.
        final int x = 22;
        auto.setBounds(x, 229, auto.getWidth(), 23);
        sidebar.setBounds(x, 254, Math.min(133, sidebar.getPreferredSize().width), 23);
        launch.setBounds(x, 278, launch.getWidth(), 35);
        auto.repaint();
        sidebar.repaint();
        launch.repaint();

        JButton discordButton = (JButton) discord;
        // setBorderPainted(true) is needed because a button with border painting off skips its
        // border, and this border draws the whole face.
        discordButton.setBorder(new DiscordPurplePaint());
        discordButton.setBorderPainted(true);
        discordButton.repaint();

        root.putClientProperty(INSTALLED, Boolean.TRUE);
        frame.revalidate();
        frame.repaint();
        return true;
    }

    private static JComponent find(List<Component> components, String name) {
        for (Component component : components) {
            if (component instanceof JComponent && name.equals(component.getName())) {
                return (JComponent) component;
            }
        }
        return null;
    }

    /**
     * Depth-first pre-order walk, so the list holds every descendant and find returns the first
     * match in that order.
     */
    private static void collect(Container parent, List<Component> out) {
        Component[] children = parent.getComponents();
        for (Component child : children) {
            out.add(child);
            if (child instanceof Container) collect((Container) child, out);
        }
    }

    /**
     * Fills the button's full bounds and draws its label, which is why isBorderOpaque returns
     * true.
     */
    private static final class DiscordPurplePaint extends AbstractBorder {
        private static final long serialVersionUID = 1L;
        private static final Color DISCORD_PURPLE = new Color(88, 101, 242);
        private static final Font FONT = new Font(Font.DIALOG, Font.BOLD, 14);

        @Override
        public boolean isBorderOpaque() {
            return true;
        }

        @Override
        public void paintBorder(Component component, Graphics graphics, int x, int y, int width, int height) {
            Graphics2D g2 = (Graphics2D) graphics.create();
            try {
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

                Color color = DISCORD_PURPLE;
                JButton button = (JButton) component;
                // States are tested in order, so a disabled button keeps the disabled shade even
                // when pressed or under the mouse.
                if (!button.isEnabled()) color = new Color(79, 88, 155);
                else if (button.getModel().isPressed()) color = new Color(65, 75, 185);
                else if (button.getModel().isRollover()) color = new Color(104, 117, 252);

                g2.setColor(color);
                g2.fillRect(x, y, width, height);

                g2.setFont(FONT);
                FontMetrics metrics = g2.getFontMetrics();
                String text = button.getText();
                // Width 120 and text width 80 give tx = x + 20; ty centres the font box vertically
                // and adds the ascent to reach the baseline.
                float tx = x + (width - metrics.stringWidth(text)) / 2f;
                float ty = y + (height - metrics.getHeight()) / 2f + metrics.getAscent();
                // The label becomes a glyph shape so it can be stroked with a dark 1 px outline
                // and then filled white.
                Shape outline = FONT
                        .createGlyphVector(g2.getFontRenderContext(), text)
                        .getOutline(tx, ty);
                g2.setColor(new Color(22, 26, 49));
                g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                g2.draw(outline);
                g2.setColor(Color.WHITE);
                g2.fill(outline);
            } finally {
                g2.dispose();
            }
        }
    }
}
