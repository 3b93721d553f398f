/*
 * Shows a day-timer block as a coloured status text. Incoming states copy the timer's entries,
 * default value, current value and mode onto the function. Each state update, and each time tick
 * from DeviceClock, recomputes the label and its colour from whether an entry is pending. register
 * and unregister pair the usual state registration with adding and removing this cell as a clock
 * listener.
 */
package com.calrovik.app.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrovik.app.DeviceClock;
import com.calrovik.app.R;
import com.calrovik.app.element.Blockfunction;
import com.calrovik.app.element.BlockfunctionDaytimer;
import com.calrovik.app.helper.TimeHelper;
import com.calrovik.app.state.StateValue;

import java.util.Map;

import org.joda.time.LocalTime;

public class BFCellDayTimer extends FunctionCell implements DeviceClock.DeviceClockListener {

	private BlockfunctionDaytimer function;
	private TextView mStateText;
	private ImageView mStateIcon;
	/**
	 * True when findPendingEntry found an entry; the flag is passed to both the label and the
	 * colour lookups.
	 */
	private boolean mActivationPending;
	private LocalTime mDeviceTime;

	public BFCellDayTimer(View container, Blockfunction function) {
		super(container, function);

		this.function = (BlockfunctionDaytimer) function;
		mDeviceTime = TimeHelper.getCurrentMiniserverTime();
	}

	@Override
	protected void prepareView(LinearLayout container) {
		LayoutInflater.from(getContext()).inflate(R.layout.concrete_bf_textstate, container);
		mStateText = (TextView) container.findViewById(R.id.bf_textstate_state);
		mStateIcon = (ImageView) container.findViewById(R.id.bf_textstate_icon);
	}

	@Override
	public void register() {
		super.register();

		DeviceClock.getClock().register(this);
	}

	@Override
	public void unregister() {
		super.unregister();

		DeviceClock.getClock().unregister(this);
	}

	@Override
	public void init() {
		actionUUID = function.uuidAction;
		stateUUIDs.add(function.uuidAction);
		stateUUIDs.add(function.uuidState);
		stateUUIDs.add(function.uuidStateMode);
	}

	@Override
	public void onStateChanged(Map<String, StateValue> states) {
		if (states.containsKey(function.uuidAction)) {
			StateValue state = states.get(function.uuidAction);
			// The action state carries the default value and the timer entries, which are copied
			// onto the function before the header is recomputed.
			function.defaultValue = state.defaultValue;
			function.entries = state.timerEntries;
		}

		if (states.containsKey(function.uuidState)) {
			function.currentValue = states.get(function.uuidState).value.doubleValue();
		}

		if (states.containsKey(function.uuidStateMode)) {
			function.currentMode = states.get(function.uuidStateMode).value.intValue();
		}

		// Runs even when none of the keys matched, so any delivery refreshes the header.
		updateHeader();
	}

	private void updateHeader() {
		mActivationPending = function.findPendingEntry() != null;
		final String stateText = function.getStateLabel(mActivationPending);
		final int stateColor = function.getStateLabelColor(mActivationPending);
		post(new Runnable() {
			@Override
			public void run() {
				setStateText(stateText);
				setStateTextColor(stateColor);
			}
		});
	}

	private boolean setStateText(final String text) {
		boolean shown = false;
		// A null text leaves the shown text and the icon as they were, and the method returns
		// false.
		if (text != null) {
			post(new Runnable() {
				@Override
				public void run() {
					mStateText.setText(text);
					mStateText.setVisibility(View.VISIBLE);
					mStateIcon.setVisibility(View.GONE);
				}
			});
			shown = true;
		}

		return shown;
	}

	private boolean setStateTextColor(final int color) {
		post(new Runnable() {
			@Override
			public void run() {
				mStateText.setTextColor(color);
			}
		});

		return true;
	}

	@Override
	public void onTimeReceived(LocalTime time) {
		// The time is stored on each tick, and the header is then recomputed on the UI thread.
		mDeviceTime = time;
		post(new Runnable() {
			@Override
			public void run() {
				updateHeader();
			}
		});
	}
}
