/*
 * Shows and controls an alarm block function: incoming state values set an arm state and an alarm
 * level, which are drawn as icon, text, flashing and button layout, and button taps send commands
 * back through the function. init registers the function's state UUIDs, and onStateChanged then
 * routes each changed value to setAlarmState, presentDelay, setAlarmLevel or updateStateText.
 * These keep mCurrentState, mCurrentLevel and mActiveLevels as the shared model and call
 * presentAlarm, which moves all view work onto the UI thread. Any alarm level above NoAlarm
 * overrides the arm state on screen.
 */
package com.calrovik.app.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.R;
import com.calrovik.app.definition.UIDefinitions;
import com.calrovik.app.element.BlockfunctionAlarm;
import com.calrovik.app.helper.TimeHelper;
import com.calrovik.app.state.AlarmSensorEntry;
import com.calrovik.app.state.StateValue;
import com.calrovik.app.ui.view.CustomButton;
import com.calrovik.app.ui.view.StateTable;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public class BFAlarmActivity extends BFBaseActivity implements View.OnClickListener {
	// layout
	private CustomButton mArmDelayedButton;
	private StateTable mStates;
	private CustomButton mAcknowledgeButton;
	private CustomButton mActiveButton;
	private TextView mStatesTitle;

	// animation
	private Animation mAnimation;
	/**
	 * Tracks whether the flash animation is running, so repeated presentAlarm calls during an
	 * alarm do not restart it.
	 */
	private transient boolean mAnimationActive;

	// blockfunction
	private int mDelay;
	private BlockfunctionAlarm mFunction;

	// data
	private AlarmState mCurrentState;
	private AlarmLevel mCurrentLevel;
	/**
	 * Every alarm level currently reported active; used to find the level to fall back to when the
	 * displayed one turns off.
	 */
	private final EnumSet<AlarmLevel> mActiveLevels = EnumSet.noneOf(AlarmLevel.class);

	/**
	 * Alarm and Delay are display states derived from the alarm level and the delay value, not
	 * from the active flag.
	 */
	public enum AlarmState {
		Unknown,
		Active,
		Inactive,
		Alarm,
		Delay
	}

	/**
	 * Declaration order is the severity order used by isMoreSeriousThan, from Unknown lowest to
	 * Test highest; reordering the constants changes which alarm is shown.
	 */
	public enum AlarmLevel {
		Unknown(-1),
		NoAlarm(R.string.IDS_APPSTRING_ALARM_NO_ALARM),
		Silent(R.string.IDS_APPSTRING_ALARM_SILENT),
		Acoustic(R.string.IDS_APPSTRING_ALARM_ACOUSTIC),
		Optic(R.string.IDS_APPSTRING_ALARM_OPTIC),
		Internal(R.string.IDS_APPSTRING_ALARM_INTERNAL),
		External(R.string.IDS_APPSTRING_ALARM_EXTERNAL),
		Remote(R.string.IDS_APPSTRING_ALARM_REMOTE),
		Test(R.string.IDS_APPSTRING_ALARM_TEST);

		private int resId;

		private AlarmLevel(int resId) {
			this.resId = resId;
		}

		@Override
		public String toString() {
			// Unknown has no text and yields null.
			return resId == -1 ? null : App.getStringResource(resId);
		}

		public boolean isMoreSeriousThan(AlarmLevel level) {
			return (this.ordinal() > level.ordinal());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layoutId = R.layout.activity_alarm;
		super.onCreate(savedInstanceState);

		// The base function must be a BlockfunctionAlarm, or this cast throws.
		mFunction = (BlockfunctionAlarm) getBaseFunction();

		prepareUI();

		mAnimationActive = false;
		// Starting at Unknown makes the first Active or Inactive report always differ and redraw,
		// and any first active level counts as more serious.
		mCurrentState = AlarmState.Unknown;
		mCurrentLevel = AlarmLevel.Unknown;

		if (mFunction != null) {
			setTitleText(mFunction.getElementName());
		}
	}

	private void prepareUI() {
		mAnimation = AnimationUtils.loadAnimation(this, R.anim.alarm_animation);

		mStatesTitle = (TextView) findViewById(R.id.txtStatesTitle);
		mStates = (StateTable) findViewById(R.id.alarm_states);

		// active
		mActiveButton = (CustomButton) findViewById(R.id.button_alarm_active);
		mActiveButton.showHorizontal(R.string.IDS_APPSTRING_ALARM_ARM, R.drawable.onoff_white,
				R.drawable.onoff_green);
		mActiveButton.setOnClickListener(this);

		// delayed
		mArmDelayedButton = (CustomButton) findViewById(R.id.button_alarm_delayed);
		mArmDelayedButton.showHorizontal(R.string.IDS_APPSTRING_ALARM_ARM_DELAYED, R.drawable.onoff2_white,
				R.drawable.onoff2_green);
		mArmDelayedButton.setOnClickListener(this);

		// acknowledge
		mAcknowledgeButton = (CustomButton) findViewById(R.id.button_alarm_acknowledge);
		mAcknowledgeButton.showHorizontal(R.string.IDS_APPSTRING_APP_CONFIRM, R.drawable.tickmark_white,
				R.drawable.tickmark_green);
		// The acknowledge button always sits at the bottom, so its background is set once here;
		// the other buttons are set per state in prepareButtons.
		mAcknowledgeButton.setBackgroundType(UIDefinitions.BackgroundType.Bottom);
		mAcknowledgeButton.setOnClickListener(this);
	}

	@Override
	protected void init() {
		// uuidAction is both the actionUUID and a watched state whose text entries feed the sensor
		// table.
		actionUUID = mFunction.uuidAction;

		// Add states to update automatically
		stateUUIDs.add(mFunction.uuidAction);
		stateUUIDs.add(mFunction.uuidState);
		stateUUIDs.add(mFunction.uuidActive);
		stateUUIDs.add(mFunction.uuidNum);
		stateUUIDs.add(mFunction.uuidDelay);

		// Each alarm-type UUID maps to one AlarmLevel in onStateChanged.
		stateUUIDs.add(mFunction.uuidAcousticAlarm);
		stateUUIDs.add(mFunction.uuidExternalAlarm);
		stateUUIDs.add(mFunction.uuidInternalAlarm);
		stateUUIDs.add(mFunction.uuidOpticAlarm);
		stateUUIDs.add(mFunction.uuidRemoteAlarm);
		stateUUIDs.add(mFunction.uuidSilentAlarm);
		stateUUIDs.add(mFunction.uuidTestAlarm);

		stateUUIDs.add(mFunction.uuidMovement);
		stateUUIDs.add(mFunction.uuidGlasses);
		stateUUIDs.add(mFunction.uuidDoors);
		stateUUIDs.add(mFunction.uuidMisc);
		stateUUIDs.add(mFunction.uuidWindows);
	}

	// #region <Notification>
	@Override
	public void onStateChanged(Map<String, StateValue> states) {
		for (Map.Entry<String, StateValue> state : states.entrySet()) {
			final Number val = state.getValue().value;

			// sensor entry
			if (state.getKey().equals(mFunction.uuidAction)) {
				// Text entries are read on the calling thread and handed to the UI thread, where
				// an empty list leaves the table as it is.
				final List<String> textEntries = state.getValue().textEntries;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (textEntries.size() > 0) {
							updateStateText(textEntries);
						}
					}
				});
			}
			// alarm state
			else if (state.getKey().equals(mFunction.uuidState)) {
			}
			// alarm active
			else if (state.getKey().equals(mFunction.uuidActive)) {
				// Any value other than 1 counts as disarmed.
				setAlarmState((val.intValue() == 1) ? AlarmState.Active : AlarmState.Inactive);
			}
			// alarm number
			else if (state.getKey().equals(mFunction.uuidNum)) {
			}
			// alarm delay
			else if (state.getKey().equals(mFunction.uuidDelay)) {
				presentDelay(val.intValue());
			}
			// alarm types
			else if (state.getKey().equals(mFunction.uuidAcousticAlarm)) {
				// Each alarm-type flag counts as on only when its value is exactly 1.
				setAlarmLevel(AlarmLevel.Acoustic, val.intValue() == 1);
			} else if (state.getKey().equals(mFunction.uuidExternalAlarm)) {
				setAlarmLevel(AlarmLevel.External, val.intValue() == 1);
			} else if (state.getKey().equals(mFunction.uuidInternalAlarm)) {
				setAlarmLevel(AlarmLevel.Internal, val.intValue() == 1);
			} else if (state.getKey().equals(mFunction.uuidOpticAlarm)) {
				setAlarmLevel(AlarmLevel.Optic, val.intValue() == 1);
			} else if (state.getKey().equals(mFunction.uuidRemoteAlarm)) {
				setAlarmLevel(AlarmLevel.Remote, val.intValue() == 1);
			} else if (state.getKey().equals(mFunction.uuidSilentAlarm)) {
				setAlarmLevel(AlarmLevel.Silent, val.intValue() == 1);
			} else if (state.getKey().equals(mFunction.uuidTestAlarm)) {
				setAlarmLevel(AlarmLevel.Test, val.intValue() == 1);
			}
			// sensor type
			else if (state.getKey().equals(mFunction.uuidMovement)) {
			} else if (state.getKey().equals(mFunction.uuidGlasses)) {
			} else if (state.getKey().equals(mFunction.uuidDoors)) {
			} else if (state.getKey().equals(mFunction.uuidMisc)) {
			} else if (state.getKey().equals(mFunction.uuidWindows)) {
			}
		}
	}
	// #endregion

	private void updateStateText(List<String> states) {
		// The function's entry store is updated first, then the table is rebuilt from all of its
		// entries rather than appended to.
		mFunction.mSensorEntries.updateList(states);

		// present sensor states
		mStates.removeAllViews();
		for (AlarmSensorEntry e : mFunction.mSensorEntries.getEntries()) {
			mStates.addRow(new String[]{e.getDateString(), e.getTimeString(), e.getText()}, new int[]{5, 5, 3});
		}

		// The title is only ever switched on, and only once there is at least one entry.
		if (mStatesTitle.getVisibility() == View.INVISIBLE && mFunction.mSensorEntries.getEntries().size() > 0) {
			mStatesTitle.setVisibility(View.VISIBLE);
		}
	}

	// #region <Set the alarms>
	private void setAlarmLevel(AlarmLevel level, boolean active) {
		// save the most serious alarm which has become active or set previously saved alarm to no alarm
		if (active) {
			mActiveLevels.add(level);
			// if alarm level is active and not equal to previous alarm level
			if (level != mCurrentLevel) {
				// if current active alarm level is more serious than previous alarm level, save it.
				if (level.isMoreSeriousThan(mCurrentLevel)) {
					mCurrentLevel = level;
					// Example: with Silent shown, Acoustic turning on replaces it, while Silent
					// turning on while Optic is shown only joins the set.
					presentAlarm(mCurrentLevel, mCurrentState);
				}
			}
		} else {
			mActiveLevels.remove(level);
			// current level became inactive: fall back to the most serious alarm still active, or no alarm.
			if (level == mCurrentLevel) {
				mCurrentLevel = AlarmLevel.NoAlarm;
				// EnumSet iterates in declaration order, so the loop leaves the last and most
				// serious remaining level; e.g. with Silent, Acoustic and Optic active and Optic
				// turning off, Acoustic is shown, and an empty set leaves NoAlarm.
				for (AlarmLevel l : mActiveLevels) {
					mCurrentLevel = l;
				}
				presentAlarm(mCurrentLevel, mCurrentState);
			}
		}
	}

	private void setAlarmState(AlarmState state) {
		// Repeated reports of the same state cause no redraw.
		if (state != mCurrentState) {
			mCurrentState = state;
			presentAlarm(mCurrentLevel, mCurrentState);
		}
	}

	private String translateAlarmState(AlarmState state) {
		int resId = -1;
		switch (state) {
			case Active:
				resId = R.string.IDS_APPSTRING_APP_ARMED;
				break;
			case Inactive:
				resId = R.string.IDS_APPSTRING_APP_UNARMED;
				break;
			case Alarm:
				resId = R.string.IDS_APPSTRING_ALARM_ALARM;
				break;
			case Delay:
				// The countdown uses mDelay as it stands when the UI runnable runs.
				return String
						.format(App.getStringResource(R.string.IDS_APPSTRING_ALARM_ACTIVATION_IN),
								TimeHelper.getDurationString(mDelay));
			default:
				break;
		}

		return App.getStringResource(resId);
	}
	// #endregion

	private void presentAlarm(final AlarmLevel level, final AlarmState state) {
		// Any real alarm level from Silent up forces the Alarm display, while Unknown and NoAlarm
		// show the arm state; e.g. Active with Acoustic displays Alarm with the red Acoustic text.
		final AlarmState s = (level.ordinal() > AlarmLevel.NoAlarm.ordinal()) ? AlarmState.Alarm : state;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setIcon(getImageResource(s));
				setAlarmFlashActive(s == AlarmState.Alarm);
				prepareButtons(s);

				if (s == AlarmState.Alarm) {
					setStateText(level.toString());
					setStateTextColor(App.getColorResource(R.color.red));
				} else {
					setStateText(translateAlarmState(s));
					setStateTextColor((s == AlarmState.Active) ? App.getColorResource(R.color.green) : Color.WHITE);
				}

				// The toggle follows the real arm state, not the displayed one, so an armed system
				// in alarm still offers disarm.
				if (state == AlarmState.Active) {
					mActiveButton.setTitleText(App.getStringResource(R.string.IDS_APPSTRING_ALARM_DISARM));
					mActiveButton.setActive(true);
				} else {
					mActiveButton.setTitleText(App.getStringResource(R.string.IDS_APPSTRING_ALARM_ARM));
					mActiveButton.setActive(false);
				}
			}
		});
	}

	private void presentDelay(int delay) {
		this.mDelay = delay;

		// Only a positive delay enters Delay, and each new positive value redraws the countdown;
		// zero only stores the value, and the next differing active-state report moves the state
		// on.
		if (mDelay > 0) {
			mCurrentState = AlarmState.Delay;
			presentAlarm(mCurrentLevel, mCurrentState);
		}
	}

	private int getImageResource(AlarmState state) {
		// Delay shares the unarmed icon; Unknown has no case and returns -1.
		int i = -1;
		switch (state) {
			case Active:
				i = R.drawable.alarm_big_green;
				break;
			case Delay:
			case Inactive:
				i = R.drawable.alarm_big_white;
				break;
			case Alarm:
				i = R.drawable.alarm_big_red;
				break;
		}

		return i;
	}

	private void setAlarmFlashActive(boolean active) {
		if (active) {
			if (!mAnimationActive) {
				mAnimationActive = true;
				mIcon.startAnimation(mAnimation);
			}
		} else {
			mAnimationActive = false;
			mIcon.clearAnimation();
		}
	}

	/**
	 * Buttons by state: the toggle alone and rounded when armed; toggle on top with delayed arm
	 * below when unarmed or counting down; toggle on top with acknowledge below during an alarm.
	 * Unknown leaves the layout untouched.
	 */
	private void prepareButtons(AlarmState state) {
		if (state == AlarmState.Active) {
			mArmDelayedButton.setVisibility(View.GONE);
			mAcknowledgeButton.setVisibility(View.GONE);
			mActiveButton.setBackgroundType(UIDefinitions.BackgroundType.Rounded);
		} else if (state == AlarmState.Inactive || state == AlarmState.Delay) {
			mArmDelayedButton.setVisibility(View.VISIBLE);
			mAcknowledgeButton.setVisibility(View.GONE);
			mActiveButton.setBackgroundType(UIDefinitions.BackgroundType.Top);
			mArmDelayedButton.setBackgroundType(UIDefinitions.BackgroundType.Bottom);
		} else if (state == AlarmState.Alarm) {
			mArmDelayedButton.setVisibility(View.GONE);
			mAcknowledgeButton.setVisibility(View.VISIBLE);
			mActiveButton.setBackgroundType(UIDefinitions.BackgroundType.Top);
			mAcknowledgeButton.setBackgroundType(UIDefinitions.BackgroundType.Bottom);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mActiveButton)) {
			// The toggle command depends on the stored arm state; with Unknown no command is sent.
			switch (mCurrentState) {
				case Active:
				case Alarm:
					mFunction.sendCommand("off");
					break;
				case Inactive:
				case Delay:
					mFunction.sendCommand("on");
					break;
			}
		} else if (v.equals(mArmDelayedButton)) {
			mFunction.sendCommand("delayedon");
		} else if (v.equals(mAcknowledgeButton)) {
			// Acknowledging resets the function's alarmLevel and clears the text at once;
			// mCurrentLevel and mActiveLevels change only when alarm-type states arrive again.
			mFunction.sendCommand("quit");
			mFunction.alarmLevel = AlarmLevel.NoAlarm;
			setStateText("");
		}
	}
}
