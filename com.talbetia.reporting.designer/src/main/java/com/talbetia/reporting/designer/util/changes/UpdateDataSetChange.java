/*
 * Brings a data set's columns back in line with the table its "Data to Report" node holds now.
 * apply loads the current workflow through ConnectionDelegate's per-folder cache and finds the
 * node whose index is the data set's query text. It rewrites the result set and cached metadata
 * through DataSetColumns. Only when the refresh-all-elements preference is on does it also replace
 * the column bindings of every report item that uses the data set. Each failure, whether thrown or
 * a node not found, comes back as an error status rather than an exception.
 */
package com.talbetia.reporting.designer.util.changes;

import com.talbetia.oda.driver.Connection;
import com.talbetia.oda.driver.ConnectionDelegate;
import com.talbetia.oda.driver.ResultSetMetaData;
import com.talbetia.reporting.designer.ReportDesignerPlugin;
import com.talbetia.reporting.designer.preferences.ReportingPreferencesInitializer;
import com.talbetia.reporting.nodes.dataset.ReportingDataSetNodeModel;

import java.util.Iterator;

import org.eclipse.birt.core.data.ExpressionUtil;
import org.eclipse.birt.report.model.api.ModuleHandle;
import org.eclipse.birt.report.model.api.OdaDataSetHandle;
import org.eclipse.birt.report.model.api.ReportItemHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.birt.report.model.api.elements.structures.ComputedColumn;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.workflow.NativeNodeContainer;
import org.knime.core.node.workflow.NodeID;
import org.knime.core.node.workflow.WorkflowManager;

/**
 * Rewrites the columns of a data set from its node's current table and, if the preference says so, the column
 * bindings of the report items bound to it.
 */
public class UpdateDataSetChange implements IChange {

    private final OdaDataSetHandle m_dataSet;

    /**
     * @param dataSet the data set whose node's table changed its columns
     */
    public UpdateDataSetChange(final OdaDataSetHandle dataSet) {
        m_dataSet = dataSet;
    }

    /** {@inheritDoc} */
    @Override
    public String getDescription() {
        return "Columns of data set \"" + m_dataSet.getName() + "\" change to those of its node";
    }

    /** {@inheritDoc} */
    @Override
    public IStatus apply(final ModuleHandle report) {
        try {
            WorkflowManager workflow = ConnectionDelegate.loadWorkflow(Connection.getCurrentWorkflow());
            // The query text holds the node's index as CreateNewDataSetChange writes it, e.g. "7".
            // Text that is not a number throws here and ends in the catch below.
            int index = Integer.parseInt(m_dataSet.getQueryText());
            for (NodeID id : workflow.findNodes(ReportingDataSetNodeModel.class, false).keySet()) {
                // Only the index is compared, and the first node with a matching index decides.
                if (id.getIndex() == index) {
                    NativeNodeContainer node = (NativeNodeContainer)workflow.getNodeContainer(id);
                    // Element 0 is the input table the node kept on its last execution.
                    ResultSetMetaData metaData =
                        new ResultSetMetaData((BufferedDataTable)node.getInternalHeldPortObjects()[0]);
                    DataSetColumns.write(m_dataSet, metaData);
                    if (ReportDesignerPlugin.getDefault().getPreferenceStore()
                        .getBoolean(ReportingPreferencesInitializer.PREF_REFRESH_ALL_ELEMENTS)) {
                        rebind(metaData);
                    }
                    return Status.OK_STATUS;
                }
            }
            // Reached when no "Data to Report" node has the stored index.
            return new Status(IStatus.ERROR, ReportDesignerPlugin.PLUGIN_ID,
                "No \"Data to Report\" node for data set " + m_dataSet.getName());
        } catch (Exception e) {
            return new Status(IStatus.ERROR, ReportDesignerPlugin.PLUGIN_ID, e.getMessage(), e);
        }
    }

    /** Replaces the column bindings of every report item bound to the data set by one per column. */
    private void rebind(final ResultSetMetaData metaData) throws SemanticException {
        for (Iterator<?> clients = m_dataSet.clientsIterator(); clients.hasNext();) {
            if (clients.next() instanceof ReportItemHandle item) {
                // All earlier bindings of the item are cleared, computed ones included, so it ends
                // with exactly one binding per column. A table of Age (integer) and Name gives
                // three bindings: Row ID, Age and Name.
                item.getColumnBindings().clearValue();
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                    ComputedColumn binding = new ComputedColumn();
                    binding.setName(metaData.getColumnName(i));
                    binding.setExpression(ExpressionUtil.createJSDataSetRowExpression(metaData.getColumnName(i)));
                    binding.setDataType(metaData.getColumnTypeName(i));
                    item.addColumnBinding(binding, false);
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean isCritical() {
        return true;
    }
}
