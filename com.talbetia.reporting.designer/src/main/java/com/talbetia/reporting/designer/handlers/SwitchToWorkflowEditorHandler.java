package com.talbetia.reporting.designer.handlers;

import com.talbetia.reporting.designer.actions.OpenWorkflowRunnable;

import java.io.File;
import java.net.URI;

import org.eclipse.birt.report.designer.ui.editors.ReportEditorProxy;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.knime.core.node.NodeLogger;

/**
 * This is a handler to open the workflow editor which is related to the active birt report editor.
 */
public class SwitchToWorkflowEditorHandler extends AbstractHandler {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(SwitchToWorkflowEditorHandler.class);

    /** {@inheritDoc} */
    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException {
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        if (page == null) {
            return null;
        }

        IEditorPart editor = page.getActiveEditor();
        // Only an active BIRT report editor has a related workflow; otherwise the command does
        // nothing.
        if (!(editor instanceof ReportEditorProxy)) {
            return null;
        }

        if (!(editor.getEditorInput() instanceof IURIEditorInput)) {
            LOGGER.error("Report editor has an unexpected input class: "
                + editor.getEditorInput().getClass().getName());
            return null;
        }

        IURIEditorInput input = (IURIEditorInput)editor.getEditorInput();
        URI reportFile = input.getURI();

        // new File(URI) accepts only absolute hierarchical file URIs and throws
        // IllegalArgumentException otherwise, which is logged below. The workflow directory is the
        // report file's parent, e.g. /ws/Flow/report gives /ws/Flow.
        File wfFile;
        try {
            wfFile = new File(reportFile).getParentFile();
        } catch (IllegalArgumentException e) {
            wfFile = null;
        }
        // getParentFile is null when the path has no parent directory.
        if (wfFile == null) {
            LOGGER.error("Report editor input URI doesn't denote a valid report file: " + reportFile);
            return null;
        }
        URI workflowUri = wfFile.toURI();
        if (workflowUri == null) {
            LOGGER.error("Unable to convert report file parent dir (=workflow) to URI: " + reportFile);
            return null;
        }
        LOGGER.debug("opening workflow " + workflowUri);
        try {
            // fork is false, so OpenWorkflowRunnable runs on the UI thread, which its openEditor
            // and error dialog need; it cannot be cancelled.
            PlatformUI.getWorkbench().getProgressService()
                    .run(false, false, new OpenWorkflowRunnable(workflowUri));
        } catch (Exception e) {
            LOGGER.error("Error while trying to open workflow editor for " + workflowUri, e);
            // error will be shown in OpenWorkflowRunnable
        }
        return null;
    }

}
