/* Stand-in for the BIRT report designer's ProviderFactory (not the real product): edit requests and context menus of report elements. */
package org.eclipse.birt.report.designer.ui.views;

import org.eclipse.birt.report.designer.internal.ui.views.actions.DeleteAction;
import org.eclipse.birt.report.designer.internal.ui.views.actions.EditNameAction;
import org.eclipse.birt.report.designer.internal.ui.views.actions.InsertAction;
import org.eclipse.birt.report.designer.internal.ui.views.actions.InsertInLayoutAction;
import org.eclipse.birt.report.model.api.DataSetHandle;
import org.eclipse.birt.report.model.api.ParameterHandle;
import org.eclipse.gef.Request;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.TreeViewer;

/** Gives the provider of a report element. */
public final class ProviderFactory {

    private static final String ACTIONS = EditNameAction.class.getPackageName();

    private ProviderFactory() {
    }

    /**
     * @param element a report element
     * @return its provider
     */
    public static Provider createProvider(final Object element) {
        return new Provider();
    }

    /** Acts on report elements for views. */
    public static final class Provider {

        /**
         * Performs a request; an "edit" request on a data set or parameter edits its display name.
         *
         * @param element the report element
         * @param request the request
         */
        public void performRequest(final Object element, final Request request) {
            if ("edit".equals(request.getType())
                && (element instanceof DataSetHandle || element instanceof ParameterHandle)) {
                new EditNameAction(ACTIONS + ".EditAction", "Edit", element, true).run();
            }
        }

        /**
         * Adds the actions on the element to the menu.
         *
         * @param viewer the viewer showing the element
         * @param element the selected report element
         * @param menu the context menu
         */
        public void createContextMenu(final TreeViewer viewer, final Object element, final IMenuManager menu) {
            menu.add(new InsertAction(element));
            menu.add(new InsertInLayoutAction(element));
            menu.add(new DeleteAction(element));
            if (element instanceof DataSetHandle) {
                menu.add(new EditNameAction(ACTIONS + ".EditDataSetAction", "Edit...", element, true));
            }
            menu.add(new EditNameAction(ACTIONS + ".RenameAction", "Rename...", element, false));
        }
    }
}
