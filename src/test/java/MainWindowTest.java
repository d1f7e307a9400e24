/*
 * Opens the main window through the entry class the jar starts, then drives it in two ordered
 * tests that share one install home, cache host and frame. @BeforeAll waits until the window is
 * restyled and its sidebar toggle is attached. The first test sees the update check on open, turns
 * auto update off, updates and plays. The second depends on the first having installed the client:
 * it turns the sidebar off and plays again. The @TestMethodOrder and @Order annotations keep that
 * sequence.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The main window as the jar's Main-Class opens it, driven through its own buttons and toggles. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainWindowTest {
    private static Path home;
    private static TestSupport.CacheHost host;
    private static JFrame frame;

    @BeforeAll static void open() throws Exception {
        home = Files.createTempDirectory("pb-main");
        host = TestSupport.CacheHost.serving(home);
        PointBlankReliableEntry.main(new String[0]);
        TestSupport.await("the restyled main window", () -> {
            frame = TestSupport.frame(610);
            return frame != null && Boolean.TRUE.equals(frame.getRootPane().getClientProperty("pointblank.darktoggles.rounded.applied"))
                    && Boolean.TRUE.equals(frame.getRootPane().getClientProperty("pointblank.sidebar.toggle.attached"));
        });
    }

    /**
     * Client processes are killed before the host stops.
     */
    @AfterAll static void close() {
        TestSupport.stopClients();
        host.close();
    }

    private static JComponent named(String name) { return TestSupport.find(frame.getRootPane(), JComponent.class, name); }

    @Test @Order(1) void checksOnOpenThenUpdatesSavesTogglesAndPlays() throws Exception {
        assertNotNull(frame.getShape(), "rounded window");
        // 329 pixels is the height the restyled window must have.
        assertEquals(329, frame.getHeight());
        assertNotNull(named("commander-zilyana-native530-idle"), "commander overlay");
        TestSupport.await("the update check on open", () -> TestSupport.find(frame.getContentPane(), JLabel.class, "Cache update available — press PLAY") != null);
        // The click must flip auto update away from its default and save false at once.
        SwingUtilities.invokeAndWait(() -> TestSupport.click(named("pointblank.nav.auto")));
        Path settings = home.resolve("Updates/launcher-ui.properties");
        assertTrue(TestSupport.read(settings).contains("autoUpdateOnPlay=false"));
        SwingUtilities.invokeAndWait(() -> ((JButton) named("pointblank.nav.update")).doClick());
        TestSupport.await("the update", () -> Files.isRegularFile(home.resolve("Game/Client/client.jar"))
                && named("pointblank.nav.play-now").isEnabled());
        SwingUtilities.invokeAndWait(() -> ((JButton) named("pointblank.nav.play-now")).doClick());
        TestSupport.await("the client", () -> TestSupport.read(home.resolve("Logs/Client-Runtime.log")).contains("Ready in"));
    }

    @Test @Order(2) void playNowWithTheSidebarOffHidesTheClientSidebar() throws Exception {
        TestSupport.await("idle buttons", () -> named("pointblank.nav.play-now").isEnabled());
        // The setting is saved before play, so the launched client is asked to hide its sidebar.
        SwingUtilities.invokeAndWait(() -> TestSupport.click(named("pointblank.nav.enable-sidebar")));
        assertTrue(TestSupport.read(home.resolve("Updates/launcher-ui.properties")).contains("enableSidebar=false"));
        SwingUtilities.invokeAndWait(() -> ((JButton) named("pointblank.nav.play-now")).doClick());
        Path log = home.resolve("Logs/Client-Runtime.log");
        // The client logs a hidden line for each watched component, so both the sidebar panel and
        // its title-bar arrow must appear.
        TestSupport.await("the hidden sidebar", () -> TestSupport.read(log).contains("hidden client.window.sidebar.ClientSidebarPanel")
                && TestSupport.read(log).contains("hidden client.window.chrome.ClientTitleBar$SidebarArrow"));
    }
}
