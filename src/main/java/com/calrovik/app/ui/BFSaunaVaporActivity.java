/*
 * Drives the sauna-with-vapor screen: it extends the base sauna screen with a mode view that also
 * carries a humidity target, and adds the mode, vapor power, less-water, target-humidity and
 * humidity states to the subscription. Incoming states are routed to the mode view and the small
 * header on the UI thread, then passed on to the superclass. User changes go the other way as
 * "mode/…", "temp/…" and "humidity/…" commands. While the user presses the temperature or humidity
 * control, needUpdateTemp is false, so incoming target humidity is ignored. It turns true again
 * 1200 ms after the last release, through updateTempRunnable.
 */
package com.calrovik.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.calrovik.app.App;
import com.calrovik.app.R;
import com.calrovik.app.definition.UIDefinitions;
import com.calrovik.app.element.BlockfunctionSaunaVapor;
import com.calrovik.app.state.StateValue;
import com.calrovik.app.ui.view.CustomButton;
import com.calrovik.app.ui.view.SaunaModeView;

import java.util.Map;

public class BFSaunaVaporActivity extends BFSaunaActivity implements SaunaModeView.SaunaModeEventLisener {

    protected SaunaModeView mModeView;
    private double mActualHumidity;
    private double mDesiredHumidity;
    private BlockfunctionSaunaVapor mFunction;

    /**
     * Last temperature and last humidity sent on release; -1 means nothing has been sent yet. A
     * release only sends when its value differs from the last one sent of its kind.
     */
    private double lastVal = -1;
    private double lastHumidity = -1;
    private boolean tempPressed;
    private Handler handler;
    private Runnable updateTempRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutId = R.layout.activity_sauna_vapor;
        super.onCreate(savedInstanceState);

        // Narrows the inherited function to the vapor subtype so the vapor-specific state UUIDs
        // and sendCommand are reachable through this field.
        mFunction = (BlockfunctionSaunaVapor) super.mFunction;
    }

    @Override
    protected void prepareUI() {
        mModeView = (SaunaModeView) findViewById(R.id.bf_sauna_vapor_mode_view);
        mModeView.setBackgroundType(UIDefinitions.BackgroundType.Rounded);
        mModeView.setEventListener(this);

        onOffButton = (CustomButton) findViewById(R.id.bf_sauna_vapor_on_off_button);
        onOffButton.showHorizontal(R.string.IDS_APPSTRING_SAUNA_ON, R.drawable.onoff_white, R.drawable.onoff_green);
        onOffButton.setOnClickListener(this);

        timerButton = (CustomButton) findViewById(R.id.bf_sauna_vapor_timer_button);
        timerButton.showHorizontal(R.string.IDS_APPSTRING_SAUNA_ACTIVATE_HOURGLASS, R.drawable.onoff2_white, R.drawable.onoff2_green);
        timerButton.setOnClickListener(this);

        // HD mode gives the two buttons Left/Right backgrounds and other modes give them
        // Bottom/Top; setExtraButtonsVisibility uses the same split when the timer button is
        // hidden.
        if (App.isInHdMode()) {
            onOffButton.setBackgroundType(UIDefinitions.BackgroundType.Left);
            timerButton.setBackgroundType(UIDefinitions.BackgroundType.Right);
        } else {
            onOffButton.setBackgroundType(UIDefinitions.BackgroundType.Bottom);
            timerButton.setBackgroundType(UIDefinitions.BackgroundType.Top);
        }

        // Starts true so the first target-humidity update is shown before the user has touched
        // anything.
        needUpdateTemp = true;
        handler = new Handler();
        updateTempRunnable = new Runnable() {
            @Override
            public void run() {
                needUpdateTemp = true;
            }
        };
    }

    @Override
    protected void init() {
        super.init();

        stateUUIDs.add(mFunction.uuidStateMode);
        stateUUIDs.add(mFunction.uuidStateVaporPower);
        stateUUIDs.add(mFunction.uuidStateLessWater);
        stateUUIDs.add(mFunction.uuidStateTargetHumidity);
        stateUUIDs.add(mFunction.uuidStateHumidity);
    }

    @Override
    public void onStateChanged(Map<String, StateValue> states) {
        Number val;
        for (Map.Entry<String, StateValue> state : states.entrySet()) {
            val = state.getValue().value;
            // States whose value is null are skipped entirely, so a null never reaches the process
            // methods.
            if (val != null) {
                if (state.getKey().equals(mFunction.uuidStateMode)) {
                    processMode(val.intValue());
                } else if (state.getKey().equals(mFunction.uuidStateVaporPower)) {
                    processVaporPower(val);
                } else if (state.getKey().equals(mFunction.uuidStateLessWater)) {
                    processLessWater(val);
                } else if (state.getKey().equals(mFunction.uuidStateTargetHumidity)) {
                    // Skipped while the user is dragging or within 1200 ms of a release, so the
                    // server value does not jump the control back mid-change.
                    if (needUpdateTemp)
                        processHumidityTarget(val);
                } else if (state.getKey().equals(mFunction.uuidStateHumidity)) {
                    processHumidity(val);
                }
            }
        }

        super.onStateChanged(states);

        // Read after super.onStateChanged so it uses the drying and fan flags as they stand once
        // the base class has seen this batch; the arrows show only when neither is active.
        if (!isDrying && !isFanOn) {
            mModeView.setLeftRightButtonVisibility(true);
        } else {
            mModeView.setLeftRightButtonVisibility(false);
        }
    }

    private void processMode(final int value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mModeView.setMode(value);
            }
        });
    }

    private void processVaporPower(Number value) {

    }

    private void processLessWater(Number value) {

    }

    private void processHumidityTarget(Number value) {
        mDesiredHumidity = value.doubleValue();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mModeView.setHumidity(mDesiredHumidity);
            }
        });
    }

    private void processHumidity(Number value) {
        mActualHumidity = value.doubleValue();
        updateSmallHeader();
    }

    @Override
    protected void processStateTargetTemp(Number value) {
        desiredTemp = value.doubleValue();
        // The value is always stored, but the view is left alone while the temperature control is
        // pressed, so the user's drag is not overwritten.
        if (!tempPressed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mModeView.setTemperature(desiredTemp);
                }
            });
        }
    }

    @Override
    protected void setExtraButtonsVisibility(boolean visible) {
        timerButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (App.isInHdMode()) {
            // With the timer button gone, the on/off button stands alone and takes the Rounded
            // background.
            onOffButton.setBackgroundType(visible ? UIDefinitions.BackgroundType.Left : UIDefinitions.BackgroundType.Rounded);
        } else {
            onOffButton.setBackgroundType(visible ? UIDefinitions.BackgroundType.Bottom : UIDefinitions.BackgroundType.Rounded);
        }
    }

    @Override
    protected void updateSmallHeader() {
        final String headerText;
        // Rounded to whole numbers for display, for example 84.6 becomes 85.
        int tmpActTemperature = (int) Math.round(actualTemp);
        int tmpActHum = (int) Math.round(mActualHumidity);

        if (hasBenchTemp) {
            int tmpBenchTemp = (int) Math.round(benchTemp);
            // The percent sign is passed as an argument rather than written into the pattern, so
            // String.format does not read it as a format specifier.
            headerText = String.format("%s %s%s,\n%s %s%s\n%s %s%s\n%s", App.getStringResource(R.string.IDS_APPSTRING_SAUNA_ACTUAL_TEMPERATURE), tmpActTemperature,
                    tempUnit, App.getStringResource(R.string.IDS_APPSTRING_SAUNA_ACTUAL_HUMIDITY), tmpActHum, "%", App.getStringResource(R.string.IDS_APPSTRING_SAUNA_BENCH_TEMPERATURE), tmpBenchTemp,
                    tempUnit, isDoorOpen ? App.getStringResource(R.string.IDS_APPSTRING_SAUNA_DOOR_OPEN) : App.getStringResource(R.string.IDS_APPSTRING_SAUNA_DOOR_CLOSED));
        } else {
            headerText = String.format("%s %s%s,\n%s %s%s \n%s", App.getStringResource(R.string.IDS_APPSTRING_SAUNA_ACTUAL_TEMPERATURE), tmpActTemperature, tempUnit,
                    App.getStringResource(R.string.IDS_APPSTRING_SAUNA_ACTUAL_HUMIDITY), tmpActHum, "%",
                    isDoorOpen ? App.getStringResource(R.string.IDS_APPSTRING_SAUNA_DOOR_OPEN) : App.getStringResource(R.string.IDS_APPSTRING_SAUNA_DOOR_CLOSED));
        }

        // The text is built on the calling thread and only the view update is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setTinyStateText(headerText);
            }
        });
    }

    @Override
    public void onSaunaModeChanged(SaunaModeView view, int mode) {
        // Example: mode 2 sends "mode/2".
        mFunction.sendCommand(String.format("mode/%d", mode));
    }

    @Override
    public void onTemperatureChanged(double temperature, boolean pressed) {
        tempPressed = pressed;

        // A press cancels any pending re-enable and blocks humidity-target updates until the
        // release is followed by 1200 ms of quiet.
        if (pressed) {
            handler.removeCallbacks(updateTempRunnable);
            needUpdateTemp = false;
        } else {
            // The comparison uses the raw double, while the command is rounded to no decimals:
            // 85.4 sends "temp/85", and a later 85.3 differs and sends "temp/85" again.
            if (lastVal == -1 || lastVal != temperature) {
                mFunction.sendCommand(String.format("temp/%.0f", temperature));
                lastVal = temperature;
            }
            handler.postDelayed(updateTempRunnable, 1200);
        }
    }

    @Override
    public void onHumidityChanged(double humidity, boolean pressed) {
        // Shares updateTempRunnable and needUpdateTemp with the temperature handler, but does not
        // touch tempPressed.
        if (pressed) {
            handler.removeCallbacks(updateTempRunnable);
            needUpdateTemp = false;
        } else {
            if (lastHumidity == -1 || lastHumidity != humidity) {
                mFunction.sendCommand(String.format("humidity/%.0f", humidity));
                lastHumidity = humidity;
            }
            handler.postDelayed(updateTempRunnable, 1200);
        }
    }
}
