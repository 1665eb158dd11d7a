/* Stand-in for the workflow platform's CheckUtils (not the real product). */
package org.knime.core.node.util;

/** Argument checks. */
public final class CheckUtils {

    private CheckUtils() {
    }

    /**
     * @param <T> the argument type
     * @param arg the argument
     * @return the argument
     * @throws IllegalArgumentException if the argument is null
     */
    public static <T> T checkArgumentNotNull(final T arg) {
        if (arg == null) {
            throw new IllegalArgumentException("Argument must not be null");
        }
        return arg;
    }
}
