package com.talbetia.reporting.designer.actions;

import java.net.URI;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;
import org.knime.core.node.NodeLogger;

/**
 * Opens the report editor.
 */
public abstract class AbstractOpenReportAction extends Action {
    private static final NodeLogger LOGGER = 
        NodeLogger.getLogger(AbstractOpenReportAction.class);

    /** Subclasses must implement this method to return the workflow URI. */
    protected abstract URI getWorkflowURI();
    
    /** {@inheritDoc} */
    @Override
    public void run() {
        URI workflowURI = getWorkflowURI();
        // A null URI means no workflow or report is known yet; the action then does nothing,
        // without logging or telling the user.
        if (workflowURI == null) {
            return;
        }
        
        LOGGER.debug("opening report for " + workflowURI);
        // Open the report inside a progress dialog.
        try {
            // fork = false runs the runnable in the UI thread, which it needs because it opens an
            // editor and error dialogs directly.
            PlatformUI.getWorkbench().getProgressService().run(
                    /* fork: */ false, /* cancelable: */ false,
                    new OpenReportRunnable(workflowURI));
        } catch (Exception e) {
            LOGGER.error("Error while trying to open report for " + workflowURI,
                         e);
        }
    }
}
