/*
 * Binds a Slider to a device function's numeric state. prepareView() sets the slider's range and
 * step from the function. onStateChanged() moves the slider and colours the value text red or
 * white from the error state. User drags send snapped values back through sendCommand(): functions
 * that require a password send only once the drag ends, and the others send on every user change.
 */
package com.calrovik.app.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.R;
import com.calrovik.app.element.Function;
import com.calrovik.app.state.StateValue;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;

public class SliderView extends FunctionCell implements Slider.OnSliderChangeListener
{
	private Slider mSlider;
	private TextView mInfoText;
	private double mInput;
	private DecimalFormat formatter;
	private Function function;

	public SliderView(View container, Function function)
	{
		super(container, function);
		this.function = function;
		formatter = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
	}

	@Override
	protected void prepareView(LinearLayout container)
	{
		LayoutInflater.from(getContext()).inflate(R.layout.concrete_slider, container);
		mInfoText = (TextView)container.findViewById(R.id.function_state);
		mSlider = (Slider)container.findViewById(R.id.function_slider);
		mSlider.setDigits(function.getDigits());
		// Steps of 1 or more leave the slider at its default increment of 1. For example, a step
		// of 2 over 10..30 gives 20 positions, and adoptValueForRange() does the snapping. Min is
		// set before max because the max position is counted from min.
		if (function.getStep() < 1) mSlider.setIncrement(function.getStep());
		mSlider.setMinValue(function.getMinValue());
		mSlider.setMaxValue(function.getMaxValue());
		mSlider.setOnSliderChangeListener(this);
	}

	@Override
	public void init()
	{
		stateUUIDs.add(function.uuidAction);
		stateUUIDs.add(function.getErrorUUID());
		actionUUID = function.uuidAction;
	}

	/**
	 * The posted task reads mInput when it runs, so every queued update applies the latest value.
	 * It skips the slider while the user drags, so the thumb is not pulled away from the finger.
	 */
	private void updateSlider(double value)
	{
		mInput = value;
		post(new Runnable() {
			@Override
			public void run() 
			{
				if (!mSlider.isInScrollMode()) {
					mSlider.setValue(mInput);
					mInfoText.setText(function.getUserFriendlyString(mInput));
				}
			}
		});
	}

	@Override
	public void onStateChanged(Map<String, StateValue> states)
	{
		if (states.containsKey(function.getErrorUUID()))
		{
			final boolean hasError = states.get(function.getErrorUUID()).value.intValue() == 1;
			post(new Runnable() {
				@Override
				public void run() {
					mInfoText.setTextColor(App.getColorResource(hasError ? R.color.red : R.color.white));
				}
			});
		}

		if (states.containsKey(function.uuidAction))
		{
			updateSlider(states.get(function.uuidAction).value.doubleValue());
		}
	}

	@Override
	public void onProgressChanged(Slider slider, double progress,
			boolean fromUser) 
	{
		if (fromUser)
		{
			double correctedValue = adoptValueForRange(mSlider.getValue());
			// The value gets two decimals with US symbols, so 21.5 becomes 21.50 with a dot
			// separator in any locale.
			if (!function.requiresPw) function.sendCommand(formatter.format(correctedValue));
			mInfoText.setText(function.getUserFriendlyString(correctedValue));
		}
	}

	public double adoptValueForRange (double input)
	{
		double result = input;
		if (input <= function.getMinValue()) result = function.getMinValue();
		else if (result >= function.getMaxValue()) result = function.getMaxValue();
		else
		{
			// The small addition keeps a quotient such as 0.9999999 (0.8 from min 0.7 in steps of
			// 0.1) from losing a whole step.
			int steps = (int) ((input - function.getMinValue()) / function.getStep() + 1e-9);
			result = function.getMinValue() + (steps * function.getStep());
		}
		return result;
	}

	@Override
	public void onStopTrackingTouch(Slider slider) 
	{
		if (function.requiresPw)
		{
			function.sendCommand(String.valueOf(adoptValueForRange(mSlider.getValue())));
		}
	}
}
