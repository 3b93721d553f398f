/*
 * Shows a light colour picker with a hue/saturation field, a vertical colour-temperature strip, a
 * brightness slider, an on/off button and four preset swatches, and keeps it in step with a
 * BlockfunctionColorPicker model. User input is written into currentColorHsv, applied to the model
 * and sent through updateState as either an RGB value or a colour-temperature value. Incoming
 * states go from onStateChanged to updateColor, which decodes either kind and moves the matching
 * marker on the UI thread. isLeftCmd records which mode the slider currently edits, while mLocked
 * and needUpdateCursor stop incoming states from overriding a drag for a timed window. Marker
 * positions depend on measured view sizes, so the first placement waits for layout.
 */
package com.calrovik.app.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calrovik.app.R;
import com.calrovik.app.definition.UIDefinitions;
import com.calrovik.app.element.Blockfunction;
import com.calrovik.app.element.BlockfunctionColorPicker;
import com.calrovik.app.element.BlockfunctionLightController;
import com.calrovik.app.element.BlockfunctionLightSceneRGB;
import com.calrovik.app.enumeration.BlockfunctionType;
import com.calrovik.app.state.StateValue;
import com.calrovik.app.ui.view.ColorPickerView;
import com.calrovik.app.ui.view.ColorView;
import com.calrovik.app.ui.view.CustomButton;
import com.calrovik.app.ui.view.Slider;

import java.util.Map;

/**
 * Acts as the click, seek-bar and touch listener for its own views, so each callback tells its
 * sources apart by comparing the view it receives.
 */
public class BFColorPickerActivity extends BFBaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener {

    /**
     * Receives the commands and supplies the state uuids; for a light controller it is replaced by
     * the selected output picker in onCreate.
     */
    private Blockfunction           mFunction;
    private BlockfunctionColorPicker mColorPicker;
    private CustomButton            mOnOffButton;
    private ColorView               mCurrentColorView;
    private ColorView               mWhiteColorView;
    private ColorView               mRedColorView;
    private ColorView               mGreenColorView;
    private ColorView               mBlueColorView;
    private ColorPickerView         mColorPickerView;
    private Slider                  mSlider;
    /**
     * True while the brightness slider is being dragged and for 1000 ms after release, so incoming
     * states do not move the slider under the user's finger.
     */
    private boolean                 mLocked;
    private Runnable                mUnlockRunnable;
    private Handler                 handler;
    private Runnable                updateColorRunnable;

    private ImageView colorTempPicker;
    private ImageView cpTarget;
    private ImageView whiteColorPickerCursor;
    private ViewGroup cpContainer;

    /**
     * Working colour as hue 0..360, saturation 0..1 and value 0..1; touch handlers, the slider and
     * updateColor all read and write it.
     */
    float currentColorHsv[] = new float[3];

    /**
     * Output registers of convertKelvin2RGB, each clamped to 0..255 there.
     */
    private int red;
    private int green;
    private int blue;
    /**
     * Kelvin of the temperature strip, from 2700 to 6500; reused when the slider changes
     * brightness in temperature mode.
     */
    private float colorTemp;
    /**
     * Last marker position on the hue/saturation field in view pixels, kept so
     * updateColorTempCursorPosition can re-place the hidden target.
     */
    private float targetXPosition;
    private float targetYPosition;
    private float cursorPosition;

    private float lastHue;
    /**
     * Hue and saturation saved when brightness reaches zero, restored when it rises again.
     */
    private float lastSat = -1.0F;

    /**
     * True when the last command was a colour temperature, which makes the slider send temperature
     * commands instead of RGB ones.
     */
    private boolean isLeftCmd = false;
    /**
     * Set by updateColor when the state holds a temperature; decides which marker the first layout
     * pass places.
     */
    private boolean receivedLumitechCmd = false;
    /**
     * Cleared on touch down and set again 500 ms after touch up; while false, incoming RGB states
     * neither overwrite the working colour nor move markers.
     */
    private boolean needUpdateCursor = true;
    /**
     * Marks that brightness passed through zero, so the saved hue and saturation are used on the
     * next non-zero value.
     */
    private boolean sliderWas0 = false;


    /**
     * Ends of the temperature strip: its top maps to 2700 K and its bottom to 6500 K, spread
     * linearly over the strip's height.
     */
    public static final int MIN_VAL_COLOR_TEMP = 2700;
    public static final int MAX_VAL_COLOR_TEMP = 6500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        layoutId = R.layout.activity_colorpicker;
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        mFunction = getBaseFunction();
        // A light scene carries its own picker, while a light controller picks one of its outputs
        // by index; any other type leaves mColorPicker null.
        if(mFunction instanceof BlockfunctionLightSceneRGB) {
            mColorPicker = ((BlockfunctionLightSceneRGB)mFunction).getColorPicker();
        } else if(mFunction instanceof BlockfunctionLightController) {
        	int index = extras.getInt(BlockfunctionColorPicker.OutputIndexIdentifier);
        	mColorPicker = (BlockfunctionColorPicker) ((BlockfunctionLightController)mFunction).outputs.get(index);
        	// From here on commands and state uuids refer to the chosen output rather than the
        	// whole controller.
        	mFunction = mColorPicker;
        } else {
        	mColorPicker = null;
        }

        handler = new Handler();

        // A null function gives the title "-".
        String elementName = (mFunction == null)?"-":mFunction.getElementName();
        setTitle( elementName );

        TextView nameTv = (TextView) findViewById(R.id.cp_name);
        nameTv.setText(elementName);

        mOnOffButton = (CustomButton) findViewById(R.id.cp_onoff);
        mOnOffButton.showHorizontal(R.string.IDS_APPSTRING_ON_OFF, R.drawable.onoff_white, R.drawable.onoff_green);
        mOnOffButton.setBackgroundType(UIDefinitions.BackgroundType.BottomRight);
        mOnOffButton.setOnClickListener(this);

        // The white swatch shows the model's white colour, and plain white when there is no model.
        int mWhite = Color.WHITE;
        if(mColorPicker != null)
        	mWhite = mColorPicker.getWhiteColor();

        mCurrentColorView = (ColorView) findViewById(R.id.cp_currentcolorview);
        mCurrentColorView.initRect();

        mWhiteColorView = (ColorView) findViewById(R.id.cp_colorview_white);
        mWhiteColorView.initCircle();
        mWhiteColorView.setColor(mWhite);
        mWhiteColorView.setOnClickListener(this);

        mRedColorView = (ColorView) findViewById(R.id.cp_colorview_red);
        mRedColorView.initCircle();
        mRedColorView.setColor(Color.RED);
        mRedColorView.setOnClickListener(this);

        mGreenColorView = (ColorView) findViewById(R.id.cp_colorview_green);
        mGreenColorView.initCircle();
        mGreenColorView.setColor(Color.GREEN);
        mGreenColorView.setOnClickListener(this);

        mBlueColorView = (ColorView) findViewById(R.id.cp_colorview_blue);
        mBlueColorView.initCircle();
        mBlueColorView.setColor(Color.BLUE);
        mBlueColorView.setOnClickListener(this);

        mColorPickerView = (ColorPickerView) findViewById(R.id.cp_colorpicker);
        mColorPickerView.setOnTouchListener(this);

        colorTempPicker = (ImageView) findViewById(R.id.cp_white_colorpicker);
        colorTempPicker.setOnTouchListener(this);

        whiteColorPickerCursor = (ImageView) findViewById(R.id.cp_white_colorpicker_cursor);
        cpTarget = (ImageView) findViewById(R.id.cp_colorpicker_target);
        cpContainer = (ViewGroup) findViewById(R.id.cp_container);

        // The 0..100 range matches the HSV value scaled by 100 throughout this class.
        mSlider = (Slider) findViewById(R.id.cp_brightnessslider);
        mSlider.setMinValue(0);
        mSlider.setMaxValue(100);
        mSlider.setOnSeekBarChangeListener(this);

        mLocked = false;
        // Posted 1000 ms after the slider is released to end the lock.
        mUnlockRunnable = new Runnable() {
            @Override
            public void run() {
                mLocked = false;
            }
        };

        // Posted 500 ms after a touch ends so incoming states may move the markers again; onTouch
        // cancels it on every new event.
        updateColorRunnable = new Runnable() {
            @Override
            public void run() {
                needUpdateCursor = true;
            }
        };

        // Measured sizes are zero before layout, so the first marker placement waits for the
        // container to be laid out.
        final ViewTreeObserver vto = cpContainer.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(mColorPicker != null) {
                    if(receivedLumitechCmd) {
                        updateColorTempCursorPosition(true);
                    } else {
                        updateColorTargetPosition(true);
                    }

                }
                // Removing the listener makes the initial placement run only once.
                cpContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    @Override
    protected void init() {
        // onStateChanged looks up states under these same two uuids.
        actionUUID = mFunction.uuidAction;
        stateUUIDs.add( mFunction.uuidAction );
        stateUUIDs.add( mFunction.uuidState );
    }


    /**
     * Used by the swatches: it sets the model colour, refreshes the preview and on/off state, then
     * sends the RGB command.
     */
    private void onColorChange(int color) {
    	
    	mColorPicker.setColor(color);
    	
    	mCurrentColorView.setColor(mColorPicker.getColor());
    	mOnOffButton.setActive( mColorPicker.isOn());

        String cmd = mColorPicker.makeRgbColorValue();
        updateState(true, cmd);
    }

    @Override
    public void onStateChanged(Map<String, StateValue> states) {
        // The action uuid wins when both keys are present; if neither is present the value stays 0
        // and is decoded as an RGB value.
        int colorValue = 0;
        if( states.containsKey( mFunction.uuidAction )) {
            colorValue  = states.get(mFunction.uuidAction).value.intValue();
        } else if( states.containsKey( mFunction.uuidState )) {
            colorValue  = states.get(mFunction.uuidState).value.intValue();
        }
        updateColor(colorValue);
    }

    private void updateColor(int eventValue) {
        int color;
        // Example: 201004000 gives brightness "100" from indices 2..4 and kelvin "4000" from
        // indices 5..8, so value 1.0 at 4000 K.
        if(eventValue > 200000000) {
            // Color temperature value: brightness in digits 2-4, kelvin in digits 5-8
            receivedLumitechCmd = true;
            String tmp = String.valueOf(eventValue);
            String sliderVal = tmp.substring(2,5);
            String colorT = tmp.substring(5,9);
            colorTemp = Float.parseFloat(colorT);
            convertKelvin2RGB(colorTemp);
            Color.RGBToHSV(red, green, blue, currentColorHsv);
            // The kelvin curve sets hue and saturation, and the brightness digits replace the
            // value, divided by 100 to fit 0..1.
            currentColorHsv[2] = Float.parseFloat(sliderVal)/100;
            int modifiedColor = Color.HSVToColor(currentColorHsv);
            mColorPicker.setColor(modifiedColor);
            // The cursor is moved only when no touch is active or pending.
            updateColorTempCursorPosition(needUpdateCursor);
            isLeftCmd = true;
            return;
        } else {
            receivedLumitechCmd = false;
            int r = BlockfunctionColorPicker.getRed(eventValue);
            int g = BlockfunctionColorPicker.getGreen(eventValue);
            int b = BlockfunctionColorPicker.getBlue(eventValue);
            color = Color.rgb(r, g, b);
            // During a drag the model and working colour stay as the user set them, and only the
            // preview is refreshed.
            if(needUpdateCursor) {
                Color.colorToHSV(color, currentColorHsv);
                mColorPicker.setColor(color);
            }
            updateColorTargetPosition(needUpdateCursor);
            isLeftCmd = false;
        }
    }

    /**
     * Converts the working hue and saturation into field coordinates on the UI thread; when the
     * model reports a matching temperature, the cursor on the strip is shown instead of the
     * target.
     */
    private void updateColorTargetPosition(final boolean needUpdatePosition) {
        final int color = mColorPicker.getColor();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Apply color
                if (!mSlider.isInScrollMode() && !mLocked) {
                    // Skipped while the slider is dragged or locked so the user's own value is not
                    // overwritten.
                    mSlider.setProgress(Math.round(currentColorHsv[2] * 100));
                }
                float h = currentColorHsv[0];
                float s = currentColorHsv[1];

                // Example: on a field 360 px wide and 200 px high, hue 180 and saturation 0.5 give
                // x = 180 and y = 100.
                float x = (mColorPickerView.getMeasuredWidth() * h) / 360;
                float y = s * mColorPickerView.getMeasuredHeight();

                // Clamping keeps the target inside the field whatever the HSV values are.
                if (x < 0) x = 0;
                if (x > mColorPickerView.getMeasuredWidth()) x = mColorPickerView.getMeasuredWidth();
                if (y < 0) y = 0;
                if (y > mColorPickerView.getMeasuredHeight()) y = mColorPickerView.getMeasuredHeight();

                targetXPosition = x;
                targetYPosition = y;

                if(needUpdatePosition) {
                    // A result of -1 means no temperature position is given for this colour, so
                    // the hue/saturation target is shown.
                    float tmpKelvin = mColorPicker.getColorTempCursorPosition(currentColorHsv);
                    if(tmpKelvin != -1) {
                        whiteColorPickerCursor.setVisibility(View.VISIBLE);
                        cpTarget.setVisibility(View.INVISIBLE);
                        // Example: with a 380 px strip the step is 3800 / 380 = 10 K per pixel, so
                        // 4000 K lands at (4000 - 2700) / 10 = 130 px.
                        float step = (float)((MAX_VAL_COLOR_TEMP-MIN_VAL_COLOR_TEMP)) / colorTempPicker.getMeasuredHeight();
                        float pos = (tmpKelvin-MIN_VAL_COLOR_TEMP) / step;
                        moveCursor(pos);
                    } else {
                        moveTarget(x, y);
                        cpTarget.setVisibility(View.VISIBLE);
                        whiteColorPickerCursor.setVisibility(View.INVISIBLE);
                    }
                }
                mCurrentColorView.setColor(color);
                mOnOffButton.setActive(mColorPicker.isOn());
            }
        });
    }

    /**
     * Places the temperature cursor from colorTemp and shows it in place of the target.
     */
    private void updateColorTempCursorPosition(final boolean needUpdatePosition) {
        float step = (float)((MAX_VAL_COLOR_TEMP-MIN_VAL_COLOR_TEMP)) / colorTempPicker.getMeasuredHeight();
        // Computed before posting, from colorTemp as it is when the call is made.
        final float y = (float) (colorTemp-MIN_VAL_COLOR_TEMP) / step;
        final int color = mColorPicker.getColor();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Apply color
                if (!mSlider.isInScrollMode() && !mLocked) {
                    mSlider.setProgress(Math.round(currentColorHsv[2] * 100));
                }
                mCurrentColorView.setColor(color);
                mOnOffButton.setActive(mColorPicker.isOn());

                // Saved even when the marker is not moved.
                cursorPosition = y;

                if(needUpdatePosition) {
                    moveCursor(cursorPosition);
                    // The target is re-placed at its last position, though it is then hidden.
                    moveTarget(targetXPosition,targetYPosition);
                    whiteColorPickerCursor.setVisibility(View.VISIBLE);
                    cpTarget.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * With sendUpdate false nothing is sent.
     */
    private void updateState(boolean sendUpdate, String cmd) {
        // check if update is required
        if (sendUpdate) {
            String updateCmd = cmd;
            // Every function type except a plain colour picker gets the "AI/" prefix.
            if( mFunction.getBlockfunctionType() != BlockfunctionType.ColorPicker ) {
                updateCmd = "AI/"+updateCmd;
            }
            mFunction.sendCommand(updateCmd);
        }
    }

    //#region OnSeekBarChangeListener
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls come through here with fromUser false and send nothing.
        if (fromUser) {
            mColorPicker.setBrightness(progress/100f);
            setVal(progress / 100f);
            String cmd;

            // In temperature mode, hue and saturation are recomputed from colorTemp and only
            // brightness changes; example: progress 40 at 4000 K sends brightness 40 with 4000 K.
            if(isLeftCmd) {
                convertKelvin2RGB(colorTemp);
                Color.RGBToHSV(red, green, blue, currentColorHsv);
                currentColorHsv[2] = progress / 100f;

                int modifiedColor = Color.HSVToColor(currentColorHsv);
                mColorPicker.setColor(modifiedColor);
                cmd = mColorPicker.makeColorTemperatereValue(getVal()*100, colorTemp);
            } else {
                // A value of zero yields black, which carries no hue or saturation, so both are
                // saved before they can be lost.
                if((getVal() == 0)) {
                    lastHue = getHue();
                    lastSat = getSat();
                    sliderWas0 = true;
                }

                // Back above zero, the saved hue and saturation are restored and the flag is
                // cleared, so later moves use the working values.
                if(sliderWas0 && getVal() > 0 ) {
                    currentColorHsv[0] = lastHue;
                    currentColorHsv[1] = lastSat;
                    currentColorHsv[2] = getVal();
                    sliderWas0 = false;
                } else {
                    currentColorHsv[0] = getHue();
                    currentColorHsv[1] = getSat();
                    currentColorHsv[2] = getVal();
                }
                mColorPicker.setColor(getColor());
                cmd = mColorPicker.makeRgbColorValue();
            }

            mCurrentColorView.setColor(mColorPicker.getColor());
            mOnOffButton.setActive( mColorPicker.isOn());

            updateState(true, cmd);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mLocked = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The lock stays set after release, and the runnable clears it 1000 ms later.
        mLocked = true;
        seekBar.postDelayed(mUnlockRunnable, 1000);
    }
    //#endregion

    //#region onClickListener
    @Override
    public void onClick(View v) {
        if (v == mOnOffButton) {
            String cmd = "";
            // Same prefix rule as updateState.
            if( mFunction.getBlockfunctionType() != BlockfunctionType.ColorPicker ) {
                cmd = "AI/";
            }
            // Sends the opposite of the model's current on state; the button itself is updated
            // from the model, not toggled here.
            cmd += mColorPicker.isOn() ? "Off":"On";
            mCurrentColorView.setColor(mColorPicker.getColor());
            mOnOffButton.setActive( mColorPicker.isOn());
            mFunction.sendCommand(cmd);
        } else if( v == mWhiteColorView ) {
            // Both branches send a colour derived from the swatch; for white the swatch holds the
            // model's white colour unless it differs from it.
            if( mWhiteColorView.getColor() != mColorPicker.getWhiteColor()) {
            	onColorChange( mWhiteColorView.getColor() );
            } else {
            	onColorChange(Color.WHITE);
            }
        } else if( v == mRedColorView ) {
            if( mRedColorView.getColor() != Color.RED) {
            	onColorChange( mRedColorView.getColor() );
            	
            } else {
            	onColorChange(Color.RED);
            }
        } else if( v == mGreenColorView ) {
            if( mGreenColorView.getColor() !=Color.GREEN) {
            	onColorChange( mGreenColorView.getColor() );
            } else {
            	onColorChange(Color.GREEN);
            }
        } else if( v == mBlueColorView ) {
            if( mBlueColorView.getColor() != Color.BLUE) {
            	onColorChange( mBlueColorView.getColor() );
            } else {
            	onColorChange(Color.BLUE);
            }
        }
    }
    //#endregion

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean eventConsumed = false;
        // A new touch cancels the pending re-enable so markers stay frozen until 500 ms after the
        // last touch ends.
        handler.removeCallbacks(updateColorRunnable);
        // Keeps the scrolling container from taking over vertical drags on the pickers.
        mBaseContainer.requestDisallowInterceptTouchEvent(true);
        // Turn on if necessary
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            // Touching while the light is off turns the button on locally and sets the slider to
            // full.
            if(!mOnOffButton.isActive()) {
                mOnOffButton.setActive(true);
                mSlider.setProgress(100);
                setVal(100);
            }
            // Stops incoming states from moving markers during the drag.
            needUpdateCursor = false;
        }
        if(v.equals(colorTempPicker)) {
            if(event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP ) {
                float y = event.getY();
                updateColorTempView(y);
                eventConsumed = true;
            }
        } else if(v.equals(mColorPickerView)) {
            if(event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP ) {
                float x = event.getX();
                float y = event.getY();
                updateRgbColorPickerView(x, y);
                eventConsumed = true;
            }
        }
        if(event.getAction() == MotionEvent.ACTION_UP) {
            // Re-enables marker updates 500 ms after the finger lifts.
            handler.postDelayed(updateColorRunnable, 500);
        }
        return eventConsumed;
    }

    /**
     * Maps a touch on the hue/saturation field to a colour: x gives hue and y gives saturation,
     * and brightness comes from the slider.
     */
    private void updateRgbColorPickerView(float x, float y ) {
        if (x < 0)
            x = 0;
        // The right edge is kept half a target width inside the field.
        if ((x + (cpTarget.getWidth()/2)) > mColorPickerView.getMeasuredWidth())
            x = mColorPickerView.getMeasuredWidth()-(cpTarget.getWidth()/2);
        if (y < 0)
            y = 0;
        if (y > mColorPickerView.getMeasuredHeight())
            y = mColorPickerView.getMeasuredHeight();


        targetXPosition = x;
        targetYPosition = y;

        whiteColorPickerCursor.setVisibility(View.INVISIBLE);
        cpTarget.setVisibility(View.VISIBLE);
        moveTarget(x, y);
        // Example: on a 360 px field x = 90 gives hue 90; a full-width value of 360 is wrapped to
        // 0, the same hue.
        float hue = (360f / mColorPickerView.getMeasuredWidth()) * x;
        if(hue == 360.0f)
            hue = 0.0f;
        setHue(hue);
        // Example: y = 50 on a 200 px field gives saturation 0.25.
        setSat((1f / mColorPickerView.getMeasuredHeight()) * y);
        setVal((float) mSlider.getValue() / 100);
        mColorPicker.setColor(getColor());
        mCurrentColorView.setColor(mColorPicker.getColor());
        mOnOffButton.setActive( mColorPicker.isOn());

        String cmd = mColorPicker.makeRgbColorValue();
        isLeftCmd = false;
        updateState(true, cmd);
    }

    /**
     * Maps a touch on the temperature strip to kelvin, converts it to RGB, keeps the slider's
     * brightness and sends a temperature command.
     */
    private void updateColorTempView(float y) {
        if (y < 0)
            y = 0;
        // Values past the bottom are pulled just inside the strip.
        if (y > colorTempPicker.getMeasuredHeight())
            y = colorTempPicker.getMeasuredHeight()-0.001f;
        cursorPosition = y;

        whiteColorPickerCursor.setVisibility(View.VISIBLE);
        cpTarget.setVisibility(View.INVISIBLE);
        moveCursor(y);

        // Example: with a 380 px strip, y = 130 gives 2700 + 10 * 130 = 4000 K.
        float step = (float)((MAX_VAL_COLOR_TEMP-MIN_VAL_COLOR_TEMP)) / colorTempPicker.getMeasuredHeight();

        colorTemp = MIN_VAL_COLOR_TEMP + (step * y);

        if(colorTemp > MAX_VAL_COLOR_TEMP)
            colorTemp = MAX_VAL_COLOR_TEMP;

        convertKelvin2RGB(colorTemp);
        Color.RGBToHSV(red, green, blue, currentColorHsv);
        // The kelvin conversion fixes hue and saturation only, and brightness is taken from the
        // slider.
        currentColorHsv[2] = (float)mSlider.getValue() / 100;

        int modifiedColor = Color.HSVToColor(currentColorHsv );
        mColorPicker.setColor(modifiedColor);
        mCurrentColorView.setColor(mColorPicker.getColor());
        mOnOffButton.setActive(mColorPicker.isOn());
        // getVal() was just set from the slider, so brightness is sent on a 0..100 scale.
        String cmd = mColorPicker.makeColorTemperatereValue(getVal()*100, colorTemp);

        isLeftCmd = true;
        updateState(true,cmd);
    }

    private void moveCursor(float y) {

        // A position exactly at the strip height is drawn at the top.
        if(y == colorTempPicker.getMeasuredHeight())
            y = 0;


        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) whiteColorPickerCursor.getLayoutParams();
        // Centres the cursor horizontally on the strip.
        layoutParams.leftMargin = (colorTempPicker.getMeasuredWidth()/2)-(whiteColorPickerCursor.getMeasuredWidth()/2)+(cpContainer.getPaddingLeft()/2);

        // Converts a strip-relative y into a container margin, centring the cursor vertically on
        // that point.
        layoutParams.topMargin = (int) (colorTempPicker.getTop() + (float)y - Math.floor((whiteColorPickerCursor.getMeasuredHeight()/2)) - cpContainer.getPaddingTop());

        whiteColorPickerCursor.setLayoutParams(layoutParams);

    }

    private void moveTarget(float x, float y) {

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cpTarget.getLayoutParams();
        // Converts field coordinates into container margins so the target's centre sits on the
        // touched point.
        layoutParams.leftMargin = (int) (mColorPickerView.getLeft() + x - Math.floor(cpTarget.getMeasuredWidth()/2) - cpContainer.getPaddingLeft());
        layoutParams.topMargin = (int) (mColorPickerView.getTop() + y - Math.floor(cpTarget.getMeasuredHeight()/2) - cpContainer.getPaddingTop());

        cpTarget.setLayoutParams(layoutParams);

    }

    private int convertKelvin2RGB(float k) {

        // Works in hundreds of kelvin on a piecewise curve; example: 4000 K gives 40, so red 255,
        // green 205 and blue 166.
        int kelvin = (int) (k / 100);

        // Calculate red
        if(kelvin <= 66)
            red = 255;
        else {
            // Above 66, red falls with a power curve and is clamped to 0..255.
            float delta = kelvin-60;
            red =  (int) (329.698727446 * Math.pow(delta, -0.1332047592));
            if(red < 0)
                red = 0;
            if(red > 255)
                red = 255;
        }

        // Calculate green
        if(kelvin <= 66) {
            float delta = kelvin;
            green = (int) (99.4708025861 * Math.log(delta) - 161.1195681661);
            if(green < 0)
                green = 0;
            if(green > 255)
                green = 255;
        } else {
            float delta = kelvin-60;
            green = (int) (288.1221695283 * Math.pow(delta, -0.0755148492 ));
            if(green < 0)
                green = 0;
            if(green > 255)
                green = 255;
        }

        // Calculate blue
        if(kelvin >= 66)
            blue = 255;
        else if(kelvin <= 19)
            blue = 0;
        else {
            // Between 20 and 65, blue rises with a log curve; at 19 or below it is 0, and at 66 or
            // above it is 255.
            float delta = kelvin-10;
            blue = (int) (138.5177312231 * Math.log(delta) - 305.0447927307);
            if(blue < 0)
                blue = 0;
            if(blue > 255)
                blue = 255;
        }
        // Callers read the red, green and blue fields instead of this return value.
        return Color.rgb(red, green, blue);
    }


    /**
     * Builds the colour from the working HSV array, so it reflects whichever handler updated it
     * last.
     */
    private int getColor() {
        return Color.HSVToColor(currentColorHsv);
    }

    private float getHue() {
        return currentColorHsv[0];
    }

    private float getSat() {
        return currentColorHsv[1];
    }

    private float getVal() {
        return currentColorHsv[2];
    }

    private void setHue(float hue) {
        currentColorHsv[0] = hue;
    }

    private void setSat(float sat) {
        currentColorHsv[1] = sat;
    }

    private void setVal(float val) {
        currentColorHsv[2] = val;
    }

}
