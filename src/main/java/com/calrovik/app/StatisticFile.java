/*
 * Describes one available statistic file: its uuid, year, month and an estimated value.
 * StatisticFilesParser fills it from File attributes, and StatisticDataManager matches requests by
 * uuid, year and month.
 */
package com.calrovik.app;

import java.io.Serializable;

public class StatisticFile implements Serializable {
  private String fileUuid;
  private int fileYear;
  private int fileMonth;
  /**
   * Copied into the manager's estimated field when a request URL matches this file.
   */
  private int estimated;

  public String getFileUuid() {
    return fileUuid;
  }

  public void setFileUuid(String fileUuid) {
    this.fileUuid = fileUuid;
  }

  public int getFileYear() {
    return fileYear;
  }

  public void setFileYear(int fileYear) {
    this.fileYear = fileYear;
  }

  public int getFileMonth() {
    return fileMonth;
  }

  public void setFileMonth(int fileMonth) {
    this.fileMonth = fileMonth;
  }

  public int getEstimated() {
    return estimated;
  }

  public void setEstimated(int estimated) {
    this.estimated = estimated;
  }
}
