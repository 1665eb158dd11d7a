/*
 * Tests how Edit Report opens a report from two places. From the Project Explorer's context menu
 * it creates and opens the report, or refuses when the workflow has no Data to Report node. From
 * an active workflow editor with unexecuted nodes it asks first: Yes runs the nodes and then opens
 * the report, No opens it at once, and Cancel opens nothing. Each expected dialog is answered in
 * advance with answer, because the dialogs show while the command runs.
 */
package com.talbetia.reporting.designer.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.birt.report.designer.ui.editors.ReportEditorProxy;
import org.eclipse.birt.report.model.api.OdaDataSourceHandle;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IEditorPart;
import org.junit.jupiter.api.Test;
import org.knime.core.node.workflow.NodeContainer;
import org.knime.core.node.workflow.NodeID;
import org.knime.core.node.workflow.WorkflowManager;
import org.knime.workbench.editor2.WorkflowEditor;

import com.talbetia.reporting.designer.util.KnimeReportHandle;

/** Edit Report from the Project Explorer's context menu and from the active workflow editor. */
public class EditReportTest extends TestSupport {

    @Test
    public void contextMenuCreatesAndOpensTheReport() throws Exception {
        IProject project = salesWorkflow();
        // Opening the report triggers a synchronization, so its dialog is answered ahead of time.
        answer("Confirm Changes", "Skip");
        editReport(project);
        IEditorPart editor = page().getActiveEditor();
        assertTrue(editor instanceof ReportEditorProxy);
        assertEquals("Report: " + project.getName(), editor.getTitle());
        assertTrue(project.getFile("default_report.rptdesign").exists());
        Object source = ((ReportEditorProxy)editor).getModel().getAllDataSources().get(0);
        // The report's first data source uses the plug-in's own ODA extension.
        assertEquals("com.talbetia.oda.data.source", ((OdaDataSourceHandle)source).getExtensionID());

        // A workflow with only a variable and no node.
        IProject noNodes = workflow("variable a string b\n");
        answer("No \"Data to Report\"!", "OK");
        editReport(noNodes);
        // Two dialogs: the Skip for the first project and the OK here. The refusal writes no
        // report file and leaves the earlier report editor active.
        assertEquals(2, m_answered.size());
        assertFalse(noNodes.getFile("default_report.rptdesign").exists());
        assertEquals(editor, page().getActiveEditor());
    }

    @Test
    public void workflowEditorExecutesOnYesAndOpensAfter() throws Exception {
        IProject project = salesWorkflow();
        WorkflowEditor wfEditor = (WorkflowEditor)openWorkflowEditor(project);
        WorkflowManager wfm = wfEditor.getWorkflowManager();
        NodeContainer node = wfm.getNodeContainer(new NodeID(1));
        // Both answers are queued, since the Yes leads on to a synchronization once the report
        // opens.
        answer("Unexecuted \"Data to Report\" nodes", "Yes");
        answer("Confirm Changes", "Skip");
        execute(EDIT_REPORT);
        // The report opens only after the nodes have run, so the test pumps the event loop until
        // the report editor is active.
        waitFor(() -> page().getActiveEditor() instanceof ReportEditorProxy);
        assertTrue(node.getNodeContainerState().isExecuted());
        // The handle's URI may end in a slash, which is stripped before comparing it with the
        // project location.
        assertEquals(project.getLocationURI().getPath(),
            KnimeReportHandle.getInstance().getWorkflowUri().getPath().replaceAll("/$", ""));
    }

    @Test
    public void workflowEditorNoOpensAtOnceCancelOpensNothing() throws Exception {
        IProject project = salesWorkflow();
        WorkflowEditor wfEditor = (WorkflowEditor)openWorkflowEditor(project);
        NodeContainer node = wfEditor.getWorkflowManager().getNodeContainer(new NodeID(1));
        answer("Unexecuted \"Data to Report\" nodes", "Cancel");
        execute(EDIT_REPORT);
        assertEquals(wfEditor, page().getActiveEditor());
        // No editor is open on the handle's report input, so Cancel opened nothing.
        assertNull(page().findEditor(KnimeReportHandle.getInstance().getEditorInput()));

        page().activate(wfEditor);
        answer("Unexecuted \"Data to Report\" nodes", "No");
        answer("Confirm Changes", "Skip");
        execute(EDIT_REPORT);
        assertTrue(page().getActiveEditor() instanceof ReportEditorProxy);
        // No opens the report but leaves node 1 unexecuted.
        assertFalse(node.getNodeContainerState().isExecuted());
    }
}
