package com.talbetia.oda.driver;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.knime.core.node.workflow.WorkflowManager;
import org.knime.core.util.pathresolve.ResolverUtil;

/**
 * Loads workflows and caches them per workflow folder ("file:/a/Flow" and "file:/a/Flow/" are one folder).
 */
public class ConnectionDelegate {

    /** Loaded workflows by folder. */
    private static final Map<File, WorkflowManager> CACHE = new HashMap<>();

    /**
     * @param workflowDir a workflow folder
     * @return its workflow, the cached one if there is one; null when the folder holds no workflow
     * @throws Exception if the workflow cannot be loaded
     */
    public static synchronized WorkflowManager loadWorkflow(final URI workflowDir) throws Exception {
        File dir = ResolverUtil.resolveURItoLocalFile(workflowDir);
        if (dir == null) {
            return null;
        }
        WorkflowManager manager = CACHE.get(dir);
        if (manager == null) {
            manager = WorkflowManager.loadProject(dir);
            if (manager != null) {
                CACHE.put(dir, manager);
            }
        }
        return manager;
    }

    /**
     * Forgets the workflow cached for a folder.
     *
     * @param workflowDir the workflow folder
     */
    static synchronized void removeFromCache(final URI workflowDir) {
        CACHE.remove(new File(workflowDir));
    }
}
