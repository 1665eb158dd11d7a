package com.talbetia.reporting.designer.util.changes;

import org.eclipse.birt.report.model.api.ModuleHandle;
import org.eclipse.core.runtime.IStatus;

/**
 * A difference between a workflow and its report that can be applied to the report.
 */
public interface IChange {

    /**
     * @return one line naming the element and what happens to it
     */
    String getDescription();

    /**
     * Applies this change to the report.
     *
     * @param report the report to change
     * @return OK, or an error status with the model's message when the model refuses the change
     */
    IStatus apply(ModuleHandle report);

    /**
     * @return true if the change is likely to break the report
     */
    boolean isCritical();
}
