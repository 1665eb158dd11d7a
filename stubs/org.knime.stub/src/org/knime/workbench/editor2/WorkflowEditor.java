/* Stand-in for the workflow platform's WorkflowEditor (not the real product). */
package org.knime.workbench.editor2;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.editors.text.TextEditor;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.workflow.WorkflowManager;
import org.knime.workbench.ui.navigator.ProjectWorkflowMap;

/** Edits a workflow's {@code workflow.knime} as text; saving reloads the workflow. */
public class WorkflowEditor extends TextEditor {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(WorkflowEditor.class);

    /** The workflow folder, null when the input is not a local file. */
    private URI m_workflowUri;

    private WorkflowManager m_manager;

    @Override
    public void init(final IEditorSite site, final IEditorInput input) throws PartInitException {
        super.init(site, input);
        if (input instanceof IURIEditorInput && "file".equals(((IURIEditorInput)input).getURI().getScheme())) {
            m_workflowUri = new File(((IURIEditorInput)input).getURI()).getParentFile().toURI();
            ProjectWorkflowMap.registerClientTo(m_workflowUri, this);
            m_manager = (WorkflowManager)ProjectWorkflowMap.getWorkflow(m_workflowUri);
        }
    }

    @Override
    public void dispose() {
        if (m_workflowUri != null) {
            ProjectWorkflowMap.unregisterClientFrom(m_workflowUri, this);
        }
        super.dispose();
    }

    /** @return true when the input is not a local file */
    public boolean isTempRemoteWorkflowEditor() {
        return m_workflowUri == null;
    }

    /** @return the workflow folder, null when the input is not a local file */
    public URI getWorkflowURI() {
        return m_workflowUri;
    }

    /** @return the edited workflow, null when the input is not a local file */
    public WorkflowManager getWorkflowManager() {
        return m_manager;
    }

    /** @return true when the text has unsaved changes */
    @Override
    public boolean isDirty() {
        return super.isDirty();
    }

    /** Saves the text and reloads the workflow from it. */
    @Override
    public void doSave(final IProgressMonitor monitor) {
        super.doSave(monitor);
        if (m_manager != null && !isDirty()) {
            try {
                m_manager.load();
            } catch (IOException e) {
                LOGGER.error("Cannot reload workflow " + m_workflowUri, e);
            }
        }
    }
}
