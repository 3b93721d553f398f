/*
 * Shows the archive's reachable devices in a list and keeps one of them selected, reporting
 * choices, deletions and an empty archive to an ArchiveListener. onResume rebuilds the list and
 * adapter through reloadArchiveList, and in HD mode a selection is then restored: the last
 * selected serial number if one is stored, otherwise the entry matching the background manager's
 * current device whose users hold the current user as default. Taps and removals go through
 * selectDevice, which shares currentServerPosition and lastSelectedDevice with that restore path.
 * setArchiveListener must be called before the fragment resumes, since the listener is used
 * without a null check.
 */
package com.calrovik.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calrovik.app.App;
import com.calrovik.app.BackgroundManager;
import com.calrovik.app.Device;
import com.calrovik.app.LoxLog;
import com.calrovik.app.R;
import com.calrovik.app.archive.Archive;
import com.calrovik.app.enumeration.Mode;

import java.util.List;

public class ArchiveFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ArchiveListener archiveListener;

    private ArchiveAdapter archiveAdapter;

    private ListView mContent;

    private List<Device> mDevices;

    /**
     * Serial number of the last selected device; it outlives list reloads, so the same device is
     * found again even when its index changes, and only reset clears it.
     */
    private String lastSelectedDevice;
    /**
     * Index into mDevices of the selected row; the posted runnables read it when they run, so a
     * change made within the 100 ms delay is what gets highlighted.
     */
    private int currentServerPosition;

    public interface ArchiveListener {
        /**
         * Receives null when selectDevice runs on an empty list.
         */
        void onDeviceSelected(Device isSelected);

        void onDeviceDeleted(Device device);

        void onArchiveEmpty();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_archive, container, false);
        // The layout's root is the ListView itself, so this cast requires fragment_archive to have
        // a ListView as its root.
        mContent = (ListView) view;
        mContent.setOnCreateContextMenuListener(this);
        mContent.setOnItemClickListener(this);
        mContent.setSelected(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadArchiveList();
    }

    public void reloadArchiveList() {
        // A fresh list and adapter are built on every call; only the selection fields carry over
        // from the previous list.
        mDevices = Archive.getArchive().getReachableDevices(Mode.LocalOrRemote);
        archiveAdapter = new ArchiveAdapter(ArchiveFragment.this, mDevices);
        mContent.setAdapter(archiveAdapter);

        updateDeviceList();
    }

    private void updateDeviceList() {
        // An empty list reports onArchiveEmpty in any mode, while a non-empty list outside HD mode
        // leaves the selection untouched.
        if (mDevices.size() == 0) {
            archiveListener.onArchiveEmpty();
        } else if (mDevices.size() > 0 && App.isInHdMode()) {
            Device currDev = BackgroundManager.getManager().getCurrentDevice();
            String currUser = BackgroundManager.getManager().getCurrentUser();

            if (lastSelectedDevice != null) {
                // The stored serial is resolved back to a device and looked up in the fresh list;
                // if the archive no longer knows that serial, currentServerPosition keeps its
                // previous value.
                Device lastDevice = Archive.getArchive().getDevice(lastSelectedDevice);
                if (lastDevice != null) {
                    currentServerPosition = mDevices.indexOf(lastDevice);
                    if (currentServerPosition == -1) {
                        currentServerPosition = 0;
                        LoxLog.e(this, "had to set current server position to 0, because device was not in the list");
                    }
                }
            } else {
                if (currDev == null || currUser == null) {
                    currentServerPosition = 0;
                } else {
                    // Takes the first entry equal to the current device whose users treat the
                    // current user as default; with no match the previous position is kept.
                    for (int i = 0; i < mDevices.size(); i++) {
                        if (mDevices.get(i).equals(currDev) && mDevices.get(i).users.isDefault(currUser)) {
                            currentServerPosition = i;
                            break;
                        }
                    }
                }
            }

            // The selection is reapplied even when it is unchanged, so in HD mode the listener
            // hears onDeviceSelected on every resume.
            currDev = mDevices.get(currentServerPosition);
            lastSelectedDevice = currDev.getSerialNumber();
            archiveListener.onDeviceSelected(currDev);
            // delayed so the list has laid out before the selection is applied
            mContent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    archiveAdapter.setCurrentServerPosition(currentServerPosition);
                    mContent.requestFocusFromTouch();
                    mContent.setSelection(currentServerPosition);
                }
            }, 100);
        }

    }

    public void setArchiveListener(ArchiveListener archiveListener) {
        this.archiveListener = archiveListener;
    }

    /**
     * Updates the selection after a device was removed from the archive
     *
     * @param targetDevice The removed device
     * @param lastPos      The position of the removed item
     */
    public void removeDevice(Device targetDevice, int lastPos) {
        // notify the listener when the current device is deleted
        if (BackgroundManager.getManager().getCurrentDevice() != null
                && BackgroundManager.getManager().getCurrentDevice().equals(targetDevice)
                && (targetDevice.users.isDefault(BackgroundManager.getManager().getCurrentUser()))) {
            archiveListener.onDeviceDeleted(targetDevice);
        }

        // The selection is only adjusted in HD mode; in other modes only the deletion notice above
        // can be sent.
        if (App.isInHdMode()) {
            if (targetDevice != null) {
                // Only when both the removed device and the last selected one have a serial number
                if (targetDevice.getSerialNumber() != null && targetDevice.getSerialNumber().length() > 0
                        && lastSelectedDevice != null && lastSelectedDevice.length() > 0) {
                    // If the last selected device is deleted, set the first in the list as the new selected one
                    if (targetDevice.getSerialNumber().equals(lastSelectedDevice)) {
                        selectDevice(0);
                        // If an item in the sidebar listview before lastSelectedDevice in the list, move the item focus up one step on the list
                    } else if (lastPos < currentServerPosition) {
                        // Example: with the selection at 3 and the item at 1 removed, the same
                        // device now sits at 2, so the index drops by one to stay on it; removals
                        // after the selection need no change.
                        currentServerPosition--;
                        selectDevice(currentServerPosition);
                    }
                }
            } else {
                // A null target puts the selection back on the first row.
                selectDevice(0);
            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectDevice(position);
    }

    public Device getDeviceByIndex(int index) {
        // Throws for an index outside the list; mDevices stays null until the first
        // reloadArchiveList.
        return mDevices.get(index);
    }

    public void reset() {
        // With the serial cleared, the next updateDeviceList selects by current device and user
        // instead of by the last pick.
        lastSelectedDevice = null;
    }

    private void selectDevice(int position) {
        if (mDevices.size() > 0) {
            // Out-of-range positions fall back to the first row, e.g. position 5 in a three-item
            // list selects index 0.
            if (position < 0 || position >= mDevices.size()) {
                position = 0;
            }
            Device device = mDevices.get(position);

            currentServerPosition = position;
            // Unlike updateDeviceList, this reports the selection in every mode; only the row
            // highlight is limited to HD mode.
            archiveListener.onDeviceSelected(device);
            lastSelectedDevice = device.getSerialNumber();

            if (App.isInHdMode()) {
                mContent.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        archiveAdapter.setCurrentServerPosition(currentServerPosition);
                        mContent.requestFocusFromTouch();
                        mContent.setSelection(currentServerPosition);
                    }
                }, 100);
            }
        } else {
            archiveListener.onDeviceSelected(null);
        }
    }
}
