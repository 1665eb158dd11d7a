package com.talbetia.oda.ui.util;

import org.eclipse.birt.report.model.api.OdaDataSetHandle;
import org.eclipse.birt.report.model.api.OdaDataSourceHandle;

/**
 * Tells this product's report data sources and data sets from others.
 */
public final class KnimeDataSourceUtil {

    /** Extension id of this product's data source. */
    public static final String DATA_SOURCE_ID = "com.talbetia.oda.data.source";

    /** Extension id of this product's data set. */
    public static final String DATA_SET_ID = "com.talbetia.oda.data.set";

    private KnimeDataSourceUtil() {
        // do not instantiate
    }

    /**
     * @param element any object
     * @return true if the object is a data source of this product
     */
    public static boolean isKnimeDataSource(final Object element) {
        return element instanceof OdaDataSourceHandle
            && DATA_SOURCE_ID.equals(((OdaDataSourceHandle)element).getExtensionID());
    }

    /**
     * @param element any object
     * @return true if the object is a data set of this product
     */
    public static boolean isKnimeDataSet(final Object element) {
        return element instanceof OdaDataSetHandle
            && DATA_SET_ID.equals(((OdaDataSetHandle)element).getExtensionID());
    }
}
