/*
 * Runs each command-line job of the built jar as a separate JVM against a temporary install home
 * and, for most jobs, a loopback HTTP host serving a freshly built cache archive. It then checks
 * exit codes, printed status markers and the files left on disk. The two @TempDir fields give
 * every test its own empty install home and served folder, so no install carries over between
 * tests. Combined stdout and stderr come back as one string, which serves both for the assertions
 * and as the failure message.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The command-line jobs, each run as its own program from the built jar. */
class CommandLineJobsTest {
    /**
     * Folder under the install home where the cache resources are installed; flo.dat and
     * sprites.cache are checked here.
     */
    private static final String RESOURCES = "Game/Content/ClientCompatibility/resources/";
    @TempDir Path home;
    @TempDir Path served;

    @Test void helpPrintsTheFlags() throws Exception {
        // Started by hand with -jar rather than through TestSupport.run, so the jar's Main-Class
        // handles --help.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Dpointblank.install.dir=" + home, "-jar", TestSupport.JAR, "--help").redirectErrorStream(true).start();
        // Output is read fully before waitFor so the child cannot stall on a full pipe.
        String out = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor());
        for (String flag : List.of("--prepare", "--verify", "--launch", "--refresh")) assertTrue(out.contains(flag), out);
    }

    @Test void prepareRetriesATransientErrorAndInstalls() throws Exception {
        try (TestSupport.CacheHost host = TestSupport.CacheHost.start(served)) {
            // Makes the host answer 503 to exactly one request, so the first download fails and
            // the launcher has to retry.
            host.failures.set(1);
            TestSupport.Run run = TestSupport.launcher(home, host.url(), "--prepare");
            assertEquals(0, run.code, run.out);
            // After the single 503 the launcher reports attempt 2 of 6.
            assertTrue(run.out.contains("POINT_BLANK_CACHE_RETRY: next=2/6"), run.out);
            assertTrue(run.out.contains("POINT_BLANK_CACHE_READY"), run.out);
            assertTrue(Files.isRegularFile(home.resolve("Game/Client/client.jar")));
            assertTrue(Files.isRegularFile(home.resolve(RESOURCES + "sprites.cache")));
        }
    }

    @Test void refreshDownloadsAgainAndRepairs() throws Exception {
        try (TestSupport.CacheHost host = TestSupport.CacheHost.start(served)) {
            assertEquals(0, TestSupport.launcher(home, host.url(), "--prepare").code);
            Files.write(home.resolve(RESOURCES + "flo.dat"), "damaged".getBytes());
            // Emptying the state file means refresh cannot rely on the recorded cache state.
            Files.write(home.resolve("Updates/cache-state.properties"), new byte[0]);
            TestSupport.Run run = TestSupport.launcher(home, host.url(), "--refresh");
            assertEquals(0, run.code, run.out);
            // Only the damaged flo.dat is counted for repair.
            assertTrue(run.out.contains("CACHE_FILES_TO_REPAIR 1"), run.out);
            assertEquals(Files.size(served.resolve("cache.zip")), Files.size(home.resolve("Updates/cache.zip")));
        }
    }

    @Test void verifyPassesThenFailsOnADamagedFile() throws Exception {
        try (TestSupport.CacheHost host = TestSupport.CacheHost.start(served)) {
            assertEquals(0, TestSupport.launcher(home, host.url(), "--prepare").code);
        }
        // The host is already closed and no URL is passed, so verify works from the installed
        // files alone.
        TestSupport.Run good = TestSupport.launcher(home, null, "--verify");
        assertEquals(0, good.code, good.out);
        assertTrue(good.out.contains("VERIFIED_FILES 4"), good.out);
        // New content means the sprites.cache checksum no longer matches the index.
        Files.write(home.resolve(RESOURCES + "sprites.cache"), "placeholder sprites.cachf\n".getBytes());
        TestSupport.Run bad = TestSupport.launcher(home, null, "--verify");
        assertEquals(1, bad.code);
        assertTrue(bad.out.contains("use --prepare"), bad.out);
    }

    @Test void launchCollapsesTheSidebarAndStartsTheClientWithTheSettings() throws Exception {
        // The client prints the system properties it receives, so the runtime log shows whether
        // host and port were passed on.
        Files.write(home.resolve("launcher.properties"), "server.host=127.0.0.1\nlobby.port=43777\n".getBytes());
        try (TestSupport.CacheHost host = TestSupport.CacheHost.start(served)) {
            TestSupport.Run run = TestSupport.launcher(home, host.url(), "--launch");
            assertEquals(0, run.code, run.out);
        }
        String log = TestSupport.read(home.resolve("Logs/Client-Runtime.log"));
        assertTrue(log.contains("sia08.server=127.0.0.1") && log.contains("pointblank.lobby.port=43777"), log);
        assertTrue(log.contains("Ready in"), log);
        assertTrue(TestSupport.read(home.resolve(RESOURCES + "sia07-desktop.properties"))
                .contains("profile.RGVmYXVsdA.sidebarExpanded=false"));
    }

    @Test void checkReportsCurrentAvailableAndUnknown() throws Exception {
        String url;
        try (TestSupport.CacheHost host = TestSupport.CacheHost.start(served)) {
            url = host.url();
            TestSupport.Run missing = TestSupport.launcher(home, url, "--check");
            // Before anything is installed, check exits 2, the same code as an available update.
            assertEquals(2, missing.code, missing.out);
            assertEquals(0, TestSupport.launcher(home, url, "--prepare").code);
            long size = Files.size(home.resolve("Updates/cache.zip"));
            TestSupport.Run current = TestSupport.launcher(home, url, "--check");
            assertEquals(0, current.code, current.out);
            assertTrue(current.out.contains("POINT_BLANK_UPDATE_STATUS: CURRENT"), current.out);
            // Replaces the served sidecar checksum so the remote no longer matches what was
            // installed.
            Files.write(served.resolve("cache.zip.sha256"), ("0".repeat(64) + "  cache.zip\n").getBytes());
            TestSupport.Run available = TestSupport.launcher(home, url, "--check-updates");
            assertEquals(2, available.code, available.out);
            // Equal sizes show that check only reports and does not download.
            assertEquals(size, Files.size(home.resolve("Updates/cache.zip")), "--check must not download");
        }
        // The host is closed by now, so the same URL is unreachable and the status is UNKNOWN with
        // exit code 3.
        TestSupport.Run unknown = TestSupport.launcher(home, url, "--check");
        assertEquals(3, unknown.code, unknown.out);
        assertTrue(unknown.out.contains("UNKNOWN"), unknown.out);
    }
}
