/*
 * Starts the launcher's desktop window, or hands command-line requests to PointBlankUpdateEntry or
 * PointBlankLauncher depending on the arguments. The window is a fixed-size undecorated frame laid
 * out with absolute bounds. Its three buttons run either a remote version probe or the core
 * prepare/launch sequence on daemon worker threads. Workers never touch Swing directly: every
 * label, bar and button change is posted back to the event thread with invokeLater. The running
 * flag, set and cleared through setBusy, lets only one job run at a time, and private core members
 * such as the progress field and the prepare and launch methods are reached through reflection.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Launcher-only entry point.  The UI paints in the original launcher style,
 * while the core download/install/launch path remains the
 * PointBlankLauncher implementation.
 */
public final class PointBlankRestoredEntry {
    /**
     * Palette shared by the window, its labels and RoundButton; EDGE also outlines the frame
     * border and every button.
     */
    private static final Color BG = new Color(19, 20, 22);
    private static final Color EDGE = new Color(53, 55, 61);
    private static final Color MUTED = new Color(173, 174, 181);
    private static final Color WHITE = new Color(236, 238, 240);
    /**
     * Server text that only appears in the detail line.
     */
    private static final String ADDRESS = "203.0.113.10:43594";

    private PointBlankRestoredEntry() {}

    /**
     * Routes by exact argument match: no arguments or a lone --ui opens the window, and a lone
     * --check-updates or --check runs the update check. Anything else, including --ui with extra
     * arguments, goes to PointBlankLauncher.main unchanged.
     */
    public static void main(String[] args) {
        if (args.length == 0 || (args.length == 1 && "--ui".equals(args[0]))) {
            // A headless JVM cannot create the frame, so the process exits with status 1 and
            // points the user at the command-line --prepare path instead.
            if (GraphicsEnvironment.isHeadless()) {
                System.err.println("POINT_BLANK_LAUNCHER_ERROR: Desktop unavailable; use --prepare");
                System.exit(1);
            }
            // Swing components must be built on the event dispatch thread, and the constructor
            // also starts the first update check from there.
            SwingUtilities.invokeLater(new Runnable() {
                @Override public void run() { new OriginalSkinWindow().setVisible(true); }
            });
            return;
        }
        if (args.length == 1 && ("--check-updates".equals(args[0]) || "--check".equals(args[0]))) {
            PointBlankUpdateEntry.main(args);
            return;
        }
        PointBlankLauncher.main(args);
    }

    /**
     * The phase label, the detail label and the progress bar form the status area that both
     * background jobs update through invokeLater.
     */
    private static final class OriginalSkinWindow extends JFrame {
        private static final long serialVersionUID = 1L;
        private final JLabel phase = new JLabel("Checking cache for updates", SwingConstants.CENTER);
        private final JLabel detail = new JLabel("0%  •  " + ADDRESS + "  •  Native 530 cache", SwingConstants.CENTER);
        private final JProgressBar bar = originalGradient();
        private final RoundButton play = new RoundButton("PLAY POINT BLANK", new Color(49, 51, 56));
        private final RoundButton check = new RoundButton("CHECK UPDATES", new Color(49, 51, 56));
        private final RoundButton repair = new RoundButton("REPAIR / REFRESH", new Color(49, 51, 56));
        private volatile boolean running = false;
        /**
         * Offset of the last mouse press inside the content pane, used to keep that point under
         * the cursor while the undecorated window is dragged.
         */
        private Point drag;
        /**
         * Read once from the system property pointblank.launcher.preview; when true, the window
         * shows fixed sample progress and starts no network check.
         */
        private final boolean preview = Boolean.getBoolean("pointblank.launcher.preview");

        OriginalSkinWindow() {
            super("Point Blank");
            // Without decorations there is no title bar, so the close label and the drag handler
            // below take its place. The null layout means every child needs explicit bounds.
            setUndecorated(true); setSize(610, 355); setLocationRelativeTo(null);
            setDefaultCloseOperation(EXIT_ON_CLOSE); getContentPane().setBackground(BG);
            getContentPane().setLayout(null);
            // setShape throws when the platform cannot do shaped windows; the window then simply
            // stays rectangular.
            try { setShape(new RoundRectangle2D.Double(0,0,610,355,24,24)); } catch (Exception ignored) {}
            getRootPane().setBorder(BorderFactory.createLineBorder(EDGE, 1, true));
            add(label("Point Blank", 15, Font.BOLD, WHITE, SwingConstants.LEFT, 54, 10, 200, 28));
            try {
                // A missing resource makes ImageIO.read fail, and any image that is not 32x32 is
                // rejected, so the icon appears only when it fits its 32x32 slot. Every failure is
                // logged and the window carries on without an icon.
                BufferedImage icon = ImageIO.read(PointBlankRestoredEntry.class.getResource("/client/branding/santa-hat-item1050-r530.png"));
                if (icon == null || icon.getWidth() != 32 || icon.getHeight() != 32)
                    throw new Exception("Bad native Santa hat");
                JLabel iconLabel = new JLabel(new ImageIcon(icon));
                iconLabel.setBounds(17,8,32,32); add(iconLabel);
                setIconImage(icon);
            } catch (Exception e) { System.err.println("LAUNCHER_ICON_WARNING: " + e.getMessage()); }
            final JLabel close = label("×", 22, Font.PLAIN, MUTED, SwingConstants.CENTER, 565, 8, 40, 30);
            close.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            // Clicking the close glyph disposes the frame; hovering swaps its colour between MUTED
            // and WHITE.
            close.addMouseListener(new MouseAdapter() { public void mouseClicked(MouseEvent e) { dispose(); }
                public void mouseEntered(MouseEvent e) { close.setForeground(WHITE); }
                public void mouseExited(MouseEvent e) { close.setForeground(MUTED); } });
            add(close);
            add(label("POINT BLANK  /  SIA530", 13, Font.BOLD, new Color(200,200,206), SwingConstants.CENTER, 40, 40, 530, 23));
            add(label("POINT BLANK", 34, Font.BOLD, Color.WHITE, SwingConstants.CENTER, 35, 86, 540, 45));
            add(label("REVISION 530  •  DESKTOP CLIENT", 12, Font.PLAIN, MUTED, SwingConstants.CENTER, 35, 132, 540, 27));
            phase.setForeground(Color.WHITE); phase.setFont(new Font("Dialog", Font.BOLD, 14)); phase.setBounds(40,190,530,24); add(phase);
            bar.setBounds(75,226,460,19); bar.setValue(0); add(bar);
            detail.setForeground(MUTED); detail.setFont(new Font("Dialog", Font.PLAIN, 12)); detail.setBounds(40,267,530,21); add(detail);
            play.setBounds(82,302,145,33); check.setBounds(233,302,145,33); repair.setBounds(384,302,145,33);
            add(play); add(check); add(repair);
            // Play prepares without forcing and then launches; repair forces a full prepare and
            // does not launch.
            play.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { installAndMaybeLaunch(false, true); } });
            check.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { checkForUpdates(); } });
            repair.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { installAndMaybeLaunch(true, false); } });
            MouseAdapter drag = new MouseAdapter() {
                public void mousePressed(MouseEvent e) { OriginalSkinWindow.this.drag = e.getPoint(); }
                // The window origin is the cursor's screen position minus the press offset: a
                // press at (100, 20) followed by a drag to screen point (500, 300) moves the
                // window to (400, 280).
                public void mouseDragged(MouseEvent e) { if (OriginalSkinWindow.this.drag != null) { Point p = e.getLocationOnScreen(); setLocation(p.x-OriginalSkinWindow.this.drag.x, p.y-OriginalSkinWindow.this.drag.y); } }
            };
            getContentPane().addMouseListener(drag); getContentPane().addMouseMotionListener(drag);
            // Preview mode paints a fixed 88% state for inspection; otherwise an update check
            // starts as soon as the window is built.
            if (preview) {
                phase.setText("Downloading game cache..."); bar.setValue(88);
                detail.setText("88%  •  "+ADDRESS+"  •  Native 530 cache");
            } else { checkForUpdates(); }
        }

        /**
         * Builds the progress bar by reflectively calling the no-argument constructor of the
         * nested class PointBlankLauncher$GradientBar, even if that constructor is private. Any
         * failure becomes an IllegalStateException, and because this runs from a field
         * initializer, the window cannot be constructed at all.
         */
        private static JProgressBar originalGradient() {
            try {
                Class<?> c = Class.forName("PointBlankLauncher$GradientBar");
                Constructor<?> ctor = c.getDeclaredConstructor(); ctor.setAccessible(true);
                return (JProgressBar) ctor.newInstance();
            } catch (Exception e) { throw new IllegalStateException("Original pastel rainbow loader unavailable", e); }
        }

        /**
         * Creates a Dialog-font label with fixed bounds, as the null layout requires.
         */
        private JLabel label(String text, int size, int style, Color color, int align, int x, int y, int w, int h) {
            JLabel l = new JLabel(text, align); l.setForeground(color); l.setFont(new Font("Dialog", style, size)); l.setBounds(x,y,w,h); return l;
        }

        /**
         * Sets the running flag and disables all three buttons while a job is active, so clicks
         * cannot start overlapping jobs. Each job calls setBusy(false) on the event thread once it
         * finishes or fails.
         */
        private void setBusy(boolean b) { running=b; play.setEnabled(!b); check.setEnabled(!b); repair.setEnabled(!b); }

        /**
         * Queries the remote version without downloading the archive, on a daemon thread that
         * neither blocks the UI nor keeps the JVM alive. The result code picks the message:
         * CURRENT fills the bar, AVAILABLE empties it, and any other code reports that the version
         * could not be confirmed.
         */
        private void checkForUpdates() {
            // Does nothing while another job is running.
            if (running) return;
            setBusy(true);
            phase.setText("Checking cache for updates...");
            detail.setText("Checking online version without downloading cache.zip");
            Thread t = new Thread(new Runnable() {
                @Override public void run() {
                    try {
                        final PointBlankUpdateEntry.CheckResult result = PointBlankUpdateEntry.probe();
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override public void run() {
                                if ("CURRENT".equals(result.code)) {
                                    phase.setText("Cache is up to date"); bar.setValue(100);
                                } else if ("AVAILABLE".equals(result.code)) {
                                    phase.setText("Cache update available — press PLAY"); bar.setValue(0);
                                } else phase.setText("Unable to confirm cache version");
                                detail.setText(shorten(result.description));
                                setBusy(false);
                            }
                        });
                    } catch (final Exception ex) {
                        // A failed probe still re-enables the buttons so the user can retry.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override public void run() { phase.setText("Unable to check for updates"); detail.setText(shorten(ex.getMessage())); setBusy(false); }
                        });
                    }
                }
            }, "pointblank-remote-version-check");
            t.setDaemon(true); t.start();
        }

        /**
         * Fits a message to the one-line detail label. Null or blank text becomes a generic hint,
         * and line breaks become spaces. Anything over 82 characters is cut to 79 plus an
         * ellipsis, so a 100-character message becomes exactly 82 characters.
         */
        private static String shorten(String s) {
            if (s == null || s.trim().isEmpty()) return "Check connection and try again";
            s = s.replace('\n',' ').replace('\r',' ');
            return s.length() > 82 ? s.substring(0, 79)+"..." : s;
        }

        /**
         * Runs the core prepare, and optionally launch, on a daemon worker. force is passed to
         * prepare unchanged; launch decides whether the game is started and whether the window
         * closes afterwards.
         */
        private void installAndMaybeLaunch(final boolean force, final boolean launch) {
            if (running) return;
            setBusy(true);
            phase.setText(force ? "Repairing Point Blank cache..." : "Preparing Point Blank...");
            detail.setText("0%  •  "+ADDRESS+"  •  Native 530 cache"); bar.setValue(0);
            Thread t = new Thread(new Runnable() {
                @Override public void run() {
                    try {
                        PointBlankLauncher launcher = new PointBlankLauncher();
                        // The launcher's private progress field is replaced before prepare runs,
                        // so every progress report from the core lands in this window.
                        Field progressField = PointBlankLauncher.class.getDeclaredField("progress");
                        progressField.setAccessible(true);
                        Class<?> progressType = Class.forName("PointBlankLauncher$Progress");
                        // The proxy implements PointBlankLauncher$Progress and handles only an
                        // update call with exactly two arguments: a number and the status text.
                        // Every other interface call is ignored and returns null.
                        Object progress = Proxy.newProxyInstance(PointBlankRestoredEntry.class.getClassLoader(), new Class<?>[]{progressType}, new InvocationHandler() {
                            @Override public Object invoke(Object proxy, Method method, Object[] args) {
                                if ("update".equals(method.getName()) && args != null && args.length == 2) {
                                    final int p = ((Number) args[0]).intValue(); final String s = (String) args[1];
                                    SwingUtilities.invokeLater(new Runnable() { @Override public void run() {
                                        // Values are clamped to 0..100 before reaching the bar, so
                                        // 130 shows as 100 and -5 as 0.
                                        int v = Math.max(0, Math.min(100, p));
                                        bar.setValue(v); phase.setText(shorten(s));
                                        detail.setText(v+"%  •  "+ADDRESS+"  •  Native 530 cache");
                                    }});
                                }
                                return null;
                            }
                        });
                        progressField.set(launcher, progress);
                        // prepare must complete before launch; an exception from either skips the
                        // remaining steps and lands in the catch below.
                        invokeCore(launcher, "prepare", boolean.class, Boolean.valueOf(force));
                        if (launch) {
                            SwingUtilities.invokeLater(new Runnable() { @Override public void run() { phase.setText("Starting Point Blank..."); bar.setValue(100); } });
                            invokeCore(launcher, "launch", null, null);
                        }
                        SwingUtilities.invokeLater(new Runnable() { @Override public void run() {
                            phase.setText(launch ? "Point Blank started" : "Cache repair complete");
                            detail.setText("100%  •  "+ADDRESS+"  •  Native 530 cache"); bar.setValue(100); setBusy(false);
                            // After a successful launch, a one-shot timer closes the window 1.4
                            // seconds later, so the final status stays visible briefly.
                            if (launch) { Timer timer = new Timer(1400, new ActionListener() { public void actionPerformed(ActionEvent e) { dispose(); } }); timer.setRepeats(false); timer.start(); }
                        }});
                    } catch (final Exception ex) {
                        // Any failure from reflection, prepare or launch is shown in shortened
                        // form, and the buttons are re-enabled.
                        SwingUtilities.invokeLater(new Runnable() { @Override public void run() { phase.setText("Unable to launch Point Blank"); detail.setText(shorten(ex.getMessage())); setBusy(false); } });
                    }
                }
            }, "pointblank-original-style-launch-worker");
            t.setDaemon(true); t.start();
        }

        /**
         * Looks up a declared method of PointBlankLauncher by name, with no parameters when
         * paramType is null or one parameter of that type otherwise, and invokes it even if it is
         * private. An exception thrown inside the method is unwrapped from
         * InvocationTargetException and rethrown as-is; an Error is wrapped in
         * IllegalStateException.
         */
        private static void invokeCore(PointBlankLauncher launcher, String name, Class<?> paramType, Object arg) throws Exception {
            try {
                Method method = paramType == null ? PointBlankLauncher.class.getDeclaredMethod(name) : PointBlankLauncher.class.getDeclaredMethod(name, paramType);
                method.setAccessible(true);
                if (paramType == null) method.invoke(launcher); else method.invoke(launcher, arg);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause(); if (cause instanceof Exception) throw (Exception) cause;
                throw new IllegalStateException(cause);
            }
        }
    }

    /**
     * Flat rounded button that paints its own background, so the look-and-feel fill, border and
     * focus ring are switched off.
     */
    private static final class RoundButton extends JButton {
        private static final long serialVersionUID = 1L;
        private final Color base; private boolean hovered;
        RoundButton(String text, Color base) {
            super(text); this.base = base; setFont(new Font("Dialog", Font.BOLD, 11)); setForeground(WHITE);
            setFocusable(false); setFocusPainted(false); setBorderPainted(false); setContentAreaFilled(false); setOpaque(false); setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            addMouseListener(new MouseAdapter() { public void mouseEntered(MouseEvent e) { hovered=true; repaint(); }
                public void mouseExited(MouseEvent e) { hovered=false; repaint(); } });
        }
        /**
         * Fills the background first: darkest when disabled, lighter on hover, otherwise the base
         * colour. It then outlines the shape with EDGE, and the superclass draws the label text on
         * top last. Painting uses a copy of the Graphics, so the antialiasing hint does not leak
         * into other painting.
         */
        @Override protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g.create(); g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(!isEnabled() ? new Color(34,35,38) : (hovered ? new Color(65,66,73) : base));
            g2.fillRoundRect(0,0,getWidth()-1,getHeight()-1,15,15); g2.setColor(EDGE); g2.drawRoundRect(0,0,getWidth()-1,getHeight()-1,15,15); g2.dispose(); super.paintComponent(g);
        }
    }
}
