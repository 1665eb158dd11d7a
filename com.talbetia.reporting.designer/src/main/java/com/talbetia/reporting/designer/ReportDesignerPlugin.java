/*
 * Plugin activator for the report designer. On start it records itself as the shared instance
 * returned by getDefault. It also copies the confirm-critical preference into KnimeReportHandle,
 * keeps that value in sync through a preference-store listener, and makes the BIRT report viewer
 * default to an external browser. stop clears the shared instance before calling super.stop, so
 * getDefault returns null once the plugin has stopped.
 */
package com.talbetia.reporting.designer;

import com.talbetia.reporting.designer.preferences.ReportingPreferencesInitializer;
import com.talbetia.reporting.designer.util.KnimeReportHandle;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class ReportDesignerPlugin extends AbstractUIPlugin {

    /** The plugin ID. */
    public static final String PLUGIN_ID = "com.talbetia.reporting.designer";

    private static ReportDesignerPlugin plugin;

    /** {@inheritDoc} */
    @Override
    public void start(final BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
        // The listener reacts only to PREF_CONFIRM_CRITICAL. Changes to every other property are
        // ignored.
        this.getPreferenceStore().addPropertyChangeListener(new IPropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent event) {
                String property = event.getProperty();
                if (property.equals(ReportingPreferencesInitializer.PREF_CONFIRM_CRITICAL)) {
                    applyConfirmCriticalProperty();
                }
            }
        });
        // The listener fires only on later changes, so the current value is applied once here;
        // without it KnimeReportHandle would keep its own setting until the preference is next
        // changed.
        applyConfirmCriticalProperty();

        // make sure the external browser is used when opening output files of a knime report from the viewer
        DefaultScope.INSTANCE.getNode("org.eclipse.birt.report.viewer").putBoolean("always_external_browser", true);
    }

    private void applyConfirmCriticalProperty() {
        boolean confirmOnlyCritical = getPreferenceStore().getBoolean(ReportingPreferencesInitializer.PREF_CONFIRM_CRITICAL);
        KnimeReportHandle.setReportOnlyCritical(confirmOnlyCritical);
    }

    /** {@inheritDoc} */
    @Override
    public void stop(final BundleContext context) throws Exception {
        // The static reference is cleared before the superclass shuts down, so callers of
        // getDefault see null rather than a stopping instance.
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the default instance.
     *
     * @return the default instance.
     */
    public static ReportDesignerPlugin getDefault() {
        return plugin;
    }
}
