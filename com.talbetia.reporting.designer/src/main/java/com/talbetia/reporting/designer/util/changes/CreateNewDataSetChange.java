package com.talbetia.reporting.designer.util.changes;

import com.talbetia.oda.driver.ResultSetMetaData;
import com.talbetia.oda.ui.util.KnimeDataSourceUtil;
import com.talbetia.reporting.designer.ReportDesignerPlugin;
import com.talbetia.reporting.designer.util.KnimeReportHandle;

import org.eclipse.birt.report.model.api.ModuleHandle;
import org.eclipse.birt.report.model.api.OdaDataSetHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.workflow.NativeNodeContainer;
import org.knime.core.node.workflow.NodeContainer;

/**
 * Adds a data set for a "Data to Report" node that has none yet.
 */
public class CreateNewDataSetChange implements IChange {

    private final NodeContainer m_node;

    private final String m_dataSourceName;

    private final String m_name;

    /**
     * @param node the executed "Data to Report" node
     * @param dataSourceName name of the report's data source the data set reads from
     */
    public CreateNewDataSetChange(final NodeContainer node, final String dataSourceName) {
        m_node = node;
        m_dataSourceName = dataSourceName;
        m_name = KnimeReportHandle.getDataSetNameFor(node);
    }

    /** {@inheritDoc} */
    @Override
    public String getDescription() {
        return "New data set \"" + m_name + "\" for node " + m_node.getDisplayLabel();
    }

    /** {@inheritDoc} */
    @Override
    public IStatus apply(final ModuleHandle report) {
        try {
            OdaDataSetHandle dataSet =
                report.getElementFactory().newOdaDataSet(m_name, KnimeDataSourceUtil.DATA_SET_ID);
            // the report handle compares the display name with the node's name
            dataSet.setDisplayName(m_name);
            dataSet.setDataSource(m_dataSourceName);
            // the report handle reads the node's index back from the query text
            dataSet.setQueryText(String.valueOf(m_node.getID().getIndex()));
            BufferedDataTable table =
                (BufferedDataTable)((NativeNodeContainer)m_node).getInternalHeldPortObjects()[0];
            DataSetColumns.write(dataSet, new ResultSetMetaData(table));
            report.getDataSets().add(dataSet);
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
