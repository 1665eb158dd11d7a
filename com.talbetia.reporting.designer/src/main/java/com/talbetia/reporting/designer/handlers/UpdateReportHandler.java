package com.talbetia.reporting.designer.handlers;

import com.talbetia.reporting.designer.actions.WaitForWorkflowRunnable;
import com.talbetia.reporting.designer.util.KnimeReportHandle;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.workflow.WorkflowManager;
import org.knime.workbench.ui.navigator.ProjectWorkflowMap;

/**
 * Handler to update a report by using all the information from the related work flow.
 *
 * If the user chooses to execute the workflow first, a progress dialog is shown while waiting and the report is
 * synchronized AFTER the execution finished. During this period the user has the possibility to cancel anytime.
 */
public class UpdateReportHandler extends AbstractHandler {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateReportHandler.class);

    /** {@inheritDoc} */
    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException {
        // Uses the workflow URI the shared handle currently holds to find the workflow to wait
        // for.
        final KnimeReportHandle handle = KnimeReportHandle.getInstance();
        Runnable afterExecRunner = new Runnable() {
            @Override
            public void run() {
                handle.synchronize();
            }
        };
        KnimeReportHandle.ThreeStateResult response = handle.confirmNotExecutedNodes(false);
        switch (response) {
            // Yes waits for execution in a forked, cancelable progress dialog and synchronizes on
            // the UI thread afterwards; cancelling skips synchronization.
            case Yes:
                try {
                    PlatformUI
                            .getWorkbench()
                            .getProgressService()
                            .run(true,
                                true,
                                new WaitForWorkflowRunnable((WorkflowManager)ProjectWorkflowMap.getWorkflow(handle
                                        .getWorkflowUri()), afterExecRunner));
                } catch (InvocationTargetException e) {
                    LOGGER.error("Error while trying to synchronize report", e);
                } catch (InterruptedException e) {
                    LOGGER.debug("Synchronize canceled");
                }
                break;
            // Any answer other than Yes synchronizes at once on the calling thread without waiting
            // for execution.
            default:
                afterExecRunner.run();
        }

        return null;
    }

}
