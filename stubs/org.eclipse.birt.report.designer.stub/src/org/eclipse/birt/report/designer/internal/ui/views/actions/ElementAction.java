/* Stand-in for the BIRT report designer's element actions (not the real product): base of the actions on a report element. */
package org.eclipse.birt.report.designer.internal.ui.views.actions;

import org.eclipse.birt.report.model.api.CommandStack;
import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.api.StructureHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;

/** An action on one element of the report; it changes the model in one transaction. */
public abstract class ElementAction extends Action {

    /** The selected element: a design element or a result set column. */
    protected final Object m_element;

    /**
     * @param text the menu text
     * @param element the selected element
     */
    protected ElementAction(final String text, final Object element) {
        super(text);
        m_element = element;
        setId(getClass().toString());
    }

    /**
     * @return the selected design element, or the element holding the selected column
     */
    protected DesignElementHandle getHandle() {
        return m_element instanceof StructureHandle s ? s.getElementHandle() : (DesignElementHandle)m_element;
    }

    /** Runs {@link #apply()} in a transaction of the report's command stack, undone on failure. */
    @Override
    public void run() {
        CommandStack stack = getHandle().getModuleHandle().getCommandStack();
        stack.startTrans(getText());
        try {
            apply();
            stack.commit();
        } catch (SemanticException e) {
            stack.rollback();
            MessageDialog.openError(null, getText(), e.getLocalizedMessage());
        }
    }

    /**
     * Makes the change on the model.
     *
     * @throws SemanticException if the model refuses the change
     */
    protected abstract void apply() throws SemanticException;
}
