/*
 * Drops a report parameter from its report. The handle given to the constructor already belongs to
 * a report, so apply drops it directly and ignores its report argument. A model refusal becomes an
 * error status carrying the model's message.
 */
package com.talbetia.reporting.designer.util.changes;

import com.talbetia.reporting.designer.ReportDesignerPlugin;

import org.eclipse.birt.report.model.api.ModuleHandle;
import org.eclipse.birt.report.model.api.ParameterHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Removes a report parameter that has no flow variable.
 */
public class DeleteReportParameterChange extends AbstractReportParameterChange {

    private final ParameterHandle m_parameter;

    /**
     * @param parameter the report parameter to remove
     */
    public DeleteReportParameterChange(final ParameterHandle parameter) {
        m_parameter = parameter;
    }

    /** {@inheritDoc} */
    @Override
    public String getDescription() {
        return "Report parameter \"" + m_parameter.getName() + "\" is deleted";
    }

    /** {@inheritDoc} */
    @Override
    public IStatus apply(final ModuleHandle report) {
        try {
            m_parameter.drop();
            return Status.OK_STATUS;
        } catch (SemanticException e) {
            return new Status(IStatus.ERROR, ReportDesignerPlugin.PLUGIN_ID, e.getMessage(), e);
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean isCritical() {
        // Unlike creating or updating a parameter, removal is marked critical, which by IChange
        // means likely to break the report.
        return true;
    }
}
