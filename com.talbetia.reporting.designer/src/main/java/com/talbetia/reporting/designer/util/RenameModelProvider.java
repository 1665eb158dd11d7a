/*
 * Vetoes a resource change that moves a folder containing a report design file while that report
 * is open in an editor. validateChange first scans the delta for such a file with findReportFile,
 * then asks the UI thread whether an editor for it exists in the active page, and returns a CANCEL
 * status if so. Otherwise the decision falls through to the base ModelProvider. The two steps pass
 * their result through the m_status field, which is reset at the start of each call.
 */
package com.talbetia.reporting.designer.util;

import com.talbetia.reporting.designer.ReportDesignerPlugin;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.mapping.ModelProvider;
import org.eclipse.core.resources.mapping.ModelStatus;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.knime.core.node.NodeLogger;
import org.knime.core.util.ThreadUtils;

/**
 * Rejects renaming or moving a workflow folder that contains a report file while that report is open in an editor.
 */
public class RenameModelProvider extends ModelProvider {

    /**
     * Written by the UI-thread runnable and read afterwards by validateChange; it stays null when
     * no open report editor is found.
     */
    private IStatus m_status;

    /**
     * {@inheritDoc}
     */
    @Override
    public IStatus validateChange(final IResourceDelta delta, final IProgressMonitor monitor) {
        // Only the first report file found is checked, so a moved folder is vetoed only if that
        // particular report is open.
        final IFile reportFile = findReportFile(delta);
        m_status = null;
        if (reportFile != null) {
            // syncExec blocks until the runnable finishes on the display thread, which is why
            // m_status can be read safely right after this call.
            Display.getDefault().syncExec(ThreadUtils.runnableWithContext(new Runnable() {
                @Override
                public void run() {
                    IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                    IWorkbenchPage page = window.getActivePage();
                    // The editor is looked up by the file's file-system location, so a null result
                    // means the report is not open in the active page.
                    IEditorPart editorPart = page.findEditor(KnimeReportHandle.getEditorInput(
                            reportFile.getLocation()));
                    
                    // editor part is null if the report file is not open
                    if (editorPart == null) {
                    	return;
                    }
                    m_status = new ModelStatus(IStatus.CANCEL,ReportDesignerPlugin.PLUGIN_ID, getClass().getName(),
                            "Renaming a workflow while the referring report "
                                    + reportFile.getParent().getFullPath() + " is open "
                                    + "may lead to undesireable side"
                                    + "effects. Please close the report before "
                                    + "renaming its workflow.");
                }
            }));
        }
        // A non-null status means an open report editor was found and the move must be cancelled.
        if (m_status != null) {
            return m_status;
        }
        return super.validateChange(delta, monitor);
    }

    private IFile findReportFile(final IResourceDelta delta) {
        // Only the direct children of the given delta are examined; deeper levels of the resource
        // tree are not descended into.
        for (IResourceDelta affectedChild : delta.getAffectedChildren()) {
            IResource affected = affectedChild.getResource();
            // A child qualifies only if it is an existing folder or project flagged MOVED_TO;
            // plain files and other kinds of change are skipped.
            if ((affected instanceof IContainer) && affected.exists()
                        && ((affectedChild.getFlags() & IResourceDelta.MOVED_TO) != 0)) {
                try {
                    // members(false) lists the folder's direct members only, so report files in
                    // subfolders are not found.
                    for (IResource r : ((IContainer)affected).members(false)) {
                        if (r instanceof IFile) {
                            IFile file = (IFile)r;
                            if (KnimeReportUtil.isReportFile(file)) {
                                return file;
                            }
                        }
                    }
                } catch (CoreException e) {
                    // A failure while listing members is logged, and the search moves on to the
                    // next affected child instead of aborting validation.
                    NodeLogger.getLogger(RenameModelProvider.class).error(
                            "Error while searching for affected reports in " + " delta " + delta
                             + " by rename operation.", e);
                }
            }
        }
        return null;
    }
}
