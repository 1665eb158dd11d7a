package com.talbetia.reporting.designer.util;

/**
 * Listener for the {@link KnimeReportHandle} which informs the registered editors about modifications of the reports
 * data source profile / model.
 *
 */
public interface IKnimeReportHandleListener {
	/**
	 * Informs the listener that the used report has been changed (new source, different modification count...). Will be
	 * called whenever the report profile has actually been saved.
	 */
	void reportHasChanged();
}
