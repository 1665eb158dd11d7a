/* Stand-in for the workflow platform's NativeNodeContainer (not the real product). */
package org.knime.core.node.workflow;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataType;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.NodeModel;
import org.knime.core.node.port.PortObject;

/** A node around a node model; it runs the model on the table of its CSV file. */
public final class NativeNodeContainer extends NodeContainer {

    private final NodeModel m_model;

    private final String m_csvName;

    private volatile boolean m_executed;

    NativeNodeContainer(final NodeID id, final NodeModel model, final String csvName, final String customName) {
        super(id, customName);
        m_model = model;
        m_csvName = csvName;
    }

    /** @return the node model */
    public NodeModel getNodeModel() {
        return m_model;
    }

    /** @return what the node model holds */
    public PortObject[] getInternalHeldPortObjects() {
        return m_model.getInternalPortObjects();
    }

    @Override
    public NodeContainerState getNodeContainerState() {
        return m_executed ? NodeContainerState.EXECUTED : NodeContainerState.IDLE;
    }

    @Override
    public String getDisplayLabel() {
        String name = getCustomName() != null ? getCustomName() : m_model.getClass().getSimpleName();
        return name + " (" + getID() + ")";
    }

    /** Reads the CSV file from the workflow folder and runs the model on it; throws on failure. */
    void execute(final File workflowDir) throws Exception {
        m_executed = false;
        m_model.execute(new BufferedDataTable[]{readCsv(new File(workflowDir, m_csvName))});
        m_executed = true;
    }

    /** Header row = column names; a column is INTEGER or DOUBLE when all its values parse so, else STRING. */
    private static BufferedDataTable readCsv(final File csv) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(csv.toPath())) {
            if (!line.isBlank()) {
                rows.add(line.split(",", -1));
            }
        }
        String[] header = rows.remove(0);
        DataColumnSpec[] cols = new DataColumnSpec[header.length];
        for (int c = 0; c < header.length; c++) {
            DataType type = DataType.INTEGER;
            for (String[] row : rows) {
                String v = row[c].trim();
                if (type == DataType.INTEGER && !parses(v, true)) {
                    type = DataType.DOUBLE;
                }
                if (type == DataType.DOUBLE && !parses(v, false)) {
                    type = DataType.STRING;
                }
            }
            cols[c] = new DataColumnSpec(header[c].trim(), type);
        }
        return new BufferedDataTable(new DataTableSpec(cols), rows);
    }

    private static boolean parses(final String value, final boolean asInteger) {
        try {
            if (asInteger) {
                Integer.parseInt(value);
            } else {
                Double.parseDouble(value);
            }
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
