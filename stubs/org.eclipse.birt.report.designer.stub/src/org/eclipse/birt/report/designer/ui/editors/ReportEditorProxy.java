/* Stand-in for the BIRT report designer's ReportEditorProxy (not the real product): the registered report editor. */
package org.eclipse.birt.report.designer.ui.editors;

/** The editor registered for report files. */
public class ReportEditorProxy extends MultiPageReportEditor {

    /** Sets the title of the editor's tab. */
    @Override
    protected void setPartName(final String partName) {
        super.setPartName(partName);
    }
}
