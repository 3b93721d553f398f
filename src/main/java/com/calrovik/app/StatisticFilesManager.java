/*
 * Fetches the statistics.xml file list through the shared BinaryDownloader and passes the parsed
 * result to a receiver. requestStatisticFiles stores the receiver and queues the download, and
 * onBinaryDownloaded parses the bytes and calls exactly one of the receiver's two methods. Only
 * the latest receiver is kept, so a second request made before a download completes receives that
 * download's result.
 */
package com.calrovik.app;

public class StatisticFilesManager implements BinaryDownloader.BinaryDownloaderEventListener {
  private StatisticFilesReceiver statFilesReceiver;

  /**
   * Statistics need a config version of 4.5 or later; 4.4 is rejected and 4.5 is accepted.
   */
  private final static float requiredConfigVersion = 4.5f;

  private static StatisticFilesManager m_instance;

  public static StatisticFilesManager getManager() {
    if( m_instance == null ) {
      m_instance = new StatisticFilesManager();
    }

    return m_instance;
  }

  private StatisticFilesManager() {
    // Not implemented
  }

  public static boolean supportsStatistic(float configVersion) {
    return configVersion >= requiredConfigVersion;
  }

  /**
   * Request current statistic files from server
   * @param statReceiver receiver of the parsed data
   */
  public void requestStatisticFiles(StatisticFilesReceiver statReceiver) {
    statFilesReceiver = statReceiver;

    BinaryDownloader.getDownloader().addJob(this, "statistics.xml");
  }

  @Override
  public void onDownloaderFinish(boolean hasErrors) {
    // Not implemented
  }

  @Override
  public void onBinaryDownloaded(byte[] data, String url) {
    parseBinary(data);
  }

  private void parseBinary(byte[] data) {
    // The bytes are decoded with the platform's default charset.
    StatisticFilesParser statFilesParser = new StatisticFilesParser(new String(data));
    statFilesParser.parse();

    // Parsing counts as failed unless the Statisticfiles root element was closed.
    if( statFilesParser.isStatFilesCorrect() ) {
      StatisticFiles statFiles = statFilesParser.getStatFiles();

      if( statFiles != null ) {
        statFilesReceiver.onStatisticFilesReceive(statFiles);
      } else {
        LoxLog.e(this, "Failed to acquire the current statistic files - null.");
        statFilesReceiver.onStatisticFilesDownloadFail();
      }
    } else {
      LoxLog.e(this, "Failed to acquire the current statistic files.");
      statFilesReceiver.onStatisticFilesDownloadFail();
    }
  }
}
