package com.talbetia.reporting.designer.util;

import com.talbetia.reporting.designer.ReportDesignerPlugin;
import com.talbetia.reporting.designer.dialogs.ConfirmSaveDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;

import org.eclipse.birt.report.designer.ui.editors.ReportEditorProxy;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.workflow.NodeContainer;
import org.knime.workbench.editor2.WorkflowEditor;
import org.knime.workbench.ui.navigator.ProjectWorkflowMap;
import org.osgi.framework.Bundle;

/**
 * Simple utillity class handling reusable constants and methods of <b>KNIME</b> reporting plugin.
 *
 */
@SuppressWarnings("restriction")
public final class KnimeReportUtil {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(KnimeReportUtil.class);

	private KnimeReportUtil() {
		// do not instantiate
	}

	/**
	 * Birt Project Nature id.
	 */
	public static final String BIRT_PROJ_NATURE_ID = "org.eclipse.birt.report.designer.ui.reportprojectnature";

	/**
	 * Birt Report editor id.
	 */
	public static final String REPORT_EDITOR_ID = "org.eclipse.birt.report.designer.ui.editors.ReportEditor";

	/**
	 * path to the report template.
	 */
	public static final String TEMPLATE_PATH = "template/knime-report-template.rpttemplate";

	/**
	 * Strip the file name of the extension *.rptdesign if exists.
	 * 
	 * @param reportFile the name of the report file
	 * @return the stripped file name
	 */
	public static String stripFileName(final String reportFile) {
		String reportFileName = reportFile;
		// A null name throws NullPointerException. For example, "sales.rptdesign" becomes "sales".
		if (reportFileName.endsWith(".rptdesign")) {
			int lastIdx = reportFileName.lastIndexOf(".rptdesign");
			// A bare ".rptdesign" has index 0 and is returned unchanged rather than becoming
			// empty.
			if (lastIdx > 0) {
				reportFileName = reportFileName.substring(0, lastIdx);
			}
		}
		return reportFileName;
	}

	/**
	 * Checks whether the given file is a report file instance or not (if the file is a BIRT report file).
	 * 
	 * @param file to check
	 * @return true if the given file is a report file else false
	 */
	public static boolean isReportFile(final IFile file) {
		// The check is case-sensitive, so "a.RPTDESIGN" is not treated as a report.
		return file.getName().endsWith(".rptdesign");
	}

    /**
     * Retrieves the report template
     * 
     * @return the report template
     */
    public static File getReportTemplate() {
        try {
            Bundle bundle = ReportDesignerPlugin.getDefault().getBundle();
    
            //find the template inside the bundle
            URL fileURL = FileLocator.find(bundle, new Path(TEMPLATE_PATH), null);
    
            //convert a platform specific resource url to a file url
            fileURL = FileLocator.toFileURL(fileURL);
    
            // Callers must handle a null template, both here and when the lookup fails with an
            // IOException.
            if (fileURL == null) {
            	// something went wrong while resolving the file url.
            	return null;
            }
    		// create a new file
    		return new File(fileURL.getFile());
        } catch (IOException io) {
            LOGGER.error("Error while accessing report template!", io);
            return null;
        }
    }

	/**
	 * Checks if the given workflow is open in a KNIME editor. If the KNIME editor is found, it will be checked
	 * for modifications and if necessary saved. If there are no modifications in the KNIME editor, the method will
	 * simply return.
	 * 
	 * @param workflowDir the location of the workflow
	 * @return JFace dialog setting constant or 0 if no action was performed
	 */
	public static final int ensureWorkflowEditorSaved(final URI workflowDir) {
		// check if there is a active editor and check the dirty state
		NodeContainer container = ProjectWorkflowMap.getWorkflow(workflowDir);
		WorkflowEditor editor = null;

		// A workflow that is not loaded has no editor, so the method returns 0 without showing a
		// dialog.
		if (container != null) {
			// get all opened editors and search for a workflow editor containing the workflow manager
			IEditorReference[] editorReferences =
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences();
			for (IEditorReference r : editorReferences) {
				// getPart(false) does not restore editors that have not been instantiated yet.
				// Those editors are skipped.
				IWorkbenchPart part = r.getPart(false);
				if (part instanceof WorkflowEditor) {
					WorkflowEditor current = (WorkflowEditor)part;
					// Identity comparison: only the editor holding this exact workflow instance
					// matches.
					if (current.getWorkflowManager() == container) {
						editor = current;
						break;
					}
				}
			}
		}
		int returnCode = 0;
		if (editor != null && editor.isDirty()) {
			// active workflow editor, ask to save
			ConfirmSaveDialog dialog = new ConfirmSaveDialog(Display.getDefault().getActiveShell());
			returnCode = dialog.open();
			if (returnCode == ConfirmSaveDialog.SAVE_ID) {
				// Saves only on OK, synchronously, with no progress reporting. Any other code
				// leaves the editor dirty.
				editor.doSave(new NullProgressMonitor());
			}
		}
		return returnCode;
	}

	/**
	 * Invokes the ReportEditorProxies "setPartName" method to change the shown name of the report editor.
	 * 
	 * @param reportEditorProxy
	 * @param workflowName the name of the workflow the appears in the part name
	 */
	public static void setPartName(final ReportEditorProxy reportEditorProxy, final String workflowName) {
		try {
			// getDeclaredMethod searches only the proxy's own runtime class, not its superclasses.
			// setAccessible is needed because the method is not public there.
			Method m = reportEditorProxy.getClass().getDeclaredMethod("setPartName", String.class);
			m.setAccessible(true);
			// For example, workflowName "Sales" gives the part name "Report: Sales".
			m.invoke(reportEditorProxy, "Report: " + workflowName);
		} catch (Throwable t) {
			LOGGER.error("Error while trying to set the part name by calling the "
				+ "\"setPartName\" method of the \"ReportEditorProxy\" per reflection", t);
		}
	}

}
