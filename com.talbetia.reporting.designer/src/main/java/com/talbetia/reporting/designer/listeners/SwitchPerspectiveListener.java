package com.talbetia.reporting.designer.listeners;

import com.talbetia.reporting.designer.perspective.ReportingDesignerPerspective;
import com.talbetia.reporting.designer.util.KnimeReportHandle;
import com.talbetia.reporting.designer.util.KnimeReportUtil;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.birt.report.designer.ui.editors.ReportEditorProxy;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.knime.core.node.NodeLogger;

/**
 * Listens for part and workbench activation / deactivation and switches the perspective if another editor is activated.
 *
 */
@SuppressWarnings("restriction")
public final class SwitchPerspectiveListener implements IPartListener, IWindowListener {

	private final IPerspectiveDescriptor m_knimePerspective;

	private final IPerspectiveDescriptor m_reportPerspective;

	/**
	 * Guards against re-entry. setPerspective fires part events that come back here, and
	 * compareAndSet drops those nested calls instead of queueing them.
	 */
	private final AtomicBoolean m_currentlySwitching = new AtomicBoolean();

	/**
	 * The editor ID of the last switch attempt. It is recorded even for editor IDs that map to no
	 * perspective, and even if the switch throws.
	 */
	private String m_activeEditorID;

	/**
	 * Created eagerly when the class loads. The constructor calls PlatformUI.getWorkbench(), so
	 * the workbench must already be running at that point.
	 */
	private static SwitchPerspectiveListener instance = new SwitchPerspectiveListener();

	/*
	 * see singelton pattern
	 */
	private SwitchPerspectiveListener() {
		IPerspectiveRegistry registry = PlatformUI.getWorkbench().getPerspectiveRegistry();
		m_knimePerspective = registry.findPerspectiveWithId("org.knime.workbench.ui.ModellerPerspective");
		m_reportPerspective = registry.findPerspectiveWithId(ReportingDesignerPerspective.ID);
	}

	/**
	 * @return the singelton instance of this class. <br/>
	 */
	public static SwitchPerspectiveListener getInstance() {
		return instance;
	}

	@Override
	public void partActivated(IWorkbenchPart part) {
		handlePartChanged(part, true);
	}

	@Override
	public void partBroughtToTop(IWorkbenchPart part) {
		handlePartChanged(part, true);
	}

	@Override
	public void partClosed(IWorkbenchPart part) {
		// check if a birt editor was closed
		if (part instanceof ReportEditorProxy) {
			IEditorInput editorInput = ((ReportEditorProxy)part).getEditorInput();
			// Only a URI input leads to a workflow; a report editor with any other input is
			// skipped here.
			if (editorInput instanceof IURIEditorInput) {
				IURIEditorInput input = (IURIEditorInput)editorInput;
				KnimeReportHandle.getInstance().handleCloseReportEditor(input);
			}
		}
		// This is a non-activating event, so it can only trigger the fallback branch, which
		// applies when no editor is left active.
		handlePartChanged(part, false);
	}

	@Override
	public void partDeactivated(IWorkbenchPart part) {
		handlePartChanged(part, false);
	}

	@Override
	public void partOpened(IWorkbenchPart part) {
		handlePartChanged(part, true);
	}

	private void handlePartChanged(final IWorkbenchPart part, final boolean activeEvent) {
		// activation events may come with null values, e.g. when closing editors
		if (part == null || part.getSite() == null || part.getSite().getWorkbenchWindow() == null) {
			return;
		}
		// avoid a NPE while shutting down
		final IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench.isClosing()) {
			return;
		}
		IWorkbenchWindow window = part.getSite().getWorkbenchWindow();
		if (window.getActivePage() == null) {
			return;
		}
		
	
		// The page's active editor is used rather than the part itself. Activating a view
		// therefore keeps the perspective of the current editor.
		IEditorPart editor = part.getSite().getWorkbenchWindow().getActivePage().getActiveEditor();
		// editor can be null even if the part is not null.. should better be save then sorry
		if (editor != null && editor.getSite() != null && editor.getSite().getId() != null) {
			// Deactivation events never switch while an editor is active.
			if (activeEvent) {
				final String editorID = editor.getSite().getId();
				if (!editorID.equals(m_activeEditorID)) {
					switchPerspective(editorID);
				}
				if (part instanceof IEditorPart) {
					// handle editor changes for enabling / disabling report menus
					KnimeReportHandle.getInstance().handleEditorSwitch();
				}
			}
		} else {
			// switch to workflow editor in case there are no editors
			if (Platform.getProduct() != null && "org.knime.product.KNIME_APPLICATION".equals(Platform.getProduct().getApplication())) {
				// The fallback applies only inside the KNIME application product and does nothing
				// in other Eclipse products.
				switchPerspective("org.knime.workbench.editor.WorkflowEditor");
			}
		}
	}

	/*
	 * @param editorID to open
	 */
	private void switchPerspective(final String editorID) {
		if (m_currentlySwitching.compareAndSet(false, true)) {
			m_activeEditorID = editorID;
			try {
				// This switches the page of the active window, which may not be the window of the
				// part that fired the event.
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				if ("org.knime.workbench.editor.WorkflowEditor".equals(editorID)) {
					page.setPerspective(m_knimePerspective);
				} else if (KnimeReportUtil.REPORT_EDITOR_ID.equals(editorID)) {
					page.setPerspective(m_reportPerspective);
				}
			} catch (Exception e) {
				NodeLogger.getLogger(SwitchPerspectiveListener.class).error("Error while switching perspective: " + e.getMessage(), e);
			} finally {
				// Always cleared, so a failed switch does not block later ones.
				m_currentlySwitching.set(false);
			}
		}
	}

	@Override
	public void windowActivated(IWorkbenchWindow window) {
		IWorkbenchPage page = window.getActivePage();
		if (page != null) {
			// Registers on each activated window's page, then syncs the perspective with the part
			// that is already active.
			page.addPartListener(this);
			IWorkbenchPart part = page.getActivePart();
			if (part != null) {
				handlePartChanged(part, true);
			}
		}
	}

	@Override
	public void windowDeactivated(IWorkbenchWindow window) {
	}

	@Override
	public void windowClosed(IWorkbenchWindow window) {
	}

	@Override
	public void windowOpened(IWorkbenchWindow window) {
		IWorkbenchPage page = window.getActivePage();
		if (page != null) {
			page.addPartListener(this);
			IWorkbenchPart part = page.getActivePart();
			if (part != null) {
				handlePartChanged(part, true);
			}
		}
	}

}
