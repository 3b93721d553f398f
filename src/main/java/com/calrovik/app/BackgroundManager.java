/*
 * Runs the app's connection lifecycle as a singleton thread with its own Looper. openConnection
 * sets state to Connecting and asks the device to detect a connection mode;
 * onConnectionModeReceived then aborts to the archive, asks about a differing serial number, or
 * calls establishConnection, which posts a message so that connect runs on this thread. connect
 * hands credentials to SocketHandler and registers for InformationHandler callbacks, and the first
 * structure version received leads to presentStructure, which sets state to Connected. Local
 * broadcasts and network changes call back into disconnect and openConnection through the same
 * shared fields.
 */
package com.calrovik.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.calrovik.app.archive.Archive;
import com.calrovik.app.element.AlertBlockfunction;
import com.calrovik.app.enumeration.Mode;
import com.calrovik.app.helper.TimeHelper;
import com.calrovik.app.state.StateDispatcher;
import com.calrovik.app.ui.BaseActivity;
import com.calrovik.app.ui.ViewManager;
import com.calrovik.websocket.SocketHandler;

import java.util.List;

/**
 * BackgroundManager class manages the connection lifecycle of the App
 */
public class BackgroundManager extends Thread implements InformationHandler.InformationReceiver, Device.ConnectionModeReceiver {
    /**
     * Connection state
     */
    public enum BMState {
        /**
         * Disconnected is set by getManager and by every disconnect, Connecting only by
         * openConnection(Device), and Connected only by presentStructure.
         */
        Unknown, Disconnected, Connecting, CancelConnection, Connected
    }
    /**
     * Created lazily by getManager.
     */
    private static BackgroundManager mManager;
    /**
     * Created in run, so it is null until the started thread has called Looper.prepare;
     * establishConnection sends its message through it.
     */
    private Handler mHandler;
    public NetworkInformation netInfo;
    /**
     * Set by presentStructure and cleared by disconnect; onStructureVersionReceived uses it to
     * tell a first presentation from a later version check.
     */
    private boolean mIsPresentingStructure;
    private BMState bmState;
    private ActionDispatcher mActionDispatcher;
    private StateDispatcher mStateDispatcher;
    private TaskHandler mTaskHandler;
    private Device mCurrentDevice;
    private Mode mCurrentMode;
    private String mCurrentUser;
    private String mCurrentVersion;
    /**
     * When true, openConnection shows no loading screen, presentStructure re-shows the device only
     * if its structure is outdated, and a clearing disconnect keeps device and dispatchers;
     * presentStructure, setNetworkState, onConnectingFailed and openConnection(true) reset it.
     */
    private boolean isReconnecting = false;

    /**
     * Broadcast receiver to handle app in background and connection state changes
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LoxLog.d(BackgroundManager.class, "Received '" + action + "' broadcast");
            // Any other action, including msOutOfService from the filter, is only logged.
            if (action.equals("appStateChanged")) {
                onAppStateChange(intent);
            } else if (action.equals("connClosed")) {
                onConnClosed(intent);
            } else if (action.equals("connFailed")) {
                onConnectingFailed(intent);
            }
        }
    };

    /**
     * Starts as Wifi, so setNetworkState acts only once a different state is reported.
     */
    private NetworkInformation.NetworkState mNetworkState;

    /**
     * Read when the app returns to the foreground, to choose between leaving background mode and a
     * plain reconnect check.
     */
    private boolean isInBgMode;

    /**
     * Constructor initializing the BackgroundManager instance
     */
    public BackgroundManager() {
        mNetworkState = NetworkInformation.NetworkState.Wifi;
        netInfo = new NetworkInformation();

        IntentFilter filter = new IntentFilter("appStateChanged");
        filter.addAction("msOutOfService");
        filter.addAction("connClosed");
        filter.addAction("connFailed");
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app process
        // arrive here.
        LocalBroadcastManager.getInstance(App.getContext()).registerReceiver(broadcastReceiver, filter);

        // Launches run on the new thread, so the constructor returns before mHandler exists.
        start();
    }

    @Override
    public void run() {
        // Handler() with no argument binds to the current thread's Looper, so prepare must come
        // first.
        Looper.prepare();
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The message itself is ignored; connect uses whatever device, mode and user the
                // fields hold when the message is handled.
                connect(mCurrentDevice, mCurrentMode, mCurrentUser);
            }
        };
        Looper.loop();
    }

    /**
     * Gets the singleton instance of the BackgroundManager class
     *
     * @return BackgroundManager instance
     */
    public static BackgroundManager getManager() {
        if (mManager == null) {
            mManager = new BackgroundManager();
            // State is assigned only after construction, so a BackgroundManager made without
            // getManager starts with bmState null.
            mManager.bmState = BMState.Disconnected;
        }
        return mManager;
    }

    public void openConnection() {
        // The no-argument form is the silent reconnect path: no loading screen, and the device is
        // shown again only if its structure changed.
        isReconnecting = true;
        openConnection(getDisplayDevice());
    }

    public void openConnection(boolean showLoadingScreen) {
        // Passing false leaves isReconnecting unchanged rather than forcing it on.
        if (showLoadingScreen) {
            isReconnecting = false;
        }
        openConnection(getDisplayDevice());
    }

    /**
     * Opens new connection. If already connected, it disconnects and closes old one first.
     * DetectConnectionMode received triggers the whole process.
     */
    public void openConnection(Device device) {
        // A null device falls back to the archive entry for the LastDevice preference; if that is
        // also missing, nothing happens and the state stays as it was.
        if (device == null)
            device = getDisplayDevice();

        if (device != null) {
            // A running or pending connection is torn down first; while reconnecting, the clearing
            // branch of disconnect is skipped, so the current device and dispatchers survive.
            if (isConnected() || isConnecting())
                disconnect(true);

            LoxLog.i(this, "openConnection to " + device.getDeviceName() + (isReconnecting ? " - [reconnecting]" : ""));

            bmState = BMState.Connecting;
            setCurrentDevice(device);
            // The device's default user is chosen here, and establishConnection later looks up its
            // stored password.
            mCurrentUser = mCurrentDevice.users.defaultUser;

            if (!isReconnecting) {
                String message = App.getStringResource(R.string.IDS_APPSTRING_COMMUNICATION_CONNECTING);
                ViewManager.getManager().showLoadingScreen(String.format(message, mCurrentDevice.getDeviceName()));
            }
            // Returns before the result; detection reports back through onConnectionModeReceived.
            device.detectConnectionMode(this);
        }
    }


    /**
     * Handles the detected connection mode and either continues or aborts the connection process
     */
    @Override
    public void onConnectionModeReceived(Mode connMode, String address, int code, String mac) {
        mCurrentMode = connMode;
        // Every code other than 420 and 203 resets the flag; for example Remote with 203 shows a
        // non-blocking error and still goes on to connect, while None with 420 shows a blocking
        // error and the archive.
        if (code != 420 && code != 203) {
            ViewManager.getManager().showCloudDnsInfoOrError = false;
        }
        if (mCurrentMode == Mode.Remote && code == 203) {
            ViewManager.getManager().showCloudDnsError(mac, false);
        }
        // Mode None ends the attempt: the archive is shown, then disconnect runs without clearing
        // device data.
        if (mCurrentMode == Mode.None) {
            if (code == 420) {
                ViewManager.getManager().showCloudDnsError(mac, true);
                ViewManager.getManager().showArchive();
            } else {
                String msg = App.getStringResource(R.string.IDS_APPSTRING_ERROR_CONNECTION_MESSAGE);
                if (mCurrentDevice != null) {
                    // there is an error in the matching of the devices.
                    if (mCurrentDevice.getDeviceName() == null || mCurrentDevice.getDeviceName().contains("null"))
                        LoxLog.e(this, "There's something fishy here.");

                    ViewManager.getManager().showArchive(String.format(msg, mCurrentDevice.getDeviceName()));
                } else {
                    ViewManager.getManager().showArchive(String.format(msg, "Calrovik Miniserver"));
                }
            }
            disconnect();
        } else if (mCurrentDevice != null && mCurrentDevice.getSerialNumber().length() > 0 && mac != null && !mac.equals("") && !mCurrentDevice.getSerialNumber().equals(mac)) {
            // the reached device reports another serial number than the stored one
            ViewManager.getManager().showDeviceCheckerDialog(App.getStringResource(R.string.IDS_APPSTRING_DEVICE_OTHER_SERIAL_NUMBER_DIALOG), mCurrentDevice, mac);
        } else {
            // Reached when the mode is usable and the serial numbers do not conflict; an empty
            // stored serial, or a null or empty reported one, also continues.
            establishConnection();
        }
    }

    /**
     * Starts connecting if user and password are known, otherwise asks for the credentials
     */
    public void establishConnection() {
        // With both user and password known, the empty message moves connect onto this manager's
        // thread; otherwise the credentials dialog is shown for the same device and user.
        String password = mCurrentDevice.users.getPassword(mCurrentUser);
        if (mCurrentUser != null && password != null) {
            mHandler.sendEmptyMessage(0);
        } else {
            ViewManager.getManager().showCredentials(mCurrentDevice, mCurrentUser, false);
        }
    }

    /**
     * Transfers local IP and user of the current device to the given device and assigns the new serial number
     *
     * @param oldDev      device to update
     * @param newSerialNo serial number to assign
     */
    public void updateDevice(Device oldDev, String newSerialNo) {
        // update LOCALIP
        if (oldDev.getLocalIp() != mCurrentDevice.getLocalIp()) {
            // Carries the current device's local IP over to the stored device.
            oldDev.setLocalIp(mCurrentDevice.getLocalIp(), true);
        }

        // update USER
        String user = mCurrentDevice.users.defaultUser;
        // An existing user becomes the default; an unknown one is added with the password taken
        // from the current device.
        if (oldDev.users.getUsers().contains(user)) {
            oldDev.users.setAsDefault(user);
        } else {
            String pwd = mCurrentDevice.users.getPassword(user);
            oldDev.users.addUser(user, pwd);
        }

        // update SERIAL NUMBER
        LoxLog.e(this, "updateDevice: " + oldDev.getSerialNumber() + "   " + newSerialNo);
        // The archive is updated while oldDev still carries its previous serial, and only then is
        // the new serial set on the device object.
        Archive.getArchive().updateDevice(oldDev, newSerialNo);
        oldDev.setSerialNumber(newSerialNo);

        // The merged stored device replaces the current one for all later callbacks.
        setCurrentDevice(oldDev);
    }

    /**
     * Connects to Miniserver using the specified user and password
     */
    private void connect(Device device, Mode mode, String user) {
        String msg = String.format("BackgroundManager: Connecting to %s with user %s and mode %s..",
                device.getDeviceName(), user, mode.toString());
        LoxLog.w(this, msg);
        mCurrentUser = user;
        setCurrentDevice(device);
        // The outcome of the attempt arrives later through InformationHandler callbacks and the
        // connClosed and connFailed broadcasts.
        SocketHandler.getHandler().updateCredentials(device, user, mode);
        // From here on, the on…Received methods below are called for this connection.
        InformationHandler.getHandler().register(this);
    }

    /**
     * Parses and interprets the current structure file
     */
    public void presentStructure() {
        // Proceeds only while Connecting; a disconnect in between sets Disconnected, so a late
        // structure from an aborted attempt is ignored.
        if (bmState == BMState.Connecting) {
            LoxLog.d(this, "Presenting structure");
            startCommandCommunication();

            // The screensaver is re-enabled when the preference is on but it is not active, and
            // shown at once only while charging.
            if (App.getPreferenceBoolean("IsScreenSaverOn") && !ViewManager.getManager().isScreenSaverActive()) {
                // screensaver is enabled but not active, turn it back on
                ViewManager.getManager().setScreenSaverDisabled(false);
                if (ViewManager.getManager().isCharging()) {
                    LoxLog.i(this, "connect --> restart screensaver");
                    ViewManager.getManager().showScreensaver();
                }
            }
            // Set after startCommandCommunication, so the dispatcher getters already return
            // objects once isConnected is true.
            bmState = BMState.Connected;
            mIsPresentingStructure = true;

            // show Device
            if (!isReconnecting || !mCurrentDevice.isCurrentStructureUpToDate())
                ViewManager.getManager().showDevice(mCurrentDevice);
            // Cleared after use, so the next plain openConnection shows the loading screen again.
            isReconnecting = false;
        } else {
            // connection attempt was aborted -> do nothing
            LoxLog.w(this, "Connection process aborted before presenting structure");
        }
    }

    private void startCommandCommunication() {
        LoxLog.w(this, "startCommandCommunication");

        // Existing instances are reused; they survive a disconnect unless it clears device data
        // outside a reconnect.
        if (mActionDispatcher == null) {
            mActionDispatcher = new ActionDispatcher();
        }
        if (mStateDispatcher == null) {
            mStateDispatcher = new StateDispatcher();
        }
        if (mTaskHandler == null) {
            mTaskHandler = new TaskHandler();
        }
    }

    /**
     * Disconnects from the Miniserver and disposes dispatchers
     */
    public void disconnect() {
        // Keeps the current device, user, mode and dispatchers.
        disconnect(false);
    }

    public void disconnect(boolean clearDeviceData) {
        LoxLog.e(this, "Disconnecting ... " + (clearDeviceData ? "clearing data" : ""));
        // The state is set first so that an in-flight presentStructure sees Disconnected and does
        // nothing.
        bmState = BMState.Disconnected;
        BinaryDownloader.getDownloader().dispose();

        SocketHandler.getHandler().disconnect();
        InformationHandler.getHandler().unregister(this);
        StructureManager.getManager().abortDownload();

        // Device, credentials, version and dispatchers are dropped only when clearing is requested
        // and no reconnect is in progress; each dispatcher gets prepareDisposal before its field
        // is set to null.
        if (mCurrentDevice != null && clearDeviceData) {
            if (!isReconnecting) {
                LoxLog.setReportKey("hasDevice", false);
                // clear currentDevice and old connection parameters
                mCurrentDevice.disconnect();
                setCurrentDevice(null);
                mCurrentUser = null;
                mCurrentMode = Mode.None;
                mCurrentVersion = null;

                // clear dispatchers and device
                if (mStateDispatcher != null) {
                    mStateDispatcher.prepareDisposal();
                    mStateDispatcher = null;
                }
                if (mActionDispatcher != null) {
                    mActionDispatcher.prepareDisposal();
                    mActionDispatcher = null;
                }
                if (mTaskHandler != null) {
                    mTaskHandler.prepareDisposal();
                    mTaskHandler = null;
                }
            }
        }

        // An active screensaver is disabled, closed and marked inactive, so presentStructure can
        // turn it back on after the next connection.
        mIsPresentingStructure = false;
        if (ViewManager.getManager().isScreenSaverActive()) {
            LoxLog.i(this, "disconnect --> disable screensaver");
            ViewManager.getManager().setScreenSaverDisabled(true);
            ViewManager.getManager().setScreenSaverClosed(true);
            ViewManager.getManager().setScreenSaverActive(false);
        }
    }

    public void startBackgroundMode() {
        isInBgMode = true;
        LoxLog.i(this, "going to background");
        LoxLog.setReportKey("BG-Mode", true);
        // Shows one notification per pending alert block function, or a default notification when
        // none are pending; it does nothing without a device and structure.
        if (getCurrentDevice() != null && getCurrentDevice().getStructure() != null) {
            List<AlertBlockfunction> pending = getCurrentDevice().getStructure().getPendingAlertBlockfunctions();
            if (pending.size() == 0)
                ViewManager.getManager().showDefaultNotification(null);
            else
                for (AlertBlockfunction aBF : pending)
                    aBF.showNotification();
        }
    }

    public void stopBackgroundMode() {
        isInBgMode = false;
        LoxLog.i(this, "coming back from background");
        LoxLog.setReportKey("BG-Mode", false);
    }

    @Override
    public void onSerialNumberReceived(String serialNo) {
        // An archived device with the same serial is merged: it takes over the local IP and user
        // and becomes current; otherwise the current device simply takes the serial.
        Device dev = Archive.getArchive().getDevice(serialNo);
        if (dev != null) {
            // devices with the same serial number merge
            // update LOCALIP
            if (dev.getLocalIp() != mCurrentDevice.getLocalIp()) {
                dev.setLocalIp(mCurrentDevice.getLocalIp(), true);
            }

            // update USER
            String user = mCurrentDevice.users.defaultUser;
            if (dev.users.getUsers().contains(user)) {
                dev.users.setAsDefault(user);
            } else {
                String pwd = mCurrentDevice.users.getPassword(user);
                dev.users.addUser(user, pwd);
            }

            // save device to archive
            Archive.getArchive().updateDevice(dev, serialNo);
            setCurrentDevice(dev);
        } else {
            // set returned serialNumber to current device
            mCurrentDevice.setSerialNumber(serialNo);
        }
    }

    @Override
    public void onStructureVersionReceived(String version) {
        LoxLog.d(this, "Received structure version: " + version);
        // Stored before branching, so the version passed to onConnect is this one.
        mCurrentVersion = version;
        // On the first version of a connection the device is set up with user, version and mode;
        // presentStructure runs only if a structure already exists, and listening block functions
        // are registered after it.
        if (!mIsPresentingStructure) {
            mCurrentDevice.onConnect(mCurrentUser, mCurrentVersion, mCurrentMode);

            // present the structure once it is available
            if (mCurrentDevice != null && mCurrentDevice.getStructure() != null) {
                presentStructure();
            }

            // connect listening blockFunctions inside structure
            if (mCurrentDevice.getStructure() != null)
                mCurrentDevice.getStructure().registerListeningBlockfunctions();
        } else if (!version.equals(mCurrentDevice.getStructureVersion())) {
            // structure versions does not match and so the new structure has to be loaded before connecting
            LoxLog.d(this, "open connection to device");
            // A differing version while already presenting starts a full new connection with the
            // current isReconnecting value.
            openConnection(mCurrentDevice);
        } else
            LoxLog.d(this, "Nothing to do, already presenting the very same structure.");
    }

    @Override
    public void onConfigVersionReceived(String version) {
        LoxLog.setReportKey("configVer", version);
        mCurrentDevice.setConfigVersion(version);
    }

    @Override
    public void onUtcOffsetReceived(String offset) {
        // The offset text is converted to seconds by TimeHelper before being stored on the device.
        mCurrentDevice.setUTCOffset(TimeHelper.getUtcOffsetSeconds(offset));
    }

    @Override
    public void onDeviceTimeReceived(String time) {
        if (mCurrentDevice != null) {
            mCurrentDevice.setTimeOffset(time);
        }
    }

    @Override
    public void onDateStatisticFilesReceived(String stats) {
        mCurrentDevice.onDateStatisticFilesReceived(stats);
    }

    @Override
    protected void finalize() throws Throwable {
        LoxLog.w(this, "finalizing");
        // Disconnects without clearing device data before the object is collected.
        disconnect();
        super.finalize();
    }

    /**
     * Gets the connection state
     *
     * @return current BMState
     */
    public BMState getConnectionState() {
        return bmState;
    }

    /**
     * Gets the ActionDispatcher instance
     *
     * @return ActionDispatcher instance
     */
    public ActionDispatcher getActionDispatcher() {
        return mActionDispatcher;
    }

    /**
     * Gets the StateDispatcher instance
     *
     * @return StateDispatcher instance
     */
    public StateDispatcher getStateDispatcher() {
        return mStateDispatcher;
    }

    /**
     * Gets the TaskHandler instance
     *
     * @return TaskHandler instance
     */
    public TaskHandler getTaskHandler() {
        return mTaskHandler;
    }


    public TaskHandler getTaskHandler(TaskHandler.TaskHandlerListener listener) {
        // Works only after presentStructure has created the TaskHandler; before that, or after a
        // clearing disconnect, the field is null.
        mTaskHandler.setListener(listener);
        return mTaskHandler;
    }
    /**
     * Gets the mCurrentDevice
     *
     * @return Device instance
     */
    public Device getCurrentDevice() {
        // Updates the hasDevice report key on each call as a side effect.
        LoxLog.setReportKey("hasDevice", mCurrentDevice != null);
        return mCurrentDevice;
    }

    public void setCurrentDevice(Device currDevice) {
        this.mCurrentDevice = currDevice;
    }

    public NetworkInformation.NetworkState getNetworkState() {
        return mNetworkState;
    }

    public void setNetworkState(NetworkInformation.NetworkState state) {
        // Only a real change acts; for example Mobile to Wifi with RunInBackground enabled
        // reconnects with the loading screen, because isReconnecting was just cleared.
        boolean mustUpdate = mNetworkState != state;
        if (mustUpdate) {
            mNetworkState = state;
            isReconnecting = false;
            // network state changed
            if ((state == NetworkInformation.NetworkState.Wifi || state == NetworkInformation.NetworkState.Mobile)
                    && App.getPreferenceBoolean("RunInBackground")) {
                openConnection(getDisplayDevice());
            }
        }
    }

    public String getCurrentUser() {
        return mCurrentUser;
    }

    public boolean isConnected() {
        return bmState == BMState.Connected;
    }

    public boolean isConnecting() {
        return bmState == BMState.Connecting;
    }

    private Device getDisplayDevice() {
        // The last shown device is found by the id stored under LastDevice.
        String id = App.getPreferenceString("LastDevice");
        return Archive.getArchive().getDevice(id);
    }

    private void onAppStateChange(Intent i) {
        // A missing BG extra counts as coming to the foreground.
        boolean isInBg = i.getBooleanExtra("BG", false);
        if (isInBg) {
            Device dev = getCurrentDevice();
            if (dev != null && dev.getStructure() != null) {
                // The visualization password is reset each time the app goes to the background.
                dev.getStructure().resetVisuPassword();
            }

            boolean isAppInBg = ViewManager.getManager().isAppInBackground();
            // Acts only if ViewManager also reports the app in the background and a connection
            // exists; RunInBackground decides between background mode and disconnecting.
            if (isAppInBg && isConnected()) {
                boolean useBGMode = App.getPreferenceBoolean("RunInBackground");
                if (useBGMode)
                    startBackgroundMode();
                else
                    disconnect();
            }
        } else {
            // On return from background mode the connection is reopened silently if it was lost.
            if (isInBgMode) {
                stopBackgroundMode();
                if (!isConnected())
                    openConnection();
            } else {
                // Otherwise a reconnect happens only if the top activity needs a connection.
                BaseActivity topA = ViewManager.getManager().getTopActivity();
                if (topA != null && topA.hasToBeConnected()) {
                    openConnection();
                }
            }
        }
    }

    private void onConnClosed(Intent intent) {
        // Skipped when already Disconnected, so a repeated close does not run the teardown again.
        if (bmState != BMState.Disconnected) {
            disconnect();
        }
    }

    private void onConnectingFailed(Intent intent) {
        // A failed attempt is torn down with clearing requested, but while still reconnecting the
        // device is kept; the flag is then cleared, so the next attempt shows the loading screen.
        if (isConnected() || isConnecting())
            disconnect(true);
        isReconnecting = false;
    }
}
