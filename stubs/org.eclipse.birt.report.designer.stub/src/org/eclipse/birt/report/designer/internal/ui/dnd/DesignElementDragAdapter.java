/* Stand-in for the BIRT report designer's DesignElementDragAdapter (not the real product): drags the selected report elements. */
package org.eclipse.birt.report.designer.internal.ui.dnd;

import org.eclipse.gef.dnd.TemplateTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

/** Starts a drag of the viewer's selected elements when {@link #validateTransfer(Object)} accepts them. */
public abstract class DesignElementDragAdapter extends DragSourceAdapter {

    private final StructuredViewer m_viewer;

    /**
     * @param viewer the viewer to drag from
     */
    public DesignElementDragAdapter(final StructuredViewer viewer) {
        m_viewer = viewer;
    }

    @Override
    public void dragStart(final DragSourceEvent event) {
        Object[] selected = ((IStructuredSelection)m_viewer.getSelection()).toArray();
        event.doit = selected.length > 0 && validateTransfer(selected);
    }

    @Override
    public void dragSetData(final DragSourceEvent event) {
        if (TemplateTransfer.getInstance().isSupportedType(event.dataType)) {
            event.data = ((IStructuredSelection)m_viewer.getSelection()).toArray();
        }
    }

    /**
     * @param data the selected elements
     * @return true if they may be dragged
     */
    protected abstract boolean validateTransfer(Object data);
}
