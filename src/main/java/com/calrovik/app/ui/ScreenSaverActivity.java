/*
 * Screen saver that hides the title bar and system UI and shows the time and date at a dimmed
 * brightness. A background thread calls updateContentText every 10 seconds. Each call formats the
 * current time, then on the UI thread lowers the brightness, hides the unlock button and moves the
 * text block to a random offset. A touch restores full brightness, centres the text and shows the
 * unlock button until the next tick. Tapping unlock, pausing, or losing AC/USB power each stop the
 * loop, tell ViewManager the saver closed, and finish.
 */
package com.calrovik.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrovik.app.R;
import com.calrovik.app.definition.UIDefinitions.BackgroundType;
import com.calrovik.app.ui.view.CustomButton;
import com.calrovik.app.util.SystemUiHider;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Full-screen screen saver activity that hides the system UI (i.e.
 * status bar and navigation/system bar) and shows time and date.
 * 
 * @see SystemUiHider
 */
public class ScreenSaverActivity extends BaseActivity implements OnTouchListener, OnClickListener{
	
	/**
	 * Loop flag for the update thread. Once cleared, the thread exits after its current sleep of
	 * up to 10 seconds.
	 */
	private boolean running;

	/**
	 * Update time & date position interval in milliseconds.
	 */	
	private static final int UPDATE_TEXT_POSITION_INTERVALL = 10000;
	
	private TextView contentViewTime;
	private TextView contentViewDate;
	private CustomButton unlockButton;
	private RelativeLayout layoutTextViews;
	
	private String contentTextTime;
	private String contentTextDate;
	
	/**
	 * Set in onPause so onDestroy does not repeat the shutdown, which would unregister the
	 * receiver twice.
	 */
	private boolean isPaused;
	private boolean isDeviceCharged;
	
	/**
	 * The instance of the {@link SystemUiHider} for this activity.
	 */
	private SystemUiHider mSystemUiHider;
	private static final int HIDER_FLAGS = 6;
	
	 // Register receiver to know whether the device is plugin or not
    private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Extract the information from the intent
			int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			// Only AC or USB counts as charging. Any other value, including the -1 default, closes
			// the saver. Because the battery broadcast is sticky, this runs right after
			// registration, so an unplugged device leaves at once.
			setDeviceCharged((plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB));

		}
	};

	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView( 
				R.layout.activity_screen_saver, false );
		
		// Register battery receiver
    	registerReceiver( this.mBatteryInfoReceiver, new IntentFilter(
            Intent.ACTION_BATTERY_CHANGED ) );
		
		super.getTitlebar().setVisibility(android.view.View.GONE);

		contentViewTime = (TextView)findViewById(R.id.fullscreen_time);
		contentViewDate = (TextView)findViewById(R.id.fullscreen_date);

		// Set up an instance of SystemUiHider to control the system UI for
		// this activity.
		mSystemUiHider = SystemUiHider.getInstance(this, contentViewTime,
				HIDER_FLAGS);
		mSystemUiHider.setup();

		// Init unlock button
		unlockButton = (CustomButton)findViewById(R.id.screensaver_unlock);
		unlockButton.showHorizontal(
			R.string.IDS_APPSTRING_SETTINGS_SCREEN_SAVER_UNLOCK, 
			R.drawable.unlock, R.drawable.unlock );
		unlockButton.setBackgroundType(BackgroundType.Rounded);
		unlockButton.setOnClickListener(this);

		layoutTextViews = (RelativeLayout)findViewById(R.id.screensaver_text_views);
		// Called once directly so the text is shown before the thread's first run.
		updateContentText();
		
		// Touch listener to change brightness or change view to move
		// date and time.
		findViewById(R.id.root_layout_screensaver).setOnTouchListener(this);
		this.running = true;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (running) {
					updateContentText();
					try {
						// An interrupt is only logged, and the loop continues as long as running
						// is still true.
						Thread.sleep(UPDATE_TEXT_POSITION_INTERVALL);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		thread.start();
		isPaused = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		running = false;
		ViewManager.getManager().setScreenSaverClosed(true);
		// The saver never survives a pause: it finishes itself, and the receiver is unregistered
		// here.
		finish();
		//Unregister battery info receiver
		unregisterReceiver(this.mBatteryInfoReceiver);
		isPaused = true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Handles destruction without a prior onPause, so the shutdown and unregister happen
		// exactly once.
		if(!isPaused){
			running = false;
			ViewManager.getManager().setScreenSaverClosed(true);
			finish();
			//Unregister battery info receiver
			unregisterReceiver(this.mBatteryInfoReceiver);
		}
	}
	
	private  void updateContentText(){
		Date myDate = new Date();

		// The date shows the full weekday name followed by day.month.year. The time uses 24-hour
		// hours and minutes.
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd.MM.yyyy");
		String date = sdf.format(myDate);

		SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
		String time = sdfTime.format(myDate);

		contentTextTime = time;
		contentTextDate = date;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Make brightness lower
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
				params.screenBrightness = 0.2f;
				getWindow().setAttributes(params);
				// Each tick hides the unlock button again, so after a touch it stays visible for
				// at most one interval.
				unlockButton.setVisibility(CustomButton.GONE);
				// Move text views.
				DisplayMetrics metrics = getResources().getDisplayMetrics();
				// With widthPixels 1080 the range is -440..440. The random helper floors
				// Math.random()*881 into 0..880 and adds -440, so both ends are reachable.
				int x = random( -(metrics.widthPixels/2) + 100, (metrics.widthPixels/2) - 100);
				int y = random( -(metrics.heightPixels/2) + 100, (metrics.heightPixels/2) - 100);

				// showing the display details in corresponding dimensions
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(x, y, 0, 0);
				layoutTextViews.setLayoutParams(lp);
				//Update text view values	
				contentViewTime.setText(contentTextTime);
				contentViewDate.setText(contentTextDate);						
			}
		});
	}

	@Override
	public void onClick(View v) {
		if(v.equals(unlockButton)){
			running = false;
			ViewManager.getManager().setScreenSaverClosed(true);
			finish();	
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Keep the screen on and restore full brightness
		params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		params.screenBrightness = 1f;
		getWindow().setAttributes(params);
		
		
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centring the text replaces the random margins until the next tick moves it again.
        params2.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutTextViews.setLayoutParams(params2);
		unlockButton.setVisibility(CustomButton.VISIBLE);
		// Returning false leaves the event unconsumed, so other handlers still see it.
		return false;
	}
	
	public boolean isDeviceCharged() {
		return isDeviceCharged;
	}

	public void setDeviceCharged(boolean isDeviceCharged) {
		this.isDeviceCharged = isDeviceCharged;
		if(!this.isDeviceCharged){
			// close the screenSaver
			running = false;
			ViewManager.getManager().setScreenSaverClosed(true);
			finish();	
		}
	}

	private static int random(int lower, int uppper){
        // Both bounds are inclusive, because of the +1 before the floor.
        return (int)(Math.random() * ( uppper - lower + 1 )) + lower;
    }
	
}
