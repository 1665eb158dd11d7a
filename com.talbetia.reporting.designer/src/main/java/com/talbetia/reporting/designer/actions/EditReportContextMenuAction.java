/*
 * Remembers the workflow picked in a navigator view and then opens its report through the
 * inherited run. selectionChanged stores a URI, and run(IAction) reaches run(), which reads that
 * URI through getWorkflowURI and does nothing while it is null.
 */
package com.talbetia.reporting.designer.actions;

import com.talbetia.reporting.designer.util.KnimeReportUtil;

import java.net.URI;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.knime.workbench.ui.navigator.KnimeResourceUtil;

/**
 * Opens the report editor (context menu variant).
 */
public class EditReportContextMenuAction extends AbstractOpenReportAction 
implements IViewActionDelegate {
    /**
     * Stays null until a workflow or report file is selected; other selections keep the earlier
     * value.
     */
    private URI m_wfUri;
    
    /** {@inheritDoc} */
    @Override
    public void init(final IViewPart view) {}

    /** {@inheritDoc} */
    @Override
    protected URI getWorkflowURI() {
        return m_wfUri;
    }
    
    /** {@inheritDoc} */
    @Override
    public void run(final IAction action) {
        // The base run reads m_wfUri, so selectionChanged must have run before this.
        run();
    }
    
    /** {@inheritDoc} */
    @Override
    public void selectionChanged(final IAction action, 
            final ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            Object o = ((IStructuredSelection) selection).getFirstElement();
            if (o instanceof IResource) {
                IResource resource = (IResource)o;
                if (KnimeResourceUtil.isWorkflow(resource)) {
                    // A workflow folder is used as it is.
                    m_wfUri = resource.getLocationURI();
                } else if (resource instanceof IFile) {
                    IFile file = (IFile)resource;
                    if (KnimeReportUtil.isReportFile(file)) {
                        // A report file maps to its parent folder, so a report inside folder Flow
                        // yields the location of Flow.
                        m_wfUri = file.getParent().getLocationURI();
                    }
                }
            }
        }
    }    
}
