/*
 * Shows a dimmer as a slider plus an on/off button and keeps both in step with the device's
 * position state. prepareView inflates the layout and applies the default 0–100 range in steps of
 * 1. init chooses which states to listen to. onStateChanged then fills in the range and step and
 * moves the slider. Slider moves and button clicks go back out through the function's sendCommand.
 * Double.MAX_VALUE is used as a "not yet received" marker for min, max and step, and it holds back
 * both range updates and slider commands until real values arrive.
 */
package com.calrovik.app.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.calrovik.app.BackgroundManager;
import com.calrovik.app.R;
import com.calrovik.app.element.BlockfunctionDimmer;
import com.calrovik.app.state.StateValue;

import java.util.Map;

/**
 * Dimmer concrete view
 */
public class BFDimmerView extends FunctionCell implements Slider.OnSliderChangeListener, View.OnClickListener {

	private Slider slider;
	private CustomButton onOffButton;
	/**
	 * Defaults used when the function has no min/max states; init may overwrite them with the
	 * Double.MAX_VALUE marker.
	 */
	private double min = 0, max = 100, incr = 1;
	private BlockfunctionDimmer function;
	
	public BFDimmerView(View container, BlockfunctionDimmer function) {
		super(container, function);
		
		this.function = function;
	}

	@Override
	protected void prepareView(LinearLayout container) {
		
		// inflate this view at the spot provided in the container
		LayoutInflater.from(getContext()).inflate(R.layout.concrete_bf_dimmer, container);
		
		slider = (Slider) container.findViewById(R.id.bf_dimmer_slider);
		onOffButton = (CustomButton) container.findViewById(R.id.bf_dimmer_on_off_button);
		onOffButton.showActivityIconOnly(R.drawable.onoff_white, R.drawable.onoff_green);
		onOffButton.setOnClickListener(this);
		
		slider.setIncrement(incr);
		slider.setMinValue(min);
		slider.setMaxValue(max);
		slider.setOnSliderChangeListener(this);
	}

	@Override
	public void init() {

		// Both min and max states are needed before the range is taken from the device; if either
		// is null, the 0–100 defaults stay.
		if (function.uuidStateMin != null && function.uuidStateMax != null) {
			
			// only initialize to an invalid value
			min = Double.MAX_VALUE;
			max = Double.MAX_VALUE;
			
			// add the states to listen to
			stateUUIDs.add(function.uuidStateMin);
			stateUUIDs.add(function.uuidStateMax);
			// Without a step state the step stays as it is.
			if (function.uuidStateStep != null) {
				// With a step state present the step also gets the marker, so updateValues waits
				// for it as well as for min and max.
				incr = Double.MAX_VALUE;
				stateUUIDs.add(function.uuidStateStep);
			}
		}
		
		stateUUIDs.add(function.uuidAction);
		stateUUIDs.add(function.uuidStatePos);
		// The action UUID is both listened to and used as this cell's action target.
		actionUUID = function.uuidAction;
	}

	@Override
	public void onStateChanged(final Map<String, StateValue> states) {

		if (states.containsKey(function.uuidStatePos)) {
			// Slider and button changes are posted to the slider's UI thread, because this
			// callback may arrive on another thread.
			slider.post(new Runnable() {

				public void run() {
					// do not update state while the slider is in scroll mode
					if (!slider.isInScrollMode()) {
						slider.setValue(states.get(function.uuidStatePos).value.doubleValue());
						// A positive position lights the button and exactly 0 turns it off;
						// setActive is only called when the state actually changes.
						if (states.get(function.uuidStatePos).value.doubleValue() > 0
								&& !onOffButton.isActive()) {
							onOffButton.setActive(true);
						} else if (states.get(function.uuidStatePos).value.doubleValue() == 0
								&& onOffButton.isActive()) {
							onOffButton.setActive(false);
						}
					}
				}
			});
		}
		
		// Range values are stored directly rather than posted; updateValues applies them once none
		// of the three is the marker.
		if (states.containsKey(function.uuidStateMin))
			min = states.get(function.uuidStateMin).value.doubleValue();
		
		if (states.containsKey(function.uuidStateMax))
			max = states.get(function.uuidStateMax).value.doubleValue();
		
		if (states.containsKey(function.uuidStateStep))
			incr = states.get(function.uuidStateStep).value.doubleValue();
		
		updateValues();
	}

	public void onProgressChanged(Slider slider, double currentValue,
			boolean isTouchActive) {
		// Without a password requirement, commands stream continuously while the user drags.
		// Nothing is sent until min has left the marker value.
		if (isTouchActive && !function.requiresPw && min != Double.MAX_VALUE)
			function.sendCommand(String.valueOf(evaluateProgress(currentValue)));
	}

	public void onStopTrackingTouch(Slider slider) {
		// With a password requirement, only one command is sent, when the finger lifts, using the
		// slider's final value.
		if (function.requiresPw && min != Double.MAX_VALUE)
			function.sendCommand(String.valueOf(evaluateProgress(slider.getValue())));
	}

	private void updateValues() {
		
		// do not act unless all 3 values were found
		if (incr != Double.MAX_VALUE && min != Double.MAX_VALUE && max != Double.MAX_VALUE) {
			
			// Applied only after min, max and step all hold real values, so the slider never gets
			// a Double.MAX_VALUE bound.
			slider.setIncrement(incr);
			slider.setMinValue(min);
			slider.setMaxValue(max);
		}
	}

	/**
	 * Values under min are sent as 0 rather than clamped to min; for example, with min 10 a value
	 * of 5 becomes 0, while 10 or more passes through unchanged.
	 */
	private double evaluateProgress(double val) {
		
		// do not allow values below min
		if (val < min)
			val = 0;

		// return final value
		return val;
	}

	public void onClick(View v) {

		// Both branches flip the button at once, without waiting for the device to confirm the new
		// state.
		if (v.equals(onOffButton)) {

			// the "on"/"off" commands are supported from config version 6.021126 on
			if (BackgroundManager.getManager().getCurrentDevice().getConfigVersion() >= 6.021126) {
				if (onOffButton.isActive()) {
					onOffButton.setActive(false);
					slider.setValue(0);
					function.sendCommand("off");
				} else {
					onOffButton.setActive(true);
					function.sendCommand("on");
				}
			}
			// use different method to switch off the dimmer
			else {
				if (onOffButton.isActive()) {
					onOffButton.setActive(false);
					slider.setValue(0);
					// Older configurations get a numeric 0 in place of the "off" command;
					// switching on sets the slider to 100 and sends that value.
					function.sendCommand(String.valueOf(0.0));
				} else {
					onOffButton.setActive(true);
					slider.setValue(100);
					function.sendCommand(String.valueOf(evaluateProgress(slider
							.getValue())));
				}
			}
		}
	}
}
