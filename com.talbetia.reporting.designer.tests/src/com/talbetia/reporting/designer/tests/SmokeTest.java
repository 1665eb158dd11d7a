package com.talbetia.reporting.designer.tests;

import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

public class SmokeTest {
    @Test
    public void workbenchRuns() {
        Assertions.assertNotNull(PlatformUI.getWorkbench().getPerspectiveRegistry()
            .findPerspectiveWithId("com.talbetia.reporting.designer.perspective.ReportingDesignerPerspective"));
    }
}
