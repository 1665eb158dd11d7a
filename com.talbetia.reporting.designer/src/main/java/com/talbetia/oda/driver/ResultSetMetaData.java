package com.talbetia.oda.driver;

import com.talbetia.reporting.designer.util.DataTypePropertyToOdaScalarType;

import org.knime.core.data.DataTableSpec;
import org.knime.core.node.BufferedDataTable;

/**
 * The columns of a "Data to Report" node's table as a report data set sees them. Positions are one-based: position 1
 * is the "Row ID" column (a string), position k &gt;= 2 is the table's column k-2.
 */
public class ResultSetMetaData {

    /** Name of the leading row id column. */
    private static final String ROW_ID = "Row ID";

    /** Spec of the table. */
    private final DataTableSpec m_spec;

    /**
     * @param table the table whose columns are described
     */
    public ResultSetMetaData(final BufferedDataTable table) {
        m_spec = table.getDataTableSpec();
    }

    /**
     * @return the number of columns, the row id column included
     */
    public int getColumnCount() {
        return m_spec.getNumColumns() + 1;
    }

    /**
     * @param index one-based column position
     * @return the column's name
     */
    public String getColumnName(final int index) {
        return index == 1 ? ROW_ID : m_spec.getColumnSpec(index - 2).getName();
    }

    /**
     * @param index one-based column position
     * @return the column's type code as defined in java.sql.Types
     */
    public int getColumnType(final int index) {
        return DataTypePropertyToOdaScalarType.getTypeCodeFor(getColumnTypeName(index));
    }

    /**
     * @param index one-based column position
     * @return the column's report data type literal: integer, float or string
     */
    public String getColumnTypeName(final int index) {
        if (index == 1) {
            return "string";
        }
        switch (m_spec.getColumnSpec(index - 2).getType()) {
            case INTEGER:
                return "integer";
            case DOUBLE:
                return "float";
            default:
                return "string";
        }
    }
}
