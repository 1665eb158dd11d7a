/*
 * Opens the report editor for the workflow shown in the active workflow editor. execute gets the
 * URI from getWorkflowURI, initializes the shared KnimeReportHandle from it, then calls
 * confirmNotExecutedNodes to ask whether unexecuted nodes should run first. The editor-opening
 * step is built as a Runnable by createPostExecuteRunnable. On Yes it is passed to
 * WaitForWorkflowRunnable and runs on the UI thread after execution ends, unless canceled; on No
 * it runs immediately. Failures during initialization or editor creation are logged and shown in
 * an error dialog by handleFatalError.
 */
package com.talbetia.reporting.designer.handlers;

import com.talbetia.reporting.designer.ReportDesignerPlugin;
import com.talbetia.reporting.designer.actions.WaitForWorkflowRunnable;
import com.talbetia.reporting.designer.util.KnimeReportHandle;
import com.talbetia.reporting.designer.util.KnimeReportUtil;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;

import org.eclipse.birt.report.designer.ui.editors.ReportEditorProxy;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.workflow.WorkflowManager;
import org.knime.workbench.editor2.WorkflowEditor;
import org.knime.workbench.ui.navigator.ProjectWorkflowMap;

/**
 * Handler that opens the report editor for the workflow in the active workflow editor.
 *
 * If the user chooses to execute the workflow first, a progress dialog is shown while waiting and the report is opened
 * AFTER the execution finished. During this period the user has the possibility to cancel anytime.
 */
public class EditReportEditorHandler extends AbstractHandler {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(EditReportEditorHandler.class);

    /** {@inheritDoc} */
    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException {
        URI workflowUri = getWorkflowURI();
        // A null URI means there is no usable workflow editor; getWorkflowURI has already warned
        // or logged, so the command just ends.
        if (workflowUri == null) {
            return null;
        }
        LOGGER.debug("opening report for " + workflowUri);
        final KnimeReportHandle handle = KnimeReportHandle.getInstance();
        try {
            // A false result ends the command with no dialog, whereas an exception is reported to
            // the user together with its message.
            boolean initSuccess = handle.initializeFrom(workflowUri);
            if (!initSuccess) {
                return null;
            }
        } catch (Exception e) {
            String title = "Report error";
            String message = "Error while opening report. Reason: " + e.getMessage();
            handleFatalError(e, title, message);
            return null;
        }
        final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        // The runnable is built before the confirmation so that both Yes and No share the same
        // open-editor steps; it captures the page that is active now.
        Runnable afterExecRunner = createPostExecuteRunnable(page, handle);
        KnimeReportHandle.ThreeStateResult response = handle.confirmNotExecutedNodes(true);
        switch (response) {
            case Yes:
                try {
                    // run(true, true, ...) runs the wait in a forked, cancelable context. The
                    // workflow is looked up in ProjectWorkflowMap by the same URI and cast to
                    // WorkflowManager.
                    PlatformUI
                            .getWorkbench()
                            .getProgressService()
                            .run(true,
                                true,
                                new WaitForWorkflowRunnable((WorkflowManager)ProjectWorkflowMap.getWorkflow(workflowUri),
                                    afterExecRunner));
                } catch (InvocationTargetException e) {
                    LOGGER.error(
                        "Error while trying to open report for " + workflowUri, e);
                } catch (InterruptedException e) {
                    // WaitForWorkflowRunnable throws InterruptedException when the user cancels,
                    // so this is a normal outcome and is logged at debug level only.
                    LOGGER.debug("Editor switch canceled");
                }
                break;
            case No:
                afterExecRunner.run();
                break;
            // Any other answer from the confirmation opens no editor.
            default:
                break;
        }

        return null;
    }

    private Runnable createPostExecuteRunnable(final IWorkbenchPage page, final KnimeReportHandle handle) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    IEditorPart editor =
                            page.openEditor(handle.getEditorInput(),
                                KnimeReportUtil.REPORT_EDITOR_ID, true);
                    // The part name is set only for a ReportEditorProxy, so that the editor is
                    // labelled with the workflow name.
                    if (editor instanceof ReportEditorProxy) {
                        ReportEditorProxy reportEditorPart = (ReportEditorProxy)editor;
                        KnimeReportUtil.setPartName(reportEditorPart, handle.getWorkflowName());
                    }
                } catch (PartInitException e) {
                    String message =
                            "Error while trying to open report editor for " + handle.getWorkflowName();
                    String title = "Error opening report editor";
                    handleFatalError(e, title, message);
                }
            }
        };
    }

    /**
     * Logs the error and opens an error dialog whose details carry the exception, parented to the
     * active shell of the default display.
     */
    private void handleFatalError(final Exception e, final String title, final String message) {
        // log error
        LOGGER.error(message, e);
        // display error dialog for simple display of abort messages and exceptions
        IStatus status = new Status(IStatus.ERROR, ReportDesignerPlugin.PLUGIN_ID, message, e);
        ErrorDialog.openError(Display.getDefault().getActiveShell(), title, message, status);
    }

    /*
     * gets current workflow editor location or null.
     */
    private URI getWorkflowURI() {
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        if (page == null) {
            return null;
        }

        IEditorPart editor = page.getActiveEditor();
        if (!(editor instanceof WorkflowEditor)) {
            return null;
        }

        WorkflowEditor wfEditor = (WorkflowEditor)editor;
        // A temporary remote workflow copy has no location until saved, so the user is warned and
        // no URI is returned.
        if (wfEditor.isTempRemoteWorkflowEditor()) {
            // temporary copied workflows don't have a location, if the workflow is not saved
            MessageDialog
                    .openWarning(
                            Display.getDefault().getActiveShell(),
                            "Can't open report on temporary editor",
                            "The report editor can't be opened on a temporary workflow copy.\n"
                                    + "Please save the workflow first, then open the report again.");
            return null;
        }

        URI workflowUri = wfEditor.getWorkflowURI();

        // A null URI is only logged here; execute then stops without showing a dialog.
        if (workflowUri == null) {
            LOGGER.error("Got invalid workflow location (null) from the active editor...");
        }
        return workflowUri;
    }

}
