/*
 * Drives a dimmer screen: a slider, plus/minus buttons and an on/off toggle send position commands
 * to a block function, while state updates move the slider and toggle. onCreate resolves the
 * dimmer, either directly or as one output of a light controller picked by an index in the intent
 * extras, then builds the views; init lists the state UUIDs to receive. When the device supplies
 * min and max as states, the range starts as Double.MAX_VALUE sentinels, and rangeKnown holds back
 * slider and plus/minus commands until onStateChanged has filled them. Holding plus or minus
 * repeats a step every 200 ms through a Handler, and release sends the final value once.
 */
package com.calrovik.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovik.app.BackgroundManager;
import com.calrovik.app.LoxLog;
import com.calrovik.app.R;
import com.calrovik.app.element.Blockfunction;
import com.calrovik.app.element.BlockfunctionDimmer;
import com.calrovik.app.element.BlockfunctionLightController;
import com.calrovik.app.state.StateValue;
import com.calrovik.app.ui.view.CustomButton;
import com.calrovik.app.ui.view.Slider;

import java.util.Map;

public class BFDimmerActivity extends BFBaseActivity implements View.OnClickListener,View.OnTouchListener,
        Slider.OnSliderChangeListener {

    /**
     * Source of the state UUIDs; function is the object commands go to, and in the
     * light-controller case it is set to this same output.
     */
    private BlockfunctionDimmer functionDimmer;
    private Blockfunction function;

    private TextView txtTitle;
    private Slider slider;
    private ImageView minusButton;
    private ImageView plusButton;
    private CustomButton onOffButton;

    /**
     * Defaults used when no min/max states exist; Double.MAX_VALUE in any of the three means that
     * value has not arrived yet.
     */
    private double min = 0;
    private double max = 100;
    private double incr = 1;

    private Handler mHandler;
    private Runnable mUpdateValueTask;
    private Runnable updateUiTask;
    /**
     * Value last sent by buttonUpEvent; -1 forces the next release to send, and onClick resets it
     * to that.
     */
    private double lastVal = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the base class has it when it runs.
        layoutId = R.layout.activity_dimmer;
        super.onCreate(savedInstanceState);

        Bundle extras = this.getIntent().getExtras();

        this.function = this.getBaseFunction();
        if (this.function instanceof BlockfunctionLightController) {
            // Requires extras to be present; the int selects which of the controller's outputs
            // this screen controls.
            int index = extras.getInt(BlockfunctionDimmer.OutputIndexIdentifier);
            this.functionDimmer = (BlockfunctionDimmer) ((BlockfunctionLightController)function).outputs.get(index);
            this.function = this.functionDimmer;
        } else {
            this.functionDimmer = (BlockfunctionDimmer) this.getBaseFunction();
        }

        prepareUI();
    }

    private void prepareUI() {
        this.txtTitle = (TextView) findViewById(R.id.bf_title);
        // Falls back to "-" when no function was resolved.
        String titleText = function == null ? "-" : function.getElementName();
        this.txtTitle.setText(titleText);

        this.slider = (Slider) findViewById(R.id.bf_dimmer_slider);
        // Initial range from the defaults; updateValues replaces it once min/max states arrive.
        this.slider.setMinValue(this.min);
        this.slider.setMaxValue(this.max);
        this.slider.setOnSliderChangeListener(this);

        this.minusButton = (ImageView) findViewById(R.id.dimmer_minus_button);
        this.minusButton.setOnTouchListener(this);
        this.plusButton = (ImageView) findViewById(R.id.dimmer_plus_button);
        this.plusButton.setOnTouchListener(this);

        this.onOffButton = (CustomButton) findViewById(R.id.dimmer_on_off_button);
        this.onOffButton.showHorizontalWithActivityIconOnly(R.string.IDS_APPSTRING_ON_OFF, R.drawable.onoff_white, R.drawable.onoff_green);
        this.onOffButton.setOnClickListener(this);

        // Created in onCreate, so the repeat tasks from onTouch run on the main thread's looper.
        this.mHandler = new Handler();
        this.updateUiTask = new Runnable() {
            @Override
            public void run() {
            }
        };;
    }

    @Override
    protected void init() {
        // Min/max/step arrive as states; mark them unknown until received
        if (this.functionDimmer.uuidStateMin != null && this.functionDimmer.uuidStateMax != null) {
            this.min = Double.MAX_VALUE;
            this.max = Double.MAX_VALUE;

            this.stateUUIDs.add(this.functionDimmer.uuidStateMin);
            this.stateUUIDs.add(this.functionDimmer.uuidStateMax);
            // Without a step state the step stays as it is.
            if (this.functionDimmer.uuidStateStep != null) {
                this.incr = Double.MAX_VALUE;
                this.stateUUIDs.add(this.functionDimmer.uuidStateStep);
            }
        }

        // The action UUID is also registered as a state and stored in actionUUID for the base
        // class.
        this.stateUUIDs.add(this.functionDimmer.uuidAction);
        this.stateUUIDs.add(this.functionDimmer.uuidStatePos);
        this.actionUUID = this.functionDimmer.uuidAction;
    }

    @Override
    public void onStateChanged(final Map<String, StateValue> states) {
        if (states.containsKey(this.functionDimmer.uuidStatePos)) {
            // Posted to the slider so the update runs on the UI thread; it is skipped while the
            // user drags, so incoming positions don't pull the thumb from under the finger. A
            // positive position turns the toggle on and exactly 0 turns it off; other values leave
            // it as it is.
            this.slider.post(new Runnable() {
                @Override
                public void run() {
                    if (!slider.isInScrollMode()) {
                        LoxLog.e(this, "slider val = " + states.get(functionDimmer.uuidStatePos).value.doubleValue());
                        slider.setValue(states.get(functionDimmer.uuidStatePos).value.doubleValue());

                        if (states.get(functionDimmer.uuidStatePos).value.doubleValue() > 0 && !onOffButton.isActive()) {
                            onOffButton.setActive(true);
                        } else if (states.get(functionDimmer.uuidStatePos).value.doubleValue() == 0 && onOffButton.isActive()) {
                            onOffButton.setActive(false);
                        }
                    }
                }
            });
        }

        // Range values are stored as they arrive, and updateValues then pushes them to the slider
        // only once all three are known.
        if (states.containsKey(this.functionDimmer.uuidStateMin)) {
            this.min = states.get(this.functionDimmer.uuidStateMin).value.doubleValue();
            LoxLog.e(this, "min = " + this.min);
        }

        if (states.containsKey(this.functionDimmer.uuidStateMax)) {
            this.max = states.get(this.functionDimmer.uuidStateMax).value.doubleValue();
        }

        if (states.containsKey(this.functionDimmer.uuidStateStep)) {
            this.incr = states.get(this.functionDimmer.uuidStateStep).value.doubleValue();
        }
        updateValues();
    }

    @Override
    public void onProgressChanged(Slider slider, double progress, boolean fromUser) {
        LoxLog.e(this, "progressChanged = " + progress);
        // Password-protected functions send nothing during a drag; they send once on release in
        // onStopTrackingTouch, so only one command per gesture goes out.
        if (fromUser && !this.function.requiresPw && rangeKnown()) {
            this.function.sendCommand(String.valueOf(evaluateProgress(progress)));
        }
    }

    @Override
    public void onStopTrackingTouch(Slider slider) {
        if (this.function.requiresPw && rangeKnown()) {
            this.function.sendCommand(String.valueOf(evaluateProgress(slider.getValue())));
        }
    }

    /**
     * False while any of min, max or step is still the MAX_VALUE sentinel; with no min/max states
     * the defaults make it true from the start.
     */
    private boolean rangeKnown() {
        return this.incr != Double.MAX_VALUE && this.min != Double.MAX_VALUE && this.max != Double.MAX_VALUE;
    }

    private void updateValues() {

        if (rangeKnown()) {
            // Only fractional steps are handed to the slider, e.g. 0.5; a step of 5 leaves the
            // slider's own increment, though plus/minus still move by 5.
            if (this.incr < 1) {
                this.slider.setIncrement(this.incr);
            }
            this.slider.setMinValue(this.min);
            this.slider.setMaxValue(this.max);
        }
    }

    /**
     * Values below min map to 0 (off): with min 20, progress 12 sends 0 and progress 35 sends 35.
     * Values are not clamped to max.
     */
    private double evaluateProgress(double progress) {
        double val = progress;
        if (progress < min) {
            val = 0;
        }
        return val;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(this.onOffButton)) {
            // Reset so the next button release sends even if the slider ends on the previously
            // sent value.
            this.lastVal = -1;
            // Configs at or above this version get "on"/"off" words; older ones get numbers, "0.0"
            // for off and the slider maximum for on. On the newer path turning on leaves the
            // slider to follow the next position state.
            if (BackgroundManager.getManager().getCurrentDevice().getConfigVersion() >= 6.021126) {
                if (this.onOffButton.isActive()) {
                    this.onOffButton.setActive(false);
                    this.slider.setValue(0);
                    this.function.sendCommand("off");
                } else {
                    this.onOffButton.setActive(true);
                    this.function.sendCommand("on");
                }
            } else {
                if (this.onOffButton.isActive()) {
                    this.onOffButton.setActive(false);
                    this.slider.setValue(0);
                    this.function.sendCommand("0.0");
                } else {
                    this.onOffButton.setActive(true);
                    this.slider.setValue(this.slider.getMaxValue());
                    this.function.sendCommand(String.valueOf(evaluateProgress(slider.getValue())));
                }
            }
        }
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        // Returns false in every case, so the event is never consumed here.
        if (!rangeKnown()) {
            return false;
        }

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // Stops any earlier repeat before starting a new one, so a second press can't
                // leave two loops stepping.
                mHandler.removeCallbacks(mUpdateValueTask);
                mUpdateValueTask = new Runnable() {
                    @Override
                    public void run() {
                        buttonDownEvent(v);
                        mHandler.postDelayed(this, 200);
                    }
                };
                // One step happens immediately and then every 200 ms while held.
                mHandler.postDelayed(mUpdateValueTask, 200);
                buttonDownEvent(v);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Stops the repeat and sends the final value 200 ms after release.
                mHandler.removeCallbacks(mUpdateValueTask);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        buttonUpEvent(v);
                    }
                }, 200);
                break;
        }

        return false;
    }

    /**
     * Moves only the slider; commands are sent on release, except the jump to min on plus and to 0
     * on minus, which send at once. The local lastVal is the slider value before the step, not the
     * field.
     */
    private void buttonDownEvent(View v) {
        if (v.equals(this.plusButton)) {
            double lastVal = this.slider.getValue();
            double newVal = lastVal + this.incr;

            // Parsed as (at min, min non-zero, toggle off) or (below min). With min 20: at 20 with
            // toggle off, plus sends "20.0"; from 0 with step 1, newVal 1 < 20 jumps to 20.
            if (lastVal == this.min && this.min != 0 && !this.onOffButton.isActive() || newVal < this.min) {
                this.slider.setValue(this.min);
                this.function.sendCommand(String.valueOf(this.min));
            } else if (newVal > this.max) {
                // Plus stops at max instead of overshooting.
                this.slider.setValue(this.max);
            } else {
                this.slider.setValue(newVal);
            }
        } else if (v.equals(this.minusButton)) {
            double lastVal = this.slider.getValue();
            double newVal = lastVal - this.incr;

            // At min the next minus switches off: with min 20, 20 goes to 0 and sends "0.0"; with
            // step 5, 22 gives 17 and is held at 20.
            if (lastVal == this.min) {
                this.slider.setValue(0);
                this.function.sendCommand("0.0");
            } else if (newVal < this.min) {
                this.slider.setValue(this.min);
            } else {
                this.slider.setValue(newVal);
            }
        }
    }

    private void buttonUpEvent(View v) {
        // Sends only when nothing was sent yet or the value changed: holding plus from 40 to 45
        // sends "45.0" once, and a repeat release at 45 sends nothing.
        if (this.lastVal == -1 || this.lastVal != this.slider.getValue()) {
            this.function.sendCommand(String.valueOf(evaluateProgress(this.slider.getValue())));
            this.lastVal = this.slider.getValue();
        }
    }
}
