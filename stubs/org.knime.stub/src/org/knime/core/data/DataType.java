/* Stand-in for the workflow platform's DataType (not the real product). */
package org.knime.core.data;

/** Type of a table column. */
public enum DataType {
    /** Whole numbers. */
    INTEGER,
    /** Decimal numbers. */
    DOUBLE,
    /** Text. */
    STRING
}
