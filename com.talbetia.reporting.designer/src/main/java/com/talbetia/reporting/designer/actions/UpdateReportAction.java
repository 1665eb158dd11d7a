/*
 * Updates the report's data sets from a view button. Both run entry points go to run(), which
 * works on the shared KnimeReportHandle singleton, so it acts on whatever workflow
 * OpenReportRunnable last set up.
 */
package com.talbetia.reporting.designer.actions;

import com.talbetia.reporting.designer.util.KnimeReportHandle;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.knime.core.node.NodeLogger;

/**
 * Synchronizes the report data sets. 
 */
public class UpdateReportAction extends Action implements IViewActionDelegate {
    private static final NodeLogger LOGGER = 
        NodeLogger.getLogger(UpdateReportAction.class);
    
    /** ID of this action. */
    public static final String ID = 
        "com.talbetia.reporting.designer.dataset.view.refresh";

    /** Creates a new action with name "Update Report" */
    public UpdateReportAction() {
        // The menu label; setDescription supplies the longer text.
        super("Update Report");
        setDescription("Updates the data sets of a report.");
    }
    
    /** {@inheritDoc} */
    @Override
    public void run() {
        try {
            // No workflow is passed here; the singleton keeps the state from its last
            // initializeFrom call.
            KnimeReportHandle.getInstance().synchronize();
        } catch (Exception e) {
            // Every exception is logged and dropped here, so a failed update never reaches the
            // caller.
            LOGGER.error("Error while updating report", e);
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public void init(final IViewPart view) {}

    /** {@inheritDoc} */
    @Override
    public void run(final IAction action) {
        // The delegate path gives the same result as the plain Action path.
        run();
    }

    /** {@inheritDoc} */
    @Override
    public void selectionChanged(final IAction action, final ISelection selection) {}
}
