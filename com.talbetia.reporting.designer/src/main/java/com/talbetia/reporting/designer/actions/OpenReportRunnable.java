package com.talbetia.reporting.designer.actions;

import com.talbetia.reporting.designer.ReportDesignerPlugin;
import com.talbetia.reporting.designer.util.KnimeReportHandle;
import com.talbetia.reporting.designer.util.KnimeReportUtil;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;

import org.eclipse.birt.report.designer.ui.editors.ReportEditorProxy;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.knime.core.node.NodeLogger;

/**
 * Runnable for opening a report in a progress monitor dialog. 
 */
public class OpenReportRunnable implements IRunnableWithProgress {
    private static final NodeLogger LOGGER =
        NodeLogger.getLogger(OpenReportRunnable.class);
    /**
     * Must not be null.
     */
    private final URI m_workflowURI;

    /**
     * @param workflowURI workflow which contains a report, not 
     * <code>null</code>
     */
    public OpenReportRunnable(final URI workflowURI) {
        m_workflowURI = workflowURI;
    }
    
    /** {@inheritDoc} */
    public void run(final IProgressMonitor monitor) 
            throws InvocationTargetException, InterruptedException {
        // UpdateReportAction calls synchronize() on the handle that getInstance() returns.
        KnimeReportHandle handle = KnimeReportHandle.getInstance();
        try {
            // A false result ends the open quietly, with no dialog and no editor.
            if (!handle.initializeFrom(m_workflowURI)) {
                return;
            }
        } catch (Exception e) {
            String title = "Report error";
            String message = "Error while opening report. Reason: " + 
                e.getMessage();
            handleFatalError(e, title, message, monitor);
            return;
        }
        
        // Open the editor and adjust the title
        try {
            // Needs the UI thread to find the active window. Both callers run this with fork =
            // false.
            IWorkbenchPage page = PlatformUI.getWorkbench()
            .getActiveWorkbenchWindow().getActivePage();
            // Opens BIRT's report editor for the handle's input and activates it (true).
            IEditorPart reportEditor = page.openEditor(
                    handle.getEditorInput(), 
                    KnimeReportUtil.REPORT_EDITOR_ID,
                    true);
            
            // Only the BIRT proxy is renamed to the workflow name. Any other part keeps its
            // default title.
            if (reportEditor instanceof ReportEditorProxy) {
                ReportEditorProxy proxy = (ReportEditorProxy) reportEditor;
                KnimeReportUtil.setPartName(proxy, handle.getWorkflowName());
            }
        } catch (PartInitException e) {
            String message = "Error while trying to open report editor "
                    + "for " + handle.getWorkflowName();
            String title = "Error opening report editor";            
            handleFatalError(e, title, message, monitor);
            return;
        }
    }
    
    /**
     * Handles a fatal error by logging the error to the knime log and 
     * displaying an error message the user. 
     * 
     * @param e the exception
     * @param title title for message dialog
     * @param msg error message
     * @param monitor progress monitor to be updated
     */
    private void handleFatalError(final Exception e, final String title, 
            final String msg, final IProgressMonitor monitor) {
        // Logs first, then shows a dialog on the default display's active shell, then marks the
        // monitor done. The dialog also needs the UI thread.
        LOGGER.error(msg, e);
        
        IStatus status = new Status(IStatus.ERROR, 
                ReportDesignerPlugin.PLUGIN_ID, msg, e);                
        ErrorDialog.openError(Display.getDefault().getActiveShell(), title, msg,
                status);
        monitor.done();
    }
}
