/*
 * Supplies the tree structure for the data set view. A report module expands to its data sets
 * followed by its parameters and parameter groups, a data set with cached metadata expands to its
 * result-set columns, and a parameter group expands to the parameters in its slot. Every other
 * element, including a data set without cached metadata, yields an empty array. getElements treats
 * the viewer input as a parent, so the module handle produces the top level.
 */
package com.talbetia.reporting.designer.views.datasets;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.birt.report.model.api.DataSetHandle;
import org.eclipse.birt.report.model.api.MemberHandle;
import org.eclipse.birt.report.model.api.ModuleHandle;
import org.eclipse.birt.report.model.api.ParameterGroupHandle;
import org.eclipse.birt.report.model.api.ResultSetColumnHandle;
import org.eclipse.birt.report.model.api.SlotHandle;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider for datasets.
 *
 */
public class DataSetExplorerContentProvider
        implements ITreeContentProvider {

    /** {@inheritDoc} */
    @Override
    public Object[] getChildren(final Object parentElement) {
        if (parentElement instanceof ModuleHandle) {
            ModuleHandle handle = (ModuleHandle) parentElement;
            List reportChildren = handle.getAllDataSets();
            // Parameters are appended after the data sets, so data sets always come first at the
            // top level.
            reportChildren.addAll(handle.getParametersAndParameterGroups());
            return reportChildren.toArray();
        } else if (parentElement instanceof DataSetHandle) {
            DataSetHandle handle = (DataSetHandle) parentElement;
            // Columns come only from cached metadata; a data set whose metadata was never cached
            // shows no children.
            if (handle.getCachedMetaDataHandle() != null) {
                MemberHandle resultSet = handle
                        .getCachedMetaDataHandle().getResultSet();
                List<ResultSetColumnHandle> cols = new ArrayList<ResultSetColumnHandle>();
                Iterator<?> itr = resultSet.iterator();
                while (itr.hasNext()) {
                    // The cast expects every result-set member to be a column handle; any other
                    // member would throw ClassCastException.
                    cols.add((ResultSetColumnHandle) itr.next());
                }
                return cols.toArray();

            }
        }
        // A separate if rather than else-if: module and data set handles that reach this point
        // fail the check and get the empty array.
        if (parentElement instanceof ParameterGroupHandle) {
            SlotHandle parameterSlotHandle = ((ParameterGroupHandle) parentElement)
                    .getParameters();
            List parameters = new ArrayList();
            Iterator itr = parameterSlotHandle.iterator();
            while (itr.hasNext()) {
                parameters.add(itr.next());
            }
            return parameters.toArray();
        }

        return new Object[0];
    }

    /** {@inheritDoc} */
    @Override
    public Object getParent(final Object element) {
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasChildren(final Object element) {
        // Decides by building the whole child array, so a data set whose cached result set has
        // zero columns also shows as a leaf.
        if (getChildren(element).length > 0) {
            return true;
        }
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public Object[] getElements(final Object inputElement) {
        return getChildren(inputElement);
    }

    /** {@inheritDoc} */
    @Override
    public void dispose() {
        // nothing to do
    }

    /** {@inheritDoc} */
    @Override
    public void inputChanged(final Viewer viewer, final Object oldInput,
            final Object newInput) {
        // nothing to do
    }

}
