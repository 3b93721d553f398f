/*
 * Drives the control screen for one jalousie function, which can be a shutter, curtain or blind,
 * by turning user input into text commands and state values into the drawing, the buttons and a
 * status sentence. onCreate sets the layout id before the base setup, then prepareButton fits
 * labels, icons and corner backgrounds to the function's animation type, shading option and
 * automatic support. init lists the action and state UUIDs for the base class, and onStateChanged
 * sends each incoming value to the view, the buttons or updateState by its key. Up and down send
 * commands on press and release, while the full-open, full-close, shade and automatic buttons send
 * one command per click.
 */
package com.calrovik.app.ui;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.R;
import com.calrovik.app.definition.UIDefinitions;
import com.calrovik.app.element.BlockfunctionJalousie;
import com.calrovik.app.helper.UIHelper;
import com.calrovik.app.state.StateValue;
import com.calrovik.app.ui.view.BFJalousieView;
import com.calrovik.app.ui.view.CustomButton;

import java.util.Map;

/**
 * The one instance is both touch and click listener, and onClick and onTouch tell the buttons
 * apart by view id.
 */
public class BFJalousieActivity extends BFBaseActivity implements View.OnClickListener, View.OnTouchListener {
    private BlockfunctionJalousie mFunction;

    /**
     * Both start at -1 in onCreate, so the first position or shading value always counts as a
     * change and fills the status label.
     */
    private double mPosition;
    private double mShading;

    private TextView mStateText;

    private BFJalousieView mJalousie;
    private CustomButton mUpButton;
    private CustomButton mDownButton;
    private CustomButton mShadeButton;
    private CustomButton mDummyButton;
    private CustomButton mOpenButton;
    private CustomButton mCloseButton;
    private CustomButton mAutomaticButton;

    /**
     * Up and down both write this flag, so it holds whichever of the two arrived last and only
     * drives that button's highlight.
     */
    private boolean mActive;

    /**
     * Kept apart so the drawing stays active while either direction is on: after up=1 then down=0,
     * updateControl still finds isUpActive set.
     */
    private boolean isUpActive;
    private boolean isDownActive;
    /**
     * True while the safety state is 1; while set, automatic values are ignored so the Locked
     * display is not overwritten.
     */
    private boolean isSafety;
    /**
     * Null until an automatic or safety state arrives; onClick sends nothing for the automatic
     * button while this is null or Locked.
     */
    private BFJalousieView.AutomaticState mAutomaticState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place while the base onCreate
        // runs.
        layoutId = R.layout.activity_jalousie;

        super.onCreate(savedInstanceState);

        mPosition = -1;
        mShading = -1;
        mActive = false;

        mJalousie = (BFJalousieView) findViewById(R.id.bf_jalousie);
        // When no function comes back, the buttons get no listeners, the title stays unset and the
        // drawing is not set up.
        mFunction = (BlockfunctionJalousie) getBaseFunction();
        if (mFunction != null) {
            setTitle(mFunction.getElementName());
            prepareButton();

            mJalousie.setJalousieComponents(mFunction.animType, BFJalousieView.JalousieSize.Overview);
            ((TextView) findViewById(R.id.bf_title)).setText(mFunction.getElementName());
        }
        mStateText = (TextView) findViewById(R.id.bf_state);
    }

    /**
     * Up and down get only a touch listener because they send commands on press and release.
     * Full-open, full-close and shade get both: touch only toggles the highlight, and the click
     * sends the command.
     */
    private void prepareButton() {
        mDownButton = (CustomButton) findViewById(R.id.bf_jalousie_down);
        mDownButton.setBackgroundType(UIDefinitions.BackgroundType.TopLeft);
        mDownButton.setOnTouchListener(this);
        mDownButton.setClickable(true);

        mUpButton = (CustomButton) findViewById(R.id.bf_jalousie_up);
        mUpButton.setBackgroundType(UIDefinitions.BackgroundType.TopRight);
        mUpButton.setOnTouchListener(this);
        mUpButton.setClickable(true);

        mCloseButton = (CustomButton) findViewById(R.id.bf_jalousie_full_down);
        mCloseButton.setBackgroundType(UIDefinitions.BackgroundType.Plain);
        mCloseButton.setOnClickListener(this);
        mCloseButton.setOnTouchListener(this);

        mOpenButton = (CustomButton) findViewById(R.id.bf_jalousie_full_up);
        mOpenButton.setBackgroundType(UIDefinitions.BackgroundType.Plain);
        mOpenButton.setOnClickListener(this);
        mOpenButton.setOnTouchListener(this);

        // Shade and dummy buttons are only looked up with the shading option; otherwise both
        // fields stay null. The dummy has no label or icon and is not clickable, so it only fills
        // the cell beside shade.
        if (mFunction.hasShadingOption) {
            mShadeButton = (CustomButton) findViewById(R.id.bf_jalousie_shade);
            mShadeButton.showVertical(R.string.IDS_APPSTRING_SHUTTER_SHADE, R.drawable.jalousie_shade, R.drawable.jalousie_shade_active);
            mShadeButton.setOnClickListener(this);
            mShadeButton.setOnTouchListener(this);

            mDummyButton = (CustomButton) findViewById(R.id.bf_jalousie_dummy);
            mDummyButton.showVertical(-1, -1, -1);
            mDummyButton.setBackgroundType(UIDefinitions.BackgroundType.BottomRight);
            mDummyButton.setClickable(false);
        }

        // Curtains get open and close wording and icons; every other type gets shutter wording.
        if (mFunction.animType == BlockfunctionJalousie.AnimationType.Curtain) {
            mDownButton.showVertical(R.string.IDS_APPSTRING_CURTAIN_CLOSE, R.drawable.arrow_close_white, true);
            mUpButton.showVertical(R.string.IDS_APPSTRING_CURTAIN_OPEN, R.drawable.arrow_open_white, true);

            mCloseButton.showVertical(R.string.IDS_APPSTRING_CURTAIN_FULLYCLOSE, R.drawable.curtain_close_white, true);
            mOpenButton.showVertical(R.string.IDS_APPSTRING_CURTAIN_FULLYOPEN, R.drawable.curtain_open_white, true);
        } else {
            mDownButton.showVertical(R.string.IDS_APPSTRING_SHUTTER_DOWN, R.drawable.arrow_down_white, true);
            mUpButton.showVertical(R.string.IDS_APPSTRING_SHUTTER_UP, R.drawable.arrow_up_white, true);

            mCloseButton.showVertical(R.string.IDS_APPSTRING_SHUTTER_CLOSE, R.drawable.jalousie_close, true);
            mOpenButton.showVertical(R.string.IDS_APPSTRING_SHUTTER_OPEN, R.drawable.jalousie_small_frame, true);
        }

        // With automatic support the automatic button takes the bottom-rounded background, so the
        // row above stays square. Without it, the bottom corners go to shade and dummy, or to
        // close and open when there is no shading option.
        if (mFunction.isAutomatic()) {
            mJalousie.setAutomaticState(BFJalousieView.AutomaticState.Inactive);
            mAutomaticButton = (CustomButton) findViewById(R.id.bf_jalousie_automatic_button);
            mAutomaticButton.showHorizontal(R.string.IDS_APPSTRING_SHUTTER_AUTO,
                    R.drawable.imagebutton_pushbutton,
                    R.drawable.imagebutton_pushbutton_pressed);
            mAutomaticButton.setBackgroundType(UIDefinitions.BackgroundType.Bottom);
            mAutomaticButton.setOnClickListener(this);
            mAutomaticButton.setVisibility(View.VISIBLE);
            if (mFunction.hasShadingOption) {
                mShadeButton.setBackgroundType(UIDefinitions.BackgroundType.Plain);
                mDummyButton.setBackgroundType(UIDefinitions.BackgroundType.Plain);
            }
        } else {
            if (mFunction.hasShadingOption) {
                mShadeButton.setBackgroundType(UIDefinitions.BackgroundType.BottomLeft);
                mDummyButton.setBackgroundType(UIDefinitions.BackgroundType.BottomRight);
            } else {
                mCloseButton.setBackgroundType(UIDefinitions.BackgroundType.BottomLeft);
                mOpenButton.setBackgroundType(UIDefinitions.BackgroundType.BottomRight);
            }
        }
    }

    @Override
    protected void init() {
        // Registers the action UUID and the eight states that onStateChanged handles.
        actionUUID = mFunction.uuidAction;

        stateUUIDs.add(mFunction.uuidAction);
        stateUUIDs.add(mFunction.uuidStateUp);
        stateUUIDs.add(mFunction.uuidStateDown);
        stateUUIDs.add(mFunction.uuidStateShade);
        stateUUIDs.add(mFunction.uuidStatePos);
        stateUUIDs.add(mFunction.uuidStateAuto);
        stateUUIDs.add(mFunction.uuidStateSafety);
        stateUUIDs.add(mFunction.uuidStateAutoAllowed);
    }

    @Override
    public void onStateChanged(Map<String, StateValue> states) {
        // Each entry is matched by key against the function's UUIDs; keys that match none are
        // skipped.
        for (Map.Entry<String, StateValue> state : states.entrySet()) {
            Number val = state.getValue().value;
            if (state.getKey().equals(mFunction.uuidStatePos)) {
                updateState(val.doubleValue(), null);
            } else if (state.getKey().equals(mFunction.uuidStateShade)) {
                updateState(null, val.doubleValue());
            }else if (state.getKey().equals(mFunction.uuidStateAuto)) {
                if(!isSafety){
                    // A value of 1 means Active and any other value means Inactive, and the
                    // automatic button highlight follows.
                    mAutomaticState = val.intValue() == 1 ? BFJalousieView.AutomaticState.Active : BFJalousieView.AutomaticState.Inactive;
                    mJalousie.setAutomaticState(mAutomaticState);
                    mAutomaticButton.setActive(mAutomaticState == BFJalousieView.AutomaticState.Active);
                }
            } else if (state.getKey().equals(mFunction.uuidStateSafety)) {
                // Safety 1 forces Locked. Any other value unlocks only from Locked, to Inactive
                // until the next automatic value; if the state is Active, safety 0 leaves it
                // unchanged.
                if(val.intValue() == 1){
                    mAutomaticState = BFJalousieView.AutomaticState.Locked;
                    isSafety = true;
                    mJalousie.setAutomaticState(mAutomaticState);
                }else if(mAutomaticState == BFJalousieView.AutomaticState.Locked){
                    isSafety = false;
                    mAutomaticState =  BFJalousieView.AutomaticState.Inactive;
                    mJalousie.setAutomaticState(mAutomaticState);
                }
            } else if (state.getKey().equals(mFunction.uuidStateUp)) {
                mActive = val.intValue() == 1;
                isUpActive = val.intValue() == 1;
                updateControl();
                if (mUpButton != null)
                    mUpButton.setActive(mActive);
            } else if (state.getKey().equals(mFunction.uuidStateDown)) {
                mActive = val.intValue() == 1;
                isDownActive = val.intValue() == 1;
                updateControl();
                if (mDownButton != null)
                    mDownButton.setActive(mActive);
            }
            else if (state.getKey().equals(mFunction.uuidStateAutoAllowed)) {
                updateAutoModeUI(val.intValue() == 1);
            }
        }
    }
    /**
     * Marks the drawing active while up, down or both are on, and inactive only when both are off.
     */
    private void updateControl(){
        if(!isUpActive && !isDownActive){
            mJalousie.setActive(false);
        }else{
            mJalousie.setActive(true);
        }
    }
    /**
     * Always returns false, so the button still handles the event itself; that is how the full and
     * shade buttons also get onClick after this listener highlights them.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        String cmd = null;
        switch (event.getAction()) {
            // Press: up and down start moving with "up" or "down"; the other buttons are only
            // highlighted. Unknown ids return at once.
            case MotionEvent.ACTION_DOWN:
                switch (v.getId()) {
                    case R.id.bf_jalousie_up:
                        cmd = "up";
                        break;
                    case R.id.bf_jalousie_down:
                        cmd = "down";
                        break;
                    case R.id.bf_jalousie_full_down:
                        mCloseButton.setActive(true);
                        break;

                    case R.id.bf_jalousie_full_up:
                        mOpenButton.setActive(true);
                        break;
                    case R.id.bf_jalousie_shade:
                        mShadeButton.setActive(true);
                        break;
                    default:
                        return false;
                }
                break;
            // Release and cancel both send the matching off command, so movement also stops when
            // the gesture is cancelled, not only when the finger lifts.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                switch (v.getId()) {
                    case R.id.bf_jalousie_up:
                        cmd = "upoff";
                        break;
                    case R.id.bf_jalousie_down:
                        cmd = "downoff";
                        break;
                    case R.id.bf_jalousie_full_down:
                        mCloseButton.setActive(false);
                        break;

                    case R.id.bf_jalousie_full_up:
                        mOpenButton.setActive(false);
                        break;
                    case R.id.bf_jalousie_shade:
                        mShadeButton.setActive(false);
                        break;
                    default:
                        return false;
                }
                break;
            default:
                return false;
        }
        // Null for the buttons that are only highlighted here, as their commands come from
        // onClick.
        if (cmd != null)
            mFunction.sendCommand(cmd);
        return false;
    }

    /**
     * One command per click. Automatic toggles from the current state: Active sends "noauto",
     * Inactive sends "auto", and Locked or no state yet sends nothing. Any other id closes the
     * activity.
     */
    @Override
    public void onClick(View v) {
        String cmd;
        switch (v.getId()) {
            case R.id.bf_jalousie_full_down:
                cmd = "fulldown";
                break;
            case R.id.bf_jalousie_full_up:
                cmd = "fullup";
                break;
            case R.id.bf_jalousie_shade:
                cmd = "shade";
                break;
            case R.id.bf_jalousie_automatic_button:
                if (mAutomaticState == BFJalousieView.AutomaticState.Active)
                    cmd = "noauto";
                else if( mAutomaticState == BFJalousieView.AutomaticState.Inactive)
                    cmd = "auto";
                else
                    return;
                break;
            default:
                finish();
                return;
        }
        mFunction.sendCommand(cmd);
    }

    /**
     * Posted through runOnUiThread. It repeats prepareButton's layout: allowed shows the automatic
     * button with square shade and dummy, and not allowed hides it and gives shade and dummy the
     * bottom corners. Without shading, close and open keep their backgrounds.
     */
    private void updateAutoModeUI(final boolean isAutoAllowed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAutoAllowed) {
                    if(mFunction.hasShadingOption) {
                        mShadeButton.setBackgroundType(UIDefinitions.BackgroundType.Plain);
                        mDummyButton.setBackgroundType(UIDefinitions.BackgroundType.Plain);
                    }
                    mAutomaticButton.setVisibility(View.VISIBLE);
                } else {
                    if(mFunction.hasShadingOption) {
                        mShadeButton.setBackgroundType(UIDefinitions.BackgroundType.BottomLeft);
                        mDummyButton.setBackgroundType(UIDefinitions.BackgroundType.BottomRight);
                    }
                    mAutomaticButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * A null argument means that value did not change. The label is rebuilt only when a value
     * differs from the stored one; a second position of 0.5 after 0.5 does nothing.
     */
    private void updateState(Number pos, Number shade) {
        boolean changes = false;

        if (pos != null) {
            final double newPos = pos.doubleValue();
            if (newPos != mPosition) {
                mPosition = newPos;
                mJalousie.setPositionState(mPosition);
                changes = true;
            }
        }

        if (shade != null) {
            final double newShade = shade.doubleValue();
            if (newShade != mShading) {
                mShading = newShade;
                mJalousie.setShadingState(mShading);
                changes = true;
            }
        }

        if (changes) {
            updateStateLabel();
        }
    }

    /**
     * Builds a sentence of the type word, the position text and, for blinds, the shading text.
     * Position 0.01 or below reads as fully open and 0.99 or above as fully closed. A middle value
     * such as 0.5 goes to UIHelper.getFormattedPercent with 0 as its second argument and into the
     * closed format string.
     */
    private void updateStateLabel() {
        String state;

        if (mFunction.animType == BlockfunctionJalousie.AnimationType.Curtain) {
            String mPositionText;

            if (mPosition <= 0.01d) {
                mPositionText = App.getStringResource(R.string.IDS_APPSTRING_CURTAIN_STATE_FULLY_OPEN);
            } else if (mPosition >= 0.99d) {
                mPositionText = App.getStringResource(R.string.IDS_APPSTRING_CURTAIN_STATE_FULLY_CLOSED);
            } else {
                mPositionText = String.format(App.getStringResource(R.string.IDS_APPSTRING_CURTAIN_STATE_CLOSED_FORMAT),
                        UIHelper.getFormattedPercent(mPosition, 0));
            }

            state = String.format("%s %s.",
                    App.getStringResource(R.string.IDS_APPSTRING_JAL_TYPE_CURTAINS),
                    mPositionText);
        } else {
            String mPositionText;

            if (mPosition <= 0.01d) {
                mPositionText = App.getStringResource(R.string.IDS_APPSTRING_SHUTTER_STATE_FULLY_OPEN);
            } else if (mPosition >= 0.99d) {
                mPositionText = App.getStringResource(R.string.IDS_APPSTRING_SHUTTER_STATE_FULLY_CLOSED);
            } else {
                mPositionText = String.format(App.getStringResource(R.string.IDS_APPSTRING_SHUTTER_STATE_CLOSED_FORMAT),
                        UIHelper.getFormattedPercent(mPosition, 0));
            }

            if (mFunction.animType == BlockfunctionJalousie.AnimationType.Blind) {
                String mShadingText;
                // Shading at 0.1 or below reads as horizontal slats and 0.95 or above as vertical.
                // Before any shading value arrives, mShading is still -1, which also gives the
                // horizontal text.
                if (mShading <= 0.1d) {
                    mShadingText = App.getStringResource(R.string.IDS_APPSTRING_SHUTTER_STATE_GILLS_HORIZONTAL);
                } else if (mShading >= 0.95d) {
                    mShadingText = App.getStringResource(R.string.IDS_APPSTRING_SHUTTER_STATE_GILLS_VERTICAL);
                } else {
                    mShadingText = App.getStringResource(R.string.IDS_APPSTRING_SHUTTER_STATE_GILLS_SHADING);
                }

                state = String.format("%s %s, %s.",
                        App.getStringResource(R.string.IDS_APPSTRING_JAL_TYPE_BLINDS),
                        mPositionText,
                        mShadingText);
            } else {
                state = String.format("%s %s.",
                        App.getStringResource(R.string.IDS_APPSTRING_JAL_TYPE_SHUTTERS),
                        mPositionText);
            }
        }
        // Compares with the shown text so an unchanged sentence posts no update; the copy into a
        // final local lets the anonymous Runnable use it.
        if (!mStateText.getText().toString().equals(state)) {
            final String s = state;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mStateText.setText(s);
                }
            });
        }
    }
}
