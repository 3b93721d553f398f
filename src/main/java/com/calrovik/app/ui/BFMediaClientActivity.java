package com.calrovik.app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.BackgroundManager;
import com.calrovik.app.R;
import com.calrovik.app.element.BlockfunctionMediaClient;
import com.calrovik.app.enumeration.Mode;
import com.calrovik.app.state.StateDispatcherListener;
import com.calrovik.app.state.StateValue;
import com.calrovik.app.ui.view.CustomButton;
import com.calrovik.app.ui.view.Slider;
import com.calrovik.app.util.BitmapReflection;

import java.util.ArrayList;
import java.util.Map;

/**
 * BFMediaClientActivity handles the GUI of a media client function block.
 * 
 * <br/><br/><b>public void onCreate(Bundle savedInstanceState)</b>
 * <br/><i>Implements the standard onCreate() method from the Android Activity lifecycle.
 * Initializes the basic Layout and all other GUI elements by calling prepareUI().</i>
 * <br/><br/><b>private void prepareUI()</b>
 * <br/><i>Initializes the widgets via 'findViewById', sets the listeners for the widgets to 
 * handle touching events and finally loads the default cover image using the @drawable resource. 
 * Called by onCreate().</i>
 * <br/><br/><b>public boolean onTouch(View view, MotionEvent event)</b>
 * <br/><i>Handles touching on the lastTitle, stop, play and next buttons. On touch down the 
 * button is activated and the corresponding command is sent; on touch up or cancel the button 
 * is deactivated after a short delay.</i>
 * <br/><br/><b>public void onProgressChanged(Slider slider, double progress, boolean fromUser)</b>
 * <br/><br/><b>public void onStopTrackingTouch(Slider slider)</b>
 * <br/><i>Handle both the music title time slider and the volume slider.</i>
 * <br/><br/><b>public void onClick(View view)</b>
 * <br/><i>Handles clicks on the On/off, repeat and shuffle buttons, the cover and the volume icon.</i>
 * <br/><br/><b>private void processStateMaxVolume(Number value)</b>
 * <br/><br/><b>private void processStateVolume(Number value)</b>
 * <br/><br/><b>private void processStateCover(String value)</b>
 * <br/><br/><b>private void processStateSongArtist(String value)</b>
 * <br/><br/><b>private void processStateSongName(String value)</b>
 * <br/><br/><b>private void processStatePlayState(Number value)</b>
 * <br/><br/><b>private void processStateSource(Number value)</b>
 * <br/><br/><b>private void processStatePower(Number value)</b>
 * <br/><br/><b>private void processStateSourceList(String value)</b>
 * <br/>
 * <i>These functions get the states from the function block 
 * and handle the state changes. They remember the values locally 
 * mostly in the member vars and when needed edit the corresponding GUI 
 * elements on the UI thread.</i>
 * <br/><br/><b>private void handleAudioSource(String audioSource)</b>
 * <br/><i>Handles one entry of the source list. It places the source into a 
 * {@code TextView} element and adds it to the sources gallery. The selected 
 * source item in the gallery has another color (green).</i>
 * <br/><br/><b>public void onItemClick(AdapterView parent, View v, int position, long id)</b>
 * <br/><i>Handles a click on the source items of the source list and sends 
 * the source command for the clicked item.</i>
  */
public class BFMediaClientActivity extends BFBaseActivity implements View.OnClickListener, StateDispatcherListener, Slider.OnSliderChangeListener, View.OnTouchListener, AdapterView.OnItemClickListener{

	/**
	 * These values match the repeat state and the "repeat/N" commands sent in onClick().
	 */
	private static final int REPEAT_OFF = 0;
	private static final int REPEAT_ALL = 1;
	private static final int REPEAT_ONCE_ON = 2;
	
	private static final int PLAY_STATE_STOP = 0;
	private static final int PLAY_STATE_PAUSE = 1;
	private static final int PLAY_STATE_PLAY = 2;
	
	/**
	 * These are codes of the server state, handled in processStateServerStatus().
	 */
	private static final int SERVER_STATE_UNKNOWN = -1;
	private static final int SERVER_STATE_OFFLINE = 0;
	private static final int SERVER_STATE_INITIALIZING = 1;
	private static final int SERVER_STATE_ONLINE = 2;
	private static final int SERVER_STATE_NOT_REACHABLE = -2;
	private static final int SERVER_STATE_INVALID_ZONE = -3;

	/**
	 * Ref to the associated BlockfunctionMediaClient object
	 */
	private BlockfunctionMediaClient functionMediaClient;
	
	private TextView section;
	private TextView sectionDetail;
	private LinearLayout titleArtistContainer;
	private RelativeLayout coverContainer;
	private ImageView coverImageView;
	private TextView serverState;
	private ColorStateList serverStateDefaultColors;
	private ProgressBar serverStateProgressBar;
	private RelativeLayout timeLineContainer;
	
	private TextView timeCurrent;
	private TextView timeRemaining;
	
	private CustomButton onOffButton;
	private CustomButton shuffleOnOffButton;
	private CustomButton repeatButton;
	private CustomButton lastTitleButton;
	private CustomButton stopButton;
	private CustomButton playPauseButton;
	private CustomButton nextTitleButton;
	
	private ImageView volumeIcon;
	private Slider volumeSlider;
	private Slider timeSlider;
	
	private Gallery audioSourcesGallery;
	
	private ArrayList<TextView> audioSourceList;
	
	private AudioSourceGalleryAdapter audioSourcesAdapter;
	
	private double sliderMaxVolume;
	
	private int currentVolume;
	private int currentSongProgress, songDuration;
	
	private String currentSongName, currentArtist, currentPlayerName;
	
	private Handler handler = new Handler();
	
	/**
	 * Both sliders start at 0 to 100 in steps of 1, until the max volume and duration states
	 * arrive.
	 */
	private double sliderMin = 0;
	private double sliderMax = 100;
	private double sliderIncr = 1;
	
	private boolean isPowerOn;
	private boolean isPlayOn;
	private boolean isMuteOff;
	private boolean isRepeatOnceOn;
	private boolean isSourceRadio;
	private boolean isServerOnline;
	
	/**
	 * -1 means no source is known yet. This triggers loading of the source list on the first
	 * play-state update.
	 */
	private int currentAudioPlayerId = -1;
	/**
	 * -1 makes updateHeader() show the off or stopped text until a real play state arrives.
	 */
	private int playState = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layoutId = R.layout.activity_mediaclient;
		super.onCreate(savedInstanceState);
		functionMediaClient = (BlockfunctionMediaClient)getBaseFunction();
		prepareUI();
	}
	
	/**
	 * Function initializes the widgets with their specific behavior and style, 
	 * onTouch handlers and listener etc.
	  */
	private void prepareUI(){
		
		titleArtistContainer = (LinearLayout)findViewById(R.id.mediaclient_top_container);
		section = (TextView)findViewById(R.id.mediaclient_section);
		sectionDetail = (TextView)findViewById(R.id.mediaclient_section_detail);
		coverContainer = (RelativeLayout)findViewById(R.id.mediaclient_cover_relative_container);
		coverImageView = (ImageView)findViewById(R.id.mediaclient_cover_image_container);
		
		serverState = (TextView)findViewById(R.id.mediaclient_txt_server_state);
		serverStateDefaultColors = serverState.getTextColors();
		serverStateProgressBar = (ProgressBar)findViewById(R.id.mediaclient_server_state_progressbar);
		
		timeLineContainer = (RelativeLayout)findViewById(R.id.mediaclient_time_slider_container);
		timeCurrent = (TextView)findViewById(R.id.mediaclient_current_time);
		timeRemaining = (TextView)findViewById(R.id.mediaclient_current_time_left);
		onOffButton = (CustomButton)findViewById(R.id.mediaclient_button_on_off);
		shuffleOnOffButton = (CustomButton)findViewById(R.id.mediaclient_button_shuffle_on_off);
		repeatButton = (CustomButton)findViewById(R.id.mediaclient_button_repeat);
		lastTitleButton = (CustomButton)findViewById(R.id.mediaclient_button_before);
		stopButton = (CustomButton)findViewById(R.id.mediaclient_button_stop);
		playPauseButton = (CustomButton)findViewById(R.id.mediaclient_button_play);
		nextTitleButton = (CustomButton)findViewById(R.id.mediaclient_button_next);
		volumeIcon = (ImageView)findViewById(R.id.mediaclient_volume_image_container);
		// The volume icon must be clickable to send "mute" from onClick().
		volumeIcon.setClickable(true);
		volumeSlider = (Slider)findViewById(R.id.mediaclient_volume_slider);
		timeSlider = (Slider)findViewById(R.id.mediaclient_time_slider);
		audioSourcesGallery = (Gallery)findViewById(R.id.mediaclient_sources_gallery);
		audioSourcesGallery.setOnItemClickListener(this);
		
		// Set the listeners
		titleArtistContainer.setOnClickListener(this);
		onOffButton.setOnClickListener(this);
		shuffleOnOffButton.setOnClickListener(this);
		repeatButton.setOnClickListener(this);
		coverContainer.setOnClickListener(this);
		coverImageView.setOnClickListener(this);
		volumeIcon.setOnClickListener(this);
		lastTitleButton.setOnTouchListener(this);
		stopButton.setOnTouchListener(this);
		playPauseButton.setOnTouchListener(this);
		nextTitleButton.setOnTouchListener(this);
	        
        volumeSlider.setIncrement(sliderIncr);
        volumeSlider.setMinValue(sliderMin);
        volumeSlider.setMaxValue(sliderMax);
        
        timeSlider.setIncrement(sliderIncr);
        timeSlider.setMinValue(sliderMin);
        timeSlider.setMaxValue(sliderMax);

        volumeSlider.setOnSliderChangeListener(this);
        timeSlider.setOnSliderChangeListener(this);
        
        // The default cover shows until a cover state arrives.
        coverImageView.setImageResource(R.drawable.media_client_default_cover);
        
        onOffButton.showActivityIconOnly(R.drawable.media_client_button_off, R.drawable.media_client_button_on, true);
        shuffleOnOffButton.showActivityIconOnly(R.drawable.media_client_shuffle, R.drawable.media_client_shuffle_active, true);
        repeatButton.showActivityIconOnly(R.drawable.media_client_repeat, R.drawable.media_client_repeat_active, true);
        
        lastTitleButton.showActivityIconOnly(R.drawable.media_client_last, R.drawable.media_client_last_active, true);
        stopButton.showActivityIconOnly(R.drawable.media_client_stop, R.drawable.media_client_stop_active, true);
        playPauseButton.showActivityIconOnly(R.drawable.media_client_play, R.drawable.media_client_play_active, true);
        nextTitleButton.showActivityIconOnly(R.drawable.media_client_next, R.drawable.media_client_next_active, true);
        
        audioSourceList = new ArrayList<TextView>();
	}
	
	/**
	 * Function populates 'stateUUIDs', which holds all important states 
	 * associated with the function block.
	  */
	@Override
	protected void init() {
		// The action uuid is also subscribed, but onStateChanged() ignores it.
		actionUUID = functionMediaClient.uuidAction;
		stateUUIDs.add(functionMediaClient.uuidAction);
		stateUUIDs.add(functionMediaClient.uuidState);
		stateUUIDs.add(functionMediaClient.uuidStatePower);
		stateUUIDs.add(functionMediaClient.uuidStateVolume);
		stateUUIDs.add(functionMediaClient.uuidStateMaxVolume);
		stateUUIDs.add(functionMediaClient.uuidStateSource);
		stateUUIDs.add(functionMediaClient.uuidStatePlayState);
		stateUUIDs.add(functionMediaClient.uuidStateMute);
		stateUUIDs.add(functionMediaClient.uuidStateSongName);
		stateUUIDs.add(functionMediaClient.uuidStateSourceList);
		stateUUIDs.add(functionMediaClient.uuidStateShuffle);
		stateUUIDs.add(functionMediaClient.uuidStateRepeat);
		stateUUIDs.add(functionMediaClient.uuidStateProgress);
		stateUUIDs.add(functionMediaClient.uuidStateArtist);
		stateUUIDs.add(functionMediaClient.uuidStateCover);
		stateUUIDs.add(functionMediaClient.uuidStateDuration);
		stateUUIDs.add(functionMediaClient.uuidStateServer);
	}
	
	/**
	 * Function processes the state values based on the parameters and calls appropriate processing methods to handle the passed states.
	 * @param states  		String map containing the states of the Function Block.
	  */
	@Override
	public void onStateChanged(Map<String, StateValue> states) {
		String key;

		boolean isSourceListLoaded = false;
		
		for (Map.Entry<String, StateValue> state : states.entrySet()) {
			
			key = state.getKey();
			
			// The action and generic state uuids are subscribed in init() but carry no display
			// data, so they are skipped.
			if(!key.equals(functionMediaClient.uuidAction) && !key.equals(functionMediaClient.uuidState)) {
				
				if(key.equals(functionMediaClient.uuidStatePower)){
					this.processStatePower(state.getValue().value);
				}
				else if(key.equals(functionMediaClient.uuidStateVolume)){
					this.processStateVolume(state.getValue().value);
				}
				else if(key.equals(functionMediaClient.uuidStateMaxVolume)){
					this.processStateMaxVolume(state.getValue().value);
				}
				else if(key.equals(functionMediaClient.uuidStateSource)){
					this.processStateSource(state.getValue().value);
				}
				else if(key.equals(functionMediaClient.uuidStatePlayState)){
					playState = state.getValue().value.intValue();
					
					// A player id of -1 means no source has been received yet. The first
					// play-state update then pulls the source list and the source from the same
					// map, so the list exists before the active source is marked in it.
					if(currentAudioPlayerId == -1){
						
						// isSourceListLoaded is set once the list has been built during this call.
						// It makes the source-list branch skip the list that was already built.
						if(!isSourceListLoaded && states.get(functionMediaClient.uuidStateSourceList) != null){
							this.processStateSourceList(states.get(functionMediaClient.uuidStateSourceList).text);
							isSourceListLoaded = true;
						}
						
						if(states.get(functionMediaClient.uuidStateSource) != null){
							this.processStateSource(states.get(functionMediaClient.uuidStateSource).value);
						}						
					}
					
					this.processStatePlayState(state.getValue().value);
				}
				else if(key.equals(functionMediaClient.uuidStateMute)){
					this.processStateMute(state.getValue().value);
				}
				else if(key.equals(functionMediaClient.uuidStateSongName)){
					currentSongName = state.getValue().text;
					this.processStateSongName(state.getValue().text);
				}
				else if(key.equals(functionMediaClient.uuidStateSourceList)){
					// The source list is rebuilt here only if the play-state branch has not
					// already built it during this call.
					if(!isSourceListLoaded){
						this.processStateSourceList(state.getValue().text);
						isSourceListLoaded = true;
					}
				}
				else if(key.equals(functionMediaClient.uuidStateShuffle)){
					this.processStateShuffle(state.getValue().value);
				}
				else if(key.equals(functionMediaClient.uuidStateRepeat)){
					this.processStateRepeat(state.getValue().value);
				}
				else if(key.equals(functionMediaClient.uuidStateProgress)){
					this.processStateSongProgress(state.getValue().value);
				}
				else if(key.equals(functionMediaClient.uuidStateArtist)){
					currentArtist = state.getValue().text;
					this.processStateSongArtist(state.getValue().text);
					
				}
				else if(key.equals(functionMediaClient.uuidStateCover)){
					this.processStateCover(state.getValue().text);
				}
				else if(key.equals(functionMediaClient.uuidStateDuration)){
					this.processStateSongDuration(state.getValue().value);
				}
				else if(key.equals(functionMediaClient.uuidStateServer)){
					this.processStateServerStatus(state.getValue().value);
				}
			}
		}	
	}
	
	/**
	 * Function handles the state changes of the slider and updates the local display when the user moved the slider.
	 * @param slider  				Slider objects that tracks the states.
	 * @param progress  			Current state to be passed
	 * @param fromUser  			Boolean value which represents if the user moved the slider or not.
	  */
	@Override
	public void onProgressChanged(Slider slider, double progress, boolean fromUser) {
		// Only user drags update the local display here. Values from the server arrive through the
		// processState methods.
		if(fromUser){
			if(slider.equals(timeSlider)){
				double val = timeSlider.getProgress();
				// This only updates the local display. The command is sent once the touch ends, in
				// onStopTrackingTouch().
				processStateSongProgress((int)val);
			}else if(slider.equals(volumeSlider)){
				double val = volumeSlider.getValue();
				processStateVolume(val);
			}
		}
	}
	
	/**
	 * Function handles the end of a slider touch and sends a command to the Calrovik Function Block with the slider value.
	 * @param slider  				Slider objects that tracks the states.
	  */
	@Override
	public void onStopTrackingTouch(Slider slider) {
		// A slider other than these two leaves the command empty.
		String currCommand = "";

		if(slider.equals(timeSlider)){
			currCommand = "progress/" + timeSlider.getValue();
		}
		else if(slider.equals(volumeSlider)){
			currCommand = "volume/" + volumeSlider.getValue();
		}
		
		// Commands are sent only when the block does not require a password. Otherwise the slider
		// move stays local.
		if(!functionMediaClient.requiresPw){
			functionMediaClient.sendCommand(currCommand);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.equals(onOffButton)){
			// The on/off button's active state mirrors isPowerOn, which updateHeader() sets. The
			// command sent is the opposite of that state.
			if(onOffButton.isActive()){
				functionMediaClient.sendCommand("off");
			}else{
				functionMediaClient.sendCommand("on");
			}			
		}else if(v.equals(repeatButton)){
			// Repeat cycles off, then all (1), then once (2), then off (0). These values match
			// REPEAT_OFF, REPEAT_ALL and REPEAT_ONCE_ON. Button active state plus isRepeatOnceOn
			// identify the current mode.
			if(!repeatButton.isActive()){
				functionMediaClient.sendCommand("repeat/1");
			}else if(!isRepeatOnceOn){
				functionMediaClient.sendCommand("repeat/2");
			}else{
				functionMediaClient.sendCommand("repeat/0");
			}	
		}else if(v.equals(shuffleOnOffButton)){
			functionMediaClient.sendCommand("shuffle");
		}else if(v.equals(coverContainer) || v.equals(coverImageView)){
			// Tapping the cover toggles the timeline only for sources with a duration. For radio
			// it always stays hidden.
			if(!isSourceRadio){
				if(timeLineContainer.getVisibility() == View.INVISIBLE){
					handleTimeLineVisibility();
				}else{
					timeLineContainer.setVisibility(View.INVISIBLE);
				}
			} else {
				timeLineContainer.setVisibility(View.INVISIBLE);
			}												
		}else if(v.equals(volumeIcon)){
			functionMediaClient.sendCommand("mute");
		}
	}
	
	/**
	 * Function handles source list item click event.
	 * @param parent  				    Adapter View object that contains all the source list item required for AudioSource gallery view.
	 * @param v  					    View Object that is clicked
	 * @param position  				Integer that represents the position of the clicked item in the view
	 * @param id  					    Long value that represents the id of the clicked item
	  */
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {

		String inputPlControl = "source/";
		String inputPlId = "";
		int plId = -1;
		// The gallery position indexes audioSourceList directly, because the adapter's count is
		// that list's size. The tag holds the parsed player id, or -1 for a malformed entry.
		TextView currentSource = audioSourceList.get(position);
		plId = (Integer)currentSource.getTag();
		
		inputPlId = inputPlControl + plId;
		 
		functionMediaClient.sendCommand(inputPlId);
	}
	
	/**
	 * Function handles any touch event on the player commands buttons like "lastTitle", "stop", "play" and "next".
	 * @param view  				View that is to be touched.
	 * @param event  				MotionEvent event that is fired when touched
	  */
	@Override
	public boolean onTouch(final View view, MotionEvent event) {
        switch( event.getAction() ){
        case MotionEvent.ACTION_DOWN:
        	if(view.equals(lastTitleButton)){
        		lastTitleButton.setActive(true);
        		functionMediaClient.sendCommand("prev");
        	}else if(view.equals(stopButton)){
        		stopButton.setActive(true);
        		functionMediaClient.sendCommand("stop");
        	}else if(view.equals(playPauseButton)){
        		playPauseButton.setActive(true);
        		if(isPlayOn){
        			functionMediaClient.sendCommand("pause");
        		}else{
        			functionMediaClient.sendCommand("play");
        		}        		
        	}else if(view.equals(nextTitleButton)){
        		nextTitleButton.setActive(true);
        		functionMediaClient.sendCommand("next");
        	}
        	// Message 0 is posted with a 200 ms delay and removed again on release or cancel.
        	handler.sendEmptyMessageDelayed(0, 200);
        	break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        	handler.removeMessages(0);    
            // The button is deactivated 300 ms after release, so the active icon stays visible
            // even on a very short tap.
            view.postDelayed(new Runnable() {
               public void run() {
            		if(view.equals(lastTitleButton)){
            			lastTitleButton.setActive(false);
                	}else if(view.equals(stopButton)){
                		stopButton.setActive(false);
                	}else if(view.equals(playPauseButton)){
                		playPauseButton.setActive(false);
                	}else if(view.equals(nextTitleButton)){
                		nextTitleButton.setActive(false);
                	}
               }
            }, 300);
            break;
        }
        // Returning true consumes ACTION_DOWN, which is needed for ACTION_UP and ACTION_CANCEL to
        // reach this listener.
        return true;
	}
	

	/**
	 * Function handles the state changes of the song artist state and updates the GUI accordingly.
	 * @param value  				String text which holds the artist name.
	  */
	private void processStateSongArtist(String value) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				updateHeader();
			}
		});
	}
	
	/**
	 * Function handles the state changes of the song name state and updates the GUI accordingly.
	 * @param value  				String text which holds the song name.
	  */	
	private void processStateSongName(String value) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				updateHeader();	
			}
		});
	}
	
	/**
	 * Function handles the state changes of the audio play state (whether its stopped, paused or running) and updates the GUI accordingly.
	 * @param value  				Number to hold the state value.
	  */
	private void processStatePlayState(Number value) {
		// This local shadows the playState field. The field was already set in onStateChanged
		// before this call, and updateHeader() reads the field.
		final int playState = value.intValue();
		// Only 2 (PLAY_STATE_PLAY) counts as playing. onTouch uses isPlayOn to decide whether the
		// play/pause button sends "pause" or "play".
		isPlayOn = playState == 2 ? true : false;
		this.runOnUiThread(new Runnable() {
			public void run() {
				updateHeader();
			}
		});
		
		switch(playState){
			case PLAY_STATE_STOP: 
				this.runOnUiThread(new Runnable() {
					public void run() {
						playPauseButton.showActivityIconOnly(R.drawable.media_client_play, R.drawable.media_client_play_active);
						timeLineContainer.setVisibility(View.INVISIBLE);
						// Stopping resets progress and duration to 0, so a later progress update
						// clamps to 0 until a new duration arrives.
						currentSongProgress = 0;
						songDuration = 0;
					}
				});
				break;
			case PLAY_STATE_PAUSE:
				this.runOnUiThread(new Runnable() {
					public void run() {
						playPauseButton.showActivityIconOnly(R.drawable.media_client_play, R.drawable.media_client_play_active);
						handleTimeLineVisibility();
					}
				});
				break;
			case PLAY_STATE_PLAY:
				this.runOnUiThread(new Runnable() {
					public void run() {
						playPauseButton.showActivityIconOnly(R.drawable.media_client_pause, R.drawable.media_client_pause_active);
						handleTimeLineVisibility();
					}
				});
				break;
		}
	}
	
	/**
	 * Function handles the state changes of the source mode state and updates the current source.
	 * @param value  				Number to hold the information about the current source.
	  */
	private void processStateSource(Number value) {
		
		// The id is kept even when the source list is not built yet. handleAudioSource() applies
		// it again as each entry is added.
		currentAudioPlayerId = value.intValue();
		
		if(value != null){
			this.runOnUiThread(new Runnable() {
				public void run() {
					setAudioSourceActive(currentAudioPlayerId);
				}
			});
		}
	}
	
	/**
	 * Function handles the state changes of the max volume state.
	 * @param value  				Number to hold the max volume value.
	  */
	private void processStateMaxVolume(Number value) {
		 // The maximum volume is truncated to an int before it becomes the slider maximum.
		 this.sliderMaxVolume = value.intValue();
		 volumeSlider.setMaxValue(this.sliderMaxVolume);
	}
	
	/**
	 * Function handles the state changes of the current volume state and updates the GUI accordingly.
	 * @param value  				Number to hold the current volume value of the player.
	  */
	private void processStateVolume(Number value) {
		this.currentVolume = value.intValue();
		volumeSlider.setProgress(this.currentVolume);
		this.runOnUiThread(new Runnable() {
			public void run() {
				// The icon rules are: muted shows the mute icon, unmuted at volume 0 shows
				// volume2, and unmuted above 0 shows the volume icon.
				if(!isMuteOff){					
					volumeIcon.setImageResource(R.drawable.media_client_icon_mute);
				}
				
				if((currentVolume == 0) && isMuteOff){
					volumeIcon.setImageResource(R.drawable.media_client_icon_volume2);
				}else if((currentVolume > 0) && isMuteOff){
					volumeIcon.setImageResource(R.drawable.media_client_icon_volume);
				}
			}
		});
	}
	
	/**
	 * Function handles the state changes of the volume mute (whether its muted off or not) and updates the GUI with the current volume.
	 * @param value  				Number to hold the mute state value.
	  */
	private void processStateMute(Number value) {
		// Only 0 means unmuted. Any other value is treated as muted.
		this.isMuteOff = value.intValue() == 0 ? true : false;
		volumeSlider.setProgress(this.currentVolume);
		this.runOnUiThread(new Runnable() {
			public void run() {
				if(isMuteOff){
					if(currentVolume == 0){
						volumeIcon.setImageResource(R.drawable.media_client_icon_volume2);
					}else{
						volumeIcon.setImageResource(R.drawable.media_client_icon_volume);
					}
				}else{
					volumeIcon.setImageResource(R.drawable.media_client_icon_mute);
				}
			}
		});
	}
	
	/**
	 * Function handles the state changes of the state power on and off.
	 * @param value  				Number to hold the power state value.
	  */
	private void processStatePower(Number value) {
		// Only exactly 1 counts as power on.
		this.isPowerOn = value.intValue() == 1 ? true : false;
		this.runOnUiThread(new Runnable() {
			public void run() {
				updateHeader();				
			}
		});
	}
	
	/**
	 * Function handles the state changes of the source list.
	 * @param value  				Comma separated list of "name=id" source entries
	  */
	private void processStateSourceList(final String value) {
		
		// The list is cleared and refilled on the UI thread.
		this.runOnUiThread(new Runnable() {
			public void run() {
				if(audioSourceList.size() > 0) {
					audioSourceList.clear();
				}
			}
		});
		
		if(value != null){
			this.runOnUiThread(new Runnable() {
				public void run() {
					// The list has the form "name=id,name=id". For example, "Kitchen=3,Lounge=5"
					// adds two items tagged 3 and 5. String.split drops trailing empty entries,
					// but an empty value still yields one empty entry.
					String[] audioSources = value.split(",");
					
					if(audioSources != null && audioSources.length > 0){
						
						for (int i=0; i<audioSources.length; i++) {
							handleAudioSource(audioSources[i]);
						}
					}
				}
			});
		}
	}
	
	/**
	 * Function handles the state changes of the shuffle mode state and makes the GUI updates accordingly.
	 * @param value  				Number to hold the shuffle state value.
	  */
	private void processStateShuffle(Number value) {
		if(value != null){
			final boolean isShuffleOn = value.intValue() == 1 ? true : false;
			this.runOnUiThread(new Runnable() {
				public void run() {
					handleTimeLineVisibility();
					if(isShuffleOn){
						shuffleOnOffButton.setActive(true);
					}else{
						shuffleOnOffButton.setActive(false);
					}
				}
			});
		}
	}
	
	/**
	 * Function handles the state changes of the repeat modes (like "off", "all" and "once") and makes the GUI updates accordingly.
	 * @param value  				Number to hold the repeat state value.
	  */
	private void processStateRepeat(Number value) {
		if(value != null){
			switch(value.intValue()){
				case REPEAT_OFF:
					this.runOnUiThread(new Runnable() {
						public void run() {
							handleTimeLineVisibility();
							repeatButton.showActivityIconOnly(R.drawable.media_client_repeat, R.drawable.media_client_repeat_active);
							repeatButton.setActive(false);
							isRepeatOnceOn = false;
						}
					});
					
					break;
				case REPEAT_ALL:
					this.runOnUiThread(new Runnable() {
						public void run() {
							handleTimeLineVisibility();
							repeatButton.showActivityIconOnly(R.drawable.media_client_repeat, R.drawable.media_client_repeat_active);
							repeatButton.setActive(true);
							isRepeatOnceOn = false;
						}
					});
					break;
				case REPEAT_ONCE_ON:
					this.runOnUiThread(new Runnable() {
						public void run() {
							handleTimeLineVisibility();
							repeatButton.showActivityIconOnly(R.drawable.media_client_repeat_one_active, R.drawable.media_client_repeat_one_active);
							repeatButton.setActive(true);
							isRepeatOnceOn = true;
						}
					});
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Function handles the state changes of the song duration state and makes the GUI updates accordingly.
	 * @param value  				Number to hold the song duration value.
	  */
	private void processStateSongDuration(Number value) {
		if(value != null){
			// A duration of 0 is treated as a radio source. The timeline is then GONE and takes no
			// space, and handleTimeLineVisibility() will not show it again.
			isSourceRadio = value.intValue() == 0 ? true : false;
			this.runOnUiThread(new Runnable() {
				public void run() {	
					if(isSourceRadio){
						timeLineContainer.setVisibility(View.GONE);
					}else{
						timeLineContainer.setVisibility(View.VISIBLE);
					}
				}
			});
			songDuration = value.intValue();
			// The time slider range becomes 0 to the duration in seconds, replacing the initial 0
			// to 100 range.
			timeSlider.setMinValue(0);
			timeSlider.setMax(songDuration);
		}
	}
	
	/**
	 * Function handles the state changes of the song progress state and makes the GUI updates accordingly.
	 * @param value  				Number to hold the song progress value and update the time presentation on the control.
	  */
	private void processStateSongProgress(Number value) {
		if(value != null){
			final String progressTime;
			final String remainingTime;
			currentSongProgress = value.intValue();
			
			// Progress is clamped to the duration, so the remaining time never goes negative. For
			// example, duration 200 with progress 215 shows "03:20" and "-00:00". With duration 0,
			// progress always shows 0.
			if(currentSongProgress >= songDuration){
				currentSongProgress = songDuration;
			}
			
			progressTime = convertTime2String(currentSongProgress, false);
			remainingTime = convertTime2String(songDuration - currentSongProgress, true);
			
			if(progressTime != null && remainingTime != null){
				this.runOnUiThread(new Runnable() {
					public void run() {	
						timeCurrent.setText(progressTime);
						timeSlider.setProgress(currentSongProgress);
						timeRemaining.setText(remainingTime);
					}
				});
			}
		}
	}
	
	/**
	 * Function handles the state changes of the cover and shows the default cover or starts the cover download.
	 * @param value  				String to hold the url or path of the cover image.
	  */
	private void processStateCover(String value) {
		if(value != null){	
			if(value.length() == 0){
				this.runOnUiThread(new Runnable() {
					public void run() {
						// An empty cover path shows the default cover with a reflection. If the
						// reflection cannot be produced, the current image is left as is.
						Bitmap defaultCover = BitmapFactory.decodeResource(getResources(), R.drawable.media_client_default_cover);
						Bitmap tmp = BitmapReflection.getBitmapWithReflection(defaultCover);
						if(tmp != null){
							coverImageView.setImageBitmap(BitmapReflection.getBitmapWithReflection(defaultCover));
						}
					}
				});
			}else{
				String tmpURL = "";
				// A path starting with "/" is resolved against the current device's local IP or
				// remote URL, depending on the connection mode. Any other value is used as a full
				// URL. In any other mode the URL stays empty.
				if(!value.startsWith("/")){
					tmpURL = value;
				}else{
					if (BackgroundManager.getManager().getCurrentDevice().getConnectedMode() == Mode.Local) {
						tmpURL = "http://" + BackgroundManager.getManager().getCurrentDevice().getLocalIp() + value;
					} else if (BackgroundManager.getManager().getCurrentDevice().getConnectedMode() == Mode.Remote) {
						tmpURL = "http://" + BackgroundManager.getManager().getCurrentDevice().getRemoteUrl() + value;
					}
				}	
				// The URL is stored as the view's tag before the download task is started with
				// that view.
				coverImageView.setTag(tmpURL);
				new DownloadCoverTask().execute(coverImageView);
			}			
		}		
	}
	
	/**
	 * Function handles the state changes of the media server status and makes the GUI updates accordingly.
	 * @param value  				Number to hold the current state of the media server.
	  */
	private void processStateServerStatus(Number value) {		
		// Only SERVER_STATE_ONLINE counts as online. Any code not listed below changes no views.
		isServerOnline = value.intValue() == SERVER_STATE_ONLINE ? true : false;
		switch(value.intValue()){
			// An unknown state is displayed like initializing, with the progress spinner.
			case SERVER_STATE_UNKNOWN:	
				this.runOnUiThread(new Runnable() {
					public void run() {
						coverImageView.setVisibility(View.GONE);
						audioSourcesGallery.setVisibility(View.GONE);
						serverState.setVisibility(View.VISIBLE);
						serverStateProgressBar.setVisibility(View.VISIBLE);
						serverState.setTextColor(serverStateDefaultColors);
						serverState.setText(App.getStringResource(R.string.IDS_APPSTRING_CASATUNES_SERVER_STATE_INITIALIZING));
						section.setText("CasaTunes");
						sectionDetail.setText(functionMediaClient.getElementName());
					}			
				});
				break;
			case SERVER_STATE_OFFLINE:
				this.runOnUiThread(new Runnable() {
					public void run() {
						coverImageView.setVisibility(View.GONE);
						audioSourcesGallery.setVisibility(View.GONE);
						serverState.setVisibility(View.VISIBLE);
						serverStateProgressBar.setVisibility(View.GONE);
						serverState.setTextColor(App.getColorResource(R.color.red));
						serverState.setText(App.getStringResource(R.string.IDS_APPSTRING_CASATUNES_SERVER_STATE_OFFLINE));
						section.setText("CasaTunes");
						sectionDetail.setText(functionMediaClient.getElementName());
					}					
				});
				break;
			case SERVER_STATE_INITIALIZING:
				this.runOnUiThread(new Runnable() {
					public void run() {
						coverImageView.setVisibility(View.GONE);
						audioSourcesGallery.setVisibility(View.GONE);
						serverState.setVisibility(View.VISIBLE);
						serverStateProgressBar.setVisibility(View.VISIBLE);
						serverState.setTextColor(serverStateDefaultColors);
						serverState.setText(App.getStringResource(R.string.IDS_APPSTRING_CASATUNES_SERVER_STATE_INITIALIZING));
						section.setText("CasaTunes");
						sectionDetail.setText(functionMediaClient.getElementName());
					}					
				});
				break;
			case SERVER_STATE_ONLINE:
				this.runOnUiThread(new Runnable() {
					public void run() {
						coverImageView.setVisibility(View.VISIBLE);
						audioSourcesGallery.setVisibility(View.VISIBLE);
						serverState.setVisibility(View.GONE);
						serverStateProgressBar.setVisibility(View.GONE);
						// Back online, the header shows the artist and song again. These may be
						// the "unknown" fallback strings stored by updateHeader().
						section.setText(currentArtist);
						sectionDetail.setText(currentSongName);
					}					
				});
				break;
			case SERVER_STATE_NOT_REACHABLE:
				this.runOnUiThread(new Runnable() {
					public void run() {
						coverImageView.setVisibility(View.GONE);
						audioSourcesGallery.setVisibility(View.GONE);
						serverState.setVisibility(View.VISIBLE);
						serverStateProgressBar.setVisibility(View.GONE);
						serverState.setTextColor(App.getColorResource(R.color.red));
						serverState.setText(App.getStringResource(R.string.IDS_APPSTRING_CASATUNES_SERVER_STATE_NOT_REACHABLE));
						section.setText("CasaTunes");
						sectionDetail.setText(functionMediaClient.getElementName());
					}					
				});
				break;
			case SERVER_STATE_INVALID_ZONE:
				this.runOnUiThread(new Runnable() {
					public void run() {
						coverImageView.setVisibility(View.GONE);
						audioSourcesGallery.setVisibility(View.GONE);
						serverState.setVisibility(View.VISIBLE);
						serverStateProgressBar.setVisibility(View.GONE);
						serverState.setTextColor(App.getColorResource(R.color.red));
						serverState.setText(App.getStringResource(R.string.IDS_APPSTRING_CASATUNES_SERVER_STATE_INVALID_ZONE));
						section.setText("CasaTunes");
						sectionDetail.setText(functionMediaClient.getElementName());
					}					
				});
				break;
		}					
	}
	
	
	/**
	 * Function converts a time in seconds to a display string ("mm:ss" or "hh:mm:ss", prefixed with "-" for remaining time)
	  */
	private String convertTime2String(int time, boolean isRemainingTime) {
		// Time is in seconds. For example, 125 gives "02:05", and 3725 gives 1 h, 2 min, 5 s,
		// which is "01:02:05" or "-01:02:05" as remaining time.
		int hours = time / 3600;
		int minutes = (time / 60) % 60;
		int seconds = time % 60;
		
		// A remaining time of zero or less is always shown as "-00:00".
		if(isRemainingTime && time <= 0){
			return "-00:00";	
		}
		
		if(hours == 0){
			if(isRemainingTime){
				return String.format("-%02d:%02d", minutes, seconds);	
			}else{
				return String.format("%02d:%02d", minutes, seconds);	
			}			
		}else{
			if(isRemainingTime){
				return String.format("-%02d:%02d:%02d", hours, minutes, seconds);
			}else{
				return String.format("%02d:%02d:%02d", hours, minutes, seconds);	
			}		
		}			
	}
	
	/**
	 * Function parses one "name=id" source entry, creates a textview for it, adds it to the source list and refreshes the sources gallery.
	 * @param audioSource  				String of the audioSource.
	  */
	private void handleAudioSource(String audioSource) {
		String[] audioSourceDetails;
		String playerName = "";
		int playerId = -1;
		TextView player;
		if(audioSource != null){
			audioSourceDetails = audioSource.split("=");
			
			// An entry that does not split into exactly two parts still adds an item, with an
			// empty name and id -1. A non-numeric id makes Integer.valueOf throw
			// NumberFormatException.
			if(audioSourceDetails != null && audioSourceDetails.length == 2) {
				playerName = audioSourceDetails[0];
				playerId = Integer.valueOf(audioSourceDetails[1]).intValue();
			}
		}
		player = new TextView(this);
		player.setTag(playerId);
		player.setText(playerName);
		player.setTextSize(25);
		player.setTextColor(getResources().getColor(R.color.white));
		player.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		player.setClickable(true);
		
		audioSourceList.add(player);
		
		// The adapter is recreated and the selection is reapplied after every entry, so the active
		// source is highlighted as soon as its entry exists.
		audioSourcesAdapter = new AudioSourceGalleryAdapter(this);
		audioSourcesGallery.setAdapter(this.audioSourcesAdapter);
		setAudioSourceActive(currentAudioPlayerId);
	}
	
	/**
	 * Function sets the status of the audio source item in the audioSourcesGallery gallery view.
	 * @param playerId			    Integer value of the player to set the active.	     
	  */
	private void setAudioSourceActive(int playerId){
		int tmpId;
		TextView tmp;
		for (int i=0; i<audioSourceList.size(); i++) {
			tmp = (TextView)audioSourceList.get(i);
			// Every tag is an Integer, set in handleAudioSource().
			tmpId = (Integer)tmp.getTag();			
			// The first item with a matching id wins. Its text becomes currentPlayerName, which
			// updateHeader() shows when powered on but stopped.
			if(tmpId == playerId){
				currentPlayerName = (String) tmp.getText();
				audioSourcesAdapter.setSelectedIndex(i);
				audioSourcesGallery.setSelected(true);
				audioSourcesGallery.setSelection(i);
				break;
			}
		}
	}
	
	/**
	 * Function clamps a progress value to the slider range.
	 * @param progress			    Progress value to clamp.	     
	  */
	private double evaluateProgress(double progress){
		double val = progress;
		
		if(val < sliderMin){
			val = 0;
		}
		
		if(val > sliderMax){
			val = sliderMax;
		}
		return val;
	}
	
	/**
	 * This only ever makes the timeline visible, and never for radio sources. Hiding is done at
	 * the call sites.
	 */
	private void handleTimeLineVisibility(){
		if(!isSourceRadio){
			timeLineContainer.setVisibility(View.VISIBLE);
		}
	}
	
	private void updateHeader(){
		// With playState -1, 0 or above 2, the header shows either "Zone off" or the player name
		// plus "stopped", depending on power. Pause (1) and play (2) show the artist and song
		// instead.
		if((!isPowerOn) && (playState <=0 || playState > 2)){
			section.setText(functionMediaClient.getElementName());
			sectionDetail.setText("Zone " + App.getStringResource(R.string.IDS_APPSTRING_CASATUNES_OFF));
		}else if(isPowerOn && (playState <=0 || playState > 2)){
			section.setText(functionMediaClient.getElementName());
			sectionDetail.setText(currentPlayerName + " " + App.getStringResource(R.string.IDS_APPSTRING_CASATUNES_STOPPED)); 
		}else if(playState == 1 || playState == 2){
		
			// An empty or null song name is replaced by the "unknown song" string, which is then
			// kept in currentSongName.
			if((currentSongName == null) || (currentSongName != null && currentSongName.length() <= 0)){
				currentSongName = App.getStringResource(R.string.IDS_APPSTRING_CASATUNES_UNKNOWN_SONG);
				sectionDetail.setText(currentSongName);
			} else {
				sectionDetail.setText(currentSongName);
				handleTimeLineVisibility();
			}
			
			// An empty or null artist is replaced by the "unknown artist" string, which is then
			// kept in currentArtist.
			if((currentArtist == null) || (currentArtist != null && currentArtist.length() <= 0)){
				currentArtist = App.getStringResource(R.string.IDS_APPSTRING_CASATUNES_UNKNOWN_ARTIST);
				section.setText(currentArtist);
			} else {
				section.setText(currentArtist);
				handleTimeLineVisibility();
			}
		}
		// This keeps the on/off button in step with isPowerOn whichever header branch ran.
		onOffButton.setActive(isPowerOn);	
	}

	/**
	 * Custom adapter for displaying a gallery of play sources.
	  */	
	public class AudioSourceGalleryAdapter extends BaseAdapter {
	     int GalItemBg;
	     private Context cont;	     
	     private int selectedIdx;	     
	     
	     /**
	      * Simple constructor to prepare the context 
	      * and get the styles for the gallery widget
	       */
	     public AudioSourceGalleryAdapter(Context c) { 
	    	 cont = c;
	         
	         // This is the first attribute of GalleryTheme, with 0 when it is absent.
	         TypedArray typArray = obtainStyledAttributes(R.styleable.GalleryTheme);
	         GalItemBg = typArray.getResourceId(0, 0);
	         typArray.recycle();
	     } 
	     
	     public int getCount() { 
	    	 return audioSourceList.size();
	     } 
	     
	     public Object getItem(int position) { 
	    	 // The item is its position, not the TextView. Callers use audioSourceList for the
	    	 // view.
	    	 return position;
	     } 
	     
	     public long getItemId(int position) { 
	    	 return position;
	     }
	     
	     /**
	      * Construct the view for an item in the gallery selection
	      * based on the current selection item
	      * All items have a horizontal padding of 30dp. The selected item has
	      * a larger text size than other items. 
	       */	    
	     public View getView(int position, View convertView, ViewGroup parent) { 
	    	 boolean isSelected = false;
	    	 
	    	 if(position == selectedIdx){
	    		 isSelected = true;
	    	 }    	
	    	 
	    	 // A new TextView is built on every call, and convertView is not reused. Only the text
	    	 // is copied from the list item.
	    	 TextView txtView = new TextView(cont);
	    	 
	    	 // This guards the period while the list is being cleared and refilled.
	    	 if(audioSourceList.size() > 0){
	    		 txtView.setText(audioSourceList.get(position).getText());
	    	 }
	    	 
	    	 int paddingPixel = 30;
	    	 float density = App.getContext().getResources().getDisplayMetrics().density;
	    	 // The padding is 30 scaled by screen density. For example, at density 2.0 it is 60 px
	    	 // on each side.
	    	 int paddingDp = (int)(paddingPixel * density);
	    	 
	    	 txtView.setPadding(paddingDp, 0, paddingDp, 0);		     		     
		     Gallery.LayoutParams params = new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		     txtView.setLayoutParams(params);
		     
		     if(isSelected){ 
		    	 // The selected source is larger (30) and green, while the others are 25 and
		    	 // white.
		    	 txtView.setTextSize(30);
		    	 txtView.setTextColor(getResources().getColor(R.color.green));
		     }else{
		    	 txtView.setTextSize(25); 
		    	 txtView.setTextColor(getResources().getColor(R.color.white));
		     }		    
		     return txtView;
	     }			     
	     
	     public void setSelectedIndex(int index) { 
	    	 selectedIdx = index; 
	    	 // This redraws the items so the new highlight shows.
	    	 notifyDataSetChanged(); 
	     }	     
	 }
}
