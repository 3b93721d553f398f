/*
 * Serves monthly statistic series to receivers from an in-memory cache, a local binary file or a
 * download. requestStatistic first checks the URL against the file list in statisticFiles, so
 * updateStatisticFiles must have been called before any request. For past months it tries the
 * cache and then a LoadStatisticBinaryDataTask; if no local copy is found,
 * onLoadStatisticDataFinished falls back to a download. Each download queues a receiver together
 * with its index and entry count; onBinaryDownloaded removes them in order, decodes the bytes with
 * setupStatistic, saves past months locally, caches the result and notifies the receiver. The
 * fields receiver, index, numberContentEntries, month and year are shared working state that each
 * step overwrites.
 */
package com.calrovik.app;

import android.annotation.SuppressLint;

import com.calrovik.app.archive.Archiver;
import com.calrovik.app.util.LoadStatisticBinaryDataTask;
import com.calrovik.app.util.SaveStatisticBinaryDataTask;

import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedList;
import java.util.TreeMap;

import org.joda.time.DateTime;

public class StatisticDataManager implements BinaryDownloader.BinaryDownloaderEventListener, Serializable,
    ILoadStatisticDataListener {

  private static final long serialVersionUID = -5563157887372987811L;

  /**
   * Used to name the archived file list and passed to the load and save tasks.
   */
  private String serialNumber;

  /**
   * List of available files; every availability and min/max query scans it.
   */
  private StatisticFiles statisticFiles;

  private StatisticDataReceiver receiver;

  /**
   * When true, the request skips the cache and the local file and always downloads.
   */
  private boolean isCurrentMonth;

  /**
   * Receivers waiting for downloads, served first-in first-out; kept in step with
   * requestedColumns.
   */
  private transient LinkedList<StatisticDataReceiver> statisticRequesters =
          new LinkedList<StatisticDataReceiver>();

  /** Index and entry count of each queued download, in the order of statisticRequesters. */
  private transient LinkedList<int[]> requestedColumns = new LinkedList<int[]>();

  /**
   * Cache keyed by URL plus "_" plus value index; onBinaryDownloaded keeps it at three entries.
   */
  private transient TreeMap<String, Statistic> statisticMap =
          new TreeMap<String, Statistic>();

  /**
   * Position of the requested value inside each record; -1 until the first request.
   */
  private int index;

  /**
   * Number of values per record; setupStatistic decodes 1, 2 and 6.
   */
  private int numberContentEntries;

  private int year;

  private int month;

  private int estimated;

  private static StatisticDataManager m_instance;

  /**
   * Creates the single instance on the first call and returns that same instance afterwards.
   */
  public static StatisticDataManager getManager() {
    if( m_instance == null ) {
      m_instance = new StatisticDataManager();
    }

    return m_instance;
  }

  private StatisticDataManager() {
    // -1 marks these values as not yet set by any request.
    index = month = year = estimated = -1;

  }

  /**
   * The URL must have three slash-separated parts, the third starting with year and month digits;
   * for example, a third part of 201403 gives year 2014 and month 3.
   */
  public void requestStatistic(String url, StatisticDataReceiver statisticReceiver,
                               int staIndex, int numberEntries, boolean currentMonth) {

    // Request details are kept in fields; a load or download that finishes later sets its own
    // request's details again before they are read. URLs that are not in the file list are
    // dropped without calling the receiver.
    if( isStatisticAvailable(url) ) {
      receiver = statisticReceiver;
      isCurrentMonth = currentMonth;
      index = staIndex;
      numberContentEntries = numberEntries;

      // Statistic file is older than current month, try to read it as binary file from local store
      if( !isCurrentMonth ) {
        // For example, URL "a/b/201403" with index 1 gives the key "a/b/201403_1".
        Statistic statistic = statisticMap.get(url + "_" + index);

        // Try to load statistic from application storage
        if( statistic != null ) {
          // A cache hit calls the receiver at once, without queuing anything.
          receiver.onStatisticReceive(statistic, url);
        } else {
          // Local file name: slashes become underscores, then "_" and the index are appended, so
          // "a/b/201403" with index 1 becomes "a_b_201403_1".
          String loadFileName = url.replace("/", "_");
          loadFileName = loadFileName.concat("_" + index);
          // Copies of this request's details, which the listener writes back because other
          // requests may have changed the fields by the time the task finishes.
          final StatisticDataReceiver loadReceiver = receiver;
          final int loadIndex = index;
          final int loadEntries = numberContentEntries;
          LoadStatisticBinaryDataTask loadTask =
                  new LoadStatisticBinaryDataTask(numberContentEntries, index, new ILoadStatisticDataListener() {
                    public void onLoadStatisticDataFinished(Statistic statistic, String url) {
                      receiver = loadReceiver;
                      index = loadIndex;
                      numberContentEntries = loadEntries;
                      StatisticDataManager.this.onLoadStatisticDataFinished(statistic, url);
                    }
                  }, serialNumber);
          loadTask.execute(loadFileName);
        }
      } else {
        // Current-month data is always fetched again and never read from the cache.
        downloadStatistic(url);
      }
    }
  }

  // Try to download statistic if could not load it from application storage
  public void onLoadStatisticDataFinished(Statistic statistic, String url) {
    if( statistic != null ) {
      receiver.onStatisticReceive(statistic, url);
    } else {
      // For a name built as above, this reverses the mangling: "a_b_201403_1" becomes
      // "a/b/201403/1", and cutting at the last slash drops the index, giving "a/b/201403".
      url = url.replace("_", "/");
      url = url.substring(0, url.lastIndexOf("/"));
      downloadStatistic(url);
    }
  }

  private void downloadStatistic(String url) {
    // A null URL queues nothing, so the receiver is never called.
    if( url != null ) {
      // Receivers are queued in request order, with their index and entry count, and each
      // finished download serves the oldest one.
      statisticRequesters.add(receiver);
      requestedColumns.add(new int[] { index, numberContentEntries });

      // This check runs again for the rebuilt URL and also updates month, year and estimated; the
      // queue entries above are added whether or not a job starts.
      if( isStatisticAvailable(url) ) {
        BinaryDownloader.getDownloader().addJob(this, url);
      }
    }
  }

  /**
   * Matches the URL's uuid part and date part against the file list. month and year are
   * overwritten even when nothing matches, and estimated is changed only on a match. A date part
   * shorter than six characters makes substring throw.
   */
  private boolean isStatisticAvailable(String url) {
    boolean isAvailable = false;

    if( url != null && url.length() > 0 ) {
      String[] urlFrags = url.split("/");

      // For example, "/b/201403" splits into "", "b" and "201403" and passes this check, while
      // "a/b/c/d" does not.
      if( urlFrags.length == 3 ) {
        String uuidAction = urlFrags[1];
        String date = urlFrags[2];
        String dateYear = date.substring(0, 4);
        String dateMonth = date.substring(4, 6);
        month = Integer.valueOf(dateMonth).intValue();
        year = Integer.valueOf(dateYear).intValue();

        for (StatisticFile tmpFile : statisticFiles.getStatisticFiles()) {
          if( tmpFile.getFileUuid().equals(uuidAction) &&
                  tmpFile.getFileMonth() == month &&
                  tmpFile.getFileYear() == year ) {
            estimated = tmpFile.getEstimated();
            isAvailable = true;
            break;
          }
        }
      } else {
        isAvailable = false;
      }
    } else {
      isAvailable = false;
    }

    return isAvailable;
  }

  /**
   * The local year and month hide the fields, so this query leaves the shared state alone. File
   * months are compared directly with Joda's 1 to 12 month numbers.
   */
  public boolean hasStatistic(DateTime date, String uuid) {
    boolean hasStatistic = false;
    int year = date.getYear();
    int month = date.getMonthOfYear();

    if( statisticFiles != null && statisticFiles.getStatisticFiles() != null) {
      for (StatisticFile tmpFile : statisticFiles.getStatisticFiles()) {
        if( tmpFile.getFileUuid().equals(uuid) &&
                tmpFile.getFileYear() == year &&
                tmpFile.getFileMonth() == month ) {
          hasStatistic = true;
          break;
        }
      }
    }

    return hasStatistic;
  }

  /**
   * Returns the date with its month set to the earliest month listed for the uuid in that date's
   * year; for months 5, 2 and 9 the result is month 2. Other years are ignored. Returns null when
   * nothing matches or no list is loaded.
   */
  public DateTime getMinAvailableStatistic(DateTime date, String uuid) {
    DateTime currentDateTime = null;
    int currentYear = date.getYear();
    int currentMonth = -1;

    if (statisticFiles != null && statisticFiles.getStatisticFiles() != null) {
      for (StatisticFile tmpFile : statisticFiles.getStatisticFiles()) {
        if (tmpFile.getFileUuid().equals(uuid) &&
            tmpFile.getFileYear() == currentYear) {
          final int tmpMonth = tmpFile.getFileMonth();

          if (tmpMonth < currentMonth || currentMonth == -1) {
            currentMonth = tmpMonth;
          }
        }
      }

      if (currentMonth != -1) {
        currentDateTime = date.withMonthOfYear(currentMonth);
      }
    }

    return currentDateTime;
  }

  /**
   * Same as getMinAvailableStatistic, but returns the latest month: for months 5, 2 and 9 the
   * result is month 9.
   */
  public DateTime getMaxAvailableStatistic(DateTime date, String uuid) {
    DateTime currentDateTime = null;
    int currentYear = date.getYear();
    int currentMonth = -1;

    if( statisticFiles != null && statisticFiles.getStatisticFiles() != null) {
      for (StatisticFile tmpFile : statisticFiles.getStatisticFiles()) {
        if( tmpFile.getFileUuid().equals(uuid) &&
                tmpFile.getFileYear() == currentYear ) {
          final int tmpMonth = tmpFile.getFileMonth();

          if( tmpMonth > currentMonth || currentMonth == -1 ) {
            currentMonth = tmpMonth;
          }
        }
      }

      if( currentMonth != -1 ) {
        currentDateTime = date.withMonthOfYear(currentMonth);
      }
    }

    return currentDateTime;
  }

  /**
   * Does nothing without a serial number. An IOException from Archiver is logged and not rethrown,
   * so callers cannot tell that the save failed.
   */
  public void saveStatisticFiles() {
    if( serialNumber != null && !serialNumber.equals("") ) {
      String fileName = FileNameMaker.makeFilename(serialNumber, "statistic");

      try {
        Archiver.save(fileName, statisticFiles);
      } catch( IOException ex ) {
        LoxLog.e(this, ex.getMessage());
      }
    }
  }

  /**
   * The new list replaces the old one and is saved at once.
   */
  public void updateStatisticFiles(StatisticFiles statFiles) {
    statisticFiles = statFiles;
    saveStatisticFiles();
  }

  /**
   * Returns an empty string when no list or date is loaded.
   */
  public String getStatisticFilesDate() {
    String statFileDate = "";

    if (statisticFiles != null && statisticFiles.getStatisticsFileDate() != null) {
      statFileDate = statisticFiles.getStatisticsFileDate();
    }

    return statFileDate;
  }

  /*** Binary downloader events ***/
  public void onDownloaderFinish(boolean hasErrors) {
    // Not implemented
  }

  /**
   * The order matters: the column pair is taken first so that setupStatistic and the cache key use
   * this download's index and entry count. The data is then saved, cached and delivered, and the
   * cache is trimmed last.
   */
  @SuppressLint("NewApi")
  public void onBinaryDownloaded(byte[] data, String url) {
    // If the queue is empty, poll returns null and the fields keep the values from the last
    // request.
    int[] requested = requestedColumns.poll();
    if (requested != null) {
      index = requested[0];
      numberContentEntries = requested[1];
    }
    Statistic statCurrent = setupStatistic(data, url);


    // Only past months are written locally, and requestStatistic reads local files only for past
    // months.
    if (!statCurrent.isCurrentMonth()) {
      SaveStatisticBinaryDataTask binSaveTask = new SaveStatisticBinaryDataTask(url, index, serialNumber);
      binSaveTask.execute(data);
    }

    // The key is the request URL plus the value index, which is what requestStatistic looks up.
    statisticMap.put(url + "_" + index, statCurrent);

    if (statisticRequesters != null && statisticRequesters.size() > 0) {
      statisticRequesters.poll().onStatisticReceive(statCurrent, url);
    }

    // TreeMap.firstKey is the smallest key in string order, so the entry removed need not be the
    // earliest one added.
    if( statisticMap.size() > 3 ) {
      String fileName = statisticMap.firstKey();

      if( fileName != null && fileName.length() > 0 ) {
        statisticMap.remove(fileName);
      }
    }
  }

  /**
   * Builds a statistic from little-endian binary records.
   * Each record starts with a 4 byte time followed by 8 byte values.
   * @param data
   * @param url
   */
  private Statistic setupStatistic(byte[] data, String url) {

    // If the URL does not have three parts, month and year keep the values from earlier calls.
    if( url != null && url.length() > 0 ) {
      String[] urlFrags = url.split("/");

      if( urlFrags.length == 3 ) {
        String uuidAction = urlFrags[1];
        String date = urlFrags[2];
        String dateYear = date.substring(0, 4);
        String dateMonth = date.substring(4, 6);
        month = Integer.valueOf(dateMonth).intValue();
        year = Integer.valueOf(dateYear).intValue();
      }
    }

    int startIndex = 0;
    int time;
    double value;

    Statistic statistic = new Statistic(year, month);

    // Empty data returns a statistic with no values, and setLastDate is not called for it.
    if( data == null || data.length == 0 ) return statistic;

    while( startIndex < data.length ) {
      // A partial last record makes ByteBuffer.wrap throw; 30 bytes with one entry yield two
      // records, after which the value read at offset 28 with length 8 goes past the end. Values
      // added before that are kept.
      try {
        if( numberContentEntries == 1 &&
               index == 0 ) {
          time = ByteBuffer.wrap(data, startIndex, 4)
                  .order(ByteOrder.LITTLE_ENDIAN).getInt();
          value = ByteBuffer.wrap(data, startIndex + 4, 8)
                  .order(ByteOrder.LITTLE_ENDIAN).getDouble();
          startIndex += 12;
          statistic.addStatisticValue(time, value);
        } else if( numberContentEntries == 2 ) {
          if( index == 0 ) {
            time = ByteBuffer.wrap(data, startIndex, 4)
                    .order(ByteOrder.LITTLE_ENDIAN).getInt();
            value = ByteBuffer.wrap(data, startIndex + 4, 8)
                    .order(ByteOrder.LITTLE_ENDIAN).getDouble();
            startIndex += 20;
            statistic.addStatisticValue(time, value);
          } else if( index == 1 ) {
            time = ByteBuffer.wrap(data, startIndex, 4)
                    .order(ByteOrder.LITTLE_ENDIAN).getInt();
            value = ByteBuffer.wrap(data, startIndex + 12, 8)
                    .order(ByteOrder.LITTLE_ENDIAN).getDouble();
            startIndex += 20;
            statistic.addStatisticValue(time, value);
          }
        } else if( numberContentEntries == 6 ) {
          if( index == 0 ) {
            time = ByteBuffer.wrap(data, startIndex, 4)
                    .order(ByteOrder.LITTLE_ENDIAN).getInt();
            value = ByteBuffer.wrap(data, startIndex + 4, 8)
                    .order(ByteOrder.LITTLE_ENDIAN).getDouble();
            startIndex += 52;
            statistic.addStatisticValue(time, value);
          } else if( index == 1 ) {
            time = ByteBuffer.wrap(data, startIndex, 4)
                    .order(ByteOrder.LITTLE_ENDIAN).getInt();
            value = ByteBuffer.wrap(data, startIndex + 12, 8)
                    .order(ByteOrder.LITTLE_ENDIAN).getDouble();
            startIndex += 52;
            statistic.addStatisticValue(time, value);
          } else if( index == 2 ) {
            time = ByteBuffer.wrap(data, startIndex, 4)
                    .order(ByteOrder.LITTLE_ENDIAN).getInt();
            value = ByteBuffer.wrap(data, startIndex + 20, 8)
                    .order(ByteOrder.LITTLE_ENDIAN).getDouble();
            startIndex += 52;
            statistic.addStatisticValue(time, value);
          } else if( index == 3 ) {
            time = ByteBuffer.wrap(data, startIndex, 4)
                    .order(ByteOrder.LITTLE_ENDIAN).getInt();
            value = ByteBuffer.wrap(data, startIndex + 28, 8)
                    .order(ByteOrder.LITTLE_ENDIAN).getDouble();
            startIndex += 52;
            statistic.addStatisticValue(time, value);
          } else if( index == 4 ) {
            time = ByteBuffer.wrap(data, startIndex, 4)
                    .order(ByteOrder.LITTLE_ENDIAN).getInt();
            value = ByteBuffer.wrap(data, startIndex + 36, 8)
                    .order(ByteOrder.LITTLE_ENDIAN).getDouble();
            startIndex += 52;
            statistic.addStatisticValue(time, value);
          } else if( index == 5 ) {
            time = ByteBuffer.wrap(data, startIndex, 4)
                    .order(ByteOrder.LITTLE_ENDIAN).getInt();
            value = ByteBuffer.wrap(data, startIndex + 44, 8)
                    .order(ByteOrder.LITTLE_ENDIAN).getDouble();
            startIndex += 52;
            statistic.addStatisticValue(time, value);
          }
        }
      } catch(Exception ex ) {
        // Irregular data, stop reading
        break;
      }
    }

    statistic.setLastDate();
    return statistic;
  }

  public String getSerialNumber() {
    return serialNumber;
  }

  public void setSerialNumber(String serialNumber) {
    this.serialNumber = serialNumber;
  }

  /**
   * Clears both queues together so they stay aligned. A download that finishes afterwards finds
   * them empty, so no receiver is called and the index and entry count from the fields are used.
   */
  public void resetRequester() {
    statisticRequesters.clear();
    requestedColumns.clear();
  }
}
