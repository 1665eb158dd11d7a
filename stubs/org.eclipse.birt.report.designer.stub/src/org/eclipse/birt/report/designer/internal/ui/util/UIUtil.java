/* Stand-in for the BIRT report designer's UIUtil (not the real product): finds the active report editor. */
package org.eclipse.birt.report.designer.internal.ui.util;

import org.eclipse.birt.report.designer.ui.editors.MultiPageReportEditor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/** UI helpers. */
public final class UIUtil {

    private UIUtil() {
    }

    /**
     * @return the active editor of the active page if it is a report editor, else null
     */
    public static MultiPageReportEditor getActiveReportEditor() {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage page = window == null ? null : window.getActivePage();
        IEditorPart editor = page == null ? null : page.getActiveEditor();
        return editor instanceof MultiPageReportEditor ? (MultiPageReportEditor)editor : null;
    }
}
