/* Stand-in for the BIRT report designer's InsertInLayoutAction (not the real product): puts the selection into the report body. */
package org.eclipse.birt.report.designer.internal.ui.views.actions;

import org.eclipse.birt.core.data.ExpressionUtil;
import org.eclipse.birt.report.model.api.DataItemHandle;
import org.eclipse.birt.report.model.api.DataSetHandle;
import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.api.ParameterHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.ResultSetColumnHandle;
import org.eclipse.birt.report.model.api.StructureFactory;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.birt.report.model.api.elements.structures.ComputedColumn;

/** Adds a data item to the end of the report body, bound to the selected data set, column or parameter. */
public class InsertInLayoutAction extends ElementAction {

    /**
     * @param element the selected data set, result set column or parameter
     */
    public InsertInLayoutAction(final Object element) {
        super("Insert in Layout", element);
    }

    @Override
    protected void apply() throws SemanticException {
        DesignElementHandle selected = getHandle();
        DataItemHandle data = selected.getElementFactory().newDataItem(null);
        ((ReportDesignHandle)selected.getModuleHandle()).getBody().add(data);
        if (selected instanceof DataSetHandle dataSet) {
            data.setDataSet(dataSet);
        }
        String name = null;
        String expression = null;
        if (m_element instanceof ResultSetColumnHandle column) {
            name = column.getColumnName();
            expression = ExpressionUtil.createJSDataSetRowExpression(name);
        } else if (selected instanceof ParameterHandle parameter) {
            name = parameter.getName();
            expression = ExpressionUtil.createJSParameterExpression(name);
        }
        if (name != null) {
            ComputedColumn binding = StructureFactory.newComputedColumn(data, name);
            binding.setExpression(expression);
            data.addColumnBinding(binding, false);
            data.setResultSetColumn(binding.getName());
        }
    }
}
