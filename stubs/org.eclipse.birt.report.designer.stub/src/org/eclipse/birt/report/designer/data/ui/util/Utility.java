/* Stand-in for the BIRT report designer's data UI Utility (not the real product): access to the current report. */
package org.eclipse.birt.report.designer.data.ui.util;

import org.eclipse.birt.report.designer.core.model.SessionHandleAdapter;
import org.eclipse.birt.report.model.api.ModuleHandle;

/** Data UI helpers. */
public final class Utility {

    private Utility() {
    }

    /**
     * @return the report module last set on the session adapter, or null
     */
    public static ModuleHandle getReportModuleHandle() {
        return SessionHandleAdapter.getInstance().getModule();
    }
}
