package com.talbetia.reporting.designer.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog asking the user to save the workflow before using it as a report data source.
 */
public class ConfirmSaveDialog extends MessageDialog {

    /**
     * The label for the save button.
     */
    public static final String SAVE_LABEL = "Save";

    /**
     * The ID for the save button.
     */
    public static final int SAVE_ID = 0;

    /**
     * The label for the skip button.
     */
    public static final String SKIP_LABEL = "Skip";

    /**
     * The ID for the skip button.
     */
    public static final int SKIP_ID = 1;

    /**
     * The ID for the custom cancel button.
     */
    public static final int CUSTOM_CANCEL_ID = 2;

    private static final String MESSAGE =
            "Workflow changes must be saved in order to " + "use it as a report data source. " + "Save now?";

    /**
     * @param parentShell the parent shell
     */
    public ConfirmSaveDialog(final Shell parentShell) {
        // MessageDialog uses each button's index as its ID and return code, so SAVE_ID, SKIP_ID
        // and CUSTOM_CANCEL_ID must follow the label order; Save is the default. Closing the shell
        // without a button returns SWT.DEFAULT instead.
        super(parentShell, "Save Workflow", MessageDialog.getImage(MessageDialog.DLG_IMG_MESSAGE_WARNING), MESSAGE,
            MessageDialog.QUESTION, new String[] {SAVE_LABEL, SKIP_LABEL, IDialogConstants.CANCEL_LABEL}, SAVE_ID);
    }

}
