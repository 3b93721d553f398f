/*
 * Array adapter for found devices that shows each device name in the default cell layout and gives
 * it a background matching its place in the list. For example, with 3 devices the backgrounds are
 * top, corners and bottom, and a single device gets the rounded background.
 */
package com.calrovik.app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calrovik.app.Device;
import com.calrovik.app.R;

public class SearchAdapter extends ArrayAdapter<Device> 
{
	public SearchAdapter( Context context ) {
		super( context, R.layout.layout_default_cell, R.id.element_name );
	}
	
	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		// Get view
		View view = super.getView( position, convertView, parent );
		
		// Get device from list
		String device = getItem(position).getDeviceName();

		// Select background
		int resId = R.drawable.cell_bg_corners; 
		if(this.getCount() == 1) {
			// Is only element in list
			resId = R.drawable.cell_bg_rounded;
		} else if( position == 0 ) {
			// Is top element
			resId = R.drawable.cell_bg_top;
		} else if( position == this.getCount() - 1 ) {
			// Is last element
			resId = R.drawable.cell_bg_bottom;
		}
		view.setBackgroundResource( resId );
		
		// Set device name
		TextView tmpNameText = ( TextView ) view.findViewById( R.id.element_name );
		// The name is set explicitly, replacing the default text the superclass binds from the
		// Device object.
		tmpNameText.setText( device );
		
		return view;
	}
}
