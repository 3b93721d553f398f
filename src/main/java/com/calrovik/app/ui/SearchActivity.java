/*
 * Lists devices found by DeviceFinder in a name-sorted list, and tapping one asks
 * BackgroundManager to connect to it. Finder callbacks may arrive off the UI thread, so they are
 * posted to it before the adapter changes. The title bar's right button clears the list and starts
 * a new search.
 */
package com.calrovik.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calrovik.app.BackgroundManager;
import com.calrovik.app.Device;
import com.calrovik.app.DeviceFinder;
import com.calrovik.app.R;
import com.calrovik.app.ui.view.TitlebarView.TitlebarEvent;

import java.util.Comparator;

public class SearchActivity 
	extends BaseActivity 
	implements 
		android.widget.AdapterView.OnItemClickListener, 
		DeviceFinder.DeviceFinderEventListener 
{	
	private ListView mContent;
	private SearchAdapter mAdapter;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		setContentView( R.layout.fragment_archive, false );
		mContent = (ListView) findViewById( R.id.archive_devices );
		mContent.setOnItemClickListener( this );
		setTitle( R.string.IDS_APPSTRING_SEARCH_TITLE );
		setAllowMenu( false );
		
		// Show refresh button, hide add button
		getTitlebar().setWeatherButtonVisible( false );
		getTitlebar().setLeftButtonVisible( false );
		getTitlebar().setRightButtonResource( R.drawable.icon_refresh );
		
		// Init adapter
		mAdapter = new SearchAdapter( this );
		mContent.setAdapter( mAdapter );
		
		// Start search
		new DeviceFinder( this ).start();
	}
	
	@Override
	public void onItemClick( AdapterView<?> l, View v, int position, long id ) {
		// Get selected device
		Device tmpDevice = mAdapter.getItem( position ); 
		
		// Try to connect to selected device
		BackgroundManager.getManager().openConnection( tmpDevice );
	}

	/** 
	 * New valid device found while searching
	 */
	@Override
	public void onDeviceFound( final Device device ) {
		// Show device on GUI
		runOnUiThread( new Runnable() {
			@Override
			public void run() {					
				// New found device isn't already in list
				if( mAdapter.getPosition( device ) != -1 ) {
					return;
				}
				mAdapter.add( device );
				// The list is re-sorted after every insertion by case-insensitive device name, so
				// it stays alphabetical as results arrive.
				mAdapter.sort( new Comparator<Device>() {
					@Override
					public int compare( Device lhs, Device rhs ) {
						return lhs.getDeviceName().compareToIgnoreCase( rhs.getDeviceName() );
					}
				} );
				mAdapter.notifyDataSetChanged();
			}
		} );
	}

	@Override
	public void onTimeout() {
		runOnUiThread( new Runnable() {
			@Override
			public void run() {
			}
		} );
	}
	
	@Override
	public void onTitlebarEventReceived( TitlebarEvent event ) {
    // Right button clear list and restart search
		if( event == TitlebarEvent.Right ) {
			// The list is emptied before the new finder starts, so every device must be found
			// again.
			mAdapter.clear();
			new DeviceFinder( this ).start();
		} else {
		    super.onTitlebarEventReceived( event );
		}
	}
}
