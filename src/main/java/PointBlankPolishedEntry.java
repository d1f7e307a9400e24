/*
 * Restyles a launcher window that other startup code builds, rather than building its own UI.
 * After delegating startup, a Swing timer polls for a 610×355 frame. apply() then finds the stock
 * progress bar, percent label, auto-update checkbox and three action buttons, hides them, and adds
 * custom-painted replacements at fixed pixel positions. The replacements hold no logic: each click
 * goes to the hidden original through doClick, and a second timer copies the originals' enabled
 * state onto them. A root-pane client property marks a finished frame so later polling ticks leave
 * it alone.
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
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Path2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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

public final class PointBlankPolishedEntry {

    /**
     * Client-property key set on the root pane only after every replacement is added. apply()
     * checks it first, so the endlessly repeating hook restyles each frame at most once.
     */
    private static final String APPLIED = "pointblank.polished.applied";
    /**
     * Classpath resource paths for the toggle images. read() yields null when one is absent, and
     * AutoUpdateControl then reserves a 19-pixel slot instead.
     */
    private static final String REMEMBER_OFF = "/client/branding/theme/remember-off.png";
    private static final String REMEMBER_ON = "/client/branding/theme/remember-on.png";
    private static final String DISCORD_URL = "https://discord.gg/example";
    /**
     * Fixed geometry for the progress bar, which is centred horizontally at BAR_Y; with a
     * 600-pixel-wide content pane its x is (600 - 326) / 2 = 137.
     */
    private static final int BAR_WIDTH = 326;
    private static final int BAR_HEIGHT = 24;
    private static final int BAR_Y = 214;

    private PointBlankPolishedEntry() {}

    public static void main(String[] args) {
        // The delegated entry runs first. The hook is queued afterwards on the event thread, so
        // frame lookup and restyling happen on the Swing thread.
        PointBlankCompactControlsEntry.main(args);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                installHook();
            }
        });
    }

    private static void installHook() {
        // Polls every 150 ms and is never stopped. Once the frame is flagged, each tick returns
        // early. A frame whose controls are not all present yet is simply tried again on the next
        // tick.
        Timer timer = new Timer(150, new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                JFrame frame = PointBlankPolishedEntry.findTargetFrame();
                if (frame != null) PointBlankPolishedEntry.apply(frame);
            }
        });
        timer.setRepeats(true);
        timer.start();
    }

    /**
     * Picks the target only by type, displayability and an exact 610×355 size. The first match in
     * Frame.getFrames order wins, and null means no such frame exists yet.
     */
    private static JFrame findTargetFrame() {
        Frame[] frames = Frame.getFrames();
        for (Frame frame : frames) {
            if (frame instanceof JFrame && frame.isDisplayable() && frame.getWidth() == 610 && frame.getHeight() == 355) {
                return (JFrame) frame;
            }
        }
        return null;
    }

    private static void apply(final JFrame frame) {
        final JRootPane rootPane = frame.getRootPane();
        if (Boolean.TRUE.equals(rootPane.getClientProperty(APPLIED))) return;

        // The cast assumes the content pane is a JPanel; any other content pane type throws
        // ClassCastException on this tick.
        final JPanel contentPane = (JPanel) frame.getContentPane();
        List<Component> all = new ArrayList<Component>();
        // Flattens the whole content-pane tree depth-first, so controls nested inside sub-panels
        // are found too.
        collect(contentPane, all);

        JProgressBar progress = null;
        JLabel percent = null;
        JCheckBox autoUpdate = null;
        JButton play = null;
        JButton check = null;
        JButton repair = null;
        List<Component> oldCustom = new ArrayList<Component>();

        // Later matches overwrite earlier ones, so for each role the last match in depth-first
        // order is kept. Buttons are tested before the generic JComponent branch, so buttons never
        // reach the custom-name check.
        for (Component component : all) {
            if (component instanceof JProgressBar && !(component instanceof JScrollBar)) {
                progress = (JProgressBar) component;
            } else if (component instanceof JLabel) {
                JLabel label = (JLabel) component;
                // The percent label is recognised only by position: its top edge must lie between
                // 238 and 271 inclusive.
                if (label.getY() >= 238 && label.getY() < 272) percent = label;
            } else if (component instanceof JCheckBox && "pointblank.auto-update".equals(component.getName())) {
                autoUpdate = (JCheckBox) component;
            } else if (component instanceof JButton) {
                JButton button = (JButton) component;
                String text = button.getText();
                if ("PLAY POINT BLANK".equals(text)) play = button;
                else if ("CHECK UPDATES".equals(text) || "CHECK FOR UPDATES".equals(text)) check = button;
                else if ("REPAIR / REFRESH".equals(text) || "REPAIR".equals(text)) repair = button;
            } else if (component instanceof JComponent) {
                String name = component.getName();
                // Components left by an earlier restyle layer are recognised by their name and
                // hidden below rather than removed.
                if (name != null && (name.startsWith("pointblank.custom.") || name.equals("pointblank.auto.custom"))) oldCustom.add(component);
            }
        }
        // If any role is still unfilled, nothing is changed and no flag is set, so the next poll
        // tries again.
        if (progress == null || percent == null || autoUpdate == null || play == null || check == null || repair == null) return;

        progress.setBounds((contentPane.getWidth() - BAR_WIDTH) / 2, BAR_Y, BAR_WIDTH, BAR_HEIGHT);
        for (Component component : oldCustom) component.setVisible(false);
        percent.setVisible(false);
        autoUpdate.setVisible(false);
        play.setVisible(false);
        check.setVisible(false);
        repair.setVisible(false);
        // Also hides a floating percent label in the layered pane's drag layer; collect() never
        // reaches it because it walks only the content pane.
        hideOldPercent(frame);

        // Final copies let the anonymous listeners and the sync timer capture the located
        // originals.
        final JButton originalPlay = play;
        final JButton originalCheck = check;
        final JButton originalRepair = repair;
        final AutoUpdateControl auto = new AutoUpdateControl(autoUpdate);
        auto.setName("pointblank.auto.custom");
        Dimension autoSize = auto.getPreferredSize();
        // Centred at y = 268 at its preferred size, between the bar and the button row.
        auto.setBounds((contentPane.getWidth() - autoSize.width) / 2, 268, autoSize.width, autoSize.height);
        contentPane.add(auto);

        final TrimButton playButton = new TrimButton("PLAY POINT BLANK");
        final TrimButton checkButton = new TrimButton("CHECK FOR UPDATES");
        final TrimButton repairButton = new TrimButton("REPAIR");
        final DiscordButton discordButton = new DiscordButton("Discord");
        playButton.setName("pointblank.custom.play");
        checkButton.setName("pointblank.custom.check");
        repairButton.setName("pointblank.custom.repair");
        discordButton.setName("pointblank.custom.discord");
        // Each replacement forwards to its hidden original only while that original is enabled, so
        // the original's own handlers do the real work.
        playButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent event) { if (originalPlay.isEnabled()) originalPlay.doClick(); } });
        checkButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent event) { if (originalCheck.isEnabled()) originalCheck.doClick(); } });
        repairButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent event) { if (originalRepair.isEnabled()) originalRepair.doClick(); } });
        discordButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent event) { openDiscord(); } });

        // Row layout: the total is the sum of preferred widths plus one 8-pixel gap between
        // neighbours. For example, widths 120, 130, 60 and 80 give 390 + 3 × 8 = 414, and the row
        // starts at (contentWidth - 414) / 2. Every button gets the tallest preferred height.
        JComponent[] buttons = new JComponent[] { playButton, checkButton, repairButton, discordButton };
        int gap = 8;
        int total = 0;
        int height = 0;
        for (JComponent button : buttons) {
            Dimension d = button.getPreferredSize();
            total += d.width;
            // Compares by identity with the last element, so no trailing gap is counted.
            if (button != buttons[buttons.length - 1]) total += gap;
            height = Math.max(height, d.height);
        }
        int x = (contentPane.getWidth() - total) / 2;
        int y = 304;
        for (JComponent button : buttons) {
            Dimension d = button.getPreferredSize();
            button.setBounds(x, y, d.width, height);
            contentPane.add(button);
            x += d.width + gap;
        }

        // Every 120 ms copies each original's enabled state onto its replacement, so a disabled
        // original shows as a dimmed replacement. The timer stops itself once the frame is no
        // longer displayable.
        Timer sync = new Timer(120, new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                if (!frame.isDisplayable()) { ((Timer) event.getSource()).stop(); return; }
                playButton.setEnabled(originalPlay.isEnabled());
                checkButton.setEnabled(originalCheck.isEnabled());
                repairButton.setEnabled(originalRepair.isEnabled());
                auto.syncFromOriginal();
            }
        });
        sync.setRepeats(true);
        sync.start();

        rootPane.putClientProperty(APPLIED, Boolean.TRUE);
        // Revalidate and repaint make the absolutely positioned additions appear at once.
        frame.revalidate();
        frame.repaint();
    }

    private static void hideOldPercent(final JFrame frame) {
        Component[] floating = frame.getLayeredPane().getComponentsInLayer(JLayeredPane.DRAG_LAYER);
        for (Component component : floating) {
            if (component instanceof JComponent && "pointblank.center.percent".equals(component.getName())) component.setVisible(false);
        }
    }

    private static void openDiscord() {
        // Opening the browser is best effort: if the desktop API is unsupported or browse throws,
        // the click does nothing.
        try { if (Desktop.isDesktopSupported()) Desktop.getDesktop().browse(URI.create(DISCORD_URL)); } catch (Exception ignored) {}
    }

    /**
     * Recursive pre-order walk; each child is added before its own descendants.
     */
    private static void collect(Container host, List<Component> result) {
        for (Component child : host.getComponents()) {
            result.add(child);
            if (child instanceof Container) collect((Container) child, result);
        }
    }

    private static BufferedImage read(String path) {
        // getResource returns null for a missing resource, which makes ImageIO.read throw
        // IllegalArgumentException. Both that and read errors become null, so callers must handle
        // a null image.
        try { return ImageIO.read(PointBlankPolishedEntry.class.getResource(path)); } catch (IOException ignored) { return null; } catch (IllegalArgumentException ignored) { return null; }
    }

    /**
     * Draws the text as a glyph outline at baseline x, y. A 1-pixel black stroke goes down first
     * and a white fill is drawn over it, so only the outer half of the stroke shows as an outline.
     */
    private static void drawBlackOutlineWhiteFill(Graphics2D g, Font font, String text, int x, int y) {
        Shape outline = font.createGlyphVector(g.getFontRenderContext(), text).getOutline(x, y);
        g.setStroke(new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.setColor(Color.BLACK);
        g.draw(outline);
        g.setColor(Color.WHITE);
        g.fill(outline);
    }

    /**
     * Shared base for the replacement buttons. It turns off all stock JButton painting and draws
     * itself in paintComponent; subclasses supply the background and the label's x position. Its
     * own mouse listener tracks hover and press, which drive the colour and a 1-pixel pressed
     * offset.
     */
    private static abstract class BaseButton extends JButton {
        protected final String label;
        protected final Font font = new Font("SansSerif", Font.BOLD, 11);
        protected boolean hover;
        protected boolean press;

        BaseButton(String text) {
            super(text);
            this.label = text;
            setOpaque(false);
            setFocusPainted(false);
            setBorderPainted(false);
            setContentAreaFilled(false);
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            setMargin(new Insets(0, 0, 0, 0));
            addMouseListener(new MouseAdapter() {
                public void mouseEntered(MouseEvent event) { hover = true; repaint(); }
                // Leaving the button also clears press, so dragging off and releasing elsewhere
                // does not leave it drawn as pressed.
                public void mouseExited(MouseEvent event) { hover = false; press = false; repaint(); }
                public void mousePressed(MouseEvent event) { if (isEnabled()) { press = true; repaint(); } }
                public void mouseReleased(MouseEvent event) { press = false; repaint(); }
            });
        }

        /**
         * Width is the extraSpace padding on each side of the label's pixel width. Height is at
         * least 27; for example, a 14-pixel font height gives max(27, 22) = 27.
         */
        @Override public Dimension getPreferredSize() {
            FontMetrics fm = getFontMetrics(font);
            int[] pad = extraSpace(fm);
            int width = pad[0] + fm.stringWidth(label) + pad[1];
            int height = Math.max(27, fm.getHeight() + 8);
            return new Dimension(width, height);
        }

        protected int[] extraSpace(FontMetrics fm) { return new int[] { 6, 6 }; }
        protected abstract void paintInterior(Graphics2D g, int width, int height, int shift);
        protected abstract int contentX(FontMetrics fm, int width);

        @Override protected void paintComponent(Graphics raw) {
            // Paints on a copy of the Graphics so the hints, font and stroke set here do not leak
            // into other painting; the copy is disposed at the end.
            Graphics2D g = (Graphics2D) raw.create();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            int width = getWidth();
            int height = getHeight();
            int shift = press ? 1 : 0;
            paintInterior(g, width, height, shift);
            g.setFont(font);
            FontMetrics fm = g.getFontMetrics();
            // The baseline centres the font's line box vertically. With height 27, font height 14
            // and ascent 11 it is (27 - 14) / 2 + 11 = 17, plus 1 while pressed.
            paintLabel(g, fm, contentX(fm, width) + shift, (height - fm.getHeight()) / 2 + fm.getAscent() + shift, width, height);
            g.dispose();
        }

        protected void paintLabel(Graphics2D g, FontMetrics fm, int x, int y, int width, int height) {
            drawBlackOutlineWhiteFill(g, font, label, x, y);
        }
    }

    private static final class TrimButton extends BaseButton {
        TrimButton(String text) { super(text); }
        @Override protected void paintInterior(Graphics2D g, int width, int height, int shift) {
            // The shell is inset half a pixel and drawn 2 pixels smaller, so the 1-pixel outline
            // stays inside the bounds even when a press shifts it by 1.
            RoundRectangle2D.Float shell = new RoundRectangle2D.Float(0.5f + shift, 0.5f + shift, width - 2f, height - 2f, 12f, 12f);
            // An enabled button uses the normal fill or the lighter hover fill. A disabled button
            // uses a flat darker grey whatever the hover state.
            g.setColor(isEnabled() ? (hover ? new Color(72, 76, 90) : new Color(58, 62, 74)) : new Color(52, 55, 60));
            g.fill(shell);
            g.setColor(Color.BLACK);
            g.setStroke(new BasicStroke(1f));
            g.draw(shell);
        }
        @Override protected int contentX(FontMetrics fm, int width) { return (width - fm.stringWidth(label)) / 2; }
    }

    private static final class DiscordButton extends BaseButton {
        private final int iconW = 18;
        private final int iconGap = 5;

        DiscordButton(String text) { super(text); }
        @Override protected int[] extraSpace(FontMetrics fm) { return new int[] { 6, 6 }; }
        /**
         * Replaces the base sizing to make room for the 18-pixel icon and 5-pixel gap: 6 + 18 + 5
         * + text width + 6.
         */
        @Override public Dimension getPreferredSize() {
            FontMetrics fm = getFontMetrics(font);
            int width = 6 + iconW + iconGap + fm.stringWidth(label) + 6;
            int height = Math.max(27, fm.getHeight() + 8);
            return new Dimension(width, height);
        }

        @Override protected void paintInterior(Graphics2D g, int width, int height, int shift) {
            RoundRectangle2D.Float shell = new RoundRectangle2D.Float(0.5f + shift, 0.5f + shift, width - 2f, height - 2f, 12f, 12f);
            g.setColor(isEnabled() ? (hover ? new Color(98, 114, 240) : new Color(88, 101, 242)) : new Color(70, 78, 170));
            g.fill(shell);
            g.setColor(Color.BLACK);
            g.setStroke(new BasicStroke(1f));
            g.draw(shell);
        }

        @Override protected int contentX(FontMetrics fm, int width) {
            // Centres icon, gap and text as one block, so the icon starts at (width - (23 + text
            // width)) / 2.
            int totalWidth = iconW + iconGap + fm.stringWidth(label);
            return (width - totalWidth) / 2;
        }

        /**
         * Ignores the x passed in and recomputes the block start, adding the press offset itself.
         * The 14-pixel-high icon is centred vertically, and the text starts 23 pixels right of the
         * icon on the shared baseline y.
         */
        @Override protected void paintLabel(Graphics2D g, FontMetrics fm, int x, int y, int width, int height) {
            int logoX = contentX(fm, width) + (press ? 1 : 0);
            int logoY = (height - 14) / 2 + (press ? 1 : 0);
            drawDiscordLogo(g, logoX, logoY, iconW, 14);
            drawBlackOutlineWhiteFill(g, font, label, logoX + iconW + iconGap, y);
        }

        /**
         * Path coordinates are relative to an 18×14 box placed at x, y by translate on a separate
         * Graphics copy. It fills a dark rounded rectangle first, then the white body path, then
         * two small dots and two short strokes in black.
         */
        private void drawDiscordLogo(Graphics2D parent, int x, int y, int w, int h) {
            Graphics2D g = (Graphics2D) parent.create();
            g.translate(x, y);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            Path2D body = new Path2D.Float();
            body.moveTo(4, 2);
            body.curveTo(6, 1, 12, 1, 14, 2);
            body.lineTo(16, 5);
            body.curveTo(17, 6, 17, 9, 16, 10);
            body.lineTo(14.5f, 12);
            body.lineTo(12.5f, 11.1f);
            body.curveTo(10.8f, 11.8f, 7.2f, 11.8f, 5.5f, 11.1f);
            body.lineTo(3.5f, 12);
            body.lineTo(2, 10);
            body.curveTo(1, 9, 1, 6, 2, 5);
            body.closePath();
            g.setColor(Color.BLACK);
            g.fill(new RoundRectangle2D.Float(2.5f, 2.2f, 13f, 8.5f, 6f, 6f));
            g.setColor(Color.WHITE);
            g.fill(body);
            g.setColor(Color.BLACK);
            g.fillOval(6, 6, 2, 2);
            g.fillOval(10, 6, 2, 2);
            g.drawLine(4, 4, 6, 3);
            g.drawLine(14, 4, 12, 3);
            g.dispose();
        }
    }

    /**
     * Image-based replacement for the hidden auto-update checkbox. It keeps no checked state of
     * its own: each paint reads original.isSelected(), so syncFromOriginal only needs to repaint,
     * and a click toggles the original through doClick when the original is enabled.
     */
    private static final class AutoUpdateControl extends JComponent {
        private final JCheckBox original;
        private final BufferedImage offImage = read(REMEMBER_OFF);
        private final BufferedImage onImage = read(REMEMBER_ON);
        private final String text = "Auto Update";
        private final Font font = new Font("SansSerif", Font.BOLD, 12);
        private boolean hover;

        AutoUpdateControl(JCheckBox original) {
            this.original = original;
            setOpaque(false);
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            addMouseListener(new MouseAdapter() {
                public void mouseEntered(MouseEvent event) { hover = true; repaint(); }
                public void mouseExited(MouseEvent event) { hover = false; repaint(); }
                // Repainting after the click shows the original's new selection at once instead of
                // waiting for the sync timer.
                public void mouseClicked(MouseEvent event) { if (AutoUpdateControl.this.original.isEnabled()) AutoUpdateControl.this.original.doClick(); syncFromOriginal(); }
            });
        }

        void syncFromOriginal() { repaint(); }

        @Override public Dimension getPreferredSize() {
            FontMetrics fm = getFontMetrics(font);
            // Width is the icon width, a 6-pixel gap and the text width. Height is the taller of
            // icon and font line, plus 2. When the image is missing, a 19-pixel icon is assumed.
            int width = (onImage != null ? onImage.getWidth() : 19) + 6 + fm.stringWidth(text);
            int height = Math.max(fm.getHeight(), (onImage != null ? onImage.getHeight() : 19)) + 2;
            return new Dimension(width, height);
        }

        @Override protected void paintComponent(Graphics raw) {
            Graphics2D g = (Graphics2D) raw.create();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            BufferedImage icon = original.isSelected() ? onImage : offImage;
            // The icon is centred vertically. When the image is missing, no icon is drawn, but the
            // text still starts after the 19-pixel slot.
            int iy = (getHeight() - (icon != null ? icon.getHeight() : 19)) / 2;
            if (icon != null) g.drawImage(icon, 0, iy, null);
            // The translucent hover wash is painted after the icon and before the text, so the
            // label stays fully white.
            if (hover && isEnabled()) {
                g.setColor(new Color(255, 255, 255, 28));
                g.fillRoundRect(0, 0, getWidth(), getHeight(), 12, 12);
            }
            FontMetrics fm = g.getFontMetrics(font);
            int tx = (icon != null ? icon.getWidth() : 19) + 6;
            int ty = (getHeight() - fm.getHeight()) / 2 + fm.getAscent();
            drawBlackOutlineWhiteFill(g, font, text, tx, ty);
            g.dispose();
        }
    }
}
