package com.calrovik.app;

import com.calrovik.app.enumeration.BinaryDownloaderState;
import com.calrovik.websocket.SocketHandler;
import com.calrovik.websocket.SocketUser.BinarySocketUser;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Class to download binary files one after another via the websocket connection.
 * For each binary file the corresponding BinaryDownloaderEventListener is informed in order to handle downloaded file.
 */
public class BinaryDownloader implements BinarySocketUser {

    private static BinaryDownloader mInstance;
    private boolean inRetryMode;
    private boolean didFail;
    private HashMap<String, BinaryDownloaderEventListener> receivers;
    private Queue<String> mainQueue;
    private Queue<String> retryQueue;
    private BinaryDownloaderState currState;
    private String currUrl;
    private BinaryDownloaderEventListener currReceiver;
    private boolean mAllowCommunication;

    private BinaryDownloader() {
        receivers = new HashMap<>();
        mainQueue = new LinkedList<>();
        retryQueue = new LinkedList<>();
        currState = BinaryDownloaderState.Disconnected;
        currReceiver = null;
    }

    /**
     * Gets the singleton instance of the BinaryDownloader class
     *
     * @return BinaryDownloader instance
     */
    public static BinaryDownloader getDownloader() {
        if (mInstance == null) {
            mInstance = new BinaryDownloader();
        }
        return mInstance;
    }

    /**
     * Adds a download request of binary with specific URL path to the downloader queue and
     * eventually starts downloader.
     *
     * @param receiver Receiver of specific dataset
     * @param url      URL of requested dataset
     */
    public void addJob(BinaryDownloaderEventListener receiver, String url) {
        // A URL already queued or currently downloading is ignored, and its receiver is not
        // replaced.
        if (!mainQueue.contains(url)) {
            if (currUrl == null || !currUrl.equals(url)) {
                mainQueue.add(url);
                receivers.put(url, receiver);
                startDownload();    // starts unless a download is already in progress
            }
        }
    }

    /**
     * Starts downloading the queued binaries
     */
    private void startDownload() {
        // Every start resets retry mode and the failure flag, even while a download is running.
        inRetryMode = false;
        didFail = false;
        if (currState == BinaryDownloaderState.Disconnected) {
            // Coming from Disconnected, old retries are dropped. Downloading starts only if the
            // socket accepts the registration right away; otherwise the state stays
            // WaitingForSocket.
            retryQueue = new LinkedList<>();
            currState = BinaryDownloaderState.WaitingForSocket;
            mAllowCommunication = SocketHandler.getHandler().register(this);
            if (mAllowCommunication) {
                currState = BinaryDownloaderState.Ready;
                downloadNext();
            }
        }
        else if (currState == BinaryDownloaderState.Finished || currState == BinaryDownloaderState.Ready) {
            currState = BinaryDownloaderState.Ready;
            downloadNext();
        }
    }

    /**
     * Initiates download of next binary file in the queue
     */
    private void downloadNext() {
        if (!mAllowCommunication || currState == BinaryDownloaderState.WaitingForSocket) {
            return;
        }
        // In retry mode only the retry queue is read.
        String cmd = (inRetryMode ? retryQueue : mainQueue).poll();
        if (cmd != null) {
            currUrl = cmd;
            currReceiver = receivers.get(cmd);
            // A URL without a receiver is taken off the queue but never sent.
            if (currReceiver != null) {
                currState = BinaryDownloaderState.WaitingForData;
                SocketHandler.getHandler().send(cmd, this);
            }
        }
    }

    /**
     * Checks if all queue of commands to download is empty, switching to the retry queue when needed
     */
    private boolean isFinished() {
        // Done when the retry queue is empty in retry mode, or both queues are empty. With only
        // retries left it switches to retry mode, e.g. main empty and one retry gives false with
        // retry mode on.
        if ((inRetryMode && retryQueue.size() == 0) || (mainQueue.size() == 0 && retryQueue.size() <= 0))
            return true;
        else if (mainQueue.size() == 0 && retryQueue.size() > 0)
            inRetryMode = true;
        return false;
    }

    /**
     * Disposes of the BinaryDownloader instance
     */
    public void dispose() {
        // The running receiver is told the download failed; the receivers map is kept.
        if (currReceiver != null) {
            currReceiver.onDownloaderFinish(false);
            currReceiver = null;
        }
        currState = BinaryDownloaderState.Disconnected;
        currUrl = null;
        mainQueue.clear();
        retryQueue.clear();
        SocketHandler.getHandler().unregister(this);
    }

    /**
     * Gets the current state of the downloader
     *
     * @return BinaryDownloaderState
     */
    public BinaryDownloaderState getState() {
        return currState;
    }

    @Override
    public void setAllowCommunication(boolean allowCommunication) {
        this.mAllowCommunication = allowCommunication;
        if (allowCommunication) {
            startDownload();
        }
    }

    @Override
    public void onMessageFailed() {
        // failed downloads are retried once, a second failure marks the download as failed
        boolean success = true;
        if (currUrl != null) {
            LoxLog.e(this, "failed to download binary [" + currUrl + "]");
            // Only a failure while waiting for data counts; the first failure queues a retry, and
            // a failure in retry mode marks the whole run failed.
            if (currState == BinaryDownloaderState.WaitingForData) {
                if (inRetryMode)
                    didFail = true;
                else
                    retryQueue.add(currUrl);
            }
        }

        if (isFinished()) {
            currState = BinaryDownloaderState.Finished;
            dispose();
            if (currReceiver != null)
                currReceiver.onDownloaderFinish(didFail ? false : success);
        }
        else
            downloadNext();
    }

    @Override
    public void onBinaryReceived(byte[] data) {
        if (currState != BinaryDownloaderState.WaitingForSocket) {
            if (currReceiver != null) {
                currReceiver.onBinaryDownloaded(data, currUrl);
                // Removing the entry after success lets the same URL be added again later.
                receivers.remove(currUrl);
            }

            if (isFinished()) {
                // Skips finishing if dispose already ran during the callback above.
                if (currState != BinaryDownloaderState.Disconnected) {
                    currState = BinaryDownloaderState.Finished;
                    BinaryDownloaderEventListener receiver = currReceiver;
                    currReceiver = null;
                    dispose();
                    if (receiver != null)
                        receiver.onDownloaderFinish(didFail ? false : true);
                }
            }
            else {
                downloadNext();
            }
        }
        else
            LoxLog.w(this, "BinaryDownloader received a file without waiting for one!");
    }

    ////////////////////////////////////
    ///     Binary Event Receiver     //
    ////////////////////////////////////
    public interface BinaryDownloaderEventListener {
        void onBinaryDownloaded(byte[] data, String url);
        void onDownloaderFinish(boolean success);
    }
}
