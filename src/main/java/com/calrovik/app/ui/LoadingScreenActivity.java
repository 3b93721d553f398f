/*
 * Shows a full-screen loading screen with an endlessly rotating indicator and a text taken from
 * the "textId" intent extra. The title bar and menu are hidden, so the abort button and the back
 * key are the only ways out. Both go through abortConnecting, which disconnects, shows the archive
 * and finishes this activity.
 */
package com.calrovik.app.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovik.app.BackgroundManager;
import com.calrovik.app.R;
import com.calrovik.app.ui.view.TitlebarView;

public class LoadingScreenActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Static flag shared with other screens; onCreate clears it once this screen exists.
	 */
	public static boolean startingLoadingScreen = false;
	private TextView tvText;
	
	/** 
	 * Loading activity 
	 */
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		
		setContentView( 
			R.layout.activity_loading, false );
		// Cleared here so the flag is false from the moment the screen is created.
		LoadingScreenActivity.startingLoadingScreen = false;

		// Hide top panel and menu
		TitlebarView tb = super.getTitlebar();
		tb.setWeatherButtonVisible( false );
		tb.setLeftButtonVisible( false );
		tb.setRightButtonVisible( false );
		tb.setVisibility( View.GONE );
		super.setAllowMenu( false );
		
		// Init rotating image
		ImageView ivLoading = (ImageView) 
			findViewById( R.id.titlebar_loading_indicator );
        Animation rotation = 
        	AnimationUtils.loadAnimation( this, R.anim.rotation );
        // Overrides whatever repeat count the animation resource has, so the indicator spins until
        // the activity ends.
        rotation.setRepeatCount( Animation.INFINITE );
        ivLoading.setAnimation( rotation );
        
        // Connection abort button
        findViewById( R.id.titlebar_loading_abort )
        		.setOnClickListener( this );
        		
        this.tvText = (TextView)findViewById( R.id.loading_text );
        
        // The launching intent must carry extras, because getExtras() is used without a check.
        String text = getIntent().getExtras().getString("textId");
        this.updateText(text);
        
	}
	
	/**
	 * Public and posted to the UI thread, so a connection running on another thread can change the
	 * message.
	 */
	public void updateText(final String text) {
		// Update text
		super.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	tvText.setText(text);
            }
	    });
	}
	
	/** 
	 * Also abort connecting when back key is pressed
	 */
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		if( keyCode == KeyEvent.KEYCODE_BACK ) {
			this.abortConnecting();
		}
		// The back key still reaches the base handler after the abort.
		return super.onKeyDown( keyCode, event );
	}
	
	/** 
	 * Cancel connecting and go back to archive
	 */
	@Override
	public void onClick( View v ) {
		if( v.getId() == R.id.titlebar_loading_abort ) {
			abortConnecting();
		}
	}
	
	private void abortConnecting() {
		BackgroundManager.getManager().disconnect();
		ViewManager.getManager().showArchive();
		super.finish();
	}
}
