package com.talbetia.reporting.designer.preferences;

import com.talbetia.reporting.designer.ReportDesignerPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * Set the default preferences.
 */
public class ReportingPreferencesInitializer extends AbstractPreferenceInitializer {

	/**
	 * preference key to confirm only critical changes.
	 */
	public static final String PREF_CONFIRM_CRITICAL = "com.talbetia.reporting.confirm-critical-only";

	/**
	 * preference key to refresh all report elements on data source changes.
	 */
	public static final String PREF_REFRESH_ALL_ELEMENTS = "com.talbetia.reporting.refresh-all-report-elements";

	/*
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	@Override
	public void initializeDefaultPreferences() {

		// only critical changes
		ReportDesignerPlugin.getDefault().getPreferenceStore().setDefault(PREF_CONFIRM_CRITICAL, false);

		// refresh all report elements
		ReportDesignerPlugin.getDefault().getPreferenceStore().setDefault(PREF_REFRESH_ALL_ELEMENTS, true);

	}

}
