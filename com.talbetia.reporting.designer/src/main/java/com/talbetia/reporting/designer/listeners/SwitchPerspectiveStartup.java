package com.talbetia.reporting.designer.listeners;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Adds the {@link SwitchPerspectiveListener} to the workbench once it runs, and to the windows already open.
 */
public class SwitchPerspectiveStartup implements IStartup {

    /** {@inheritDoc} */
    @Override
    public void earlyStartup() {
        final IWorkbench workbench = PlatformUI.getWorkbench();
        workbench.getDisplay().asyncExec(() -> {
            SwitchPerspectiveListener listener = SwitchPerspectiveListener.getInstance();
            workbench.addWindowListener(listener);
            for (IWorkbenchWindow window : workbench.getWorkbenchWindows()) {
                listener.windowOpened(window);
            }
        });
    }
}
