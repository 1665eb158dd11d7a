/* Stand-in for the workflow platform's ThreadUtils (not the real product). */
package org.knime.core.util;

/** Thread helpers. */
public final class ThreadUtils {

    private ThreadUtils() {
    }

    /**
     * The stand-in keeps no per-thread context, so there is nothing to carry over.
     *
     * @param r a runnable
     * @return the same runnable
     */
    public static Runnable runnableWithContext(final Runnable r) {
        return r;
    }
}
