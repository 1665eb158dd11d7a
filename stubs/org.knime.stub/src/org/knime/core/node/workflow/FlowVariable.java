/* Stand-in for the workflow platform's FlowVariable (not the real product). */
package org.knime.core.node.workflow;

/** A workflow variable: name, type and value. */
public final class FlowVariable {

    /** Variable types. */
    public enum Type {
        /** Text. */
        STRING,
        /** Whole number. */
        INTEGER,
        /** Decimal number. */
        DOUBLE
    }

    private final String m_name;

    private final Type m_type;

    private final String m_value;

    /**
     * @param name the name
     * @param type the type
     * @param value the value as text
     */
    public FlowVariable(final String name, final Type type, final String value) {
        m_name = name;
        m_type = type;
        m_value = value;
    }

    /** @return the name */
    public String getName() {
        return m_name;
    }

    /** @return the type */
    public Type getType() {
        return m_type;
    }

    /** @return the value as text */
    public String getValueAsString() {
        return m_value;
    }
}
