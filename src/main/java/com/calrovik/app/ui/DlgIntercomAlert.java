/*
 * Popup for an intercom bell. It looks up the intercom element named by the "UUID" extra in the
 * current device's structure, then shows its name and video with answer and ignore buttons. While
 * connected it listens to the bell state and closes when that state reads 0. Video follows the
 * lifecycle: brought to the foreground in onPostCreate, played in onResume, paused in onPause and
 * stopped in onDestroy, and any video error is passed on to the answer screen.
 */
package com.calrovik.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.BackgroundManager;
import com.calrovik.app.Device;
import com.calrovik.app.R;
import com.calrovik.app.element.BlockfunctionIntercom;
import com.calrovik.app.state.StateDispatcherListener;
import com.calrovik.app.state.StateValue;
import com.calrovik.app.ui.view.CustomButton;
import com.calrovik.app.ui.view.IntercomVideoPlayer;

import java.util.Map;

public class DlgIntercomAlert extends Activity 
							  implements View.OnClickListener, StateDispatcherListener, IntercomVideoPlayer.VideoListener {

	private IntercomVideoPlayer mVidPlayer;
    private BlockfunctionIntercom mFunction;
    private int vidState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Masking screenLayout keeps only the screen size class.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        // Force portrait orientation on small and normal screens
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL ||
                screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

		setContentView(R.layout.dialog_intercom_alert);

		String elementName = "";
		
		// Without a current device or structure, mFunction stays null and the title becomes just "
		// Popup". Answer and ignore then only close the dialog.
		Device dev = BackgroundManager.getManager().getCurrentDevice();
		if (dev != null && dev.getStructure() != null) {
			String uuid = getIntent().getExtras().getString("UUID");	
			mFunction = (BlockfunctionIntercom)dev.getStructure().getActionElement(uuid);
			elementName = mFunction.getElementName();
		}
		
		setTitle(elementName + " Popup");
		
        TextView lblTitle = (TextView)findViewById(R.id.dlg_intercom_title);
        lblTitle.setText(elementName);
        
        findViewById(R.id.dlg_intercom_close).setOnClickListener(this);

        mVidPlayer = (IntercomVideoPlayer)findViewById(R.id.dlg_intercom_video_player); 

        CustomButton btnIgnore = (CustomButton)findViewById(R.id.dlg_intercom_ignore);
        btnIgnore.showHorizontal(R.string.IDS_APPSTRING_INTERCOM_IGNORE, R.drawable.xmark_red, R.drawable.xmark_red);
        btnIgnore.setBackgroundResource(R.drawable.cell_bg_left);
        btnIgnore.setOnClickListener(this);

        CustomButton btnAnswer = (CustomButton)findViewById(R.id.dlg_intercom_answer);
        btnAnswer.showHorizontal(R.string.IDS_APPSTRING_INTERCOM_ANSWER, R.drawable.tickmark_green, R.drawable.tickmark_green);
        btnAnswer.setBackgroundResource(R.drawable.cell_bg_right);
        btnAnswer.setOnClickListener(this);

        if (mFunction != null) {
        	mVidPlayer.setSource(mFunction.getVideoInfo(), this);
        }
        

        // Stays 0 until onVideoError stores an error code, and is forwarded as the "Video" extra
        // when answering.
        vidState = 0;
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		
		// Registers for bell changes only while connected. onDestroy unregisters whenever a
		// dispatcher and an element exist.
		if (BackgroundManager.getManager().isConnected()) {
            BackgroundManager.getManager().getStateDispatcher().register(this, mFunction.uuidStateBell);
        }

        if (mVidPlayer.hasValidSource()) {
            mVidPlayer.moveVideoToForeground(true);
        }
        
		super.onPostCreate(savedInstanceState);
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();

        if (mVidPlayer.hasValidSource()) {
            mVidPlayer.playPauseVideo(true);
        }

		App.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();

        if (mVidPlayer.hasValidSource()) {
            mVidPlayer.playPauseVideo(false);
        }

		App.activityPaused();
	}

	@Override
	protected void onDestroy() {
        if (mVidPlayer.hasValidSource()) {
            mVidPlayer.stopVideo();
        }
        
        if (BackgroundManager.getManager().getStateDispatcher() != null && mFunction != null) {
            BackgroundManager.getManager().getStateDispatcher().unregister(this, mFunction.uuidStateBell);
        }
        
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
        // Answer opens the full intercom screen with the action uuid and video state. Ignore sends
        // the "answer" command to the element. Every click, including close, ends this popup.
        if (v.getId() == R.id.dlg_intercom_answer && mFunction != null) {
        	Intent intent = new Intent(this, BFIntercomActivity.class);
            intent.putExtra("UUID", mFunction.uuidAction);
            intent.putExtra("Video", vidState);
            startActivity(intent);
        }
        else if (v.getId() == R.id.dlg_intercom_ignore && mFunction != null) {
        	mFunction.sendCommand("answer");
        }
        
        finish();
	}

    @Override
    public void onVideoError(int error) {
        vidState = error;
    }

	@Override
	public void onStateChanged(Map<String, StateValue> states) {
        if (states.containsKey(mFunction.uuidStateBell)) {
            // A bell value of 0 closes the popup on its own, without user input.
            if (states.get(mFunction.uuidStateBell).value.intValue() == 0) {
                finish();
            }
        }
        
	}

}
