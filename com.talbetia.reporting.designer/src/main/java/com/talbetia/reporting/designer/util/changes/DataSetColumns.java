package com.talbetia.reporting.designer.util.changes;

import com.talbetia.oda.driver.ResultSetMetaData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.birt.report.model.api.OdaDataSetHandle;
import org.eclipse.birt.report.model.api.PropertyHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.birt.report.model.api.elements.structures.CachedMetaData;
import org.eclipse.birt.report.model.api.elements.structures.OdaResultSetColumn;
import org.eclipse.birt.report.model.api.elements.structures.ResultSetColumn;

/**
 * Writes the columns of a "Data to Report" node's table into a data set: its result set and its cached metadata.
 */
final class DataSetColumns {

    private DataSetColumns() {
        // do not instantiate
    }

    /**
     * Replaces the data set's result set columns and cached metadata with the given columns.
     *
     * @param dataSet the data set to write
     * @param metaData the columns of the node's table
     * @throws SemanticException if the model refuses the columns
     */
    static void write(final OdaDataSetHandle dataSet, final ResultSetMetaData metaData) throws SemanticException {
        PropertyHandle resultSet = dataSet.getPropertyHandle(OdaDataSetHandle.RESULT_SET_PROP);
        resultSet.clearValue();
        for (OdaResultSetColumn column : columns(metaData, OdaResultSetColumn::new)) {
            resultSet.addItem(column);
        }
        CachedMetaData cached = new CachedMetaData();
        cached.setProperty(CachedMetaData.RESULT_SET_MEMBER, columns(metaData, ResultSetColumn::new));
        dataSet.setCachedMetaData(cached);
    }

    private static <T extends ResultSetColumn> List<T> columns(final ResultSetMetaData metaData,
        final Supplier<T> factory) {
        List<T> columns = new ArrayList<>();
        for (int i = 1; i <= metaData.getColumnCount(); i++) {
            T column = factory.get();
            column.setPosition(i);
            column.setColumnName(metaData.getColumnName(i));
            column.setDataType(metaData.getColumnTypeName(i));
            column.setNativeDataType(metaData.getColumnType(i));
            columns.add(column);
        }
        return columns;
    }
}
