/*
 * Holds the list of available statistic files and the list's Date attribute. The parser appends
 * the entries, and StatisticDataManager queries and archives the whole object.
 */
package com.calrovik.app;

import java.io.Serializable;
import java.util.ArrayList;

public class StatisticFiles implements Serializable {
  private String statisticsFileDate;
  private ArrayList<StatisticFile> statisticFiles;

  public String getStatisticsFileDate() {
    return statisticsFileDate;
  }

  public void setStatisticsFileDate(String statisticsFileDate) {
    this.statisticsFileDate = statisticsFileDate;
  }

  public ArrayList<StatisticFile> getStatisticFiles() {
    return statisticFiles;
  }

  public void setStatisticFiles(ArrayList<StatisticFile> statisticFiles) {
    this.statisticFiles = statisticFiles;
  }

  public void addStatisticFile(StatisticFile currentStatisticFile) {
    // The list is created on the first add, so getStatisticFiles returns null until an add or a
    // set; the manager's query methods check for this.
    if ( statisticFiles == null ) {
      statisticFiles = new ArrayList<StatisticFile>();
    }

    statisticFiles.add(currentStatisticFile);
  }
}
