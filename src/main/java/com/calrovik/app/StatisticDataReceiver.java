/*
 * Callback through which StatisticDataManager delivers each decoded statistic together with its
 * URL.
 */
package com.calrovik.app;

public interface StatisticDataReceiver {
  void onStatisticReceive(Statistic statistic, String url);
}
