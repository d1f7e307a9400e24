/*
 * Starts the game client in a separate JVM with its sidebar hidden, then blocks until that client
 * reports ready. It reads its settings by reflection from private fields of a PointBlankLauncher
 * instance and checks them against the disk. It then builds a java command whose classpath puts
 * the JAR holding this class before client.jar, so that PointBlankClientSidebarBootstrap is the
 * entry point. The child's merged output is appended to Logs/Client-Runtime.log under home, and
 * the log length taken before start lets the launcher's own private waitForReady read only the new
 * output.
 */
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

final class PointBlankClientLaunchMode
{

    private PointBlankClientLaunchMode()
    {
    }

    /**
     * Precondition: launcher must be a PointBlankLauncher, because every field lookup runs against
     * that class; a null client field fails at the isFile check with a NullPointerException.
     */
    static void launchWithoutSidebar(final Object launcher)
            throws Exception
    {
        final File game = fileField(launcher, "game");
        final File client = fileField(launcher, "client");
        final File home = fileField(launcher, "home");
        final String server = stringField(launcher, "server");
        final String lobbyPort = stringField(launcher, "lobbyPort");
        if (!client.isFile())
            throw new IOException("Game client.jar was not installed");

        // Both resource files must exist in this directory before launching; the same directory is
        // passed to the child as sia07.cache.
        final File cache = new File(game, "Content/ClientCompatibility/resources");
        if (!new File(cache, "flo.dat").isFile()
                || !new File(cache, "sprites.cache").isFile())
            throw new IOException("Missing authentic revision-530 resources");

        final File bundle;
        try
        {
            // The code source of this class is the JAR it was loaded from; it must be a regular
            // file, not a class directory, because it goes on the child's classpath to supply the
            // bootstrap class.
            bundle = new File(PointBlankClientLaunchMode.class.getProtectionDomain()
                    .getCodeSource().getLocation().toURI());
        }
        catch (final URISyntaxException exception)
        {
            throw new IOException("Cannot locate PointBlank launcher JAR", exception);
        }
        if (!bundle.isFile())
            throw new IOException("PointBlank launcher JAR not accessible for client bootstrap");

        final boolean windows = System.getProperty("os.name", "")
                .toLowerCase(Locale.ROOT)
                .contains("win");
        // On Windows javaw.exe is tried first, then java.exe; elsewhere both attempts test
        // bin/java, so the second check repeats the first.
        File java = new File(System.getProperty("java.home"), "bin/" + (windows ? "javaw.exe" : "java"));
        if (!java.isFile())
            java = new File(System.getProperty("java.home"), "bin/" + (windows ? "java.exe" : "java"));
        if (!java.isFile())
            throw new IOException("Java executable not found");

        final ArrayList<String> command = new ArrayList<>();
        Collections.addAll(command,
                java.getAbsolutePath(),
                "-Xms256m",
                "-Xmx1024m",
                "-Dsia08.server=" + server,
                "-Dpointblank.lobby.host=" + server,
                "-Dpointblank.lobby.port=" + lobbyPort,
                "-Dsia07.game=" + game.getAbsolutePath(),
                "-Dsia07.cache=" + cache.getAbsolutePath(),
                "-Dsia08.client.bundle=true",
                "-Dpointblank.sidebar.hidden=true",
                "-cp", bundle.getAbsolutePath() + File.pathSeparator + client.getAbsolutePath(),
                "PointBlankClientSidebarBootstrap");

        final File logs = new File(home, "Logs");
        if (!logs.isDirectory() && !logs.mkdirs())
            throw new IOException("Cannot create game log directory");
        final File runtimeLog = new File(logs, "Client-Runtime.log");
        // Output is appended rather than truncating the file, so the length before start marks
        // where this run's text begins; it is 0 when no log exists yet.
        final long startLength = runtimeLog.isFile() ? runtimeLog.length() : 0L;

        // The working directory is game/Client, and stderr is merged into stdout so that the one
        // appended log holds both.
        final ProcessBuilder builder = new ProcessBuilder(command)
                .directory(new File(game, "Client"))
                .redirectErrorStream(true);
        builder.redirectOutput(ProcessBuilder.Redirect.appendTo(runtimeLog));
        final Process process = builder.start();
        System.out.println("POINT_BLANK_CLIENT_STARTED: " + process);
        // Reuse the launcher's private readiness check on the new client's log output.
        final Method waitForReady = PointBlankLauncher.class.getDeclaredMethod("waitForReady", Process.class, File.class, long.class);
        waitForReady.setAccessible(true);
        try
        {
            // The null receiver makes this a static call; any exception thrown by the readiness
            // check arrives wrapped in InvocationTargetException.
            waitForReady.invoke(null, process, runtimeLog, startLength);
            System.out.println("POINT_BLANK_CLIENT_READY");
        }
        catch (final InvocationTargetException exception)
        {
            // Checked and runtime exceptions from the readiness check are rethrown unchanged,
            // while an Error or other Throwable is wrapped in an IOException.
            final Throwable cause = exception.getCause();
            if (cause instanceof Exception)
                throw (Exception) cause;
            throw new IOException("Game startup failed", cause);
        }
    }

    /**
     * fileField and stringField differ only in their cast; a field holding a value of another type
     * fails with ClassCastException.
     */
    private static File fileField(final Object launcher, final String name)
            throws Exception
    {
        final Field field = PointBlankLauncher.class.getDeclaredField(name);
        field.setAccessible(true);
        return (File) field.get(launcher);
    }

    private static String stringField(final Object launcher, final String name)
            throws Exception
    {
        final Field field = PointBlankLauncher.class.getDeclaredField(name);
        field.setAccessible(true);
        return (String) field.get(launcher);
    }
}
