/*
 * Five downloader states, from waiting for socket through finished and ready.
 */
package com.calrovik.app.enumeration;

public enum BinaryDownloaderState {
    WaitingForSocket,
    WaitingForData,
    Disconnected,
    Finished,
    Ready
}
