package com.talbetia.reporting.designer.util.changes;

import org.eclipse.birt.report.model.api.ScalarParameterHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.birt.report.model.api.elements.DesignChoiceConstants;
import org.knime.core.node.workflow.FlowVariable;

/**
 * Base of the changes of report parameters, which map to flow variables.
 */
public abstract class AbstractReportParameterChange implements IChange {

    /**
     * @param variable a flow variable
     * @return the report parameter the variable maps to
     */
    public static DummyReportParameter createReportParameterFrom(final FlowVariable variable) {
        String dataType;
        switch (variable.getType()) {
            case INTEGER:
                dataType = DesignChoiceConstants.PARAM_TYPE_INTEGER;
                break;
            case DOUBLE:
                dataType = DesignChoiceConstants.PARAM_TYPE_FLOAT;
                break;
            default:
                dataType = DesignChoiceConstants.PARAM_TYPE_STRING;
        }
        return new DummyReportParameter(dataType, variable.getValueAsString());
    }

    /**
     * Gives a report parameter the data type and default value of a flow variable.
     *
     * @param parameter the report parameter
     * @param variable the flow variable
     * @throws SemanticException if the model refuses the values
     */
    static void assign(final ScalarParameterHandle parameter, final FlowVariable variable) throws SemanticException {
        DummyReportParameter values = createReportParameterFrom(variable);
        parameter.setDataType(values.getDataType());
        parameter.setDefaultValue(values.getDefaultValue());
    }
}
