/*
 * Adapts a list of devices to list rows showing the name, a connected marker, a settings icon and
 * a remove icon. Rows are recycled through a ViewHolder, and each icon carries its row position as
 * a tag so one shared click handler can find the device. Removal confirms with a dialog, then
 * updates the archive, the shared list, the calling fragment and the view. The selected row and
 * the row's place in the list choose a background with matching corners.
 */
package com.calrovik.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.BackgroundManager;
import com.calrovik.app.Device;
import com.calrovik.app.R;
import com.calrovik.app.archive.Archive;

import java.util.List;

public class ArchiveAdapter extends BaseAdapter implements View.OnClickListener {
            
    private final LayoutInflater layoutInflater;  
    /**
     * This is the list passed in by the fragment; removals in onClick change that same list.
     */
    private final List<Device> deviceList;
    private final ArchiveFragment caller;
    /**
     * Position of the highlighted row; -1 means none, because no position equals it.
     */
    private int currentDevicePosition = -1;
  
    public ArchiveAdapter(ArchiveFragment callingFragment, List<Device> serverList) {
        
        layoutInflater = LayoutInflater.from(callingFragment.getActivity());
        caller = callingFragment;
        deviceList = serverList;
        
    }
  
    @Override
    public int getCount() {
        return deviceList.size();
    }
  
    @Override
    public Object getItem(int position) {
        return deviceList.get(position);
    }
  
    @Override
    public long getItemId(int position) {
        return position;
    }
  
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        ViewHolder holder = null;
  
        // Inflation and findViewById run only for new rows; recycled rows reuse the holder stored
        // in their tag.
        if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.listview_archive_cell, null);
			holder = new ViewHolder();
			
			holder.tvDeviceName = (TextView)convertView.findViewById(R.id.device_name);
			holder.ivConnected  = (ImageView)convertView.findViewById(R.id.device_connected);
			holder.ivSettings   = (ImageView)convertView.findViewById(R.id.device_settings);
			holder.ivRemove     = (ImageView)convertView.findViewById(R.id.device_remove);
			// The adapter handles all icon clicks, so positions come from tags rather than from
			// the listener.
			holder.ivRemove.setOnClickListener(this);
			
			if(App.isInHdMode()) { 
				// In HD mode the settings icon is hidden and never gets a listener, so settings
				// clicks only happen on phones.
				holder.ivSettings.setVisibility(View.GONE);
			}
			else
				holder.ivSettings.setOnClickListener(this);
			
			convertView.setTag(holder);
        
        } 
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Background and tags are reset on every bind because a recycled view may have held
        // another position.
        convertView.setBackgroundResource(getBackground(position));
        
        Device device = deviceList.get(position);
        holder.tvDeviceName.setText(device.getDisplayIdentity(device.users.defaultUser) + " >");
        holder.ivRemove.setTag(position);
        holder.ivSettings.setTag(position);
        
        // A row is marked connected only if a connection exists and this device reports itself
        // connected.
        boolean isConnected = (BackgroundManager.getManager().isConnected() && device.isConnected());
        holder.ivConnected.setVisibility((!isConnected ) ? View.GONE : View.VISIBLE);

        return convertView;
    
    } 
    
    /**
     * Picks a background from the row's place and selection: a single row gets fully rounded
     * corners, the first gets top corners, the last gets bottom corners, and middle rows keep the
     * plain corners background; for example, position 0 of 3 selected gives cell_bg_selected_top.
     */
    private int getBackground(int _position) {
    	
    	int result = R.drawable.cell_bg_corners;
		boolean isSelected = (_position == currentDevicePosition);
		
    	if (isSelected) result = R.drawable.cell_bg_selected_corners;
    	
    	if (deviceList.size() == 1) {

    		if (isSelected) result = R.drawable.cell_bg_selected_rounded;
			else result = R.drawable.cell_bg_rounded;
    		
    	}
    	else if (_position == 0) {
    		
    		if (isSelected) result = R.drawable.cell_bg_selected_top;
    		else result = R.drawable.cell_bg_top;
    		
    	}
    	else if (_position == deviceList.size() - 1) {
    		
    		if (isSelected) result = R.drawable.cell_bg_selected_bottom;
    		else result = R.drawable.cell_bg_bottom;
    		
    	}

    	return result;
    	
    }
  
    private static class ViewHolder {
        public TextView  tvDeviceName;
        public ImageView ivConnected;
        public ImageView ivSettings;
        public ImageView ivRemove;
    }
    
    /**
     * Redraws all rows so the old and new selected rows both update their backgrounds.
     */
    public void setCurrentServerPosition(int position) {
    	currentDevicePosition = position;
    	notifyDataSetChanged();
    }

	@Override
	public void onClick(View v) {

		// The tag was set in getView as an Integer position; pos and device are final so the
		// confirm listener can use them later.
		final int pos = (Integer)v.getTag();
		final Device device = deviceList.get(pos);
		
		if (v.getId() == R.id.device_remove) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(caller.getActivity());
			dialogBuilder
				.setTitle(App.getStringResource(R.string.IDS_APPSTRING_ARCHIVE_DELETE_TITLE))
				.setCancelable(false)
				.setMessage(String.format(App.getStringResource(R.string.IDS_APPSTRING_ARCHIVE_DELETE_MESSAGE), device.getDisplayIdentity(device.users.defaultUser)))
				.setPositiveButton(R.string.IDS_APPSTRING_APP_YES, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The device is removed from the archive, then from the shared list, then
						// the fragment is told with the old position, and only then is the list
						// refreshed.
						Archive.getArchive().removeDevice(device);
						deviceList.remove(device);
						caller.removeDevice(device, pos);
						ArchiveAdapter.this.notifyDataSetChanged();
					}
					
				})
				.setNegativeButton(R.string.IDS_APPSTRING_APP_NO, null);
			
			AlertDialog newDeviceAlert = dialogBuilder.create();
			newDeviceAlert.show();
		}
		else if (v.getId() == R.id.device_settings) {
			ViewManager.getManager().showSettings(device, false);
		}
		
	}

}
