/*
 * Eclipse view that shows the current report module as a tree of data sets, columns, parameters
 * and parameter groups. It registers with KnimeReportHandle in init; each reportHasChanged call
 * rebinds the viewer to the handle's current module and refreshes, and a listener attached to that
 * module refreshes on every model change. Double-click sends an edit request to the element's
 * provider, dragging offers copy or link through TemplateTransfer, and the context menu is rebuilt
 * on each show and pruned to a few actions. The part name gains a suffix whenever the report
 * handle reports changes.
 */
package com.talbetia.reporting.designer.views.datasets;

import com.talbetia.reporting.designer.util.IKnimeReportHandleListener;
import com.talbetia.reporting.designer.util.KnimeReportHandle;

import org.eclipse.birt.report.designer.data.ui.util.Utility;
import org.eclipse.birt.report.designer.internal.ui.dnd.DesignElementDragAdapter;
import org.eclipse.birt.report.designer.internal.ui.views.actions.DeleteAction;
import org.eclipse.birt.report.designer.internal.ui.views.actions.InsertAction;
import org.eclipse.birt.report.designer.internal.ui.views.actions.InsertInLayoutAction;
import org.eclipse.birt.report.designer.ui.views.ProviderFactory;
import org.eclipse.birt.report.model.api.DataSetHandle;
import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.api.ModuleHandle;
import org.eclipse.birt.report.model.api.ResultSetColumnHandle;
import org.eclipse.birt.report.model.api.activity.NotificationEvent;
import org.eclipse.birt.report.model.api.core.Listener;
import org.eclipse.gef.Request;
import org.eclipse.gef.dnd.TemplateTransfer;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;
import org.knime.core.node.NodeLogger;

/**
 * Shows the data sets and parameters of the current report.
 *
 */
public class DataSetExplorerView
        extends ViewPart
        implements IKnimeReportHandleListener {

    /** The part name. */
    private static final String PART_NAME = "Data set view";

    /**
     * Appended to the part name by refresh while KnimeReportHandle.hasChanges() is true.
     */
    private static final String NOT_IN_SYNC = "(workflow out of sync)";

    /** Path to menu group for insert menu. */
    private static final String MB_ELEMENTS = "additions";

    private static final NodeLogger LOGGER = NodeLogger
            .getLogger(DataSetExplorerView.class);

    private TreeViewer m_viewer;

    /**
     * Attached to the module currently shown by setInput; any model notification refreshes labels,
     * tree and part name.
     */
    private final Listener m_listener = new Listener() {

        @Override
        public void elementChanged(final DesignElementHandle focus,
                final NotificationEvent ev) {
            refresh();
        }

    };

    /**
     * {@inheritDoc}
     */
    @Override
    public void createPartControl(final Composite parent) {
        m_viewer = new TreeViewer(parent);
        m_viewer.setLabelProvider(new DataSetExplorerLabelProvider());
        m_viewer.setContentProvider(new DataSetExplorerContentProvider());
        // The first input comes from BIRT's Utility, and no model listener is attached here;
        // m_listener is added only once reportHasChanged runs setInput.
        m_viewer.setInput(Utility.getReportModuleHandle());
        m_viewer.addDoubleClickListener(new IDoubleClickListener() {

            @Override
            public void doubleClick(final DoubleClickEvent event) {
                handleDoubleClick(event);
            }
        });

        initDragAndDropSupport();
        hookContextMenu();
    }

    private void handleDoubleClick(final DoubleClickEvent event) {
        final IStructuredSelection iss = (IStructuredSelection) event
                .getSelection();
        // Assertions run only when enabled; with several elements selected the first one is
        // edited.
        assert iss.size() == 1;
        Object selected = iss.getFirstElement();
        if (selected instanceof DesignElementHandle) {
            try {
                // Sends an edit request to the element's provider, as SelectionProviderEditPart does.
                ProviderFactory.createProvider(selected).performRequest(selected, new Request("edit"));
            } catch (Exception e) {
                // Provider failures are logged and swallowed, so a bad edit request does not
                // escape the listener.
                LOGGER.error("Error while trying to perform edit request on " + ((DesignElementHandle)selected).getName(), e);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init(final IViewSite site) throws PartInitException {
        super.init(site);
        // Registration happens before createPartControl, so reportHasChanged can arrive while
        // m_viewer is still null; it checks for that.
        KnimeReportHandle.getInstance().addReportChangeListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose() {
        // Unhooks what init and setInput registered, so a closed view is no longer refreshed. The
        // viewer has dropped its input by now; setInput took it from the report handle.
        KnimeReportHandle.getInstance().removeReportChangeListener(this);
        ModuleHandle handle = KnimeReportHandle.getInstance().getReportHandle();
        if (handle != null) {
            handle.removeListener(m_listener);
        }
        super.dispose();
    }

    /**
     * Returns the viewer we are using.
     *
     * @return the viewer
     */
    public TreeViewer getViewer() {
        return m_viewer;
    }

    /**
     * Adds drag support to the viewer.
     */
    protected void initDragAndDropSupport() {
        DesignElementDragAdapter dragger = new DesignElementDragAdapter(
                getViewer()) {

            @Override
            protected boolean validateTransfer(final Object data) {
                // Accepts any dragged data; the BIRT adapter handles what is actually transferred.
                return true;
            }
        };
        // Only copy and link are offered; move is not.
        getViewer().addDragSupport(DND.DROP_COPY | DND.DROP_LINK, new Transfer[] {
                TemplateTransfer.getInstance() }, dragger);

    }

    /**
     * Fills the context menu.
     *
     * @param menuManager The menu manager for the context menu
     */
    protected void fillContextMenu(final IMenuManager menuManager) {
        IStructuredSelection selection = (IStructuredSelection) getViewer()
                .getSelection();
        // Returning here leaves the menu empty, since it is cleared before every show.
        if (selection == null) {
            return;
        }
        Object selected = selection.getFirstElement();
        // Result-set columns get no context menu at all.
        if (selected instanceof ResultSetColumnHandle) {
            return;
        }
        if (selected instanceof DesignElementHandle) {
            // The separator is added first so the provider's insert contributions have the
            // additions group to go into.
            menuManager.add(new Separator(MB_ELEMENTS));
            ProviderFactory.createProvider(selected).createContextMenu(getViewer(), selected, menuManager);
            // Iterates over a copy because items are removed from the manager inside the loop.
            IContributionItem[] items = menuManager.getItems().clone();
            for (IContributionItem item : items) {

                String id = item.getId();
                // Keeps items without an id, the additions separator, insert-in-layout, insert,
                // ids ending in EditDataSetAction, and delete only when a data set is selected;
                // ids are compared with Class.toString(), the "class " plus qualified-name form.
                // For example, delete on a parameter is removed.
                if (id != null && !MB_ELEMENTS.equals(id)
                        && !InsertInLayoutAction.class.toString().equals(id)
                        && (!DeleteAction.class.toString().equals(id) || !(selected instanceof DataSetHandle))
                        && !id.endsWith("EditDataSetAction")
                        && !InsertAction.class.toString().equals(id)) {
                    menuManager.remove(item);
                }
            }
        }
    }

    /**
     * Hooks the context menu.
     */
    private void hookContextMenu() {
        MenuManager menuMgr = new MenuManager("#PopupMenu");
        // Empties the menu before each show, so fillContextMenu always starts from an empty menu
        // for the current selection.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {

            @Override
            public void menuAboutToShow(final IMenuManager manager) {
                DataSetExplorerView.this.fillContextMenu(manager);
            }
        });
        Menu menu = menuMgr.createContextMenu(m_viewer.getControl());
        m_viewer.getControl().setMenu(menu);

        // Exposes the menu and viewer to workbench menu contributions.
        getSite().registerContextMenu(menuMgr, m_viewer);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setFocus() {
        // sorry, no focus available; we leave it.
    }

    /**
     * Sets the new input for the viewer.
     *
     * @param handle the report module to show, or null to clear the viewer
     */
    private void setInput(final ModuleHandle handle) {
        if (handle == null) {
            m_viewer.setInput(null);
        } else {
            // Only a different module replaces the input; the old module's listener is detached
            // first so it no longer triggers refreshes of this view.
            if (!handle.equals(m_viewer.getInput())) {
                Object oldInput = getViewer().getInput();
                if (oldInput instanceof ModuleHandle) {
                    ((ModuleHandle) oldInput).removeListener(m_listener);
                }
                m_viewer.setInput(handle);
            }
            // Runs for both a new and an unchanged module, so the shown module always has
            // m_listener registered.
            handle.addListener(m_listener);
        }
    }

    /**
     * Force a refresh.
     */
    public void refresh() {
        // The title shows the out-of-sync suffix while the report handle has changes, and the
        // plain name otherwise.
        if (KnimeReportHandle.getInstance().hasChanges()) {
            setPartName(PART_NAME + " " + NOT_IN_SYNC);
        } else {
            setPartName(PART_NAME);
        }
        getViewer().refresh();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reportHasChanged() {
        // Ignores notifications before createPartControl has built the viewer or after its tree is
        // disposed.
        if (m_viewer == null || m_viewer.getTree().isDisposed()) {
            return;
        }
        // Rebinds first so refresh recomputes the title and redraws against the current module.
        setInput(KnimeReportHandle.getInstance().getReportHandle());
        refresh();
    }

}
