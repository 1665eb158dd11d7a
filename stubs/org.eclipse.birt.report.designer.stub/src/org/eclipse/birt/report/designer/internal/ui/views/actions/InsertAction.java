/* Stand-in for the BIRT report designer's InsertAction (not the real product): adds an element of the selected kind. */
package org.eclipse.birt.report.designer.internal.ui.views.actions;

import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.api.ElementFactory;
import org.eclipse.birt.report.model.api.OdaDataSetHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;

/**
 * Adds a new element beside the selected one: for a data set a new data set with the same data source and query,
 * otherwise a new scalar parameter.
 */
public class InsertAction extends ElementAction {

    /**
     * @param element the selected design element
     */
    public InsertAction(final Object element) {
        super("Insert", element);
    }

    @Override
    protected void apply() throws SemanticException {
        DesignElementHandle selected = getHandle();
        ElementFactory factory = selected.getElementFactory();
        DesignElementHandle added;
        if (selected instanceof OdaDataSetHandle dataSet) {
            OdaDataSetHandle newSet = factory.newOdaDataSet(null, dataSet.getExtensionID());
            newSet.setDataSource(dataSet.getDataSourceName());
            newSet.setQueryText(dataSet.getQueryText());
            added = newSet;
        } else {
            added = factory.newScalarParameter(null);
        }
        selected.getContainerSlotHandle().add(added, selected.getIndex() + 1);
    }
}
