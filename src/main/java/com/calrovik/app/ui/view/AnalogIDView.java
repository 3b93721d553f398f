/*
 * Shows a numeric value with increase and decrease buttons, laid out up/down or left/right
 * depending on the function type. Incoming states refresh the shown value and colour it red when
 * the error state is 1. Holding a button steps the value once at once and then every 300 ms,
 * clamped to the function's range, and sends each new value as a command. While a button is held,
 * incoming values are ignored so they do not fight the local stepping.
 */
package com.calrovik.app.ui.view;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.R;
import com.calrovik.app.element.Function;
import com.calrovik.app.state.StateValue;

import java.util.Map;

public class AnalogIDView extends FunctionCell implements View.OnTouchListener {
	
	private Function function;
	private double mInput;
	private Handler mHandler;
	private ImageView mIncreaseView;
	private ImageView mDecreaseView;
	private TextView mInfoText;
	private Runnable mUpdateValueTask;
	/**
	 * True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL; onStateChanged skips value updates
	 * while it is set.
	 */
	private boolean pressed;

	public AnalogIDView(View container, Function function) {
		super(container, function);
		this.function = function;
		mHandler = new Handler();
	}

	@Override
	protected void prepareView(LinearLayout container) {
		int layout = (function.getFunctionType() == Function.FunctionType.UpDown) ? R.layout.concrete_updown : R.layout.concrete_leftright;
		LayoutInflater.from(getContext()).inflate(layout, container);
		mInfoText = (TextView) container.findViewById(R.id.function_state);
		mIncreaseView = (ImageView) container.findViewById(R.id.function_increase);
		mIncreaseView.setOnTouchListener(this);
		mDecreaseView = (ImageView) container.findViewById(R.id.function_decrease);
		mDecreaseView.setOnTouchListener(this);
	}

	@Override
	public void init() {
		stateUUIDs.add(function.uuidAction);
		stateUUIDs.add(function.getErrorUUID());
		actionUUID = function.uuidAction;
	}	
	
	/**
	 * Posts so that the text change runs on the view's UI thread, whichever thread delivers the
	 * state.
	 */
	private void updateText(final double text) {
		post(new Runnable() {
			@Override
			public void run() {
				mInfoText.setText(function.getUserFriendlyString(text));
			}
		});
	}

	@Override
	public void onStateChanged(Map<String, StateValue> states) {
		StateValue state = states.get(function.uuidAction);
		if (state != null && !pressed) {
			mInput = state.value.doubleValue();
			updateText(mInput);
		}

		StateValue error = states.get(function.getErrorUUID());
		if (error != null) {
			final boolean hasError = (error.value.intValue() == 1);
			post(new Runnable() {
				@Override
				public void run() {
					mInfoText.setTextColor(App.getColorResource(hasError ? R.color.red : R.color.white));
				}
			});
		}
	}

	/*
	* (non-Javadoc)
	*
	* @see android.view.View.OnTouchListener#onTouch(android.view.View,
	* android.view.MotionEvent)
	*/
	@Override
	public boolean onTouch(final View v, MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				pressed = true;
				// Cancels a repeat left over from an earlier press before the new one is
				// scheduled, so only one repeating step is queued at a time.
				mHandler.removeCallbacks(mUpdateValueTask);
				// Repeat the step every 300 ms while the button is held
				mUpdateValueTask = new Runnable() {
					@Override
					public void run() {
						onPressedTickEvent(v);
						mHandler.postDelayed(this, 300);
					}
				};
				mHandler.postDelayed(mUpdateValueTask, 300);
				onPressedTickEvent(v);
				v.setPressed(true);
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				pressed = false;
				mHandler.removeCallbacks(mUpdateValueTask);
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						v.setPressed(false);
					}
				}, 300);
				break;
			}
		}

		// Consuming every event keeps the following ACTION_UP or ACTION_CANCEL coming to this
		// listener, which is what stops the repeat.
		return true;
	}

	private void onPressedTickEvent(View v) {
		if (v.equals(mIncreaseView)) {
			// Example: with min 0, max 10, step 3 and mInput 9, the result is min(12, 10) = 10;
			// once at 10 the value stays put but is still sent again.
			mInput = (mInput < function.getMaxValue()) ? Math.min(mInput + function.getStep(), function.getMaxValue()) : mInput;
		} else if (v.equals(mDecreaseView)) {
			mInput = (mInput > function.getMinValue()) ? Math.max(mInput - function.getStep(), function.getMinValue()) : mInput;
		}

		updateText(mInput);

		function.sendCommand(String.valueOf(mInput));
	}
}
