/*
 * Supplies text and icons for the nodes of the data set tree. Design elements show their display
 * label and result-set columns their column name, while anything else gets the default text. For
 * icons, a design element with a semantic error gets the error icon before any type check;
 * otherwise the tests run in a fixed order: data sets accepted by
 * KnimeDataSourceUtil.isKnimeDataSet, columns, parameter groups, then parameters.
 */
package com.talbetia.reporting.designer.views.datasets;

import com.talbetia.oda.ui.util.KnimeDataSourceUtil;
import com.talbetia.reporting.designer.ReportDesignerPlugin;

import org.eclipse.birt.report.designer.ui.ReportPlugin;
import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.api.ParameterGroupHandle;
import org.eclipse.birt.report.model.api.ParameterHandle;
import org.eclipse.birt.report.model.api.ResultSetColumnHandle;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * LabelProvider for datasets.
 *
 */
public class DataSetExplorerLabelProvider
        extends LabelProvider {
    /**
     * Created once when the class loads from this plug-in's icon, and shared by every provider
     * instance.
     */
    private static final Image KNIME_DATA_SET = ReportDesignerPlugin
            .imageDescriptorFromPlugin(ReportDesignerPlugin.PLUGIN_ID,
                    "icons/knime_data_set.png").createImage();

    /**
     * The remaining icons come from BIRT's ReportPlugin image lookup rather than from this
     * plug-in.
     */
    private static final Image COLUMN = ReportPlugin
            .getImage("/icons/obj16/data_column.gif");

    private static final Image ERROR = ReportPlugin
            .getImage("/icons/obj16/error_obj.gif");

    private static final Image PARAMETER = ReportPlugin
            .getImage("/icons/obj16/parameter.gif");

    private static final Image PARAMETER_GROUP = ReportPlugin
            .getImage("/icons/obj16/parameter_group.gif");

    /** {@inheritDoc} */
    @Override
    public String getText(final Object element) {
        if (element instanceof DesignElementHandle) {
            return ((DesignElementHandle) element).getDisplayLabel();
        } else if (element instanceof ResultSetColumnHandle) {
            return ((ResultSetColumnHandle) element).getColumnName();
        }

        return super.getText(element);
    }

    /** {@inheritDoc} */
    @Override
    public Image getImage(final Object element) {
        if (element instanceof DesignElementHandle) {
            DesignElementHandle handle = (DesignElementHandle) element;
            // Checked first so an element with a semantic error shows the error icon whatever its
            // type, for example a broken data set instead of its data set icon.
            if (handle.hasSemanticError()) {
                return ERROR;
            }
        }
        // Not limited to design elements: the utility is asked about every element, including
        // columns.
        if (KnimeDataSourceUtil.isKnimeDataSet(element)) {
            return KNIME_DATA_SET;
        } else if (element instanceof ResultSetColumnHandle) {
            return COLUMN;
        } else if (element instanceof ParameterGroupHandle) {
            return PARAMETER_GROUP;
        } else if (element instanceof ParameterHandle) {
            return PARAMETER;
        }

        return super.getImage(element);
    }

}
