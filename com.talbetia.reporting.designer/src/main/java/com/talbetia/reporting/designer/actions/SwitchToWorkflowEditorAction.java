package com.talbetia.reporting.designer.actions;

import java.io.File;
import java.net.URI;

import org.eclipse.birt.report.designer.ui.editors.ReportEditorProxy;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.knime.core.node.NodeLogger;

/**
 * Switches from the report editor to the workflow editor.
 */
public class SwitchToWorkflowEditorAction implements IEditorActionDelegate {
    private static final NodeLogger LOGGER =
        NodeLogger.getLogger(SwitchToWorkflowEditorAction.class);
    /** ID of this action. */
    public static final String ID = 
            "com.talbetia.reporting.designer.editor.contribution.switch-to-workflow";
    /** {@inheritDoc} */
    @Override
    public void setActiveEditor(final IAction action, final IEditorPart targetEditor) {
    }

    /** {@inheritDoc} */
    @Override
    public void run(final IAction action) {
        IWorkbench wb = PlatformUI.getWorkbench();
        IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
        IWorkbenchPage page = win.getActivePage();
        // With no active page, or with an active editor that is not a report editor, there is
        // nothing to switch from, so nothing is logged.
        if (page == null) {
            return;
        }
        IEditorPart editor = page.getActiveEditor();
        if (!(editor instanceof ReportEditorProxy)) {
            return;
        }
        IEditorInput input = editor.getEditorInput();
        // Only URI-based inputs can be mapped to a file path. Any other input is logged and
        // ignored.
        if (!(input instanceof IURIEditorInput)) {
            LOGGER.error("Report editor has an unexpected input class: "
                    + input.getClass().getName());
            return;
        }
        
        // The workflow is the report file's parent directory, e.g. file:/ws/Flow/r yields
        // /ws/Flow. new File(URI) throws IllegalArgumentException unless this is an absolute
        // hierarchical file: URI, which is logged below.
        URI reportFile = ((IURIEditorInput)input).getURI();
        // calculate parent of the report file, that is the workflow
        File wfFile;
        try {
            wfFile = new File(reportFile).getParentFile();
        } catch (IllegalArgumentException e) {
            wfFile = null;
        }
        // getParentFile returns null when the path has no parent, such as a root.
        if (wfFile == null) {
            LOGGER.error("Report editor input URI doesn't denote a valid "
                    + "report file: " + reportFile);
            return;
        }
        
        final URI workflowUri = wfFile.toURI();
        if (workflowUri == null) {
            LOGGER.error("Unable to convert report file parent dir (=workflow) "
                    + "to URI: " + reportFile);
            return;
        }
        
        LOGGER.debug("opening workflow " + workflowUri);
        // Open the workflow inside a progress dialog.
        try {
            // fork = false keeps the runnable in the UI thread. Errors are only logged.
            PlatformUI.getWorkbench().getProgressService().run(
                    /* fork: */ false, /* cancelable: */ false,
                    new OpenWorkflowRunnable(workflowUri));
        } catch (Exception e) {
            LOGGER.error("Error while trying to open workflow editor "
                    + "for " + workflowUri, e);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void selectionChanged(final IAction action, final ISelection selection) {
        // not required
    }
}
