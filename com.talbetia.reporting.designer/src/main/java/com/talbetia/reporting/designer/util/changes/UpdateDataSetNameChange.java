package com.talbetia.reporting.designer.util.changes;

import com.talbetia.reporting.designer.ReportDesignerPlugin;

import java.util.Objects;

import org.eclipse.birt.report.model.api.DataSetHandle;
import org.eclipse.birt.report.model.api.ModuleHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Renames a data set after its node was renamed. The model keeps report items bound to a renamed data set.
 */
public class UpdateDataSetNameChange implements IChange {

    private final String m_oldName;

    private final String m_newName;

    /**
     * @param oldName the data set's current display name
     * @param newName the name for the node
     */
    public UpdateDataSetNameChange(final String oldName, final String newName) {
        m_oldName = oldName;
        m_newName = newName;
    }

    /** {@inheritDoc} */
    @Override
    public String getDescription() {
        return "Data set \"" + m_oldName + "\" is renamed to \"" + m_newName + "\"";
    }

    /** {@inheritDoc} */
    @Override
    public IStatus apply(final ModuleHandle report) {
        DataSetHandle dataSet = null;
        for (Object candidate : report.getAllDataSets()) {
            if ((dataSet == null) && Objects.equals(m_oldName, ((DataSetHandle)candidate).getDisplayName())) {
                dataSet = (DataSetHandle)candidate;
            }
        }
        if (dataSet == null) {
            return new Status(IStatus.ERROR, ReportDesignerPlugin.PLUGIN_ID, "No data set " + m_oldName);
        }
        try {
            dataSet.setName(m_newName);
            dataSet.setDisplayName(m_newName);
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
