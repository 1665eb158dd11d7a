/* Stand-in for the BIRT report designer's DeleteAction (not the real product): drops the selected element. */
package org.eclipse.birt.report.designer.internal.ui.views.actions;

import org.eclipse.birt.report.model.api.activity.SemanticException;

/** Drops the selected element from the report. */
public class DeleteAction extends ElementAction {

    /**
     * @param element the selected design element
     */
    public DeleteAction(final Object element) {
        super("Delete", element);
    }

    @Override
    protected void apply() throws SemanticException {
        getHandle().drop();
    }
}
