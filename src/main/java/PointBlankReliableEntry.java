/*
 * Command-line entry: a single --prepare, --refresh or --launch argument runs the launcher's
 * private prepare step through PointBlankRetrySupport and reports retries on stderr. --launch then
 * collapses the sidebar and calls the private launch method. Any other arguments fall through to
 * the windowed entry.
 */
import java.lang.reflect.Method;

public final class PointBlankReliableEntry {

    private PointBlankReliableEntry() {}

    public static void main(String[] args) {
        if (args.length == 1 && ("--prepare".equals(args[0]) || "--refresh".equals(args[0]) || "--launch".equals(args[0]))) {
            try {
                PointBlankLauncher launcher = new PointBlankLauncher();
                // The private methods are reached by reflection; --refresh is the only flag that
                // passes true to prepare.
                Method prepare = PointBlankLauncher.class.getDeclaredMethod("prepare", boolean.class);
                prepare.setAccessible(true);
                PointBlankRetrySupport.prepare(launcher, prepare, "--refresh".equals(args[0]), new PointBlankRetrySupport.Feedback() {
                    public void retry(int attempt, int maxAttempts, String lastError) {
                        System.err.println("POINT_BLANK_CACHE_RESUMING: attempt " + attempt + "/" + maxAttempts);
                    }
                });
                if ("--launch".equals(args[0])) {
                    Method collapse = PointBlankCleanNavEntry.class.getDeclaredMethod("collapseSidebarOnLaunch");
                    collapse.setAccessible(true);
                    collapse.invoke(null);
                    Method launch = PointBlankLauncher.class.getDeclaredMethod("launch");
                    launch.setAccessible(true);
                    launch.invoke(launcher);
                }
            } catch (Throwable t) {
                Throwable root = PointBlankRetrySupport.unwrap(t);
                System.err.println("POINT_BLANK_LAUNCHER_ERROR: " + root);
                root.printStackTrace(System.err);
                System.exit(1);
            }
            return;
        }
        PointBlankDarkToggleRoundedEntry.main(args);
    }

}
