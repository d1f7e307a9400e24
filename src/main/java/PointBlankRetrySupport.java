/*
 * Retries a reflective prepare call when it fails with what looks like a transient network
 * problem, up to six attempts with a growing pause between them. Each retry is logged to standard
 * error and, if a Feedback is supplied, reported to it before the pause. A non-transient failure,
 * or any failure on the last attempt, is rethrown with its reflective wrapper removed.
 */
import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Locale;

/** Bounded retry policy for patch preparation. */
final class PointBlankRetrySupport {
    /**
     * Receives the number of the attempt about to run, the maximum, and a printable reason.
     */
    interface Feedback { void retry(int nextAttempt, int maximumAttempts, String reason); }
    private static final int MAX_ATTEMPTS = 6;
    /**
     * Pauses before attempts 2 to 6. There is one entry fewer than MAX_ATTEMPTS because no pause
     * follows the last attempt, so the longest total wait is 14.5 seconds.
     */
    private static final long[] DELAYS_MS = {700L, 1_400L, 2_400L, 4_000L, 6_000L};
    private PointBlankRetrySupport() {}

    /**
     * Only InvocationTargetException is retried; reflective access errors propagate at once. For
     * example, a connection reset on attempt 3 logs next=4/6 and sleeps 2400 ms before attempt 4.
     * An interrupt during the sleep ends the loop with InterruptedException.
     */
    static void prepare(Object launcher, Method prepare, boolean force, Feedback feedback) throws Exception {
        for (int attempt = 1; attempt <= MAX_ATTEMPTS; attempt++) {
            try {
                prepare.invoke(launcher, force);
                if (attempt > 1) System.out.println("POINT_BLANK_CACHE_RETRY_RECOVERED: attempt=" + attempt);
                return;
            } catch (InvocationTargetException caught) {
                Throwable cause = unwrap(caught);
                if (attempt == MAX_ATTEMPTS || !transientNetworkError(cause)) rethrow(cause);
                int next = attempt + 1;
                System.err.println("POINT_BLANK_CACHE_RETRY: next=" + next + "/" + MAX_ATTEMPTS
                        + " reason=" + printable(cause));
                if (feedback != null) feedback.retry(next, MAX_ATTEMPTS, printable(cause));
                Thread.sleep(DELAYS_MS[attempt - 1]);
            }
        }
    }

    /**
     * Peels off nested InvocationTargetException layers until it reaches a non-wrapper or a
     * wrapper with no cause.
     */
    static Throwable unwrap(Throwable t) {
        Throwable current = t;
        while (current instanceof InvocationTargetException && current.getCause() != null)
            current = current.getCause();
        return current;
    }

    /**
     * Rethrows checked exceptions and errors unchanged, wrapping any other Throwable in
     * RuntimeException.
     */
    static void rethrow(Throwable t) throws Exception {
        if (t instanceof Exception) throw (Exception) t;
        if (t instanceof Error) throw (Error) t;
        throw new RuntimeException(t);
    }

    /**
     * Walks the whole cause chain, so a socket error buried under another exception still counts.
     * A null message becomes the text null and matches no phrase.
     */
    static boolean transientNetworkError(Throwable failure) {
        for (Throwable t = failure; t != null; t = t.getCause()) {
            if (t instanceof SocketTimeoutException || t instanceof SocketException || t instanceof EOFException)
                return true;
            if (t instanceof IOException) {
                String text = String.valueOf(t.getMessage()).toLowerCase(Locale.ROOT);
                if (text.contains("interrupted cache download")
                        || text.contains("connection reset")
                        || text.contains("connection refused")
                        || text.contains("broken pipe")
                        || text.contains("unexpected end")
                        || text.contains("premature eof")
                        || text.contains("read timed out")
                        || text.contains("connect timed out")
                        || text.contains("connection timed out")
                        || text.contains("http 500")
                        || text.contains("http 502")
                        || text.contains("http 503")
                        || text.contains("http 504")
                        || text.contains("http 429")
                        || text.contains("server returned inconsistent resumed range")) return true;
            }
        }
        return false;
    }

    /**
     * A null throwable gives a fixed fallback; otherwise the message is cut to 180 characters and
     * newlines become spaces.
     */
    private static String printable(Throwable t) {
        String value = t == null ? "Unknown connection problem" : String.valueOf(t.getMessage());
        return (value.length() > 180 ? value.substring(0, 180) : value).replace('\n', ' ');
    }
}
