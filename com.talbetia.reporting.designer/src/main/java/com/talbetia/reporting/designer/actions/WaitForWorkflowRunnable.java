package com.talbetia.reporting.designer.actions;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.knime.core.node.util.CheckUtils;
import org.knime.core.node.workflow.WorkflowManager;

/**
 * Runnable that waits for a workflow to finish execution, checking for cancellation every second. After completion
 * the given runnable is executed asynchronously in the UI thread. By using this runnable it is possible to show a
 * progress bar while waiting.
 */
public class WaitForWorkflowRunnable implements IRunnableWithProgress {

    private final WorkflowManager m_workflowManager;

    private Runnable m_afterExecutionRunnable;

    /**
     * @param workflowManager the workflow manager (must not be <code>null</code>)
     * @param afterExecutionRunnable the runnable that should be executed in the UI (must not be <code>null</code>)
     */
    public WaitForWorkflowRunnable(final WorkflowManager workflowManager, final Runnable afterExecutionRunnable) {
        m_workflowManager = CheckUtils.checkArgumentNotNull(workflowManager);
        m_afterExecutionRunnable = CheckUtils.checkArgumentNotNull(afterExecutionRunnable);
    }

    /** {@inheritDoc} */
    @Override
    public void run(final IProgressMonitor pMonitor) throws InvocationTargetException, InterruptedException {
        // Waits in one-second slices so a cancel request is noticed within about a second; true
        // means execution has ended.
        while (true) {
            if (m_workflowManager.waitWhileInExecution(1, TimeUnit.SECONDS)) {
                break;
            }
            if (pMonitor.isCanceled()) {
                break;
            }
        }

        // Checked again so cancellation wins even if execution ended in the same slice; the
        // workflow is not stopped here.
        if (!pMonitor.isCanceled()) {
            // Queues the runnable on the UI thread and returns without waiting, since this may run
            // on a worker thread.
            Display.getDefault().asyncExec(m_afterExecutionRunnable);
        } else {
            // IProgressService reports cancellation to its caller as InterruptedException.
            throw new InterruptedException("Open Report canceled");
        }
    }
}
