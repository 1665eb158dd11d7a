package com.talbetia.reporting.designer.util.changes;

import com.talbetia.reporting.designer.ReportDesignerPlugin;

import org.eclipse.birt.report.model.api.ModuleHandle;
import org.eclipse.birt.report.model.api.OdaDataSetHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Removes a data set whose node is gone from the workflow or not executed.
 */
public class DeleteDataSetChange implements IChange {

    private final OdaDataSetHandle m_dataSet;

    /**
     * @param dataSet the data set to remove
     */
    public DeleteDataSetChange(final OdaDataSetHandle dataSet) {
        m_dataSet = dataSet;
    }

    /** {@inheritDoc} */
    @Override
    public String getDescription() {
        return "Data set \"" + m_dataSet.getName() + "\" is deleted";
    }

    /** {@inheritDoc} */
    @Override
    public IStatus apply(final ModuleHandle report) {
        try {
            m_dataSet.drop();
            return Status.OK_STATUS;
        } catch (SemanticException e) {
            return new Status(IStatus.ERROR, ReportDesignerPlugin.PLUGIN_ID, e.getMessage(), e);
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean isCritical() {
        return true;
    }
}
