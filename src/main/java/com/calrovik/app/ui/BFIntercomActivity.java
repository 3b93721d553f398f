/*
 * Runs an intercom screen made of a video player, a SIP audio call with a volume slider and a mute
 * button, and a list of output pushbuttons built from the function's outputs. onCreate reads the
 * "Video" extra, builds the buttons and then calls initializeMedia, which creates the audio
 * manager and SIP manager only when the audio source is valid and SIP is supported. onResume
 * starts the video and the call and forces call audio mode at full volume. onPause stops the
 * video, restores normal audio and closes the channel, and onDestroy also closes the local
 * profile. updateAudioStatus maps integer call states onto the audio-status, mic and slider views,
 * and a bell state of 1 sends "answer".
 */
package com.calrovik.app.ui;

import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.LoxLog;
import com.calrovik.app.R;
import com.calrovik.app.definition.UIDefinitions;
import com.calrovik.app.element.BlockfunctionIntercom;
import com.calrovik.app.element.Function;
import com.calrovik.app.element.Intercom.IntercomSipManager;
import com.calrovik.app.state.StateValue;
import com.calrovik.app.ui.view.CustomButton;
import com.calrovik.app.ui.view.FunctionCell;
import com.calrovik.app.ui.view.IntercomVideoPlayer;
import com.calrovik.app.ui.view.Pushbutton;
import com.calrovik.app.ui.view.Slider;

import java.util.Map;

/**
 * Intercom BF activity class.
 */
public class BFIntercomActivity extends BFBaseActivity implements
        SeekBar.OnSeekBarChangeListener, IntercomVideoPlayer.VideoListener {

    // UI elements
    private IntercomVideoPlayer mVidPlayer;
    private LinearLayout lvContainer;
    private LinearLayout volumeContainer;
    private CustomButton btnVid;
    private CustomButton btnAudioStatus;
    private CustomButton btnMic;
    private Slider volumeSlider;

    /**
     * Taken from the "Video" extra; 0 passes the function's video info to the player, and any
     * other value passes a null source.
     */
    private int videoState;
    private BlockfunctionIntercom mFunction;

    /**
     * Created only in initializeMedia when the audio source is valid and SIP is supported, and
     * null otherwise; hasAudio is set from the same condition.
     */
    private IntercomSipManager sipService;
    private AudioManager audioMngr;
    /**
     * Starts true and is overwritten by initializeMedia, which onCreate calls only when the
     * function is non-null.
     */
    private boolean hasAudio = true;

    /**
     * The voice-call stream is used for every volume call, so the slider, the hardware keys and
     * setVolumeControlStream all act on call volume.
     */
    private static final int audioStreamType = AudioManager.STREAM_VOICE_CALL;
    private static boolean supportsSip = true;

    static {
        // Any Throwable, errors included, marks SIP as unsupported instead of stopping class
        // initialisation.
        try {
            supportsSip = IntercomSipManager.supportsSip();
        } catch (Throwable t) {
            supportsSip = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutId = R.layout.activity_intercom;
        super.onCreate(savedInstanceState);


        // Keeps the screen on while this activity's window is visible.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Bundle recBundle = getIntent().getExtras();

        mFunction = (BlockfunctionIntercom) getBaseFunction();
        // Bundle.getInt returns 0 for a missing key, so an absent "Video" extra selects the video.
        videoState = recBundle.getInt("Video");

        ScrollView scrollView = (ScrollView) mBaseContainer;
        // Lets the scroll view's content stretch to at least the full viewport height.
        scrollView.setFillViewport(true);

        mVidPlayer = (IntercomVideoPlayer) findViewById(R.id.intercom_video_player);
        lvContainer = (LinearLayout) findViewById(R.id.bf_intercom_outputs);
        volumeContainer = (LinearLayout) findViewById(R.id.bf_intercom_volume_container);

        if (mFunction != null) {
            setTitle(mFunction.getElementName());
            ((TextView) findViewById(R.id.bf_title)).setText(mFunction.getElementName());

            // initializing video settings
            mVidPlayer.setSource(videoState == 0 ? mFunction.getVideoInfo() : null, this);
            // Must run before initializeMedia, because volumeSlider is looked up here and
            // initializeMedia sets its maximum.
            addOutputButtons();

            initializeMedia();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes both the audio channel and the local profile here, whereas onPause closes only
        // the channel.
        if (sipService != null) {
            sipService.closeAudioChannel();
            sipService.closeLocalProfile();
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // if video source exists, start to play video
        if (mVidPlayer.hasValidSource()) {
            mVidPlayer.playPauseVideo(true);
        }

        // The warning is shown on every resume where the audio source is valid but SIP is
        // unsupported.
        if (mFunction != null && mFunction.getAudioInfo().hasValidSource() ) {
            if (supportsSip == false) {
                // warn the user that audio can't be played
                String msg = App.getStringResource(R.string.IDS_APPSTRING_INTERCOM_SIP_NOT_SUPPORTED_ERROR);
                ViewManager.getManager().showWarning(msg);
            }

            // Starts a call only when none is already in progress, so resuming does not start a
            // second one.
            if (hasAudio && !sipService.isCallInProgress()) {
                sipService.initiateCall();
            }
        }



        // On each resume, switches to call mode, solos the voice stream and sets it to maximum,
        // then syncs the slider to the volume the stream actually reports.
        if (volumeSlider != null && audioMngr != null) {
            audioMngr.setMode(AudioManager.MODE_IN_CALL);
            audioMngr.setStreamSolo(audioStreamType, true);
            int maxVolume = audioMngr.getStreamMaxVolume(audioStreamType);
            audioMngr.setStreamVolume(audioStreamType, maxVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

            volumeSlider.setProgress(audioMngr.getStreamVolume(audioStreamType));
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void init() {
        // Only the bell state is subscribed; it drives the automatic answer in onStateChanged.
        actionUUID = mFunction.uuidAction;
        stateUUIDs.add(mFunction.uuidStateBell);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVidPlayer.hasValidSource()) {
            mVidPlayer.stopVideo();
        }

        // Undoes onResume's call mode and solo stream before closing the channel.
        if (hasAudio && sipService != null) {
            if (audioMngr != null) {
                audioMngr.setMode(AudioManager.MODE_NORMAL);
                audioMngr.setStreamSolo(audioStreamType, false);
            }

            sipService.closeAudioChannel();
        }

    }

    private void initializeMedia() {
        mVidPlayer.setSource(videoState == 0 ? mFunction.getVideoInfo() : null, this);
        mVidPlayer.moveVideoToForeground(false);

        // Uses the same condition as addOutputButtons, which is what guarantees volumeSlider is
        // non-null for setMaxValue.
        if (mFunction.getAudioInfo().hasValidSource() && supportsSip) {
            audioMngr = (AudioManager) this.getSystemService(AUDIO_SERVICE);
            setVolumeControlStream(audioStreamType);
            // The slider's range becomes 0 to the stream's maximum index, so its progress maps
            // directly onto setStreamVolume in onProgressChanged.
            volumeSlider.setMaxValue(audioMngr.getStreamMaxVolume(audioStreamType));

            sipService = new IntercomSipManager(this, mFunction.getAudioInfo());
            sipService.initializeAudio();
            hasAudio = true;
        } else
            hasAudio = false;
    }

    private void addOutputButtons() {
        // video play / pause button
        btnVid = (CustomButton) findViewById(R.id.bf_intercom_ctrl_vid);

        // The video button is shown only for a valid source; each tap toggles playback and sets
        // the button's active state to the negation of playPauseVideo's result.
        if (mVidPlayer.hasValidSource()) {
            btnVid.showHorizontal(R.string.IDS_APPSTRING_INTERCOM_VID, R.drawable.video_white, R.drawable.video_green);
            btnVid.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    btnVid.setActive(!mVidPlayer.playPauseVideo());
                }
            });
        } else {
            btnVid.setVisibility(View.GONE);
        }

        if (mFunction.getAudioInfo().hasValidSource() && supportsSip) {
            btnAudioStatus = (CustomButton) findViewById(R.id.bf_intercom_audio_status);
            volumeSlider = (Slider) findViewById(R.id.bf_intercom_ctrl_volume);
            btnMic = (CustomButton) findViewById(R.id.bf_intercom_ctrl_mic);

            // With audio, the status button is the top, the mic the bottom left and video the
            // bottom right of one block; without it, the video button stands alone with rounded
            // corners.
            btnVid.setBackgroundType(UIDefinitions.BackgroundType.BottomRight);
            btnAudioStatus.setBackgroundType(UIDefinitions.BackgroundType.Top);
            btnAudioStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The tag is set to true by status 3 (audio closed) and to false by ringing,
                    // so a tap retries the call only after the audio closed; a null tag before any
                    // status does nothing.
                    if (btnAudioStatus.getTag() != null && (Boolean) btnAudioStatus.getTag() == true) {
                        sipService.initiateCall();
                    }
                }
            });

            volumeSlider.setMinValue(0.0);
            volumeSlider.setOnSeekBarChangeListener(this);

            btnMic.showHorizontal(R.string.IDS_APPSTRING_INTERCOM_MUTE, R.drawable.mute_white, R.drawable.mute_green);
            btnMic.setBackgroundType(UIDefinitions.BackgroundType.BottomLeft);
            btnMic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasAudio)
                        sipService.toggleMicrophone();
                }
            });
        } else {
            // dont show volume nor microphone UI elements
            volumeContainer.setVisibility(View.GONE);

            findViewById(R.id.bf_intercom_ctrl_mic).setVisibility(View.GONE);

            btnVid.setBackgroundType(UIDefinitions.BackgroundType.Rounded);
        }

        // Builds one cell per output and copies the intercom's requiresPw onto each output.
        // Backgrounds follow position: a single output is rounded; with three, they get top,
        // corners and bottom.
        for (int i = 0; i < mFunction.getNumberOfOutputs(); i++) {
            Function currFunction = mFunction.getOutputs()[i];
            currFunction.requiresPw = mFunction.requiresPw;

            LinearLayout currentRow = (LinearLayout) getLayoutInflater().inflate(R.layout.blockfunction_simple_cell, null);

            int bgResId;

            if (i == 0 && mFunction.getNumberOfOutputs() == 1)
                bgResId = R.drawable.cell_bg_rounded;
            else if (i == 0 && mFunction.getNumberOfOutputs() > 1)
                bgResId = R.drawable.cell_bg_top;
            else if (i == mFunction.getNumberOfOutputs() - 1)
                bgResId = R.drawable.cell_bg_bottom;
            else
                bgResId = R.drawable.cell_bg_corners;

            FunctionCell tmpBtn = currFunction.createCell(currentRow, bgResId, true);
            ((Pushbutton) tmpBtn).setAllowPulse(false);
            // Each cell takes its function's id and is registered before it is added to the list.
            tmpBtn.setId(currFunction.getId());

            tmpBtn.register();
            lvContainer.addView(tmpBtn);
        }
    }

    public String getActionUUID() {
        return mFunction.uuidAction;
    }

    /**
     * Status codes: -1 shows connection lost and then the error handling, 0 is ringing, 1 is an
     * active call, 2 is busy, 3 is closed with retry, 4 and 5 set the mic state, and any other
     * value is an error string resource. The work is posted to the UI thread so callers may invoke
     * it from any thread.
     */
    public void updateAudioStatus(final int status) {

        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Java allows default anywhere in a switch; placing it after -1 lets -1 fall into
                // it, while 0 to 5 still jump straight to their own cases.
                switch (status) {
                    case -1:
                        disconnected();
                        // falls through to the error handling below
                    default:
                        // any other status is a string resource describing the error
                        if (status != -1) {
                            // For -1 this keeps the title set by disconnected and replaces only
                            // the icon.
                            btnAudioStatus.showHorizontal(status, R.drawable.xmark_red, -1);
                        }
                        btnAudioStatus.setTitleIcon(R.drawable.xmark_red, -1);
                        btnMic.setClickable(false);
                        btnMic.setActive(true);

                        volumeSlider.setVisibility(View.GONE);
                        break;
                    case 0:
                        ringing();
                        break;
                    case 1:
                        audioMngr.setMode(AudioManager.MODE_IN_CALL);
                        btnAudioStatus.setTitleText(R.string.IDS_APPSTRING_INTERCOM_VOLUME);
                        btnAudioStatus.setTitleText(-1);
                        btnAudioStatus.setTitleIcon(-1, -1);

                        // On an active call, the slider appears in sync with the stream volume,
                        // the mic is enabled and the voice stream is soloed.
                        volumeSlider.setVisibility(View.VISIBLE);
                        volumeSlider.setProgress(audioMngr.getStreamVolume(audioStreamType));
                        btnMic.setActive(false);
                        btnMic.setClickable(true);

                        audioMngr.setStreamSolo(audioStreamType, true);
                        break;
                    case 2:
                        await();
                        break;
                    case 3:
                        btnAudioStatus.setTitleText(R.string.IDS_APPSTRING_INTERCOM_AUDIO_STATE_CLOSED);
                        btnAudioStatus.setTitleIcon(R.drawable.refresh_white, -1);
                        btnAudioStatus.setTag(true);
                        btnAudioStatus.setClickable(true);

                        // Closed audio hides the slider, disables the mic and releases the stream
                        // solo; the tag set above lets a status tap start a new call.
                        volumeSlider.setVisibility(View.GONE);
                        btnMic.setActive(true);
                        btnMic.setClickable(false);

                        audioMngr.setStreamSolo(audioStreamType, false);

                        break;
                    case 4:
                    case 5:
                        // For 4 and 5 the mic button shows active only when the status is 5.
                        if (btnMic != null)
                            btnMic.setActive(status == 5);
                        break;
                }
            }
        });
    }

    /**
     * Busy state: a clock icon, with the mic shown active and made unclickable until a later
     * status enables it.
     */
    private void await() {
        btnAudioStatus.setTitleText(R.string.IDS_APPSTRING_INTERCOM_AUDIO_STATE_BUSY);
        btnAudioStatus.setTitleIcon(R.drawable.clock_white, -1);

        btnMic.setActive(true);
        btnMic.setClickable(false);
    }

    private void disconnected() {
        btnAudioStatus.setTitleText(R.string.IDS_APPSTRING_INTERCOM_SIP_CONNECTION_LOST);

        btnMic.setClickable(false);
        btnMic.setActive(true);
    }

    /**
     * The tag is set to false so taps on the status button do not start a new call while one is
     * ringing.
     */
    private void ringing() {
        btnAudioStatus.showHorizontal(R.string.IDS_APPSTRING_INTERCOM_AUDIO_STATE_CALLING, R.drawable.onoff2_red, -1);
        btnAudioStatus.setClickable(false);
        btnAudioStatus.setTag(false);
    }

    /**
     * Sent when the bell state reaches 1.
     */
    private void answerCall() {
        mFunction.sendCommand("answer");
    }

    @Override
    public void onConfigurationChanged(Configuration myConfig) {
        super.onConfigurationChanged(myConfig);
        int orient = getResources().getConfiguration().orientation;
        LoxLog.e(this, "orientation changed = " + orient);

        // In HD mode the size popup is set up again after every configuration change.
        if (App.isInHdMode()) {
            setupSizePopUp();
        }
    }

    /**
     * Handles update event for function's all states.
     *
     * @param states array of states and its existing values
     */
    @Override
    public void onStateChanged(Map<String, StateValue> states) {
        // Only a bell value of exactly 1 answers; any other value is ignored.
        if (states.containsKey(mFunction.uuidStateBell)) {
            if (states.get(mFunction.uuidStateBell).value.intValue() == 1) {
                answerCall();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so every reported progress change is applied to the voice stream.
        if (audioMngr != null) {
            audioMngr.setStreamVolume(audioStreamType, progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onVideoError(int errorCode) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;

        // Without an audio manager and slider, all keys take the default handling; otherwise the
        // volume keys adjust the voice stream, resync the slider and are consumed by returning
        // true.
        if (audioMngr == null || volumeSlider == null) {
            handled = super.onKeyDown(keyCode, event);
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    audioMngr.adjustStreamVolume(audioStreamType, AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    volumeSlider.setProgress(audioMngr.getStreamVolume(audioStreamType));
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    audioMngr.adjustStreamVolume(audioStreamType, AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    volumeSlider.setProgress(audioMngr.getStreamVolume(audioStreamType));
                    break;
                default:
                    handled = super.onKeyDown(keyCode, event);
                    break;
            }
        }

        return handled;
    }
}
