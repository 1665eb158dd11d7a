package com.talbetia.reporting.designer.dialogs;

import com.talbetia.reporting.designer.ReportDesignerPlugin;
import com.talbetia.reporting.designer.preferences.ReportingPreferencesInitializer;
import com.talbetia.reporting.designer.util.changes.IChange;

import java.util.Collection;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A confirmation dialog showing a list of changes. The user can select to apply all changes, skip the changes or go
 * back to the workflow.
 */
public class ChangesConfirmationDialog extends MessageDialogWithToggle {

    /**
     * Label for the apply button.
     */
    public static final String APPLY_LABEL = "Apply";

    /**
     * The ID for the apply button.
     */
    public static final int APPLY_ID = IDialogConstants.INTERNAL_ID;

    /**
     * Label for the skip button.
     */
    public static final String SKIP_LABEL = "Skip";

    /**
     * The ID for the skip button.
     */
    public static final int SKIP_ID = IDialogConstants.INTERNAL_ID + 1;

    private TableViewer m_viewer;

    private final Collection<IChange> m_changes;

    /**
     * Built from the label constants so the text names the same buttons the dialog shows.
     */
    private static final String MESSAGE =
            "Found the following changes during synchronization with the underlying workflow. "
                    + "\nClick Apply to apply the listed changes, " + "\n" + SKIP_LABEL
                    + " to ignore the changes for now, or " + "\n" + IDialogConstants.CANCEL_LABEL
                    + " to go back to the workflow.";

    /**
     * @param parentShell the parent shell
     * @param changes the changes to list
     */
    public ChangesConfirmationDialog(final Shell parentShell, final Collection<IChange> changes) {
        // MessageDialogWithToggle gives labels it does not recognise the ID
        // IDialogConstants.INTERNAL_ID plus their index, which is what APPLY_ID and SKIP_ID
        // are; reordering the labels breaks them. Index 0 makes Apply the default
        // button.
        super(parentShell, "Confirm Changes", MessageDialog.getImage(MessageDialog.DLG_IMG_MESSAGE_INFO), MESSAGE,
            MessageDialog.QUESTION, new String[] {APPLY_LABEL, SKIP_LABEL, IDialogConstants.CANCEL_LABEL}, 0,
            "Only confirm critical changes", false);
        m_changes = changes;
        // This is the key ReportDesignerPlugin listens to, so a value written under it reaches
        // KnimeReportHandle through that listener.
        setPrefKey(ReportingPreferencesInitializer.PREF_CONFIRM_CRITICAL);
        IPreferenceStore prefStore = ReportDesignerPlugin.getDefault().getPreferenceStore();
        setPrefStore(prefStore);
        // The checkbox starts from the stored preference, replacing the false passed to super.
        boolean toggleState = prefStore.getBoolean(ReportingPreferencesInitializer.PREF_CONFIRM_CRITICAL);
        setToggleState(toggleState);
    }

    /** {@inheritDoc} */
    @Override
    protected Control createCustomArea(final Composite parent) {
        Composite overall = new Composite(parent, SWT.NONE);
        overall.setLayout(new GridLayout(1, false));
        GridData data = new GridData(GridData.FILL_BOTH);
        overall.setLayoutData(data);
        m_viewer = new TableViewer(overall, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.RESIZE);
        m_viewer.getTable().setLinesVisible(true);
        data.minimumHeight = 100;
        data.minimumWidth = 300;
        m_viewer.getTable().setLayoutData(data);
        m_viewer.setLabelProvider(new ChangeListLabelProvider());
        m_viewer.setContentProvider(new ChangeListContentProvider());
        // The collection itself is the input; ChangeListContentProvider turns it into the table
        // rows.
        m_viewer.setInput(m_changes);
        return overall;
    }

    /**
     * LabelProvider for the changes list.
     *
     */
    private static class ChangeListLabelProvider extends LabelProvider {

        /**
         * {@inheritDoc}
         */
        @Override
        public String getText(final Object element) {
            // Elements that are not IChange fall back to LabelProvider's default text.
            if (element instanceof IChange) {
                return ((IChange)element).getDescription();
            }
            return super.getText(element);
        }
    }

    /**
     * {@link org.eclipse.jface.viewers.IContentProvider} for the changes table viewer.
     */
    private static class ChangeListContentProvider implements IStructuredContentProvider {

        /**
         * {@inheritDoc}
         */
        @Override
        public Object[] getElements(final Object inputElement) {
            // Only a Collection input yields rows; any other input gives null.
            if (inputElement instanceof Collection) {
                return ((Collection<?>)inputElement).toArray();
            }
            return null;
        }

        /** {@inheritDoc} */
        @Override
        public void dispose() {
        }

        /** {@inheritDoc} */
        @Override
        public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
        }
    }

}
