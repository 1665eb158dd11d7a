package com.talbetia.reporting.designer.util.changes;

/**
 * The report parameter a flow variable maps to, outside of any report.
 */
public class DummyReportParameter {

    private final String m_dataType;

    private final String m_defaultValue;

    /**
     * @param dataType the parameter's data type literal
     * @param defaultValue the parameter's default value as text
     */
    DummyReportParameter(final String dataType, final String defaultValue) {
        m_dataType = dataType;
        m_defaultValue = defaultValue;
    }

    /**
     * @return the parameter's data type literal: integer, float or string
     */
    public String getDataType() {
        return m_dataType;
    }

    /**
     * @return the parameter's default value as text
     */
    public String getDefaultValue() {
        return m_defaultValue;
    }
}
