/*
 * Opens the left-nav window in this JVM against a loopback cache host and drives it end to end. It
 * waits for the window and for the check that runs when it opens, reads the progress caption and
 * checks the link buttons. It then toggles auto update, runs an update, a repair after deleting a
 * file, and play, until the client log shows readiness. Every step waits through TestSupport.await
 * because the window works in the background. The finally block kills the client processes that
 * were started.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

/** The left-nav window, driven through its own nav buttons and Auto Update control. */
class LeftNavWindowTest {
    private JFrame frame;

    /**
     * Searches the whole frame for a component with this name.
     */
    private JComponent named(String name) { return TestSupport.find(frame.getRootPane(), JComponent.class, name); }

    @Test void navButtonsAndAutoUpdateControlWork() throws Exception {
        Path home = Files.createTempDirectory("pb-leftnav");
        try (TestSupport.CacheHost host = TestSupport.CacheHost.serving(home)) {
            PointBlankLeftNavEntry.main(new String[0]);
            TestSupport.await("the left-nav window", () -> {
                // The window is picked out by its 610-pixel width and counts as ready only once
                // its root pane carries the applied marker.
                frame = TestSupport.frame(610);
                return frame != null && Boolean.TRUE.equals(frame.getRootPane().getClientProperty("pointblank.leftnav.applied"));
            });
            TestSupport.await("the update check on open", () -> TestSupport.find(frame.getRootPane(), JLabel.class, "Cache update available — press PLAY") != null);
            JComponent overlay = named("pointblank.outlined.progress.overlay");
            // buildText is private, so it is called by reflection, on the event thread, to read
            // the caption the overlay would draw.
            Method caption = overlay.getClass().getDeclaredMethod("buildText");
            caption.setAccessible(true);
            String[] text = new String[1];
            SwingUtilities.invokeAndWait(() -> { try { text[0] = (String) caption.invoke(overlay); } catch (Exception e) { throw new AssertionError(e); } });
            assertEquals("Checking For Updates - 0%", text[0]);
            for (String link : new String[] { "pointblank.nav.website", "pointblank.nav.discord" })
                assertEquals(1, ((JButton) named(link)).getActionListeners().length, link);
            JCheckBox auto = TestSupport.find(frame.getRootPane(), JCheckBox.class, "pointblank.auto-update");
            boolean before = auto.isSelected();
            // The nav item gets a synthetic mouse click rather than doClick, and that click must
            // flip the check box.
            SwingUtilities.invokeAndWait(() -> TestSupport.click(named("pointblank.nav.auto")));
            assertNotEquals(before, auto.isSelected());
            TestSupport.await("idle buttons", () -> named("pointblank.nav.update").isEnabled());
            SwingUtilities.invokeAndWait(() -> ((JButton) named("pointblank.nav.update")).doClick());
            TestSupport.await("the update", () -> Files.isRegularFile(home.resolve("Game/Client/client.jar"))
                    && named("pointblank.nav.repair").isEnabled() && named("pointblank.nav.update").isEnabled());
            // Deleting an installed file gives the repair something to restore.
            Files.delete(home.resolve("Game/Content/ClientCompatibility/resources/flo.dat"));
            SwingUtilities.invokeAndWait(() -> ((JButton) named("pointblank.nav.repair")).doClick());
            TestSupport.await("the repair", () -> Files.isRegularFile(home.resolve("Game/Content/ClientCompatibility/resources/flo.dat"))
                    && named("pointblank.nav.play-now").isEnabled());
            SwingUtilities.invokeAndWait(() -> ((JButton) named("pointblank.nav.play-now")).doClick());
            TestSupport.await("the client", () -> TestSupport.read(home.resolve("Logs/Client-Runtime.log")).contains("Ready in"));
        } finally {
            TestSupport.stopClients();
        }
    }
}
