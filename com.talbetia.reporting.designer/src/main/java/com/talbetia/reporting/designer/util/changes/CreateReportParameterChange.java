/*
 * Adds a scalar parameter to a report, named after a flow variable and typed and defaulted from
 * it. The constructor only keeps the variable. apply creates the parameter through the report's
 * element factory, fills it through the base class's shared assign, and adds it to the report's
 * parameters. A model refusal comes back as an error status with the model's message.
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
 * Adds a report parameter for a flow variable that has none yet.
 */
public class CreateReportParameterChange extends AbstractReportParameterChange {

    private final FlowVariable m_variable;

    /**
     * @param variable the flow variable
     */
    public CreateReportParameterChange(final FlowVariable variable) {
        m_variable = variable;
    }

    /** {@inheritDoc} */
    @Override
    public String getDescription() {
        return "New report parameter \"" + m_variable.getName() + "\" with value " + m_variable.getValueAsString();
    }

    /** {@inheritDoc} */
    @Override
    public IStatus apply(final ModuleHandle report) {
        try {
            // The parameter takes the variable's name unchanged, so an integer variable "rows"
            // holding 10 becomes parameter "rows" of type integer with default "10".
            ScalarParameterHandle parameter = report.getElementFactory().newScalarParameter(m_variable.getName());
            assign(parameter, m_variable);
            report.getParameters().add(parameter);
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
