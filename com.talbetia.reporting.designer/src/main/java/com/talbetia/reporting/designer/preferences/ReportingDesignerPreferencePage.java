/*
 * Builds the reporting preference page from two checkbox field editors bound to the preference
 * keys defined in ReportingPreferencesInitializer, whose defaults there are false for confirming
 * only critical changes and true for refreshing all elements. init points the page at the plugin's
 * preference store, so both editors read and write values in the plugin's preferences.
 */
package com.talbetia.reporting.designer.preferences;

import com.talbetia.reporting.designer.ReportDesignerPlugin;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * KNIME reporting preference page. Maps the KNIME reporting preferences to this page.
 *
 */
public class ReportingDesignerPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Hook in the preferences.
	 */
	@Override
	protected void createFieldEditors() {
		Composite p = getFieldEditorParent();

		// Stored under PREF_CONFIRM_CRITICAL; unchecked by default, since the initializer sets
		// this key to false.
		BooleanFieldEditor confirmCritical =
			new BooleanFieldEditor(ReportingPreferencesInitializer.PREF_CONFIRM_CRITICAL, "Confirm only critical changes",
				p);
		addField(confirmCritical);

		// Stored under PREF_REFRESH_ALL_ELEMENTS; checked by default, since the initializer sets
		// this key to true.
		BooleanFieldEditor refresh =
			new BooleanFieldEditor(ReportingPreferencesInitializer.PREF_REFRESH_ALL_ELEMENTS,
				"Refresh all report elements on data source changes (recommended)", p);
		// The tooltip is attached to the description control, which in the default style is the checkbox.
		Control descControl = refresh.getDescriptionControl(p);
		descControl.setToolTipText("When the data structure of a \"to Report\"-Node changes "
			+ "and the changes are applied to the report by default all report elements bindings are updated."
			+ " This safe behavior might remove aggregation definitions from the report."
			+ " Switch this option off if you would like to avoid this and manually manage the bindings.");
		addField(refresh);
	}

	/** {@inheritDoc} */
	@Override
	public void init(IWorkbench workbench) {
		// The field editors load and store their values through the page's preference store, so it
		// has to be set to the plugin's store here rather than left as the page default.
		setPreferenceStore(ReportDesignerPlugin.getDefault().getPreferenceStore());
	}

}
