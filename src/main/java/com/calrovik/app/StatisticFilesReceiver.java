/*
 * Callback for StatisticFilesManager; each parsed download calls exactly one of these methods.
 */
package com.calrovik.app;

public interface StatisticFilesReceiver {
  public void onStatisticFilesReceive(StatisticFiles statisticFiles);
  public void onStatisticFilesDownloadFail();
}
