package com.talbetia.reporting.designer.perspective;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The KNIME Reporting Designer Perspective.
 * 
 */
public class ReportingDesignerPerspective implements IPerspectiveFactory {

    /**
     * SwitchPerspectiveListener looks up the perspective by this ID. Changing it breaks the
     * automatic switch to this perspective.
     */
    public static final String ID = "com.talbetia.reporting.designer.perspective.ReportingDesignerPerspective";

    @Override
    public void createInitialLayout(IPageLayout layout) {
        addPerspectiveShortcuts(layout);
    }

    /**
     * Adds the shortcuts for perspectives to the perspective layout.
     * 
     * @param layout
     */
    protected void addPerspectiveShortcuts(IPageLayout layout) {
        // shortcut for the KNIME modeller perspective
        layout.addPerspectiveShortcut("org.knime.workbench.ui.ModellerPerspective");
    }
}
