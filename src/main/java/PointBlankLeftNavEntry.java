/*
 * Waits for the launcher's 610×355 window after delegating startup, then restyles it once. It
 * hides the existing controls and adds a column of five custom nav buttons that forward to the
 * hidden originals, a painted auto-update toggle mirroring the hidden checkbox, a divider, a
 * drifting particle background and an animated colored trim. A 40 ms timer keeps re-hiding
 * competing controls, re-placing the progress bar and copying enabled state from the originals,
 * because other code may show or move them again. The update button runs the launcher's prepare
 * step on a worker thread through reflection, with a proxy relaying progress to the bar and status
 * label; a shared flag allows one run at a time.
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
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.Ellipse2D;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.PathIterator;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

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

public final class PointBlankLeftNavEntry {
    /**
     * Client property key that marks a root pane as already restyled; apply checks it first, so
     * later hook ticks do not add a second set of controls.
     */
    private static final String APPLIED = "pointblank.leftnav.applied";
    private static final String REMEMBER_OFF = "/client/branding/theme/remember-off.png";
    private static final String REMEMBER_ON = "/client/branding/theme/remember-on.png";
    private static final String DISCORD_URL = "https://discord.gg/EXAMPLE";
    private static final String WEBSITE_URL = "https://www.launcher.example/";
    /**
     * Nav button i sits at y = 74 + i*(27+5), so the fifth button (i=4) lands at y = 202, and the
     * last one ends at 229, just above the bar at 233.
     */
    private static final int NAV_X = 18, NAV_Y = 74, NAV_W = 128, NAV_H = 27, NAV_GAP = 5, DIVIDER_X = 160;
    /**
     * The bar is 300 wide at x=194; MAIN_CENTER_X centers the auto toggle, whose x is 385 minus
     * half its preferred width.
     */
    private static final int BAR_W = 300, BAR_H = 24, BAR_Y = 233, MAIN_CENTER_X = 385;
    /**
     * True while a cache update worker runs: set by compareAndSet in runCacheUpdate, cleared in
     * its finally block, and also read to keep UPDATE disabled meanwhile.
     */
    private static final AtomicBoolean UPDATING = new AtomicBoolean(false);
    private enum NavStyle { GREY_ONE, GREY_TWO, PLAY_RED }
    /**
     * WEBSITE also serves as the fallback when a NavButton is built with a null action.
     */
    private enum NavAction { WEBSITE, DISCORD, UPDATE, REPAIR, PLAY }
    private PointBlankLeftNavEntry() { }

    /**
     * Runs the polished entry's startup first, then schedules the hook on the event dispatch
     * thread.
     */
    public static void main(String[] args) {
        PointBlankPolishedEntry.main(args);
        SwingUtilities.invokeLater(new Runnable() { public void run() { installHook(); } });
    }

    /**
     * Polls every 140 ms for the target frame; this timer is never stopped here, so apply runs on
     * every tick and relies on the APPLIED marker to return early.
     */
    private static void installHook() {
        final Timer timer = new Timer(140, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFrame frame = findTargetFrame();
                if (frame != null) apply(frame);
            }
        });
        timer.setRepeats(true); timer.start();
    }

    private static JFrame findTargetFrame() {
        // The launcher window is recognised only as a displayable JFrame of exactly 610x355; the
        // first match in Frame.getFrames order wins.
        for (Frame f : Frame.getFrames()) if (f instanceof JFrame && f.isDisplayable() && f.getWidth() == 610 && f.getHeight() == 355) return (JFrame)f;
        return null;
    }

    private static void apply(final JFrame frame) {
        final JRootPane root = frame.getRootPane();
        if (Boolean.TRUE.equals(root.getClientProperty(APPLIED))) return;
        final JPanel panel = (JPanel)frame.getContentPane();
        // Flattens the whole content tree so controls are found at any nesting depth.
        List<Component> all = new ArrayList<Component>(); collect(panel, all);
        JProgressBar oldBar = null; JCheckBox oldAuto = null; JButton oldPlay = null, oldCheck = null, oldRepair = null; Component commander = null; List<Component> removable = new ArrayList<Component>();
        for (Component c : all) {
            // Later matches overwrite earlier ones, so the last progress bar in traversal order is
            // the one kept.
            if (c instanceof JProgressBar && !(c instanceof JScrollBar)) oldBar = (JProgressBar)c;
            else if (c instanceof JCheckBox && "pointblank.auto-update".equals(c.getName())) oldAuto = (JCheckBox)c;
            else if (c instanceof JButton) { JButton b = (JButton)c; String t = b.getText();
                // Original buttons are matched by exact visible text, with two accepted spellings
                // each for the check and repair buttons.
                if ("PLAY POINT BLANK".equals(t)) oldPlay = b; else if ("CHECK UPDATES".equals(t) || "CHECK FOR UPDATES".equals(t)) oldCheck = b; else if ("REPAIR / REFRESH".equals(t) || "REPAIR".equals(t)) oldRepair = b; }
            if (c instanceof JComponent) { String n = c.getName(), ck = c.getClass().getName();
                // Gathers components left by earlier restyle passes or by other entry classes,
                // identified by name prefix or by the nested-class name prefix, so they can be
                // hidden below.
                if ((n != null && (n.startsWith("pointblank.custom.") || n.equals("pointblank.auto.custom") || n.startsWith("pointblank.nav.") || n.equals("pointblank.nav.divider"))) || ck.startsWith("PointBlankCompactControlsEntry$") || ck.startsWith("PointBlankPolishedEntry$")) removable.add(c); if ("commander-zilyana-native530-idle".equals(n)) commander = c; }
        }
        // If any of the five original controls is missing, return without setting APPLIED, so the
        // next hook tick tries again while the window is still being built.
        if (oldBar == null || oldAuto == null || oldPlay == null || oldCheck == null || oldRepair == null) return;

        // Originals are hidden, not removed, so their enabled state and doClick stay available as
        // the source of truth for the new controls.
        for (Component c : removable) c.setVisible(false); oldAuto.setVisible(false); oldPlay.setVisible(false); oldCheck.setVisible(false); oldRepair.setVisible(false);
        if (commander != null) commander.setBounds(453, 46, 142, 175);
        oldBar.setBounds(194, BAR_Y, BAR_W, BAR_H); hideOldPercent(frame);
        final JButton oldPlayFinal = oldPlay, oldCheckFinal = oldCheck, oldRepairFinal = oldRepair;
        final AutoUpdateControl auto = new AutoUpdateControl(oldAuto); auto.setName("pointblank.nav.auto"); Dimension pref = auto.getPreferredSize();
        // Centers the toggle on x=385 at y=266; for a preferred width of 100 the x is 385 - 50 =
        // 335.
        auto.setBounds(MAIN_CENTER_X - pref.width/2, 266, pref.width, pref.height); panel.add(auto);

        // Passing null maps to NavAction.WEBSITE in the constructor, so this button gets the
        // website listener.
        final NavButton bWeb = new NavButton("WEBSITE", NavStyle.GREY_ONE, null);
        final NavButton bDiscord = new NavButton("DISCORD", NavStyle.GREY_TWO, NavAction.DISCORD);
        final NavButton bUpdate = new NavButton("UPDATE", NavStyle.GREY_ONE, NavAction.UPDATE);
        final NavButton bRepair = new NavButton("REPAIR", NavStyle.GREY_TWO, NavAction.REPAIR);
        final NavButton bPlay = new NavButton("PLAY NOW", NavStyle.PLAY_RED, NavAction.PLAY);
        NavButton[] buttons = new NavButton[] { bWeb, bDiscord, bUpdate, bRepair, bPlay };
        // Parallel to buttons by index: only REPAIR and PLAY forward to original buttons; the
        // first three have their own listeners and never read these null entries.
        final JButton[] targets = new JButton[] { null, null, null, oldRepairFinal, oldPlayFinal };
        final JProgressBar progressBar = oldBar; final JLabel progressStatus = findProgressStatus(all);
        for (int i = 0; i < buttons.length; i++) {
            // The name is derived from the label, e.g. "PLAY NOW" becomes
            // "pointblank.nav.play-now", so enforceState and later passes can recognise it.
            final NavButton b = buttons[i]; final JButton target = targets[i]; b.setName("pointblank.nav." + b.label.toLowerCase().replace(' ', '-')); b.setBounds(NAV_X, NAV_Y + i * (NAV_H + NAV_GAP), NAV_W, NAV_H);
            // UPDATE runs only when the hidden original check button is enabled and no update is
            // in flight; REPAIR and PLAY simply click their hidden originals when those are
            // enabled.
            if (b.action == NavAction.WEBSITE) b.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { openLink(WEBSITE_URL); } });
            else if (b.action == NavAction.DISCORD) b.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { openLink(DISCORD_URL); } });
            else if (b.action == NavAction.UPDATE) b.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { if (oldCheckFinal.isEnabled() && !UPDATING.get()) runCacheUpdate(b, progressBar, progressStatus); } });
            else b.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { if (target != null && target.isEnabled()) target.doClick(); } });
            panel.add(b);
        }
        Divider divider = new Divider(); divider.setName("pointblank.nav.divider"); divider.setBounds(DIVIDER_X, 64, 2, 252); panel.add(divider);
        // The particle layer covers the panel size as measured now and is moved to the highest
        // z-order index, which Swing paints first, so it lies behind every other child.
        final ParticleField particles = new ParticleField(); particles.setName("pointblank.background.particles"); particles.setBounds(0, 0, panel.getWidth(), panel.getHeight()); panel.add(particles); panel.setComponentZOrder(particles, panel.getComponentCount() - 1);
        new Timer(40, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Each animation timer stops itself once the frame is no longer displayable, so
                // closed windows stop being driven.
                if (!frame.isDisplayable()) { ((Timer)e.getSource()).stop(); return; }
                particles.advance();
            }
        }).start();
        // Re-applies layout and visibility every 40 ms because other code may show or move
        // components after this pass.
        Timer t = new Timer(40, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (!frame.isDisplayable()) { ((Timer)e.getSource()).stop(); return; }
                enforceState(frame, bUpdate, bRepair, bPlay, auto, oldCheckFinal, oldRepairFinal, oldPlayFinal);
            }
        });
        t.setRepeats(true); t.start();
        // Immediate call so the first painted frame is already correct before the timer's first
        // tick.
        enforceState(frame, bUpdate, bRepair, bPlay, auto, oldCheckFinal, oldRepairFinal, oldPlayFinal);

        final RainbowTrimOverlay trim = new RainbowTrimOverlay(); trim.setName("pointblank.rainbow.trim"); trim.setBounds(0, 0, panel.getWidth(), panel.getHeight());
        // The trim goes in the layered pane's PALETTE_LAYER, above the content pane, so it draws
        // over all panel children.
        frame.getLayeredPane().add(trim, JLayeredPane.PALETTE_LAYER); Timer trimTimer = new Timer(45, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) { if (!frame.isDisplayable()) { ((Timer)e.getSource()).stop(); return; } trim.advance(); }
        }); trimTimer.setRepeats(true); trimTimer.start();
        // The marker is set only after every component is added, so an earlier return leaves the
        // frame eligible for retry.
        root.putClientProperty(APPLIED, Boolean.TRUE); frame.revalidate(); frame.repaint();
    }

    /**
     * Re-scans the content tree each call and re-hides other entries' controls, pins the bar and
     * named component positions, and mirrors enabled state from the hidden originals onto the new
     * buttons.
     */
    private static void enforceState(JFrame frame, NavButton bUpdate, NavButton bRepair, NavButton bPlay, AutoUpdateControl auto, JButton oldCheck, JButton oldRepair, JButton oldPlay) {
        JPanel panel = (JPanel)frame.getContentPane(); List<Component> all = new ArrayList<Component>(); collect(panel, all);
        for (Component c : all) {
            if (c instanceof JProgressBar && !(c instanceof JScrollBar)) c.setBounds(194, BAR_Y, BAR_W, BAR_H);
            // Hides nested-class components of the other entry classes and round buttons, leaving
            // the four controls created here visible.
            String ck = c.getClass().getName(); if ((ck.startsWith("PointBlankRestoredEntry$RoundButton") || ck.startsWith("PointBlankCompactControlsEntry$") || ck.startsWith("PointBlankPolishedEntry$")) && c != bUpdate && c != bRepair && c != bPlay && c != auto) c.setVisible(false);
            if (c instanceof JCheckBox && "pointblank.auto-update".equals(c.getName())) c.setVisible(false);
            if (c instanceof JComponent) { String n = c.getName(); if (n != null && n.equals("pointblank.auto.custom")) c.setVisible(false); if ("commander-zilyana-native530-idle".equals(n)) c.setBounds(453, 46, 142, 175); }
        }
        bUpdate.setVisible(true); bRepair.setVisible(true); bPlay.setVisible(true); auto.setVisible(true);
        // UPDATE is enabled only while the original check button is enabled and no update worker
        // holds the flag.
        bUpdate.setEnabled(oldCheck.isEnabled() && !UPDATING.get()); bRepair.setEnabled(oldRepair.isEnabled()); bPlay.setEnabled(oldPlay.isEnabled()); auto.syncFromOriginal(); hideOldPercent(frame);
        // The named progress overlay is moved only when its bounds differ, which avoids a repaint
        // every tick.
        for (Component layer : frame.getLayeredPane().getComponents()) if (layer instanceof JComponent && "pointblank.outlined.progress.overlay".equals(layer.getName()) && !layer.getBounds().equals(new Rectangle(194, BAR_Y, BAR_W, BAR_H))) { layer.setBounds(194, BAR_Y, BAR_W, BAR_H); layer.repaint(); }
        panel.repaint();
    }

    /**
     * Takes the first JLabel whose y lies in [170, 214) as the status line; returns null if none,
     * and showProgress then skips text updates.
     */
    private static JLabel findProgressStatus(List<Component> all) {
        for (Component c : all) if (c instanceof JLabel && c.getY() >= 170 && c.getY() < 214) return (JLabel)c;
        return null;
    }

    /**
     * Posts to the event thread because the worker calls it; the percent is clamped, e.g. 140
     * becomes 100 and -5 becomes 0.
     */
    private static void showProgress(final JLabel status, final JProgressBar bar, final int percent, final String message) {
        SwingUtilities.invokeLater(new Runnable() { public void run() { if (status != null && message != null) status.setText(message); if (bar != null) bar.setValue(Math.max(0, Math.min(100, percent))); } });
    }

    private static void runCacheUpdate(final NavButton button, final JProgressBar bar, final JLabel status) {
        // compareAndSet makes a second click during a running update return at once without
        // starting another worker.
        if (!UPDATING.compareAndSet(false, true)) return; button.setEnabled(false); showProgress(status, bar, 0, "Checking for Updates");
        // A failing probe leaves code null, which later selects the "Game Cache Ready" message.
        Thread worker = new Thread(new Runnable() { public void run() { try { String code = null; try { code = PointBlankUpdateEntry.probe().code; } catch (Exception ignored) { }
                // Builds a launcher instance through its declared no-argument constructor, made
                // accessible by reflection.
                Constructor<PointBlankLauncher> ctor = PointBlankLauncher.class.getDeclaredConstructor(); ctor.setAccessible(true); Object instance = ctor.newInstance(); Class<?> progressType = Class.forName("PointBlankLauncher$Progress");
                // The proxy forwards only update calls with at least two arguments, reading the
                // first as a percent and the second as the message; any other call is ignored and
                // returns null.
                InvocationHandler handler = new InvocationHandler() { public Object invoke(Object proxy, Method method, Object[] args) { if ("update".equals(method.getName()) && args != null && args.length >= 2) { int value = ((Number)args[0]).intValue(); String message = String.valueOf(args[1]); showProgress(status, bar, value, message); } return null; } };
                // Replaces the instance's progress field with the proxy, so progress reported
                // during prepare reaches this bar and label.
                Object progress = Proxy.newProxyInstance(PointBlankLeftNavEntry.class.getClassLoader(), new Class[] { progressType }, handler); Field progressField = PointBlankLauncher.class.getDeclaredField("progress"); progressField.setAccessible(true); progressField.set(instance, progress);
                // prepare is invoked with false; the final message depends on the probe code:
                // "AVAILABLE" gives "Game Cache Updated", anything else "Game Cache Ready".
                Method prepare = PointBlankLauncher.class.getDeclaredMethod("prepare", boolean.class); prepare.setAccessible(true); prepare.invoke(instance, false); String state = "AVAILABLE".equals(code) ? "Game Cache Updated" : "Game Cache Ready"; showProgress(status, bar, 100, state);
            } catch (Exception e) { Throwable cause = e instanceof InvocationTargetException && e.getCause() != null ? e.getCause() : e; String message = cause.getMessage(); showProgress(status, bar, 0, "Update Failed" + (message == null ? "" : ": " + message)); System.err.println("POINT_BLANK_UPDATE_FAILED: " + cause);
            } finally { UPDATING.set(false); SwingUtilities.invokeLater(new Runnable() { public void run() { button.setEnabled(true); } }); } } }, "pointblank-cache-update"); worker.setDaemon(true); worker.start();
    }

    /**
     * Hides the center percent component that lives in the layered pane's DRAG_LAYER, called both
     * at apply time and on every enforce tick.
     */
    private static void hideOldPercent(JFrame frame) {
        for (Component c : frame.getLayeredPane().getComponentsInLayer(JLayeredPane.DRAG_LAYER)) if (c instanceof JComponent && "pointblank.center.percent".equals(c.getName())) c.setVisible(false);
    }

    /**
     * Any failure is ignored, and nothing happens when desktop browsing is unsupported.
     */
    private static void openLink(String url) {
        try { if (Desktop.isDesktopSupported()) Desktop.getDesktop().browse(URI.create(url)); } catch (Exception ignored) { }
    }

    /**
     * Depth-first, each parent added before its children.
     */
    private static void collect(Container parent, List<Component> out) { for (Component c : parent.getComponents()) { out.add(c); if (c instanceof Container) collect((Container)c, out); } }
    /**
     * A missing resource makes ImageIO.read throw IllegalArgumentException and an unreadable one
     * IOException; both give null, and callers then fall back to a 19-pixel icon size.
     */
    private static BufferedImage read(String path) { try { return ImageIO.read(PointBlankLeftNavEntry.class.getResource(path)); } catch (IOException | IllegalArgumentException e) { return null; } }

    /**
     * Draws the text as a glyph outline: a 1-pixel black round stroke, then a white fill over it,
     * which covers the inner half of the stroke.
     */
    private static void drawBlackOutlineWhiteFill(Graphics2D g, Font font, String text, int x, int y) {
        FontRenderContext frc = g.getFontRenderContext(); GlyphVector gv = font.createGlyphVector(frc, text); Shape shape = gv.getOutline(x, y);
        g.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND)); g.setColor(Color.BLACK); g.draw(shape); g.setColor(Color.WHITE); g.fill(shape);
    }

    private static final class NavButton extends JButton {
        final String label; final NavStyle style; final NavAction action; final Font font = new Font("SansSerif", Font.BOLD, 12); boolean hover, press;
        /**
         * The press flag is set only while enabled; exiting clears both hover and press so the
         * button doesn't stay drawn as pressed.
         */
        NavButton(String label, NavStyle style, NavAction action) { super(label); this.label = label; this.style = style; this.action = action == null ? NavAction.WEBSITE : action; setOpaque(false); setContentAreaFilled(false); setBorderPainted(false); setFocusPainted(false); setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)); addMouseListener(new MouseAdapter() { public void mouseEntered(MouseEvent e) { hover = true; repaint(); } public void mouseExited(MouseEvent e) { hover = false; press = false; repaint(); } public void mousePressed(MouseEvent e) { if (isEnabled()) { press = true; repaint(); } } public void mouseReleased(MouseEvent e) { press = false; repaint(); } }); }
        protected void paintComponent(Graphics graphics) { Graphics2D g = (Graphics2D)graphics.create(); g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON); Color base;
            switch (style) { case GREY_ONE: base = new Color(62,66,74); break; case GREY_TWO: base = new Color(78,82,90); break; default: base = new Color(118,42,42); break; }
            // A disabled button gets a flat grey that overrides hover, while press darkens
            // afterwards; e.g. GREY_ONE hovered is (80,84,92), and pressed too gives (68,72,80).
            // The label is centered, e.g. x = (128 - text width)/2.
            if (!isEnabled()) base = new Color(52,54,58); else if (hover) base = brighten(base, 18); if (press) base = darken(base, 12); g.setColor(base); g.fillRoundRect(0, 0, getWidth(), getHeight(), 8, 8); FontMetrics fm = g.getFontMetrics(font); int x=(getWidth()-fm.stringWidth(label))/2, y=(getHeight()-fm.getHeight())/2+fm.getAscent(); drawBlackOutlineWhiteFill(g, font, label, x, y); g.dispose(); }
        /**
         * Each channel is clamped at 255 (and at 0 in darken), so strong offsets saturate rather
         * than wrap.
         */
        private Color brighten(Color c,int a){return new Color(Math.min(255,c.getRed()+a),Math.min(255,c.getGreen()+a),Math.min(255,c.getBlue()+a));}
        private Color darken(Color c,int a){return new Color(Math.max(0,c.getRed()-a),Math.max(0,c.getGreen()-a),Math.max(0,c.getBlue()-a));}
    }
    private static final class AutoUpdateControl extends JComponent {
        private final JCheckBox original; private final BufferedImage off=read(REMEMBER_OFF), on=read(REMEMBER_ON); private final String text="Auto Update"; private final Font font=new Font("SansSerif",Font.BOLD,12); private boolean hover;
        /**
         * A click forwards to the original checkbox's doClick, which toggles it and fires its
         * listeners; this control keeps no selection state of its own.
         */
        AutoUpdateControl(JCheckBox original){ this.original=original; setOpaque(false); setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)); addMouseListener(new MouseAdapter(){public void mouseEntered(MouseEvent e){hover=true;repaint();} public void mouseExited(MouseEvent e){hover=false;repaint();} public void mouseClicked(MouseEvent e){if(AutoUpdateControl.this.original.isEnabled())AutoUpdateControl.this.original.doClick();syncFromOriginal();}}); }
        /**
         * The selection lives in the original checkbox and paintComponent reads it, so a repaint
         * is enough to sync.
         */
        void syncFromOriginal(){ repaint(); }
        /**
         * Width is icon width (19 if the image failed to load) plus 6 gap plus text width; height
         * is the taller of text and icon, plus 2.
         */
        public Dimension getPreferredSize(){ FontMetrics fm=getFontMetrics(font); int w=(on!=null?on.getWidth():19)+6+fm.stringWidth(text); int h=Math.max(fm.getHeight(),(on!=null?on.getHeight():19)); return new Dimension(w,h+2); }
        /**
         * The icon is picked from original.isSelected() and centered vertically; the text starts 6
         * pixels past the icon width.
         */
        protected void paintComponent(Graphics graphics){ Graphics2D g=(Graphics2D)graphics.create(); g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON); g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON); BufferedImage icon=original.isSelected()?on:off; int iy=(getHeight()-(icon!=null?icon.getHeight():19))/2; if(icon!=null)g.drawImage(icon,0,iy,null); if(hover&&isEnabled()){g.setColor(new Color(255,255,255,24));g.fillRoundRect(0,0,getWidth(),getHeight(),12,12);} FontMetrics fm=g.getFontMetrics(font); int x=(icon!=null?icon.getWidth():19)+6,y=(getHeight()-fm.getHeight())/2+fm.getAscent(); drawBlackOutlineWhiteFill(g,font,text,x,y); g.dispose(); }
    }
    /**
     * A 2-pixel dark strip with a lighter line drawn down its right column at x=1.
     */
    private static final class Divider extends JComponent{ Divider(){setOpaque(false);} protected void paintComponent(Graphics g){Graphics2D g2=(Graphics2D)g.create();g2.setColor(new Color(22,24,29));g2.fillRect(0,0,2,getHeight());g2.setColor(new Color(86,90,98));g2.drawLine(1,0,1,getHeight());g2.dispose();}}
    private static final class RainbowTrimOverlay extends JComponent {
        /**
         * Each advance moves the lit segment 4 units along the border; at the 45 ms timer that is
         * about 89 units per second.
         */
        private float phase=0f; RainbowTrimOverlay(){setOpaque(false);} void advance(){phase+=4.0f; repaint();}
        protected void paintComponent(Graphics graphics){ Graphics2D g=(Graphics2D)graphics.create(); g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
            // The lit segment is width/10 long; the second call at start-total draws the part that
            // wraps past the loop's closing point. E.g. total 1800, seg 61, start 1780: the first
            // call covers 1780–1800, the second covers -20..41, i.e. 0–41.
            List<float[]> border=flatten(new RoundRectangle2D.Float(0.5f,0.5f,getWidth()-2f,getHeight()-2f,18f,18f)); float total=perimeter(border); float seg=getWidth()/10.0f; float start=phase % total; paintActiveSegment(g,border,total,start,seg); paintActiveSegment(g,border,total,start-total,seg); g.dispose(); }
        private void paintActiveSegment(Graphics2D g,List<float[]> border,float total,float start,float seg){
            float[] stops=new float[]{0f,.25f,.5f,.75f,1f}; Color[] colors=new Color[]{new Color(255,182,193),new Color(255,218,185),new Color(255,255,186),new Color(186,255,201),new Color(186,225,255)}; float walked=0f;
            // Clips each polyline edge to the window [start, start+seg], interpolates the clipped
            // endpoints, and colors them by their position within the segment, so the gradient
            // runs along the lit length.
            for(int i=1;i<border.size();i++){ float[] a=border.get(i-1), b=border.get(i); float len=dist(a,b); float segStart=walked, segEnd=walked+len; float s=Math.max(segStart,start), e=Math.min(segEnd,start+seg); if(e>s){float t1=(s-segStart)/len,t2=(e-segStart)/len; float x1=lerp(a[0],b[0],t1),y1=lerp(a[1],b[1],t1),x2=lerp(a[0],b[0],t2),y2=lerp(a[1],b[1],t2); float u1=(s-start)/seg,u2=(e-start)/seg; Color c1=gradient(stops,colors,u1),c2=gradient(stops,colors,u2); g.setPaint(new GradientPaint(x1,y1,c1,x2,y2,c2)); g.setStroke(new BasicStroke(1.0f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND)); g.drawLine(Math.round(x1),Math.round(y1),Math.round(x2),Math.round(y2)); }
                walked+=len; } }
        /**
         * FlatteningPathIterator with 0.8 flatness yields only move and line points; SEG_CLOSE is
         * skipped, and the first point is appended again to close the loop.
         */
        private List<float[]> flatten(Shape shape){ List<float[]> points=new ArrayList<float[]>(); PathIterator it=new FlatteningPathIterator(shape.getPathIterator(null),.8); float[] c=new float[6]; while(!it.isDone()){int type=it.currentSegment(c); if(type==PathIterator.SEG_MOVETO||type==PathIterator.SEG_LINETO)points.add(new float[]{c[0],c[1]}); it.next();} if(!points.isEmpty())points.add(new float[]{points.get(0)[0],points.get(0)[1]}); return points; }
        private float perimeter(List<float[]> pts){float sum=0f;for(int i=1;i<pts.size();i++)sum+=dist(pts.get(i-1),pts.get(i));return sum;}
        private float dist(float[] a,float[] b){float dx=b[0]-a[0],dy=b[1]-a[1];return (float)Math.sqrt(dx*dx+dy*dy);}
        private float lerp(float a,float b,float t){return a+(b-a)*t;}
        /**
         * Piecewise-linear blend between the neighbouring stops; e.g. t=0.6 falls between 0.5 and
         * 0.75, giving p = 0.4 toward the fourth color.
         */
        private Color gradient(float[] stops,Color[] colors,float t){ if(t<=stops[0])return colors[0]; if(t>=stops[stops.length-1])return colors[colors.length-1]; for(int i=1;i<stops.length;i++){ if(t<=stops[i]){float p=(t-stops[i-1])/(stops[i]-stops[i-1]); Color a=colors[i-1], b=colors[i]; return new Color(Math.round(a.getRed()+(b.getRed()-a.getRed())*p),Math.round(a.getGreen()+(b.getGreen()-a.getGreen())*p),Math.round(a.getBlue()+(b.getBlue()-a.getBlue())*p)); } } return colors[colors.length-1]; }
    }
    /**
     * A fixed seed gives the same starting layout and colors on every run.
     */
    private static final class ParticleField extends JComponent { private static final int COUNT=32; private final Particle[] specks=new Particle[COUNT]; private final Random rng=new Random(5302009L); private long tick; private static final Color[] PALETTE=new Color[]{new Color(255,187,201),new Color(255,224,198),new Color(196,229,255),new Color(215,203,255),new Color(204,246,227)};
        /**
         * Particles start in x 8..598, y 43..328; vy is always negative so they drift upward, and
         * colors cycle through the palette by index.
         */
        ParticleField(){setOpaque(false); for(int i=0;i<specks.length;i++){Particle p=new Particle(); p.x=8+rng.nextFloat()*590; p.y=43+rng.nextFloat()*285; p.vx=(rng.nextFloat()-.5f)*.38f; p.vy=-(.07f+rng.nextFloat()*.25f); p.radius=.65f+rng.nextFloat()*1.2f; p.pulse=rng.nextFloat()*6.2832f; p.speed=.014f+rng.nextFloat()*.022f; p.opacity=.14f+rng.nextFloat()*.16f; p.color=PALETTE[i%PALETTE.length]; specks[i]=p;}}
        /**
         * Wrapping: above y=42 a particle respawns at h-19; horizontally it wraps inside 5-pixel
         * margins. Size is floored at 1 so a zero-size component still works.
         */
        void advance(){tick++; int w=Math.max(1,getWidth()), h=Math.max(1,getHeight()); for(Particle p:specks){p.x+=p.vx; p.y+=p.vy; if(p.y<42){p.y=h-19;} if(p.x<5)p.x=w-6; if(p.x>w-5)p.x=6;} repaint();}
        /**
         * Pulse varies radius by ±25% and alpha by ±20%, with alpha clamped to 5..80; a halo at a
         * third of that alpha and 2.5 times the radius is drawn under each dot.
         */
        protected void paintComponent(Graphics graphics){Graphics2D g=(Graphics2D)graphics.create(); g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON); g.clip(new RoundRectangle2D.Float(2,2,getWidth()-4f,getHeight()-4f,18,18)); for(Particle p:specks){double active=Math.sin(tick*p.speed+p.pulse); float r=p.radius*(1f+.25f*(float)active); int a=Math.max(5,Math.min(80,Math.round(p.opacity*(.80f+.20f*(float)active)*255f))); g.setColor(new Color(p.color.getRed(),p.color.getGreen(),p.color.getBlue(),a/3)); g.fill(new Ellipse2D.Float(p.x-2.5f*r,p.y-2.5f*r,5*r,5*r)); g.setColor(new Color(p.color.getRed(),p.color.getGreen(),p.color.getBlue(),a)); g.fill(new Ellipse2D.Float(p.x-r,p.y-r,2*r,2*r));} g.dispose();}
        private static final class Particle { float x,y,vx,vy,radius,pulse,speed,opacity; Color color; }
    }
}
