/*
 * Opens the plain launcher window in this JVM, finds it by title and drives its three buttons in
 * order. Repair installs the cache, check then reports it up to date, and play starts the client
 * and closes the window. Results are read from the labels that share a parent with the CHECK
 * UPDATES button.
 */
import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

/** The plain window with its CHECK UPDATES row, driven through its own buttons. */
class PlainWindowTest {
    private JFrame frame;

    private JButton button(String text) { return TestSupport.find(frame.getRootPane(), JButton.class, text); }

    /**
     * Only the siblings of CHECK UPDATES are searched for a label holding the text.
     */
    private boolean messageContains(String text) {
        for (java.awt.Component c : ((java.awt.Container) button("CHECK UPDATES").getParent()).getComponents())
            if (c instanceof JLabel && ((JLabel) c).getText().contains(text)) return true;
        return false;
    }

    @Test void checkRepairAndPlay() throws Exception {
        Path home = Files.createTempDirectory("pb-plain");
        try (TestSupport.CacheHost host = TestSupport.CacheHost.serving(home)) {
            PointBlankUpdateEntry.main(new String[0]);
            TestSupport.await("the plain window", () -> {
                for (java.awt.Frame f : java.awt.Frame.getFrames())
                    if (f.isDisplayable() && "Point Blank — Launcher".equals(f.getTitle())) frame = (JFrame) f;
                return frame != null && button("CHECK UPDATES") != null;
            });
            // The check run on open finds nothing installed yet.
            TestSupport.await("the first check", () -> messageContains("not installed"));
            SwingUtilities.invokeAndWait(() -> button("REPAIR / REFRESH").doClick());
            TestSupport.await("the repair", () -> Files.isRegularFile(home.resolve("Game/Client/client.jar"))
                    && button("REPAIR / REFRESH").isEnabled());
            SwingUtilities.invokeAndWait(() -> button("CHECK UPDATES").doClick());
            TestSupport.await("the second check", () -> messageContains("up to date"));
            SwingUtilities.invokeAndWait(() -> button("PLAY POINT BLANK").doClick());
            // Play must both start the client and dispose of the launcher window.
            TestSupport.await("the client", () -> TestSupport.read(home.resolve("Logs/Client-Runtime.log")).contains("Ready in")
                    && !frame.isDisplayable());
        } finally {
            TestSupport.stopClients();
        }
    }
}
