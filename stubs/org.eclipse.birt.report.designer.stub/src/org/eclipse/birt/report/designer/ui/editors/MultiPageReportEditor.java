/* Stand-in for the BIRT report designer's MultiPageReportEditor (not the real product): a one-page report editor showing the report's elements. */
package org.eclipse.birt.report.designer.ui.editors;

import java.io.IOException;

import org.eclipse.birt.report.designer.core.model.SessionHandleAdapter;
import org.eclipse.birt.report.designer.internal.ui.editors.FileReportProvider;
import org.eclipse.birt.report.model.api.DataItemHandle;
import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.api.DesignFileException;
import org.eclipse.birt.report.model.api.ModuleHandle;
import org.eclipse.birt.report.model.api.ReportItemHandle;
import org.eclipse.birt.report.model.api.activity.ActivityStackListener;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.editor.FormEditor;

/** Edits the report model of a report file; its one page lists the report's elements read-only. */
public class MultiPageReportEditor extends FormEditor {

    private ModuleHandle m_model;

    private Text m_text;

    /** Marks the editor dirty and refreshes the page on every change of the model. */
    private final ActivityStackListener m_listener = event -> {
        firePropertyChange(PROP_DIRTY);
        refresh();
    };

    @Override
    public void init(final IEditorSite site, final IEditorInput input) throws PartInitException {
        super.init(site, input);
        try {
            m_model = new FileReportProvider().getReportModuleHandle(input);
        } catch (DesignFileException e) {
            throw new PartInitException(e.getMessage(), e);
        }
        m_model.getCommandStack().addListener(m_listener);
        setPartName(input.getName());
    }

    @Override
    protected void addPages() {
        // The real BIRT editor shows several pages, such as layout, XML source and preview; this
        // stub adds only one read-only text page listing the model's elements.
        m_text = new Text(getContainer(), SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
        setPageText(addPage(m_text), "Report");
        refresh();
    }

    private void refresh() {
        if (m_text != null && !m_text.isDisposed()) {
            StringBuilder out = new StringBuilder();
            describe(m_model, "", out);
            m_text.setText(out.toString());
        }
    }

    /** Appends a line for the element and, indented, the lines of its contents. */
    private static void describe(final DesignElementHandle element, final String indent, final StringBuilder out) {
        out.append(indent).append(element.getDefn().getDisplayName()).append(": ").append(element.getDisplayLabel());
        if (element instanceof ReportItemHandle item && item.getDataSet() != null) {
            out.append(" [data set ").append(item.getDataSet().getName()).append(']');
        }
        if (element instanceof DataItemHandle data && data.getResultSetColumn() != null) {
            out.append(" [column ").append(data.getResultSetColumn()).append(']');
        }
        out.append('\n');
        for (int i = 0; i < element.getDefn().getSlotCount(); i++) {
            for (DesignElementHandle child : element.getSlot(i).getContents()) {
                describe(child, indent + "    ", out);
            }
        }
    }

    /**
     * @return the report model of the open file
     */
    public ModuleHandle getModel() {
        return m_model;
    }

    @Override
    public boolean isDirty() {
        return m_model != null && m_model.needsSave();
    }

    @Override
    public void doSave(final IProgressMonitor monitor) {
        try {
            m_model.save();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot save " + m_model.getFileName(), e);
        }
        firePropertyChange(PROP_DIRTY);
    }

    @Override
    public void doSaveAs() {
        // save as is not offered
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    @Override
    public void dispose() {
        if (m_model != null) {
            m_model.getCommandStack().removeListener(m_listener);
            if (SessionHandleAdapter.getInstance().getModule() == m_model) {
                SessionHandleAdapter.getInstance().setModule(null);
            }
            FileReportProvider.release(m_model);
        }
        super.dispose();
    }
}
