/* Stand-in for the workflow platform's KnimeResourceUtil (not the real product). */
package org.knime.workbench.ui.navigator;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.knime.core.node.workflow.WorkflowManager;

/** Workspace resource helpers. */
public final class KnimeResourceUtil {

    private KnimeResourceUtil() {
    }

    /**
     * @param resource a workspace resource
     * @return true for a folder holding {@code workflow.knime}
     */
    public static boolean isWorkflow(final IResource resource) {
        return resource instanceof IContainer
            && ((IContainer)resource).exists(IPath.fromOSString(WorkflowManager.WORKFLOW_FILE));
    }
}
