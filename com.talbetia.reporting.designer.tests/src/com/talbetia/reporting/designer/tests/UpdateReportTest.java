/*
 * Tests Update Report end to end. On the first synchronization of salesWorkflow the dialog lists
 * two new parameters and one new data set; Skip writes nothing, Cancel hands over to the workflow
 * editor, and Apply saves the design and its config file. A dirty workflow editor is offered a
 * save before synchronizing, and the critical-only preference applies non-critical changes without
 * asking. The Data set view lists the report's data sets and parameters, filters its context menu
 * by element kind, and shows in its title when the workflow is out of sync. Changed preferences
 * are reset to their defaults in finally blocks.
 */
package com.talbetia.reporting.designer.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.birt.report.designer.ui.editors.ReportEditorProxy;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.Test;
import org.knime.workbench.editor2.WorkflowEditor;

import com.talbetia.reporting.designer.ReportDesignerPlugin;
import com.talbetia.reporting.designer.preferences.ReportingPreferencesInitializer;
import com.talbetia.reporting.designer.views.datasets.DataSetExplorerView;

/** Update Report, the critical-only preference and the Data set view. */
public class UpdateReportTest extends TestSupport {

    /**
     * Rows of the first Confirm Changes dialog for salesWorkflow, in listed order: the two
     * variables, then node 1's data set.
     */
    private static final List<String> NEW_CHANGES = List.of("New report parameter \"title\" with value Q1",
        "New report parameter \"year\" with value 2024", "New data set \"Sales\" for node Sales (#1)");

    @Test
    public void updateListsAndAppliesOrSkipsOrCancels() throws Exception {
        IProject project = salesWorkflow();
        executed(project);
        ReportEditorProxy report = openReport(project, "Skip");
        assertEquals(NEW_CHANGES, m_listed);
        // Skip leaves the saved design without data sets.
        assertEquals(0, read(project.getFile("default_report.rptdesign")).getAllDataSets().size());

        answer("Confirm Changes", "Cancel");
        execute(UPDATE_REPORT);
        // Cancel activates a workflow editor and leaves the report unmodified.
        assertTrue(page().getActiveEditor() instanceof WorkflowEditor);
        assertFalse(report.isDirty());

        page().activate(report);
        answer("Confirm Changes", "Apply");
        execute(UPDATE_REPORT);
        ReportDesignHandle saved = read(project.getFile("default_report.rptdesign"));
        assertEquals("Sales", saved.findDataSet("Sales").getDisplayName());
        assertEquals(2, saved.getAllParameters().size());
        // Apply also writes the .rptconfig file next to the design.
        assertTrue(project.getFile("default_report.rptconfig").getLocation().toFile().isFile());
    }

    @Test
    public void dirtyWorkflowEditorIsOfferedSave() throws Exception {
        IProject project = salesWorkflow();
        executed(project);
        ReportEditorProxy report = openReport(project, "Apply");
        // The workflow file opens in a text editor here, so its document can be edited to make the
        // editor dirty.
        ITextEditor wfEditor = (ITextEditor)openWorkflowEditor(project);
        // The new text keeps only the title variable and drops node 1.
        wfEditor.getDocumentProvider().getDocument(wfEditor.getEditorInput()).set("variable title string Q2\n");
        page().activate(report);
        answer("Save Workflow", "Cancel");
        execute(UPDATE_REPORT);
        // Cancel on the save prompt stops the update, with the workflow editor active and still
        // dirty.
        assertEquals(wfEditor, page().getActiveEditor());
        assertTrue(wfEditor.isDirty());

        page().activate(report);
        answer("Save Workflow", "Save");
        answer("Confirm Changes", "Skip");
        execute(UPDATE_REPORT);
        assertFalse(wfEditor.isDirty());
        // Entries 0 and 1 come from opening the report and the cancelled save prompt. Save must
        // come before the synchronization dialog.
        assertEquals(List.of("Save Workflow", "Confirm Changes"), m_answered.subList(2, 4));
        // After the save, node 1 is gone, so its data set is listed as deleted.
        assertTrue(m_listed.contains("Data set \"Sales\" is deleted"), m_listed.toString());
    }

    @Test
    public void criticalOnlyPreferenceReachesTheHandle() throws Exception {
        IPreferenceStore store = ReportDesignerPlugin.getDefault().getPreferenceStore();
        IProject project = salesWorkflow();
        executed(project);
        openReport(project, "Skip");
        assertEquals(NEW_CHANGES, m_listed);

        // With the preference on, only critical changes ask for confirmation.
        store.setValue(ReportingPreferencesInitializer.PREF_CONFIRM_CRITICAL, true);
        try {
            execute(UPDATE_REPORT);
            // The pending changes are all new elements, which are not critical: no dialog opens
            // and the data set is written.
            assertEquals(1, m_answered.size());
            assertEquals(1, read(project.getFile("default_report.rptdesign")).getAllDataSets().size());

            write(project.getFile("workflow.knime"), "variable title string Q1\n");
            executed(project);
            answer("Confirm Changes", "Apply");
            execute(UPDATE_REPORT);
            // Dropping year and node 1 gives only critical deletions, so the dialog shows and
            // lists just those two.
            assertEquals(List.of("Report parameter \"year\" is deleted", "Data set \"Sales\" is deleted"), m_listed);
        } finally {
            store.setToDefault(ReportingPreferencesInitializer.PREF_CONFIRM_CRITICAL);
        }
    }

    @Test
    public void dataSetViewShowsTheReportAndFiltersItsMenu() throws Exception {
        IProject project = salesWorkflow();
        executed(project);
        openReport(project, "Apply");
        DataSetExplorerView view = (DataSetExplorerView)page().showView(VIEW_ID);
        Tree tree = view.getViewer().getTree();
        view.getViewer().expandAll();
        assertEquals("Data set view", view.getPartName());
        TreeItem dataSet = tree.getItem(0);
        assertEquals("Sales", dataSet.getText());
        // Columns follow a leading Row ID entry in CSV header order; the parameters come after the
        // data set.
        assertEquals(List.of("Row ID", "id", "amount", "name"),
            List.of(dataSet.getItems()).stream().map(TreeItem::getText).toList());
        assertEquals("title", tree.getItem(1).getText());
        assertEquals("year", tree.getItem(2).getText());

        tree.setSelection(dataSet);
        // Empty entries, such as separators, are filtered out. A data set offers Delete and Edit,
        // and a parameter only the two insert items.
        assertEquals(List.of("Insert", "Insert in Layout", "Delete", "Edit..."),
            click(tree.getMenu(), "").stream().filter(t -> !t.isEmpty()).toList());
        tree.setSelection(tree.getItem(1));
        assertEquals(List.of("Insert", "Insert in Layout"),
            click(tree.getMenu(), "").stream().filter(t -> !t.isEmpty()).toList());

        // Removes both variables, so the report no longer matches the workflow.
        write(project.getFile("workflow.knime"), "node 1 " + NODE + " a.csv Sales\n");
        executed(project);
        IEditorPart report = page().getActiveEditor();
        answer("Confirm Changes", "Skip");
        execute(UPDATE_REPORT);
        assertEquals(report, page().getActiveEditor());
        // Skip keeps the report active and marks the view's title as out of sync.
        assertEquals("Data set view (workflow out of sync)", view.getPartName());

        page().hideView(view);
        answer("Confirm Changes", "Apply");
        execute(UPDATE_REPORT);
        // The hidden view does not block the update: Apply removes both parameters from the saved
        // design.
        assertEquals(0, read(project.getFile("default_report.rptdesign")).getAllParameters().size());
        page().showView(VIEW_ID);
    }
}
