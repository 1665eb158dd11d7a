/*
 * Tests switching from a report to its workflow editor, by the editor's Navigate menu action and
 * by command. It checks that the workbench perspective and the handle's current workflow follow
 * whichever editor is active. It also checks that the reporting perspective offers the modeller
 * perspective and the data set view. Helpers compare workflow editors by the URI of workflow.knime
 * and strip a trailing slash from the handle's URI before comparing it with project locations.
 */
package com.talbetia.reporting.designer.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.util.Arrays;

import org.eclipse.birt.report.designer.ui.editors.ReportEditorProxy;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.knime.workbench.editor2.WorkflowEditor;
import org.knime.workbench.ui.navigator.ProjectWorkflowMap;

import com.talbetia.reporting.designer.actions.SwitchToWorkflowEditorAction;
import com.talbetia.reporting.designer.perspective.ReportingDesignerPerspective;
import com.talbetia.reporting.designer.util.KnimeReportHandle;

/** Switching between report and workflow editors, and the perspectives that follow them. */
public class SwitchEditorsTest extends TestSupport {

    private static final String MODELLER = "org.knime.workbench.ui.ModellerPerspective";

    /**
     * Fails unless the active editor is a workflow editor whose input URI is this project's
     * workflow.knime.
     */
    private static void assertWorkflowEditorOn(final IProject project) {
        IEditorPart editor = page().getActiveEditor();
        assertTrue(editor instanceof WorkflowEditor);
        assertEquals(project.getFile("workflow.knime").getLocationURI(),
            ((IURIEditorInput)editor.getEditorInput()).getURI());
    }

    private static String perspective() {
        return page().getPerspective().getId();
    }

    @Test
    public void switchToWorkflowByActionAndCommand() throws Exception {
        IProject project = salesWorkflow();
        ReportEditorProxy report = openReport(project, "Skip");
        // The action is found in the report editor's own menu, under navigate, by its ID.
        ActionContributionItem item = (ActionContributionItem)((IEditorSite)report.getSite()).getActionBars()
            .getMenuManager().findUsingPath("navigate/" + SwitchToWorkflowEditorAction.ID);
        item.getAction().run();
        assertWorkflowEditorOn(project);

        // Closes the workflow editor so the command path must open it again.
        page().closeEditor(page().getActiveEditor(), false);
        page().activate(report);
        execute(SWITCH_TO_WORKFLOW);
        assertWorkflowEditorOn(project);
    }

    @Test
    public void perspectivesFollowTheActiveEditor() throws Exception {
        IProject first = salesWorkflow();
        ReportEditorProxy firstReport = openReport(first, "Apply");
        // Opening a report switches to the reporting perspective; activating a workflow editor
        // switches back to the modeller.
        assertEquals(ReportingDesignerPerspective.ID, perspective());
        IEditorPart wfEditor = openWorkflowEditor(first);
        assertEquals(MODELLER, perspective());

        IProject second = salesWorkflow();
        openReport(second, "Apply");
        assertEquals(ReportingDesignerPerspective.ID, perspective());
        // The handle points at the workflow of the active report editor and changes when the first
        // report is activated again.
        assertEquals(second.getLocationURI(), trimmed(KnimeReportHandle.getInstance().getWorkflowUri()));
        page().activate(firstReport);
        assertEquals(first.getLocationURI(), trimmed(KnimeReportHandle.getInstance().getWorkflowUri()));

        page().closeEditor(wfEditor, false);
        // The workflow stays registered while its report is open, even after its workflow editor
        // closes. Closing the report then removes it, and the handle falls back to the other open
        // report.
        assertNotNull(ProjectWorkflowMap.getWorkflow(first.getLocationURI()));
        page().closeEditor(firstReport, false);
        assertNull(ProjectWorkflowMap.getWorkflow(first.getLocationURI()));
        assertEquals(second.getLocationURI(), trimmed(KnimeReportHandle.getInstance().getWorkflowUri()));
    }

    private static URI trimmed(final URI uri) {
        // Drops one trailing slash so the URI equals the project location.
        return URI.create(uri.toString().replaceAll("/$", ""));
    }

    @Test
    public void reportingPerspectiveOffersTheModeller() throws Exception {
        // Shows the reporting perspective directly, with no report open.
        page().setPerspective(PlatformUI.getWorkbench().getPerspectiveRegistry()
            .findPerspectiveWithId(ReportingDesignerPerspective.ID));
        assertTrue(Arrays.asList(page().getPerspectiveShortcuts()).contains(MODELLER));
        assertNotNull(page().findView(VIEW_ID));
    }
}
