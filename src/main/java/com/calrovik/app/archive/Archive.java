package com.calrovik.app.archive;

import com.calrovik.app.Device;
import com.calrovik.app.LoxLog;
import com.calrovik.app.enumeration.Mode;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Archive contains all {@link Device} objects that have been stored. It can
 * store the Archive permanently. Filename is constant, so only one single
 * Archive is possible.
 */
public class Archive implements Serializable {
    /**
     * Changing this value makes archive files already on disk fail to deserialize, and getArchive
     * then starts over with an empty Archive.
     */
    private static final long serialVersionUID = 2215497879252225322L;

    /**
     * Keyed by serial number. The whole map is written with the Archive, so every Device in it
     * must be serializable for save to succeed.
     */
    public Map<String, Device> mDevices = new HashMap<>();
    public Device mDefaultDevice = null;

    public static final String ARCHIVE_FILENAME = "archive.laa";
    /**
     * Cached instance, filled on the first getArchive call and reused afterwards.
     */
    public static Archive archive = null;

    /**
     * Always use this function to get the {@link Archive} - It will load the
     * current archive if it hasn't been loaded yet.
     *
     * @return Returns the {@link Archive}
     */
    public static Archive getArchive() {
        // A missing file (load returns null) and an unreadable one (load throws) both end in a new
        // empty Archive, so callers never get null.
        if (archive == null) {
            try {
                archive = (Archive) Archiver.load(ARCHIVE_FILENAME);
                if (archive == null) {
                    archive = new Archive();
                }
            } catch (Exception e) {
                LoxLog.e(Archive.class, "Error loading the current archive. Creating one: " + e.getMessage());
                archive = new Archive();
            }
        }
        return archive;
    }

    public void clearArchive() {
        // Stored structures are removed while the devices can still be reached, before the map is
        // cleared below.
        for (Device d : mDevices.values()) {
            d.users.removeStoredStructures();
        }
        mDevices.clear();
        mDefaultDevice = null;
        save();
    }

    public void removeDevice(Device device) {
        Device dev = mDevices.get(device.getSerialNumber());
        if (dev != null) {
            // Only the default user of the given device is removed. The device stays archived
            // while other users remain and is dropped only after its last user goes.
            if (device.users.defaultUser != null) {
                String user = device.users.defaultUser;
                dev.users.removeUser(user);
            }
            if (dev.users.getUsers().isEmpty()) {
                device.clearStoredData();

                mDevices.remove(device.getSerialNumber());
                mDevices.remove(device.uuid);
            }
            save();
        }
    }

    public void addDevice(Device device) {
        mDevices.put(device.getSerialNumber(), device);
        save();
    }

    /**
     * Whenever new Device objects has been received by a network discovery, call
     * this function. It will replace the devices in the archive - except for
     * the usernames & passwords.<br>
     * The order of the parameters is important. Otherwise the users won't be
     * copied!
     *
     * @param device
     * @param serialNo
     */
    public void updateDevice(Device device, String serialNo) {
        if (serialNo == null) {
            serialNo = device.getSerialNumber();
        }

        // The old entry is looked up under serialNo, which can differ from the new device's own
        // serial number, and before the removal below can take it away.
        Device dev = mDevices.get(serialNo);
        boolean containedDev = false;
        if (mDevices.containsKey(device.getSerialNumber())) {
            mDevices.remove(device.getSerialNumber());
            containedDev = true;
            LoxLog.e(this, "contained device with the same UUID");
        }

        // After the removal above the map never holds this serial, so containedDev alone decides.
        // A device that was not archived before is not added.
        if (!mDevices.containsKey(device.getSerialNumber()) && !containedDev) {
            LoxLog.d(this, "Device not updated - not in the list.");
        } else {
            // Copy the stored users, except the default user of the new device
            if (dev != null) {
                for (String user : dev.users.getUsers()) {
                    // The new device's default user is skipped, so its own entry is kept and not
                    // overwritten by the stored one.
                    if (!device.users.isDefault(user)) {
                        device.users.addUser(user, dev.users.getPassword(user));
                        device.users.setdeviceName(user, dev.users.getDeviceName(user));
                    }
                }
            }
            // Stored under serialNo, so a device can be archived under a key other than its own
            // serial number.
            mDevices.put(serialNo, device);
            save();
        }
    }

    /**
     * Returns the given Device. If id not available, return null.
     *
     * @param serialNo The id of the device that shall be returned.
     * @return A {@link Device} object.
     */
    public Device getDevice(String serialNo) {
        Device device = null;
        if (mDevices.containsKey(serialNo)) {
            device = mDevices.get(serialNo);
        } else {
            LoxLog.d(this, "Device not found - not in the list.");
        }
        return device;
    }

    /**
     * Returns all reachable Devices from the {@link Archive}, one per stored user.
     *
     * @param mode
     * @return A list of reachable devices.
     */
    public List<Device> getReachableDevices(Mode mode) {
        List<Device> reachableDevices = new ArrayList<>();

        for (Device currDev : mDevices.values()) {
            // LocalRemote and LocalOrRemote accept every device whatever its reachability.
            if (mode == currDev.getReachability() || mode == Mode.LocalRemote || mode == Mode.LocalOrRemote) {
                // One entry per stored user, so a device with three users appears three times in
                // the result.
                for (String currUser : currDev.users.getUsers()) {
                    String pw = currDev.users.getPassword(currUser);
                    Device tmpDevice = new Device(currDev);
                    // Null user names produce no entry.
                    if (currUser != null) {
                        tmpDevice.users.addUser(currUser, pw);
                        tmpDevice.setDeviceName(currUser, currDev.getDisplayIdentity(currUser));
                        reachableDevices.add(tmpDevice);
                    }
                }
            }
        }
        return reachableDevices;
    }

    /**
     * Stores the current state of the Archive permanently.
     */
    private void save() {
        try {
            // Failures are only logged. The in-memory state stays changed even when writing the
            // file fails.
            Archiver.save(ARCHIVE_FILENAME, this);
        } catch (IOException e) {
            LoxLog.e(this, "Error saving the current archive. Reason: " + e.getMessage());
        }
    }
}
