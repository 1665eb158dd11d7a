package com.talbetia.reporting.designer.actions;

import com.talbetia.reporting.designer.ReportDesignerPlugin;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.internal.filesystem.local.LocalFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.knime.core.node.NodeLogger;
import org.knime.core.util.pathresolve.ResolverUtil;

/**
 * Runnable triggered by a menu action to open a workflow editor for a given report.
 */
public class OpenWorkflowRunnable implements IRunnableWithProgress {

	private static final NodeLogger LOGGER = NodeLogger
			.getLogger(OpenWorkflowRunnable.class);

	private final URI m_workflowURI;

	/**
	 * @param workflowURI a URI for the workflow.
	 *
	 */
	public OpenWorkflowRunnable(final URI workflowURI) {
		m_workflowURI = workflowURI;

	}

	/** {@inheritDoc} */
	@Override
	public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// Every exception is caught and reported here, so this method never throws
		// InvocationTargetException; the error dialog needs the caller to run it on the UI thread.
		try {

			IEditorInput input = new FileStoreEditorInput(getWorkflowFile());
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			// The editor ID selects the KNIME workflow editor; true activates it.
			page.openEditor(input, "org.knime.workbench.editor.WorkflowEditor", true);

		} catch (Exception e) {
			String message = "Error while trying to open workflow editor for " + m_workflowURI;
			String title = "Error opening workflow editor";
			handleFatalError(e, title, message, monitor);
		}
	}

	/**
	 * @return IFileStore on workflow.knime file
	 * @throws FileNotFoundException if the workflow file can't be resolved
	 */
	private IFileStore getWorkflowFile() throws FileNotFoundException {
	    try {
            // The resolver maps the URI to the workflow's local directory and yields null when no
            // resolver handles it.
            File localDir = ResolverUtil.resolveURItoLocalFile(m_workflowURI);
            if (localDir == null) {
                throw new FileNotFoundException("No matching URI resolver registered.");
            }
            // The editor opens workflow.knime inside that directory, e.g. /ws/Flow gives
            // /ws/Flow/workflow.knime.
            return new LocalFile(new File(localDir, "workflow.knime"));
        } catch (Throwable t) {
            FileNotFoundException ffe = new FileNotFoundException(
                    "Unable to find workflow file for " + m_workflowURI.toString());
            ffe.initCause(t);
            throw ffe;
        }
	}

	/**
	 * handles errors.
	 * @param e the exception to be logged
	 * @param title the message text
	 * @param message the detailed error message
	 * @param monitor the progress monitor, set to done afterwards
	 */
	private void handleFatalError(final Exception e, final String title, final String message, final IProgressMonitor monitor) {
		LOGGER.error(message, e);
		IStatus status = new Status(IStatus.ERROR, ReportDesignerPlugin.PLUGIN_ID, message, e);
		ErrorDialog.openError(Display.getDefault().getActiveShell(), title, message, status);
		// The monitor is marked done even though the run ends with an error.
		monitor.done();
	}
}
