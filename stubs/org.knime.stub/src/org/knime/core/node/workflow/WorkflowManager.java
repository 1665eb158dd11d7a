/* Stand-in for the workflow platform's WorkflowManager (not the real product). */
package org.knime.core.node.workflow;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.knime.core.node.NodeLogger;
import org.knime.core.node.NodeModel;

/**
 * A workflow: the flow variables and nodes listed in the folder's {@code workflow.knime}. Lines:
 * {@code variable <name> <string|integer|double> <value>} and
 * {@code node <index> <node model class> <CSV file> [<custom name>]}; empty lines and lines starting with
 * {@code #} are skipped. There is one instance per folder.
 */
public final class WorkflowManager extends NodeContainer {

    /** Name of the workflow file in a workflow folder. */
    public static final String WORKFLOW_FILE = "workflow.knime";

    private static final NodeLogger LOGGER = NodeLogger.getLogger(WorkflowManager.class);

    private static final Map<File, WorkflowManager> LOADED = new HashMap<>();

    private final File m_dir;

    private volatile List<FlowVariable> m_variables = List.of();

    private volatile Map<NodeID, NativeNodeContainer> m_nodes = Map.of();

    private int m_executing;

    private WorkflowManager(final File dir) {
        super(new NodeID(0), null);
        m_dir = dir;
    }

    /**
     * @param workflowDir a workflow folder
     * @return the workflow of that folder (the instance already loaded, if any), null when the folder has no
     *         {@code workflow.knime}
     * @throws IOException if the file cannot be read or parsed
     */
    public static synchronized WorkflowManager loadProject(final File workflowDir) throws IOException {
        File dir = workflowDir.getAbsoluteFile();
        WorkflowManager wfm = LOADED.get(dir);
        if (wfm == null && new File(dir, WORKFLOW_FILE).isFile()) {
            wfm = new WorkflowManager(dir);
            wfm.load();
            LOADED.put(dir, wfm);
        }
        return wfm;
    }

    /**
     * Reads {@code workflow.knime} again into this instance; all nodes become unexecuted. On failure this
     * instance is unchanged.
     *
     * @throws IOException if the file cannot be read or parsed
     */
    public void load() throws IOException {
        List<FlowVariable> variables = new ArrayList<>();
        Map<NodeID, NativeNodeContainer> nodes = new LinkedHashMap<>();
        int lineNo = 0;
        for (String line : Files.readAllLines(new File(m_dir, WORKFLOW_FILE).toPath())) {
            lineNo++;
            String[] f = line.trim().split("\\s+", 5);
            try {
                if (f[0].equals("variable") && f.length >= 4) {
                    String value = line.trim().split("\\s+", 4)[3];
                    variables.add(new FlowVariable(f[1], FlowVariable.Type.valueOf(f[2].toUpperCase()), value));
                } else if (f[0].equals("node") && f.length >= 4) {
                    NodeID id = new NodeID(Integer.parseInt(f[1]));
                    NodeModel model = Class.forName(f[2]).asSubclass(NodeModel.class).getConstructor().newInstance();
                    nodes.put(id, new NativeNodeContainer(id, model, f[3], f.length == 5 ? f[4] : null));
                } else if (!f[0].isEmpty() && !f[0].startsWith("#")) {
                    throw new IllegalArgumentException("not a variable or node entry");
                }
            } catch (ReflectiveOperationException | RuntimeException e) {
                throw new IOException(WORKFLOW_FILE + " line " + lineNo + ": " + e, e);
            }
        }
        m_variables = List.copyOf(variables);
        m_nodes = nodes;
    }

    /**
     * @param <T> the node model type
     * @param nodeModelClass the node model class
     * @param recurse unused: the stand-in has no nested workflows
     * @return the node models of that class by node id
     */
    public <T> Map<NodeID, T> findNodes(final Class<T> nodeModelClass, final boolean recurse) {
        Map<NodeID, T> result = new LinkedHashMap<>();
        for (NativeNodeContainer nc : m_nodes.values()) {
            if (nodeModelClass.isInstance(nc.getNodeModel())) {
                result.put(nc.getID(), nodeModelClass.cast(nc.getNodeModel()));
            }
        }
        return result;
    }

    /**
     * @param id a node id
     * @return the node, or null
     */
    public NodeContainer getNodeContainer(final NodeID id) {
        return m_nodes.get(id);
    }

    /** @return the flow variables */
    public List<FlowVariable> getWorkflowVariables() {
        return m_variables;
    }

    /**
     * Executes the given nodes one after another on a background thread. A node that fails stays unexecuted and
     * the failure is logged.
     *
     * @param ids the nodes to execute
     */
    public void executeUpToHere(final NodeID... ids) {
        List<NativeNodeContainer> nodes = new ArrayList<>();
        for (NodeID id : ids) {
            nodes.add(m_nodes.get(id));
        }
        synchronized (this) {
            m_executing++;
        }
        new Thread(() -> {
            for (NativeNodeContainer nc : nodes) {
                try {
                    nc.execute(m_dir);
                } catch (Exception e) {
                    LOGGER.error("Execution of " + nc.getDisplayLabel() + " failed", e);
                }
            }
            synchronized (this) {
                m_executing--;
                notifyAll();
            }
        }, "Workflow execution " + m_dir.getName()).start();
    }

    /**
     * @param time the longest time to wait
     * @param unit the unit of time
     * @return true once nothing executes, false if still executing after the time
     * @throws InterruptedException if interrupted while waiting
     */
    public synchronized boolean waitWhileInExecution(final long time, final TimeUnit unit)
        throws InterruptedException {
        long end = System.nanoTime() + unit.toNanos(time);
        while (m_executing > 0 && System.nanoTime() < end) {
            TimeUnit.NANOSECONDS.timedWait(this, end - System.nanoTime());
        }
        return m_executing == 0;
    }

    @Override
    public NodeContainerState getNodeContainerState() {
        return m_nodes.values().stream().allMatch(nc -> nc.getNodeContainerState().isExecuted())
            ? NodeContainerState.EXECUTED : NodeContainerState.IDLE;
    }

    @Override
    public String getDisplayLabel() {
        return m_dir.getName();
    }
}
