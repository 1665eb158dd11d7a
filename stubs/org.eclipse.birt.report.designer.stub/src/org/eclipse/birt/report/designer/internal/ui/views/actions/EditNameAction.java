/* Stand-in for the BIRT report designer's edit and rename actions (not the real product): a plain dialog for a name. */
package org.eclipse.birt.report.designer.internal.ui.views.actions;

import org.eclipse.birt.report.model.api.ReportElementHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

/** Asks for a new display name (edit) or name (rename) of the selected element and sets it. */
public class EditNameAction extends ElementAction {

    private final boolean m_displayName;

    private String m_value;

    /**
     * @param id the action id
     * @param text the menu text
     * @param element the selected report element
     * @param displayName true to edit the display name, false to rename the element
     */
    public EditNameAction(final String id, final String text, final Object element, final boolean displayName) {
        super(text, element);
        setId(id);
        m_displayName = displayName;
    }

    /** Opens the dialog and, on OK, sets the value in a transaction. */
    @Override
    public void run() {
        ReportElementHandle element = (ReportElementHandle)m_element;
        InputDialog dialog = new InputDialog(Display.getDefault().getActiveShell(), getText(),
            (m_displayName ? "Display name of " : "Name of ") + element.getName(),
            m_displayName ? element.getDisplayName() : element.getName(), null);
        if (dialog.open() == Window.OK) {
            m_value = dialog.getValue();
            super.run();
        }
    }

    @Override
    protected void apply() throws SemanticException {
        if (m_displayName) {
            ((ReportElementHandle)m_element).setDisplayName(m_value);
        } else {
            ((ReportElementHandle)m_element).setName(m_value);
        }
    }
}
