package com.talbetia.reporting.nodes.dataset;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.NodeModel;
import org.knime.core.node.port.PortObject;

/**
 * The "Data to Report" node: executed, it keeps its input table, which its node container returns as the internal
 * held port object.
 */
public class ReportingDataSetNodeModel extends NodeModel {

    /** The input table of the last execution, null before. */
    private BufferedDataTable m_table;

    /** {@inheritDoc} */
    @Override
    public void execute(final BufferedDataTable[] inData) {
        m_table = inData[0];
    }

    /** {@inheritDoc} */
    @Override
    public PortObject[] getInternalPortObjects() {
        return new PortObject[]{m_table};
    }
}
