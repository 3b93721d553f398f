package com.calrovik.app;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;

import com.calrovik.app.archive.Archiver;
import com.calrovik.app.enumeration.BinaryDownloaderState;
import com.calrovik.app.enumeration.DeviceState;
import com.calrovik.app.enumeration.Mode;
import com.calrovik.app.ui.DeviceActivity;
import com.calrovik.app.ui.ViewManager;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Class for handling a Calrovik device.
 */
public class Device implements Serializable, StructureReceiver, StatisticFilesReceiver,
		ConnectivityChecker.ConnectivityListener
{
	/** Serial version id. */
	private static final long serialVersionUID = -4722892554212198970L;

	/**
	 * Resolved address of the remote URL, set only by a successful remote connectivity check;
	 * getRemoteUrl(true) prefers it when it is non-empty.
	 */
	public String									resolvedUrl;
	public transient ImageBox					imgBox;
	public int										rating;
	public UserBox								users;
	public String									uuid;
	
	/** Offset of the Miniserver's time to the handheld's time in seconds. */
	private int mTimeOffset;
	/** UTC Offset */	
	private int mUtcOffset;	
	/** Currently loaded structure of the Miniserver. */
	private Structure								mCurrentStructure;
	/** Local address of the Miniserver. */
	private String									mLocalIp;
	/** Url of Miniserver when device was connected over Internet. */
	private String									mRemoteUrl;

    private String serialNo;

    /** the name of the device. */
    private String    mDeviceName;
    /** config version of this device. */
    private float    mConfigVersion;
    /** config version as string. */
    private String    configVersionString;
	/** the state of the Device */
	private DeviceState							mDeviceState;
	/** Receiver for informing about structure states. */
	private transient BackgroundManager mReceiver;
	/**
	 * Receiver for detection of connection mode.
	 */
	private transient ConnectionModeReceiver	mConnModeReceiver;
	/**
	 * When false, a received structure opens the overview directly while connected instead of
	 * going through presentStructure; reloadStructure clears it.
	 */
	private boolean								informAboutStructureUpdate;
	/**
	 * true if the user is currently connected to the Miniserver and if the
     * structure is up-to-date.
	 */
	private boolean currentStructureUpToDate;

	/**
	 * Set on disconnect when the image download had not finished, so that the next onConnect
	 * resumes it.
	 */
	private boolean								mImageDownloadAborted;
	
	private boolean downloadingStatisticFiles;
    private boolean supportsSecAuthentication;
	
	/**
	 * Set when the Miniserver reports a new statistics date; it makes a later
	 * onImageDownloadFinish start the statistics download.
	 */
	private boolean needDownloadStatisticFiles;

    /** the structure version of the device. */
    private String structVersion;

	public Device(String urlOrIp)
	{
		this(urlOrIp, null, null);
	}

	/**
	 * Copies everything except the structure itself. Only its version is kept, so
	 * getStructureVersion still reports it. resolvedUrl and the statistics flags start at their
	 * defaults.
	 */
	public Device(Device otherDev)
	{
		this.serialNo = otherDev.getSerialNumber();
		mConfigVersion = otherDev.mConfigVersion;
		configVersionString = otherDev.configVersionString;
		mConnModeReceiver = otherDev.mConnModeReceiver;
		mDeviceName = otherDev.mDeviceName;
		mDeviceState = otherDev.mDeviceState;
		mImageDownloadAborted = otherDev.mImageDownloadAborted;
		downloadingStatisticFiles = otherDev.downloadingStatisticFiles;
		mLocalIp = otherDev.mLocalIp;
		informAboutStructureUpdate =
			otherDev.informAboutStructureUpdate;
		mReceiver = otherDev.mReceiver;
		mRemoteUrl = otherDev.mRemoteUrl;
		mTimeOffset = otherDev.mTimeOffset;
		mUtcOffset = otherDev.mUtcOffset;
		imgBox = otherDev.imgBox;
		rating = otherDev.rating;
		users = new UserBox(otherDev);
		uuid = otherDev.uuid;
		supportsSecAuthentication = otherDev.supportsSecAuthentication;

        if(otherDev.getStructure() != null)
        {
            LoxLog.e(this, "otherDev structure != null");
            structVersion = otherDev.mCurrentStructure.structureVersion;
        }
	}

	public Device(String urlOrIp, String user, String pwd)
	{
		// The LAN check decides which slot the address goes into. A site-local IPv4 literal
		// becomes the local IP; anything else, including null and host names, becomes the remote
		// URL.
		boolean inLan = this.isAddressInLAN(urlOrIp);
		this.init(urlOrIp, inLan);
		
		if (user != null)
		{
			this.users.addUser(user, pwd);
		}
	}

	/**
     * Constructor for instances of deserialized device.
	 * 
	 * @param name
	 * Name of device.
	 * @param url
	 * Url for the device.
	 * @param isInLan
     * True when it's a local url.
	 */
	public Device(String name, String url, boolean isInLan)
	{
		this.init(url, isInLan);
		
		this.mDeviceName = name;
	}

    /**
	 * Init.
	 * 
	 * @param url
	 * Url for device.
	 * @param inLan
	 * True when device url equals local ip.
	 */
	private void init(String url, boolean inLan)
	{
		// A null URL is only logged and still stored; with neither slot set, the reachability is
		// None.
		if (url == null)
		{
			LoxLog.e(this, "URL was null.");
		}

		if (inLan)
		{
			this.mLocalIp = url;
		}
		else
		{
			this.mRemoteUrl = url;
		}

		this.mDeviceName = null;
		this.rating = 1;
		this.mCurrentStructure = null;
		this.supportsSecAuthentication = true;
		this.mDeviceState = DeviceState.Disconnected;
		// Each new device gets a random UUID, which equals() compares first.
		this.uuid = this.createUuid();
		this.mReceiver = null;
		informAboutStructureUpdate = true;
		this.imgBox = new ImageBox(this);
		this.users = new UserBox(this);
		this.mImageDownloadAborted = false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
    public boolean equals(Object o)
	{
		boolean isEqual;
		// Only the exact Device class can match, never a subclass. A match is found by UUID, else
		// by serial number, else by name, remote URL and local IP all equal and non-null on this
		// side. A differing default user overrides any of these and makes the devices unequal.
		Class<?> c = o.getClass();
		
		if (Device.class == c)
		{
			isEqual = true;
		}
		else
		{
			isEqual = false;
		}
		
		if (isEqual)
		{
			Device compareDevice = (Device) o;
			
			if (this.uuid.equals(compareDevice.uuid))
			{
				isEqual = true;
			}
			else if (this.serialNo != null
					&& this.serialNo.equals(compareDevice.getSerialNumber()))
			{
				isEqual = true;
			}
			else 
			{
				boolean namesEqual = (this.mDeviceName != null) ? true : false;
				boolean remoteUrlEqual = (this.mRemoteUrl != null) ? true : false;
				boolean localIpEqual = (this.mLocalIp != null) ? true : false;
				
				if (namesEqual
						&& this.mDeviceName.equals(compareDevice.mDeviceName)
						&& remoteUrlEqual
						&& this.mRemoteUrl.equals(compareDevice.mRemoteUrl)
						&& localIpEqual
						&& this.mLocalIp.equals(compareDevice.mLocalIp))
				{
					isEqual = true;
				}
				else 
				{
					isEqual = false;
				}
			}
			
			if (this.users.defaultUser != null
					&& !this.users.defaultUser
							.equals(compareDevice.users.defaultUser))
			{
				isEqual = false;
			}
		}
		else
		{
			LoxLog.d(this, "Classes do not match.");
		}
		return isEqual;
	}
	
	/**
	 * Returns the current structure.
	 * 
	 * @return Structure storing data from miniserver.
	 */
	public Structure getStructure()
	{
		return this.mCurrentStructure;
	}
	
	/**
	 * Returns the remote url of the device as configured, not the resolved
	 * address.
	 * 
	 * @return Url and port for connecting with the device.
	 */
	public String getRemoteUrl()
	{
		return this.getRemoteUrl(false);
	}

	/**
	 * Returns the remote Url of the device.
	 * 
	 * @param getActualIp
	 * True if the resolved ip address is wished.<br>
	 * False if the calrovik url is required.
	 * @return Url and port for connecting with the device.
	 */
    public String getRemoteUrl(boolean getActualIp)
	{
        String url;
		if (getActualIp && this.resolvedUrl != null
				&& !this.resolvedUrl.equals(""))
		{
			url = this.resolvedUrl;
		}
		else
		{
			if (this.mRemoteUrl == null)
			{
				// The null is replaced in the field itself, so after this call getReachability
				// counts the remote address as present.
				this.mRemoteUrl = "";
			}
			
            url = this.mRemoteUrl;
		}

        return url;
	}

	/**
	 * Returns the local ip address of the device.
	 * 
	 * @return Local ip address.
	 */
	public String getLocalIp()
	{
		if (this.mLocalIp == null)
		{
			// The null is replaced in the field itself, so after this call getReachability counts
			// the local IP as present.
			this.mLocalIp = "";
		}
		
		return this.mLocalIp;
	}
	
	/**
	 * Returns the configuration version of the device as a number.
	 * 
	 * @return Config version.
	 */
	public float getConfigVersion()
	{
		return this.mConfigVersion;
	}

	/**
	 * Returns the UTC offset of the device.
	 * 
	 * @return Offset of the Miniserver device.
	 */
	public int getUTCOffset()
	{
		return this.mUtcOffset;
	}

	/**
	 * Returns the offset of the Miniserver's internal time to the handheld
	 * device's time.
	 * 
	 * @return Offset in seconds.
	 */
	public int getTimeOffset()
	{
		return this.mTimeOffset;
	}

	/**
	 * Cleares/Frees all Resources, this Device has allocated.
	 */
	public void clearStoredData()
	{
		this.users.removeStoredStructures();
		
		if (this.imgBox != null)
		{
			this.imgBox.dispose();
			this.imgBox = null;
		}
		
		this.mCurrentStructure = null;
	}

	/**
	 * Returns the ImageBox of the Device.
	 * 
	 * @return ImageBox for this device.
	 */
	public ImageBox getImageBox()
	{
		// clearStoredData drops the ImageBox; it is rebuilt here on the next access.
		if (this.imgBox == null)
		{
			this.imgBox = new ImageBox(this);
		}
		
		return this.imgBox;
	}

	/**
	 * Returns the reachability of the device:<br>
	 * Local if only local ip is valid.<br>
	 * Remote if only remote url is valid.<br>
	 * LocalRemote if both are valid.<br>
	 * None in all other cases.
	 * 
	 * @return Reachability of the device.
	 */
	public Mode getReachability()
	{
		Mode mode;
		// Only null counts as missing; an empty string set by getLocalIp or getRemoteUrl still
		// counts as valid.
		boolean local = (this.mLocalIp != null) ? true : false;
		boolean remote = (this.mRemoteUrl != null) ? true : false;
		if (local && remote)
		{
			mode = Mode.LocalRemote;
		}
		else if (local)
		{
			mode = Mode.Local;
		}
		else if (remote)
		{
			mode = Mode.Remote;
		}
		else 
		{
			mode = Mode.None;
		}

		return mode;
	}

	/**
	 * Returns the device identity of the default user.
	 * 
	 * @return Identity of the device.
	 */
    public String getDisplayIdentity() {
        return this.users.getDeviceName(users.defaultUser);
    }

    public String getDisplayIdentity(String user) {
        return this.users.getDeviceName(user);
	}

    /**
     * Return the name of the device.
     *
     * @return name of the mDevice
     */
    public String getDeviceName() {
		String deviceIdentity;
        if (this.mDeviceName != null) {
            deviceIdentity = this.mDeviceName;
        } else {
			Mode reachability = this.getReachability();
            switch (reachability) {
				case Local:
                    deviceIdentity = mLocalIp;
					break;
				case Remote:
                    deviceIdentity = mRemoteUrl;
					break;
                case LocalRemote:
                    deviceIdentity = String.format("%s (%s)", mLocalIp,
                            mRemoteUrl);
					break;
				default:
                    deviceIdentity = "No identity found.";
			}
		}
		
		return deviceIdentity;
	}

    /**
     * Get if the device has a saved name.
     *
     * @return if there is a device name
     */
	public boolean hasDeviceName()
	{
		boolean hasDeviceName;
		
        if (this.mDeviceName != null && !this.mDeviceName.equals(""))
        {
            hasDeviceName = true;
        } else {
            hasDeviceName = false;
        }
		
		return hasDeviceName;
	}

    /**
	 * Returns the serial number of the device.
	 * 
	 * @return Serial number of the device or an empty string if not set.
	 */
	public String getSerialNumber()
	{
        String sN;

        if (this.serialNo == null) {
            sN = "";
        } else {
            sN = this.serialNo;
        }

        return sN;
	}

    /**
	 * Returns the structure version of the device.
	 * 
	 * @return Structure version of the device.
	 */
    public String getStructureVersion() {
        String structureVersion;

        // Prefers the loaded structure, then the version kept by the copy constructor, then "-".
        if (this.mCurrentStructure != null) {
            structureVersion = this.mCurrentStructure.structureVersion;
        } else if (this.structVersion != null && this.structVersion.length() > 0) {
            structureVersion = this.structVersion;
        } else {
            structureVersion = "-";
        }

        return structureVersion;
    }

	/**
	 * Checks if the current structure of this device is already in memory and
	 * if not loads it from flash.
	 * 
	 * @param downloadStructure
     * True if the structure should be reloaded from flash even if it's in memory.
	 * @return The structure or null if the device is disconnected.
	 */
	public Structure loadStructure(boolean downloadStructure)
	{
		Structure structure;

		// A disconnected device never reads the archive, since the archive file name depends on
		// the connected mode.
		if (this.mDeviceState == DeviceState.Disconnected)
		{
			structure = null;
		}
		else
		{
			// If no structure is present or update is forced then load new from
			// flash
			if (this.mCurrentStructure == null || downloadStructure)
			{
				this.mCurrentStructure = this.loadStructureFromArchive();
			}

			structure = this.mCurrentStructure;
		}

		return structure;
	}

    /**
	 * Returns the structure of the currently user-selected miniserver device
	 * for a certain user and the local ip address of that device from the flash.
	 *
	 * @return Structure of this device and user <br>
	 *         or null if the file does not exist or if the read/write failed.
	 */
	private Structure loadStructureFromArchive()
	{
		// The file is keyed by default user, serial number and connected mode. The same device is
		// therefore stored separately for local and remote connections, and must be saved and
		// loaded under the same state.
		String archiveFileName =
				FileNameMaker.makeFilename(this.users.defaultUser, this.serialNo,
						this.getConnectedMode());
		Structure loadedStructure = null;
		try
		{
			loadedStructure =
					(Structure)Archiver.load(archiveFileName);
        } catch (Exception ex) {
            LoxLog.e(this, "Error loading the current structure.");
        }

        return loadedStructure;
	}

	/**
	 * Downloads the current structure of the connected device.
	 */
	private void downloadStructure()
	{
		ViewManager.getManager().showLoadingScreen(
				R.string.IDS_APPSTRING_COMMUNICATION_LOADING);
		StructureManager.getManager().requestStructure(this);
    }

    /**
     * Returns if the device supports
     * secured authentication.
     *
     * @return true if fw supports
     * secured authentication
     */
    public boolean supportsSecAuthentication() {
        return supportsSecAuthentication;
    }

	/**
	 * Connects the device to the app for the given user.
	 * 
	 * @param user
	 * User that connected.
	 * @param version
	 * Structure version reported by the Miniserver.
	 * @param connectionMode
	 * Local or Remote.
	 */
	public void onConnect(String user, String version, Mode connectionMode)
	{
		// Read before the state changes below. A disconnected device reports LocalOrRemote, which
		// never equals Local or Remote, so connecting from the disconnected state always forces a
		// reload from the archive.
		Mode currMode = this.getConnectedMode();
		
		if (connectionMode == Mode.Local)
		{
			this.mDeviceState = DeviceState.LocalConnected;
		}
		else if (connectionMode == Mode.Remote)
		{
			this.mDeviceState = DeviceState.RemoteConnected;
		}
		else
		{
			LoxLog.e(this, "Invalid mode given.");
			return;
		}
		
		boolean downloadStructure =  (!currMode.equals(connectionMode)) ? true : false;
		
		LoxLog.i(this, "Device " + this.getDeviceName() + " - connected " + connectionMode.toString());
		
		// Must precede loadStructure, whose archive file name uses the default user; the state set
		// above also keeps loadStructure from returning null.
		this.users.setAsDefault(user);
		
		this.mCurrentStructure = this.loadStructure(downloadStructure);
		
		// Up to date when the structure date begins with the version string the Miniserver
		// reported.
		this.currentStructureUpToDate = this.mCurrentStructure != null
				&& this.mCurrentStructure.getDate().startsWith(version);
		
		if (!this.currentStructureUpToDate)
		{
			LoxLog.i(this, "Structure not up-to-date; download structure from MS.");

			this.downloadStructure();
			// Stays null until onStructureReceive delivers the new structure, so the image checks
			// below are skipped meanwhile.
			this.mCurrentStructure = null;
		}
		else
		{
			// A structure reloaded from the archive because the mode changed is still reported as
			// not up to date.
			this.currentStructureUpToDate = (downloadStructure) ? false : true;
		}

		this.imgBox = ImageBox.loadImageBox(this);
		
		// A loaded structure without image URLs triggers a full reload, which also fetches the URL
		// list again.
		if (this.mCurrentStructure != null && !this.imgBox.hasUrlList())
		{
			LoxLog.e(this, "Url-list was empty!");
			this.reloadStructure();
		}
		else if (this.mImageDownloadAborted
				&& this.mCurrentStructure != null)
		{
			boolean downloadOnlyNew = (BackgroundManager.getManager()
                    .getNetworkState() == NetworkInformation.NetworkState.Wifi) ? true : false;
			
			// Resumes the image download interrupted by the last disconnect.
			this.imgBox.download(this.mCurrentStructure.getUsedImageIds(), false);
		}
		
		if (this.mCurrentStructure != null)
		{
			// Only a structure kept in memory registers here; a downloaded one registers in
			// onStructureReceive.
			this.mCurrentStructure.registerListeningBlockfunctions();
		}
	}

	/**
	 * Disconnects the device from the app.<br>
	 * Clears resources hold by the device.
	 */
	public void disconnect()
	{
		// Repeated calls do nothing.
		if (this.mDeviceState == DeviceState.Disconnected)
		{
            return;
		}
		
		BinaryDownloaderState imgDlState =
				BinaryDownloader.getDownloader().getState();
		// Any downloader state other than Finished or Disconnected means images were still
		// loading; the flag lets the next onConnect resume them.
		this.mImageDownloadAborted =
            imgDlState != BinaryDownloaderState.Finished
                && imgDlState != BinaryDownloaderState.Disconnected;

		if (this.mImageDownloadAborted)
		{
			if (this.imgBox != null)
			{
				this.imgBox.saveImages(this.getSerialNumber());
			}
			
			LoxLog.e(this, "Download of images was interrupted");
		}

		StatisticDataManager.getManager().saveStatisticFiles();

		if (this.mCurrentStructure != null)
		{
			// Listeners are unregistered before the structure is dropped, so none stay attached to
			// it.
			this.mCurrentStructure.unregisterListeningBlockfunctions();
			this.mCurrentStructure = null;
		}

		this.mReceiver = null;
		this.downloadingStatisticFiles = false;
		this.mDeviceState = DeviceState.Disconnected;
	}

	/**
	 * True if the device is currently connected.
	 * 
	 * @return Device is connected to Miniserver or not.
	 */
	public boolean isConnected()
	{
		boolean isConnected;

        // Connected only when the app's current device equals this one by equals() and its current
        // user is this device's default user.
        if (this.users.defaultUser == null) {
            isConnected = false;
        } else if (BackgroundManager.getManager().getCurrentDevice() == null) {
            isConnected = false;
        } else if (BackgroundManager.getManager().getCurrentDevice().equals(this) &&
                this.users.defaultUser.equals(BackgroundManager.getManager()
                .getCurrentUser())) {
            isConnected = true;
        } else {
            isConnected = false;
        }

		return isConnected;
	}

	/**
	 * True if the device is connected and the structure is up-to-date.
	 * 
	 * @return Device is connected and structure is up-to-date.
	 */
	public boolean isCurrentStructureUpToDate()
	{
		return this.currentStructureUpToDate;
	}

	/**
	 * Starts detection for getting if remote or local connection is selected.
	 * 
     * @param connModeReceiver
     * Receiver for informing about detection result.
	 */
	public void detectConnectionMode(ConnectionModeReceiver connModeReceiver)
	{
		this.mConnModeReceiver = connModeReceiver;
		ConnectivityChecker checker = new ConnectivityChecker(this);
		// From API 11 on, execute() runs tasks one at a time; the thread pool executor lets the
		// check run beside other AsyncTasks.
		if (Build.VERSION.SDK_INT >= 11) 
		{
			checker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					this.mLocalIp, this.mRemoteUrl);
        } else {
			checker.execute(this.mLocalIp, this.mRemoteUrl);
		}
    }

    /**
	 * Handles result of conectivity testing.
	 * 
     * @param result
     * testing-result
     */
    @Override
    public void onConnectivityResult(ConnectivityChecker.Result result) {
		// The receiver is called in every case. A null result, or one whose address matches
		// neither slot, is reported as Mode.None.
		Mode mode = Mode.None;
		String address = null;
		String mac = null;
		int code = 0;
		if(result != null) {
			address = result.address;
			code = result.code;
			mac = result.mac;
			if(result.wasSuccessful()) {
				// The local IP is tried first, so when both slots hold the same address the result
				// counts as Local.
				if (result.address.equals(this.mLocalIp)) {
					mode = Mode.Local;
                } else if (result.address.equals(this.mRemoteUrl)) {
					mode = Mode.Remote;
					this.resolvedUrl = result.resolvedUrl;
				}
			}
		}
		if(this.mConnModeReceiver != null) {
			this.mConnModeReceiver.onConnectionModeReceived(mode, address, code, mac);
		}
		
	}

    /**
	 * Returns the current connected mode of this device.
	 * 
	 * @return Connected mode when device is connected.
	 * LocalOrRemote if device is disconnected.
	 */
	public Mode getConnectedMode()
	{
		Mode mode = Mode.LocalOrRemote;
		
		switch (this.mDeviceState)
		{
			case LocalConnected:
				mode = Mode.Local;
				break;
			case RemoteConnected:
				mode = Mode.Remote;
				break;
			default:
				break;
		}
		return mode;
	}

	/**
	 * Returns the address, the device is currently connected.
	 * 
	 * @return local ip if the device is locally connected, remote url when
	 * remote connected or null when disconnected.
	 */
	public String getConnectedAddress()
	{
		String address;
		switch (this.mDeviceState)
		{
		case LocalConnected:
			address = this.mLocalIp;
			break;
		case RemoteConnected:
			address = this.mRemoteUrl;
			break;
		default:
			address = null;
		}
		return address;
	}

	/**
	 * Returns if a given address is in LAN (local network).
	 * 
	 * @param address
	 * address to check
	 * 
	 * @return true if the given address is a local address.
	 */
	private boolean isAddressInLAN(String address)
	{
		boolean inLan = false;
		
		if (address == null)
		{
			LoxLog.w(this, "Address in LAN check failed due address was null!");
		}
		else
		{
			if (address.contains(":"))
			{
				address = address.substring(0, address.indexOf(":"));
			}

			// Only IPv4 literals are checked, so host names never count as LAN and getByName does
			// no name lookup here.
			if (this.isValidIpv4(address))
			{
				try
				{
					InetAddress addr = InetAddress.getByName(address);
					inLan = addr.isSiteLocalAddress();
                } catch (UnknownHostException e) {
                    LoxLog.e(this,
                            "Error when testing ip address if it's local: "
                                    + e.getMessage());
                }
			}
		}
		
		return inLan;
	}

	/**
	 * Validates an IPv4 address.
	 * 
	 * @param ip
	 * Ip address to check.
	 * @return Ip address is valid or not.
	 */
	private boolean isValidIpv4(String ip)
	{
        boolean ipv4;

		try
        {
            Pattern p =
                Pattern.compile("^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)" +
                        "\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$");
            Matcher m = p.matcher(ip);
            ipv4 = m.matches();
		}
		catch (Exception e)
		{
			ipv4 = false;
		}
		
		return ipv4;	
	}

    /**
	 * Returns the authority (host and port) of the given address.
	 * 
	 * @param address
	 * Address to fix.
	 * 
	 * @return Host and port of the address, or null if unusable.
	 */
	public String getFixedAddress(String address)
	{
		String fixedAddress = null;
		
		if (address == null)
		{
			LoxLog.e(this, "Address was null!");
            return null;
		}
		
		if(!address.contains("://")) {
			address = "ws://" + address;
		}
		URI urlAddress = null;
		try {
			urlAddress = new URI(address);
		}
		catch (URISyntaxException e) {
			LoxLog.d(this, "Failed to create a URI object out of " + address);
		}
		if (urlAddress == null)
		{
			LoxLog.e(this, "Address is unusable as URL! (" + address + ")");
		}
		else {
			fixedAddress = urlAddress.getAuthority();
		}
		return fixedAddress;
	}

    /**
     * Error receiving a statistic file.
     */
    @Override
    public void onStatisticFilesDownloadFail() {
        LoxLog.e(this, "Failed to download the statistic files.");
		// Reset first, so the device does not stay marked as downloading after the disconnect
		// below.
		this.downloadingStatisticFiles = false;

		BackgroundManager.getManager().disconnect(true);

        ViewManager.getManager().showArchive(
				R.string.IDS_APPSTRING_ERROR_CORRUPT_STRUCTRUE_FILE);
	}
	
	/**
	 * Receives and saves the statistic files.
	 * 
	 * @param statisticFiles
	 * Statisticfiles for the device.
	 */
	@Override
    public void onStatisticFilesReceive(StatisticFiles statisticFiles) {
		if (statisticFiles == null)
		{
			LoxLog.e(this, "no statistic files given!");
		}
		else
		{
			LoxLog.d(this, "Statistic files received");
			StatisticDataManager.getManager()
				.updateStatisticFiles(statisticFiles);

			this.downloadingStatisticFiles = false;
		}
	}

    /**
     * Error downloading a structure.
     */
    @Override
    public void onStructureDownloadFail() {
        LoxLog.e(this, "Failed to download the structure.");

        BackgroundManager.getManager().disconnect(true);

        ViewManager.getManager().showArchive(
				R.string.IDS_APPSTRING_ERROR_CORRUPT_STRUCTRUE_FILE);
	}
	
	/**
	 * Receives and saves the structure.
	 * 
	 * @param structure
	 * Structure for the device.
	 */
	@Override
    public void onStructureReceive(Structure structure, List<String> urlList) {
		// Saving comes first, while the default user, serial number and connected mode still name
		// the archive file that onConnect loads. Address updates from the structure pass
		// changedByUser false, so they only fill an empty slot or refresh the address not in use.
		if (structure == null)
		{
			LoxLog.e(this, "no structure given!");
		}
		else
		{
			// Save the structure
			this.saveStructure(structure);

            // Set the name of the device
            this.setDeviceName(structure.friendlyName);

			// Set the new ip
			this.setLocalIp(structure.localUri, false);
			
			// Set the new address
			this.setRemoteUrl(structure.remoteUri, false);
			
			if (this.imgBox == null)
			{
				this.imgBox = new ImageBox(this);
			}
			
			this.imgBox.setUrlList(urlList, true);
			
			boolean mobDataNotSelected =
					(BackgroundManager.getManager().getNetworkState() == NetworkInformation.NetworkState.Wifi)
                    ? true
							: false;

			this.imgBox.download(structure.getUsedImageIds(), true);

			// Set only here for downloaded structures; onConnect left the field null while the
			// download ran. Presenting the structure below reads it.
			this.mCurrentStructure = structure;

			// Show the overview-page
			Activity tmpA = ViewManager.getManager().getTopActivity();
			
			// Both checks below can apply: the overview may be shown here and again by the next
			// check, or be followed by presentStructure.
			if (tmpA != null && tmpA instanceof DeviceActivity)
			{
				ViewManager.getManager().showOverview(this);
            }
			if (!this.informAboutStructureUpdate && BackgroundManager.getManager().isConnected())
			{
				ViewManager.getManager().showOverview(this);
			}
			else
			{
				BackgroundManager.getManager().presentStructure();
			}
			this.mCurrentStructure.registerListeningBlockfunctions();
		}
	}

	private void startDownloadStatisticFiles()
	{
		// Runs only after the Miniserver reported a new statistics date; it is called both on that
		// report and when the image download finishes.
		if (this.needDownloadStatisticFiles)
		{
			this.downloadStatisticFiles();
		}
	}
	
	/**
	 * Sets the serial number of the device and passes it on to the
	 * statistic data manager.
	 * 
     * @param deviceSerialNumber
     * Serial number of the device.
	 */
	public void setSerialNumber(final String deviceSerialNumber)
	{
        this.serialNo = deviceSerialNumber;
        StatisticDataManager.getManager().setSerialNumber(deviceSerialNumber);
	}

	/**
	 * Sets and saves the local ip of this Device.
	 * 
	 * @param localIp
	 * Local ip of this device.
	 * 
	 * @param changedByUser
	 * True if the value was changed by user and should be persisted.
	 */
	public void setLocalIp(String localIp, boolean changedByUser)
	{
		// Null is never stored. A user change always wins. Otherwise the value only fills an empty
		// slot, or replaces it with a non-empty value while connected remotely, so the local IP is
		// not changed while in use.
		if (localIp != null && (changedByUser || this.mLocalIp == null
                || (!localIp.equals("") && this.mDeviceState ==
                        DeviceState.RemoteConnected)))
		{
			this.mLocalIp = localIp;
		}
	}

	/**
	 * Sets and saves the remote url of this Device.
	 * 
	 * @param remoteUrl
	 * Remote url of this device.
	 * 
	 * @param changedByUser
	 * True if the value was changed by user and should be persisted.
	 */
	public void setRemoteUrl(String remoteUrl, boolean changedByUser)
	{
		// Mirrors setLocalIp: outside user changes, the remote URL is replaced only while
		// connected locally, and only by a non-empty value.
		if (remoteUrl != null
				&& (changedByUser
				|| this.mRemoteUrl == null
                || (!remoteUrl.equals("") && this.mDeviceState ==
                        DeviceState.LocalConnected)))
		{
			this.mRemoteUrl = remoteUrl;
		}
	}

	/**
	 * Sets the device name of this device.
	 * 
	 * @param identity
	 * Device name of the device.
	 */
	public void setDeviceName(String identity)
	{
        this.mDeviceName = identity;
	}

	/**
	 * Sets the device name of this device.
	 * 
	 * @param user
	 * User.
	 * @param identity
	 * Device name of the device.
	 */
	public void setDeviceName(String user, String identity)
	{
        this.users.setdeviceName(user, identity);
	}

	/**
	 * Sets the config version of this device.
	 * 
     * @param configVersion
     * Config version of the device, four dot-separated numbers.
     */
    public void setConfigVersion(String configVersion) {
        this.configVersionString = configVersion;
        String[] split = configVersion.split("\\.");
        int minorVer = Integer.parseInt(split[1]);
        int month = Integer.parseInt(split[2]);
        int day = Integer.parseInt(split[3]);
        this.mConfigVersion = Float.valueOf(String.format("%s.%02d%02d%02d",
                split[0], minorVer, month, day));
        }

	/**
	 * Sets the utc offset of this device.
	 * 
	 * @param utcOffset
	 * utcOffset of this device
	 */
	public void setUTCOffset(int utcOffset)
	{
		this.mUtcOffset = utcOffset;
	}

	/**
	 * Sets the time offset of this device in seconds by a string parsable
	 * to date time.
	 * 
	 * @param serverTime
	 * ServerTime.
	 */
	public void setTimeOffset(String serverTime)
	{
        // Both times are read in the phone's default zone. Example: a server time of 12:00:30
        // against a phone time of 12:00:00 gives 30; a server behind the phone gives a negative
        // offset.
        DateTime utcTime = DateTime.parse(serverTime,
                DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));
		DateTime phoneNow = new DateTime();
        this.mTimeOffset = (int) ((utcTime.getMillis() -
				phoneNow.getMillis()) / 1000);
	}

	/**
	 * Sets whether a device supports
	 * secured authentication.
	 *
	 * @param supportsSec
	 */
	public void setSupportSecAuthentication(boolean supportsSec)
	{
		LoxLog.e(this, "setting support sec authentication to "
				+ supportsSec);
		this.supportsSecAuthentication = supportsSec;
	}

	public String createUuid()
	{
		return UUID.randomUUID().toString();
	}

	/**
	 * Saves the given structure.
	 * 
	 * @param structure
	 * Structure to be saved.
	 */
	private void saveStructure(Structure structure)
	{
		String archiveFileName =
				FileNameMaker.makeFilename(this.users.defaultUser, this.serialNo,
						this.getConnectedMode());

		try
		{
			Archiver.save(archiveFileName, structure);
		}
		catch (IOException ex)
		{
			LoxLog.e(this, ex.getMessage());
		}
	}

	/**
	 * Reloads the structure.
	 */
	public void reloadStructure()
	{
		LoxLog.d(this, "Reloading structure");
		// Drops the ImageBox and the structure, so the download rebuilds both.
		this.clearStoredData();
		this.mReceiver = null;
		// Makes onStructureReceive open the overview directly while connected.
		this.informAboutStructureUpdate = false;
		this.downloadStructure();
	}

	/**
	 * Downloads statistic files for persisting log files for energy
	 * consumption.
	 */
	private void downloadStatisticFiles()
	{
		// Statistics are requested only while no image download is running. Otherwise
		// onImageDownloadFinish retries as long as needDownloadStatisticFiles is true.
		if (BinaryDownloader.getDownloader().getState() ==
                BinaryDownloaderState.Finished
				|| BinaryDownloader.getDownloader().getState() ==
                        BinaryDownloaderState.Disconnected)
		{
			StatisticFilesManager.getManager()
					.requestStatisticFiles(this);
		}
	}

	public void onDateStatisticFilesReceived(String date)
	{
		LoxLog.i(this, "Received new statistics.xml date = " + date);
		// Downloads only when the date differs from the stored statistics date and the config
		// version supports statistics; otherwise the pending flag is cleared.
		if (!StatisticDataManager.getManager()
				.getStatisticFilesDate().equals(date)
				&& StatisticFilesManager.supportsStatistic(this.mConfigVersion))
		{
			this.needDownloadStatisticFiles = true;
			StatisticDataManager.getManager()
				.setSerialNumber(this.serialNo);
			
			this.startDownloadStatisticFiles();
		} 
		else
		{
			this.needDownloadStatisticFiles = false;
		}
	}
	
	public void onImageDownloadFinish()
	{
		this.startDownloadStatisticFiles();
	}

    /**
    *
    * return the config version string of the device.
    * @return config version string
    */
    public String getConfigVersionString()
    {
        return configVersionString;
    }

	//================================================================//
	//	inner interfaces
	//================================================================//

	/**
	 * Interfaces for fetching the connection mode through a Functor.
	 */
    public interface ConnectionModeReceiver {
		/**
		 * Called when a Async Task has finished detecting the connection mode.
		 * 
         * @param mode
         * Detected connection mode.
         * @param address
         * Reachable address of the device.
         * @param httpCode
         * Code that has been returned by the http request.
         * @param mac
         * Mac address reported by the check.
         */
        void onConnectionModeReceived(Mode mode, String address, int httpCode,
                                      String mac);
	}
}
