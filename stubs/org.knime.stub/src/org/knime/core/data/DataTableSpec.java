/* Stand-in for the workflow platform's DataTableSpec (not the real product). */
package org.knime.core.data;

/** The columns of a table. */
public final class DataTableSpec {

    private final DataColumnSpec[] m_columns;

    /** @param columns the columns in table order */
    public DataTableSpec(final DataColumnSpec... columns) {
        m_columns = columns.clone();
    }

    /** @return the number of columns */
    public int getNumColumns() {
        return m_columns.length;
    }

    /**
     * @param index zero-based column index
     * @return the column at that index
     */
    public DataColumnSpec getColumnSpec(final int index) {
        return m_columns[index];
    }
}
