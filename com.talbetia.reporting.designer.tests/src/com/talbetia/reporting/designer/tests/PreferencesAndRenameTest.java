/*
 * Tests the preference page, which shows two check boxes backed by the plug-in's preference store,
 * and checks that a workflow rename is refused while its report is open. The rename check asks the
 * workspace validator about a planned move without moving anything. Each test restores what it
 * changes: the preference goes back to its default in a finally block, and the shared clean-up
 * closes editors and deletes projects.
 */
package com.talbetia.reporting.designer.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.mapping.IResourceChangeDescriptionFactory;
import org.eclipse.core.resources.mapping.ResourceChangeValidator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.Test;

import com.talbetia.reporting.designer.ReportDesignerPlugin;
import com.talbetia.reporting.designer.preferences.ReportingDesignerPreferencePage;
import com.talbetia.reporting.designer.preferences.ReportingPreferencesInitializer;

/** The preference page and the refusal to rename a workflow whose report is open. */
public class PreferencesAndRenameTest extends TestSupport {

    @Test
    public void preferencePageEditsTheStoreWithItsDefaults() {
        PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null,
            "com.talbetia.reporting.designer.preferences", null, null);
        // Without blocking, open returns at once and the test can drive the dialog's widgets
        // itself.
        dialog.setBlockOnOpen(false);
        dialog.open();
        IPreferenceStore store = ReportDesignerPlugin.getDefault().getPreferenceStore();
        try {
            assertTrue(dialog.getSelectedPage() instanceof ReportingDesignerPreferencePage);
            List<Button> boxes = new ArrayList<>();
            // Check boxes are gathered in widget tree order, which fixes which index means which
            // preference.
            forEach(((ReportingDesignerPreferencePage)dialog.getSelectedPage()).getControl(), c -> {
                if (c instanceof Button && (c.getStyle() & SWT.CHECK) != 0) {
                    boxes.add((Button)c);
                }
            });
            assertEquals("Confirm only critical changes", boxes.get(0).getText());
            // Defaults: critical-only confirmation off, and the second box on. The assertion below
            // shows the second box is refresh-all-elements.
            assertEquals(List.of(false, true), boxes.stream().map(Button::getSelection).toList());
            boxes.get(1).setSelection(false);
            // setSelection fires no event, so the Selection event is sent by hand for the page to
            // see the change.
            boxes.get(1).notifyListeners(SWT.Selection, null);
            press(dialog.getShell(), "Apply and Close");
            assertEquals(false, store.getBoolean(ReportingPreferencesInitializer.PREF_REFRESH_ALL_ELEMENTS));
        } finally {
            // Restores the default so later tests start from the same store.
            store.setToDefault(ReportingPreferencesInitializer.PREF_REFRESH_ALL_ELEMENTS);
        }
    }

    /**
     * Describes a move of the project to its name plus "Renamed" and asks the validator to judge
     * it, without renaming.
     */
    private static IStatus validateRename(final IProject project) {
        IResourceChangeDescriptionFactory factory = ResourceChangeValidator.getValidator().createDeltaFactory();
        factory.move(project, new Path(project.getName() + "Renamed"));
        return ResourceChangeValidator.getValidator().validateChange(factory.getDelta(), null);
    }

    @Test
    public void renamingAWorkflowWithAnOpenReportIsRefused() throws Exception {
        IProject project = salesWorkflow();
        // With the report closed again the rename passes; reopening it below turns the answer into
        // a CANCEL status.
        page().closeEditor(openReport(project, "Skip"), false);
        assertTrue(validateRename(project).isOK());
        openReport(project, "Skip");
        IStatus status = validateRename(project);
        assertEquals(IStatus.CANCEL, status.getSeverity());
        assertTrue(status.getMessage().startsWith("Renaming a workflow while the referring report"));
    }
}
