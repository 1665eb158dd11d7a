/*
 * Retypes an existing report parameter and resets its default value from its flow variable. apply
 * writes both through the base class's shared assign on the handle given to the constructor, so
 * its report argument is not used. A model refusal becomes an error status.
 */
package com.talbetia.reporting.designer.util.changes;

import com.talbetia.reporting.designer.ReportDesignerPlugin;

import org.eclipse.birt.report.model.api.ModuleHandle;
import org.eclipse.birt.report.model.api.ScalarParameterHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.knime.core.node.workflow.FlowVariable;

/**
 * Gives a report parameter the type and value of its flow variable.
 */
public class UpdateReportParameterChange extends AbstractReportParameterChange {

    private final ScalarParameterHandle m_parameter;

    private final FlowVariable m_variable;

    /**
     * @param parameter the report parameter
     * @param variable its flow variable
     */
    public UpdateReportParameterChange(final ScalarParameterHandle parameter, final FlowVariable variable) {
        m_parameter = parameter;
        m_variable = variable;
    }

    /** {@inheritDoc} */
    @Override
    public String getDescription() {
        // The type comes from the same mapping that assign uses, so a DOUBLE variable holding 2.5
        // reads "changes to type float, value 2.5".
        return "Report parameter \"" + m_parameter.getName() + "\" changes to type "
            + createReportParameterFrom(m_variable).getDataType() + ", value " + m_variable.getValueAsString();
    }

    /** {@inheritDoc} */
    @Override
    public IStatus apply(final ModuleHandle report) {
        try {
            assign(m_parameter, m_variable);
            return Status.OK_STATUS;
        } catch (SemanticException e) {
            return new Status(IStatus.ERROR, ReportDesignerPlugin.PLUGIN_ID, e.getMessage(), e);
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean isCritical() {
        return false;
    }
}
