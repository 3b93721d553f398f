/*
 * Shows an alarm block as a square icon sized by UIHelper.getPixels(32): white when inactive,
 * green when active, and red and flashing while any alarm level is raised. Incoming states update
 * two tracked values, the armed state and the highest active level. Each change calls
 * presentAlarm, which picks the image and the flashing on the UI thread. Levels are compared by
 * enum ordinal, so a later AlarmLevel constant outranks an earlier one.
 */
package com.calrovik.app.ui.view;

import android.view.View;
import android.widget.LinearLayout;

import com.calrovik.app.R;
import com.calrovik.app.element.BlockfunctionAlarm;
import com.calrovik.app.helper.UIHelper;
import com.calrovik.app.state.StateValue;
import com.calrovik.app.ui.BFAlarmActivity.AlarmLevel;
import com.calrovik.app.ui.BFAlarmActivity.AlarmState;

import java.util.Map;

public class BFCellAlarm extends FunctionCell {

	private BlockfunctionAlarm function;
	private AlarmView mAlarmView;
	private AlarmState mCurrentState;
	private AlarmLevel mCurrentLevel;

	public BFCellAlarm(View container, BlockfunctionAlarm function) {
		super(container, function);

		this.function = function;
	}

	@Override
	protected void prepareView(LinearLayout container) {
		mAlarmView = new AlarmView(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIHelper.getPixels(32), UIHelper.getPixels(32));
		mAlarmView.setLayoutParams(params);
		mAlarmView.setImageResource(R.drawable.alarm_white);
		container.addView(mAlarmView);

		// The state starts as Unknown, so the first Active or Inactive value differs from it and
		// redraws the icon.
		mCurrentState = AlarmState.Unknown;
		mCurrentLevel = AlarmLevel.Unknown;
	}

	@Override
	public void init() {
		stateUUIDs.add(function.uuidAction);
		stateUUIDs.add(function.uuidState);
		stateUUIDs.add(function.uuidActive);
		stateUUIDs.add(function.uuidAcousticAlarm);
		stateUUIDs.add(function.uuidExternalAlarm);
		stateUUIDs.add(function.uuidInternalAlarm);
		stateUUIDs.add(function.uuidOpticAlarm);
		stateUUIDs.add(function.uuidRemoteAlarm);
		stateUUIDs.add(function.uuidSilentAlarm);
	}

	@Override
	public void onStateChanged(Map<String, StateValue> states) {
		// Each key is handled only when it is present, so a partial update leaves the other
		// tracked values as they were.
		if (states.containsKey(function.uuidActive)) {
			setAlarmState((states.get(function.uuidActive).value.intValue() == 1) ? AlarmState.Active : AlarmState.Inactive);
		}

		if (states.containsKey(function.uuidAcousticAlarm)) {
			setAlarmLevel(AlarmLevel.Acoustic, states.get(function.uuidAcousticAlarm).value.intValue());
		}

		if (states.containsKey(function.uuidExternalAlarm)) {
			setAlarmLevel(AlarmLevel.External, states.get(function.uuidExternalAlarm).value.intValue());
		}

		if (states.containsKey(function.uuidInternalAlarm)) {
			setAlarmLevel(AlarmLevel.Internal, states.get(function.uuidInternalAlarm).value.intValue());
		}

		if (states.containsKey(function.uuidOpticAlarm)) {
			setAlarmLevel(AlarmLevel.Optic, states.get(function.uuidOpticAlarm).value.intValue());
		}

		if (states.containsKey(function.uuidRemoteAlarm)) {
			setAlarmLevel(AlarmLevel.Remote, states.get(function.uuidRemoteAlarm).value.intValue());
		}

		if (states.containsKey(function.uuidSilentAlarm)) {
			setAlarmLevel(AlarmLevel.Silent, states.get(function.uuidSilentAlarm).value.intValue());
		}
	}

	private void setAlarmLevel(AlarmLevel level, int active) {
		// Example: with level A current, a value of 1 for a level with a higher ordinal replaces
		// A; a level with a lower ordinal is dropped and not remembered.
		if (active == 1) {
			// Become active
			if (level != mCurrentLevel) {
				if (level.ordinal() > mCurrentLevel.ordinal()) {
					// Higher alarm was activated
					mCurrentLevel = level;
					presentAlarm(mCurrentLevel, mCurrentState);
				}
			}
		} else {
			// Become inactive
			if (level == mCurrentLevel) {
				mCurrentLevel = AlarmLevel.NoAlarm;
				presentAlarm(mCurrentLevel, mCurrentState);
			}
		}

	}

	private void setAlarmState(AlarmState state) {
		if (state != mCurrentState) {
			mCurrentState = state;
			presentAlarm(mCurrentLevel, mCurrentState);
		}
	}

	private void presentAlarm(AlarmLevel level, AlarmState state) {
		// Any level above NoAlarm overrides the armed state, so the icon shows Alarm even when the
		// block is Inactive.
		final AlarmState shownState = (level.ordinal() > AlarmLevel.NoAlarm.ordinal()) ? AlarmState.Alarm : state;
		post(new Runnable() {
			@Override
			public void run() {
				mAlarmView.setImageResource(getImageResource(shownState));
				setAlarmFlashActive(shownState == AlarmState.Alarm);
			}
		});
	}

	private int getImageResource(AlarmState state) {
		// Unknown has no image, so the method returns -1 for it.
		int imageRes = -1;
		switch (state) {
			case Active:
				imageRes = R.drawable.alarm_green;
				break;
			case Inactive:
				imageRes = R.drawable.alarm_white;
				break;
			case Alarm:
				imageRes = R.drawable.alarm_red;
				break;
			case Unknown:
				break;
		}

		return imageRes;
	}

	private void setAlarmFlashActive(boolean active) {
		if (active) {
			mAlarmView.startFlashing();
		} else {
			mAlarmView.stopFlashing();
		}
	}
}
