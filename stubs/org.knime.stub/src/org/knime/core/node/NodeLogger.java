/* Stand-in for the workflow platform's NodeLogger (not the real product). */
package org.knime.core.node;

/** A logger per class, writing to stderr. */
public final class NodeLogger {

    private final String m_name;

    private NodeLogger(final String name) {
        m_name = name;
    }

    /**
     * @param c the class that logs
     * @return a logger for that class
     */
    public static NodeLogger getLogger(final Class<?> c) {
        return new NodeLogger(c.getName());
    }

    /** @param message the message */
    public void debug(final Object message) {
        System.err.println("DEBUG " + m_name + ": " + message);
    }

    /** @param message the message */
    public void error(final Object message) {
        error(message, null);
    }

    /**
     * @param message the message
     * @param t the cause, or null
     */
    public void error(final Object message, final Throwable t) {
        System.err.println("ERROR " + m_name + ": " + message);
        if (t != null) {
            t.printStackTrace();
        }
    }
}
