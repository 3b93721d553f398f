/*
 * Callback that receives a Statistic together with its loaded data as a string once loading
 * finishes.
 */
package com.calrovik.app;

public interface ILoadStatisticDataListener {
	public void onLoadStatisticDataFinished(Statistic statistic, String data);
}
