/*
 * Tests the launcher's internal rules in-process by calling its private methods through
 * reflection, with the install folder sent to a per-test temporary directory. The
 * pointblank.install.dir property is set before each test and cleared after it. Archives are built
 * on the fly with their own index of path, size and SHA-256, so the index check can be fed valid,
 * unsafe, incomplete and overfull archives. Other tests cover remote change detection, which
 * errors are retried, rollback of an interrupted install from its journal, the per-profile sidebar
 * edit and reading and writing the UI toggle settings.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the jobs rest on, reached in-process through the launcher's own classes. */
class LauncherRulesTest {
    private static final String RES = "Game/Content/ClientCompatibility/resources/";
    @TempDir Path home;

    /**
     * The launcher classes take their install folder from this property; clearing it afterwards
     * keeps it from reaching later tests in the same JVM.
     */
    @BeforeEach void installHere() { System.setProperty("pointblank.install.dir", home.toString()); }
    @AfterEach void reset() { System.clearProperty("pointblank.install.dir"); }

    /**
     * Looks a method up by name and exact parameter types; target is null for static methods. The
     * InvocationTargetException is unwrapped so tests see the method's own exception and message.
     */
    private static Object call(Class<?> type, Object target, String name, Class<?>[] types, Object... args) throws Exception {
        Method method = type.getDeclaredMethod(name, types);
        method.setAccessible(true);
        try { return method.invoke(target, args); }
        catch (InvocationTargetException e) { throw (Exception) e.getCause(); }
    }

    private static String sha(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Masking with 255 keeps negative bytes to two hex digits, so -1 becomes ff; the result is
        // 64 lowercase hex characters.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) hex.append(String.format("%02x", b & 255));
        return hex.toString();
    }

    /** Writes a zip whose index lists {@code indexed} and which also holds {@code extra}. */
    private Path zip(Map<String, String> indexed, String extra) throws Exception {
        Path file = home.resolve("test.zip");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(file))) {
            StringBuilder index = new StringBuilder();
            for (Map.Entry<String, String> e : indexed.entrySet()) {
                byte[] data = e.getValue().getBytes(StandardCharsets.UTF_8);
                // Each index line is path, tab, byte length, tab, hex SHA-256, for example
                // client.jar's three-byte content "jar" gives length 3.
                index.append(e.getKey()).append('\t').append(data.length).append('\t').append(sha(data)).append('\n');
                // Paths containing .. go into the index but are not stored, so only the manifest's
                // path check can reject them.
                if (!e.getKey().contains("..")) { out.putNextEntry(new ZipEntry(e.getKey())); out.write(data); }
            }
            out.putNextEntry(new ZipEntry("pointblank-cache-files.tsv"));
            out.write(index.toString().getBytes(StandardCharsets.UTF_8));
            // The extra entry holds one byte and is left out of the index, which gives an archive
            // with an unlisted entry.
            if (extra != null) { out.putNextEntry(new ZipEntry(extra)); out.write(1); }
        }
        return file;
    }

    /**
     * The three files that a valid index must list; LinkedHashMap keeps the index lines in
     * insertion order.
     */
    private Map<String, String> complete() {
        Map<String, String> files = new LinkedHashMap<>();
        files.put("Game/Client/client.jar", "jar");
        files.put(RES + "flo.dat", "flo");
        files.put(RES + "sprites.cache", "sprites");
        return files;
    }

    /**
     * Returns null when manifest accepts the archive, otherwise the message of the IOException it
     * threw.
     */
    private String manifestError(Path zip) throws Exception {
        try (ZipFile file = new ZipFile(zip.toFile())) {
            call(PointBlankLauncher.class, null, "manifest", new Class<?>[] { ZipFile.class }, file);
            return null;
        } catch (IOException e) { return e.getMessage(); }
    }

    @Test void cacheIndexChecks() throws Exception {
        assertNull(manifestError(zip(complete(), null)));
        Map<String, String> unsafe = complete();
        unsafe.put("Game/../escape.txt", "x");
        assertTrue(manifestError(zip(unsafe, null)).startsWith("Unsafe cache path"));
        Map<String, String> noSprites = complete();
        noSprites.remove(RES + "sprites.cache");
        // Without sprites.cache the index lacks a required file.
        assertTrue(manifestError(zip(noSprites, null)).contains("missing official"));
        // An entry stored in the archive but absent from the index is rejected, and the message
        // names it.
        assertEquals("Unexpected ZIP entry Game/extra.bin", manifestError(zip(complete(), "Game/extra.bin")));
    }

    /**
     * Builds a Remote through its private constructor, sets its checksum and etag fields, then
     * calls remoteChanged against the old state with a local checksum of ab.
     */
    private static boolean changed(PointBlankLauncher launcher, String checksum, String etag, java.util.Properties old) throws Exception {
        Class<?> type = Class.forName("PointBlankLauncher$Remote");
        java.lang.reflect.Constructor<?> ctor = type.getDeclaredConstructor();
        ctor.setAccessible(true);
        Object remote = ctor.newInstance();
        for (String[] field : new String[][] { { "checksum", checksum }, { "etag", etag } }) {
            java.lang.reflect.Field f = type.getDeclaredField(field[0]);
            f.setAccessible(true);
            f.set(remote, field[1]);
        }
        return (Boolean) call(PointBlankLauncher.class, launcher, "remoteChanged",
                new Class<?>[] { type, java.util.Properties.class, String.class }, remote, old, "ab");
    }

    @Test void remoteChangeDetection() throws Exception {
        PointBlankLauncher launcher = new PointBlankLauncher();
        java.util.Properties old = new java.util.Properties();
        old.setProperty("url", "https://downloads.example/cache.zip");
        old.setProperty("sha256", "AB");
        old.setProperty("etag", "v1");
        // With empty old state, a remote checksum equal to the local ab counts as unchanged,
        // whatever the etag.
        assertFalse(changed(launcher, "ab", null, new java.util.Properties()), "sidecar checksum decides alone");
        // Checksum cd differs from ab, so changed. With no checksum, etag v1 matches the stored
        // etag and counts as unchanged, while v2 counts as changed. A different stored url counts
        // as changed even when the etag matches.
        assertTrue(changed(launcher, "cd", "v1", old));
        assertFalse(changed(launcher, null, "v1", old));
        assertTrue(changed(launcher, null, "v2", old));
        old.setProperty("url", "https://elsewhere.example/cache.zip");
        assertTrue(changed(launcher, null, "v1", old));
    }

    @Test void transientErrorsAreRetriedOthersAreNot() {
        // Timeouts, an EOFException found as the cause and HTTP 503 messages are retried; 404, a
        // corrupted file and exceptions that are not IOExceptions are not, even one whose message
        // sounds like a network failure.
        assertTrue(PointBlankRetrySupport.transientNetworkError(new SocketTimeoutException("slow")));
        assertTrue(PointBlankRetrySupport.transientNetworkError(new IOException("wrapped", new EOFException())));
        assertTrue(PointBlankRetrySupport.transientNetworkError(new IOException("Cache download HTTP 503")));
        assertFalse(PointBlankRetrySupport.transientNetworkError(new IOException("Cache download HTTP 404")));
        assertFalse(PointBlankRetrySupport.transientNetworkError(new IOException("Corrupted cache file Game/Client/client.jar")));
        assertFalse(PointBlankRetrySupport.transientNetworkError(new IllegalStateException("connection reset")));
    }

    /**
     * Rebuilds what an interrupted install leaves behind: a journal naming one replaced file (OLD,
     * with its backup copy) and one added file (NEW), both holding the new content.
     */
    @Test void interruptedInstallIsRolledBackFromItsJournal() throws Exception {
        Path updates = Files.createDirectories(home.resolve("Updates"));
        Path replaced = home.resolve(RES + "flo.dat"), added = home.resolve("Game/Client/client.jar");
        Files.createDirectories(replaced.getParent());
        Files.createDirectories(added.getParent());
        Files.write(replaced, "new".getBytes());
        Files.write(added, "new".getBytes());
        Path backup = Files.createDirectories(updates.resolve(".install-backup/" + RES));
        Files.write(backup.resolve("flo.dat"), "old".getBytes());
        Files.write(updates.resolve(".install-journal"),
                (RES + "flo.dat\tOLD\nGame/Client/client.jar\tNEW\n").getBytes());
        // recover must restore the OLD file from its backup and delete the NEW file, then remove
        // the journal and the backup folder.
        call(PointBlankLauncher.class, new PointBlankLauncher(), "recover", new Class<?>[0]);
        assertEquals("old", TestSupport.read(replaced));
        assertFalse(Files.exists(added));
        assertFalse(Files.exists(updates.resolve(".install-journal")));
        assertFalse(Files.exists(updates.resolve(".install-backup")));
        // A journal line without a tab cannot be parsed, so recover has to fail rather than act on
        // it.
        Files.write(updates.resolve(".install-journal"), "no tab here\n".getBytes());
        Exception damaged = assertThrows(IOException.class,
                () -> call(PointBlankLauncher.class, new PointBlankLauncher(), "recover", new Class<?>[0]));
        assertEquals("Damaged recovery journal", damaged.getMessage());
    }

    @Test void sidebarCollapseEditsOnlyTheActiveProfile() throws Exception {
        Path prefs = Files.createDirectories(home.resolve(RES)).resolve("sia07-desktop.properties");
        Files.write(prefs, "activeProfile=Main\nvolume=7\nprofile.RGVmYXVsdA.sidebarExpanded=true\n".getBytes());
        call(PointBlankCleanNavEntry.class, null, "collapseSidebarOnLaunch", new Class<?>[0]);
        java.util.Properties saved = new java.util.Properties();
        try (java.io.InputStream in = Files.newInputStream(prefs)) { saved.load(in); }
        // Only the active profile's sidebar key is written false; the other profile's key and the
        // volume line survive the rewrite.
        assertEquals("false", saved.getProperty("profile.TWFpbg.sidebarExpanded"));
        assertEquals("true", saved.getProperty("profile.RGVmYXVsdA.sidebarExpanded"));
        assertEquals("7", saved.getProperty("volume"));
    }

    @Test void toggleSettingsKeepTheirDefaultsUntilWritten() throws Exception {
        Class<?>[] read = { String.class, boolean.class };
        // With no settings file yet, a read returns the default it is given.
        assertEquals(true, call(PointBlankCleanNavEntry.class, null, "readSetting", read, "autoUpdateOnPlay", true));
        assertTrue(PointBlankSidebarEntry.sidebarEnabled());
        call(PointBlankCleanNavEntry.class, null, "writeSetting", read, "enableSidebar", false);
        call(PointBlankCleanNavEntry.class, null, "writeSetting", read, "launchAfterUpdate", true);
        assertFalse(PointBlankSidebarEntry.sidebarEnabled());
        assertEquals(true, call(PointBlankCleanNavEntry.class, null, "readSetting", read, "launchAfterUpdate", false));
        // Writing other keys leaves an unwritten key at its default.
        assertEquals(true, call(PointBlankCleanNavEntry.class, null, "readSetting", read, "autoUpdateOnPlay", true));
        // The test expects the value yes to read as a disabled sidebar.
        try (OutputStream out = Files.newOutputStream(home.resolve("Updates/launcher-ui.properties"))) { out.write("enableSidebar=yes\n".getBytes()); }
        assertFalse(PointBlankSidebarEntry.sidebarEnabled());
    }
}
