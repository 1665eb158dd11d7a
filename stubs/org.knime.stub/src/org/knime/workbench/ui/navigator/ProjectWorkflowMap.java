/* Stand-in for the workflow platform's ProjectWorkflowMap (not the real product). */
package org.knime.workbench.ui.navigator;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.knime.core.node.NodeLogger;
import org.knime.core.node.workflow.NodeContainer;
import org.knime.core.node.workflow.WorkflowManager;
import org.knime.workbench.editor2.WorkflowEditor;

/**
 * The workflows that workflow editors and other clients use, by workflow folder ("file:/a/Flow" and
 * "file:/a/Flow/" are the same folder).
 */
public final class ProjectWorkflowMap {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ProjectWorkflowMap.class);

    private static final Map<File, WorkflowManager> WORKFLOWS = new HashMap<>();

    private static final Map<File, Set<Object>> CLIENTS = new HashMap<>();

    private ProjectWorkflowMap() {
    }

    private static File dir(final URI workflowDir) {
        return "file".equalsIgnoreCase(workflowDir.getScheme()) ? new File(workflowDir) : null;
    }

    /**
     * @param workflowDir a workflow folder
     * @return the workflow in use for that folder, or null
     */
    public static synchronized NodeContainer getWorkflow(final URI workflowDir) {
        return WORKFLOWS.get(dir(workflowDir));
    }

    /**
     * Registers a client of the workflow in that folder, loading the workflow if it is not in use yet.
     *
     * @param workflowDir a workflow folder
     * @param client the client
     */
    public static synchronized void registerClientTo(final URI workflowDir, final Object client) {
        File dir = dir(workflowDir);
        if (dir == null) {
            return;
        }
        try {
            WorkflowManager wfm = WorkflowManager.loadProject(dir);
            if (wfm != null) {
                WORKFLOWS.put(dir, wfm);
                CLIENTS.computeIfAbsent(dir, d -> new HashSet<>()).add(client);
            }
        } catch (IOException e) {
            LOGGER.error("Cannot load workflow " + workflowDir, e);
        }
    }

    /**
     * Unregisters a client; the workflow is no longer in use when its last client is gone.
     *
     * @param workflowDir a workflow folder
     * @param client the client
     */
    public static synchronized void unregisterClientFrom(final URI workflowDir, final Object client) {
        File dir = dir(workflowDir);
        Set<Object> clients = CLIENTS.get(dir);
        if (clients != null && clients.remove(client) && clients.isEmpty()) {
            CLIENTS.remove(dir);
            WORKFLOWS.remove(dir);
        }
    }

    /**
     * Drops the workflow of that folder unless a workflow editor still has it open.
     *
     * @param workflowDir a workflow folder
     */
    public static synchronized void remove(final URI workflowDir) {
        File dir = dir(workflowDir);
        Set<Object> clients = CLIENTS.getOrDefault(dir, Set.of());
        if (clients.stream().noneMatch(WorkflowEditor.class::isInstance)) {
            CLIENTS.remove(dir);
            WORKFLOWS.remove(dir);
        }
    }
}
