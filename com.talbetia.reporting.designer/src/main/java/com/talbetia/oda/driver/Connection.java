package com.talbetia.oda.driver;

import java.net.URI;

/**
 * Knows the workflow whose tables the report's data sets read now.
 */
public class Connection {

    /** The workflow folder the data sets read from. */
    private static URI currentWorkflow;

    /**
     * @param workflowDir the workflow folder whose tables the data sets read from now
     */
    public static void setCurrentWorkflow(final URI workflowDir) {
        currentWorkflow = workflowDir;
    }

    /**
     * @return the workflow folder the data sets read from, null if none was set
     */
    public static URI getCurrentWorkflow() {
        return currentWorkflow;
    }

    /**
     * Forgets the workflow loaded for a folder.
     *
     * @param workflowDir the workflow folder
     */
    public static void removeFromCache(final URI workflowDir) {
        ConnectionDelegate.removeFromCache(workflowDir);
    }
}
