/*
 * Shows a colour block as a colour swatch plus an on/off push button. The state value is decoded
 * into a colour and stored on the function, and then the swatch and the button image are refreshed
 * from the function. Values above 200000000 are read as decimal digits that hold a brightness and
 * a colour temperature; smaller values are split into red, green and blue by the function's
 * helpers. Tapping the button sends Off when the function is on and On otherwise.
 */
package com.calrovik.app.ui.view;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrovik.app.R;
import com.calrovik.app.element.BlockfunctionColorPicker;
import com.calrovik.app.state.StateValue;

import java.util.Map;

public class BFCellColorPicker extends FunctionCell implements View.OnClickListener {

    private BlockfunctionColorPicker function;
    private ColorView mColorView;
    private ImageView mPushbutton;
    /**
     * Scratch output of convertKelvin2RGB, which the tunable branch reads back right after the
     * call.
     */
    private int red, green, blue;

    public BFCellColorPicker(View container, BlockfunctionColorPicker function) {
        super(container, function);
        this.function = function;
    }

    @Override
    protected void prepareView(LinearLayout container) {
        LayoutInflater.from(getContext()).inflate(R.layout.concrete_colorpicker, container);
        mColorView = (ColorView) container.findViewById(R.id.function_colorview);
        mColorView.initRect();
        mPushbutton = (ImageView) container.findViewById(R.id.function_pushbutton);
        mPushbutton.setOnClickListener(this);
    }

    @Override
    public void init() {
        stateUUIDs.add(function.uuidState);
        actionUUID = function.uuidAction;
    }

    @Override
    public void onStateChanged(final Map<String, StateValue> states) {
        if (states.containsKey(function.uuidState)) {
            mColorView.post(new Runnable() {

                // HSV buffer filled by RGBToHSV; each posted Runnable has its own.
                private float[] currentColorHsv = new float[3];

                @Override
                public void run() {
                    // Read inside the Runnable, so the value used is whatever the map holds when
                    // the UI thread runs it.
                    int color = states.get(function.uuidState).value.intValue();
                    if (color > 200000000) {
                        // Tunable
                        String tmp = String.valueOf(color);
                        // Example: 201005000 gives slider digits 100 and temperature digits 5000,
                        // so full brightness at 5000 K.
                        String sliderVal = tmp.substring(2, 5);
                        String colorTemp = tmp.substring(5, 9);
                        convertKelvin2RGB(Float.parseFloat(colorTemp));

                        Color.RGBToHSV(red, green, blue, currentColorHsv);
                        // The slider percentage replaces the HSV value channel, so 100 keeps full
                        // brightness and 50 halves it.
                        currentColorHsv[2] = Float.parseFloat(sliderVal) / 100f;
                        int modifiedColor = Color.HSVToColor(currentColorHsv);
                        function.setColor(modifiedColor);
                    } else {
                        int r = BlockfunctionColorPicker.getRed(color);
                        int g = BlockfunctionColorPicker.getGreen(color);
                        int b = BlockfunctionColorPicker.getBlue(color);
                        function.setColor(r, g, b);
                    }
                    updateState();
                }

            });
        }
    }

    @Override
    public void onClick(View v) {
        function.sendCommand(function.isOn() ? "Off" : "On");
    }

    private void updateState() {
        mColorView.setColor(function.getColor());
        if (!function.isOn()) {
            mPushbutton.setImageResource(R.drawable.imagebutton_pushbutton);
        } else {
            mPushbutton.setImageResource(R.drawable.imagebutton_pushbutton_pressed);
        }
    }

    private int convertKelvin2RGB(float colorTemp) {
        // Example: 5000 K gives kelvinInt 50, so red is 255, green is int(99.47 ln 50 - 161.12) =
        // 228 and blue is int(138.52 ln 40 - 305.04) = 205.
        int kelvinInt = (int)(colorTemp/100);
        if (kelvinInt <= 66){
            red = 255;
        } else {
            red = kelvinInt - 60;
            red = (int) (329.698727446 * (Math.pow((double) red, -0.1332047592)));
            if (red < 0) {
                red = 0;
            }
            if (red > 255) {
                red =255;
            }
        }

        if (kelvinInt <= 66){
            green = kelvinInt ;
            green = (int) (99.4708025861 * Math.log(green) - 161.1195681661);
            if (green < 0) {
                green = 0;
            }
            if (green > 255){
                green=255;
            }
        } else {
            green = (int) (kelvinInt - 60);
            green = (int) (288.1221695283 * (Math.pow((double) green, -0.0755148492)));
            if (green < 0){
                green = 0;
            }
            if (green > 255) {
                green=255;
            }
        }

        // At or above 66 blue is full, at or below 19 it is zero, and in between it follows the
        // log curve, clamped to 0..255.
        if (kelvinInt >= 66){
            blue = 255;
        } else if (kelvinInt <= 19) {
            blue = 0;
        } else {

            blue = kelvinInt - 10;
            blue = (int) (138.5177312231 * Math.log(blue) - 305.0447927307);
            if (blue < 0) {
                blue = 0;
            }
            if (blue > 255) {
                blue=255;
            }
        }
        return Color.rgb(red, green, blue);
    }
}
