/* Stand-in for the workflow platform's BufferedDataTable (not the real product). */
package org.knime.core.node;

import java.util.List;

import org.knime.core.data.DataTableSpec;
import org.knime.core.node.port.PortObject;

/** A table: its columns and its rows of cells as text. */
public final class BufferedDataTable implements PortObject {

    private final DataTableSpec m_spec;

    private final List<String[]> m_rows;

    /**
     * @param spec the columns
     * @param rows the rows, one cell text per column
     */
    public BufferedDataTable(final DataTableSpec spec, final List<String[]> rows) {
        m_spec = spec;
        m_rows = List.copyOf(rows);
    }

    /** @return the columns of this table */
    public DataTableSpec getDataTableSpec() {
        return m_spec;
    }
}
