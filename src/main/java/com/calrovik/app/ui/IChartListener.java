/*
 * Callbacks for chart events: a request to reload data for a given time, a finished paint, and
 * whether drawing found datapoints.
 */
package com.calrovik.app.ui;

import org.achartengine.GraphicalView;
import org.joda.time.DateTime;

public interface IChartListener 
{
	public void onReloadDataNeeded(DateTime dateTime);
	
	public void onPaintFinished(GraphicalView v);
	
	public void onDrawGraphicalViewFinished(boolean hasDatapoints);
}
