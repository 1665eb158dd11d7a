/* Stand-in for the workflow platform's DataColumnSpec (not the real product). */
package org.knime.core.data;

/** Name and type of a table column. */
public final class DataColumnSpec {

    private final String m_name;

    private final DataType m_type;

    /**
     * @param name the column name
     * @param type the column type
     */
    public DataColumnSpec(final String name, final DataType type) {
        m_name = name;
        m_type = type;
    }

    /** @return the column name */
    public String getName() {
        return m_name;
    }

    /** @return the column type */
    public DataType getType() {
        return m_type;
    }
}
