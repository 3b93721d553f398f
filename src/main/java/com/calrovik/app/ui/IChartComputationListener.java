/*
 * Callback through which a finished chart computation delivers its Statistic.
 */
package com.calrovik.app.ui;

import com.calrovik.app.Statistic;

public interface IChartComputationListener 
{
	public void onComputationFinished(Statistic result);
	
}
