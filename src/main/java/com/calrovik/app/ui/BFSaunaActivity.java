/*
 * Shows a sauna control screen with a target-temperature selector, an on/off button that sends
 * "pulse" and a timer button that sends "starttimer". init registers thirteen state UUIDs.
 * onStateChanged sends each non-null value to a protected processState hook that stores it in a
 * field, then calls updateUI, which derives the icon, header texts and button labels from those
 * fields. While the user changes the selector, target-temperature states from the device are
 * ignored, and they are accepted again 1200 ms after release. The hooks and the layout check let
 * BFSaunaVaporActivity reuse this flow.
 */
package com.calrovik.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.calrovik.app.App;
import com.calrovik.app.BackgroundManager;
import com.calrovik.app.R;
import com.calrovik.app.definition.UIDefinitions;
import com.calrovik.app.element.BlockfunctionSauna;
import com.calrovik.app.state.StateValue;
import com.calrovik.app.ui.view.CustomButton;
import com.calrovik.app.ui.view.ValueSelectorView;

import java.util.Locale;
import java.util.Map;

public class BFSaunaActivity extends BFBaseActivity implements View.OnClickListener, ValueSelectorView.ValueSelectorEventLisener {
	protected BlockfunctionSauna mFunction;
	protected ValueSelectorView desiredTempView;
	protected CustomButton onOffButton;
	protected CustomButton timerButton;
	protected double desiredTemp;
	protected double actualTemp;
	protected double benchTemp;
	protected boolean hasBenchTemp;
	protected boolean isDoorOpen;
	protected boolean isHeating;
	protected boolean isDrying;
	protected boolean isFanOn;
	protected boolean isTimerActive;
	protected boolean isOn;
	protected boolean disableIncDecButton = false;
	protected String remainingTimeText;
	private double lastVal = -1.0d;
	protected boolean needUpdateTemp = true;
	protected String tempUnit;
	private Handler handler;
	private Runnable updateTempRunnable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// by default use sauna activity UI
		if (layoutId != R.layout.activity_sauna_vapor) {
			layoutId = R.layout.activity_sauna;
		}
		
		super.onCreate(savedInstanceState);
		
		mFunction = (BlockfunctionSauna) getBaseFunction();
		// Read before prepareUI because the selector limits and format depend on the unit.
		tempUnit = BackgroundManager.getManager().getCurrentDevice().getStructure().getTempUnit();
		// prepareUI runs even when mFunction is null; only the title, icon and colour depend on
		// it.
		prepareUI();
		
		if (mFunction != null) {
			setTitleText(mFunction.getElementName());
			setIcon(R.drawable.sauna_big_inactive);
			setStateTextColor(App.getColorResource(R.color.green));
		}
	}
	
	protected void prepareUI() {
		// Units ending in F get 86–248 with default 176, otherwise 30–120 with default 80, the
		// same range expressed in Fahrenheit or Celsius.
		int minTemp = tempUnit.endsWith("F") ? 86 : 30;
		int maxTemp = tempUnit.endsWith("F") ? 248 : 120;
		int defTemp = tempUnit.endsWith("F") ? 176 : 80;
		
		desiredTempView = (ValueSelectorView) findViewById(R.id.bf_sauna_desired_temp_view);
		desiredTempView.setContentResources(R.string.IDS_APPSTRING_SAUNA_DESIRED_TEMPERATURE, R.drawable.imagebutton_plus, R.drawable.imagebutton_minus);
		// The value is shown rounded to a whole number followed by the unit, and changes in steps
		// of 1.0.
		desiredTempView.setContentValues("%.0f" + tempUnit, 1.0d, defTemp);
		desiredTempView.setValueLimits(minTemp, maxTemp);
		desiredTempView.setListener(this);
		
		onOffButton = (CustomButton) findViewById(R.id.bf_sauna_on_off_button);
		onOffButton.showHorizontal(R.string.IDS_APPSTRING_SAUNA_ON, R.drawable.onoff_white, R.drawable.onoff_green);
		onOffButton.setOnClickListener(this);
		
		timerButton = (CustomButton) findViewById(R.id.bf_sauna_timer_button);
		timerButton.showHorizontal(R.string.IDS_APPSTRING_SAUNA_ACTIVATE_HOURGLASS, R.drawable.onoff2_white, R.drawable.onoff2_green);
		timerButton.setOnClickListener(this);
		
		if (App.isInHdMode()) {
			desiredTempView.setBackgroundType(UIDefinitions.BackgroundType.Rounded);
			onOffButton.setBackgroundType(UIDefinitions.BackgroundType.Left);
			timerButton.setBackgroundType(UIDefinitions.BackgroundType.Right);
		} else {
			desiredTempView.setBackgroundType(UIDefinitions.BackgroundType.Top);
			onOffButton.setBackgroundType(UIDefinitions.BackgroundType.Bottom);
			timerButton.setBackgroundType(UIDefinitions.BackgroundType.Plain);
		}
		
		handler = new Handler();
		// Reopens target-temperature updates once onValueChanged has scheduled it after a release.
		updateTempRunnable = new Runnable() {
			@Override
			public void run() {
				needUpdateTemp = true;
			}
		};
	}

	@Override
	protected void init() {
		actionUUID = mFunction.uuidAction;
		
		stateUUIDs.add(mFunction.uuidAction);
		stateUUIDs.add(mFunction.uuidState);
		stateUUIDs.add(mFunction.uuidStatePower);
		stateUUIDs.add(mFunction.uuidStateTemp);
		stateUUIDs.add(mFunction.uuidStateBench);
		stateUUIDs.add(mFunction.uuidStateDry);
		stateUUIDs.add(mFunction.uuidStateFan);
		stateUUIDs.add(mFunction.uuidStateDoor);
		stateUUIDs.add(mFunction.uuidStatePresence);
		stateUUIDs.add(mFunction.uuidStateError);
		stateUUIDs.add(mFunction.uuidStateTimer);
		stateUUIDs.add(mFunction.uuidStateTargetTemp);
		stateUUIDs.add(mFunction.uuidStateActive);
	}
	
	@Override
	public void onStateChanged(Map<String, StateValue> states) {
		for (Map.Entry<String, StateValue> pair : states.entrySet()) {
			StateValue stateValue = pair.getValue();
			Number val = stateValue.value;
			
			// States with a null value are skipped and leave their fields unchanged.
			if (val != null) {
				if (pair.getKey().equals(mFunction.uuidAction)) {
					// the action state itself is not shown
				} else if (pair.getKey().equals(mFunction.uuidState)) {
					processState(val);
				} else if (pair.getKey().equals(mFunction.uuidStatePower)) {
					processStatePower(val);
				} else if (pair.getKey().equals(mFunction.uuidStateTemp)) {
					processStateTemp(val);
				} else if (pair.getKey().equals(mFunction.uuidStateBench)) {
					processStateBench(val);
				} else if (pair.getKey().equals(mFunction.uuidStateDry)) {
					processStateDry(val);
				} else if (pair.getKey().equals(mFunction.uuidStateFan)) {
					processStateFan(val);
				} else if (pair.getKey().equals(mFunction.uuidStateDoor)) {
					processStateDoor(val);
				} else if (pair.getKey().equals(mFunction.uuidStatePresence)) {
					processStatePresence(val);
				} else if (pair.getKey().equals(mFunction.uuidStateError)) {
					processStateError(val);
				} else if (pair.getKey().equals(mFunction.uuidStateTimer)) {
					processStateTimer(val);
				} else if (pair.getKey().equals(mFunction.uuidStateTargetTemp)) {
					// While false, device targets are dropped so they do not overwrite the value
					// the user is editing.
					if (needUpdateTemp) {
						processStateTargetTemp(val);
					}
				} else if (pair.getKey().equals(mFunction.uuidStateActive)) {
					processStateActive(val);
				}
			}
		}
		
		// The vapor subclass manages disableIncDecButton itself; here drying or airing hides the
		// +/- buttons.
		if (!(this instanceof BFSaunaVaporActivity)) {
			if (isDrying || isFanOn) {
				disableIncDecButton = true;
			} else {
				disableIncDecButton = false;
			}
		}
		
		updateUI();
	}
	
	protected void processState(Number value) {
	}
	
	protected void processStatePower(Number value) {
		isHeating = value.intValue() != 0;
	}
	
	protected void processStateTemp(Number value) {
		actualTemp = value.doubleValue();
	}
	
	protected void processStateBench(Number value) {
		benchTemp = value.doubleValue();
		// A bench value within ±0.001 counts as no bench sensor, e.g. 0.0 hides the bench line in
		// the small header.
		hasBenchTemp = (benchTemp > 0.001 || benchTemp < -0.001);
	}
	
	protected void processStateDry(Number value) {
		isDrying = value.intValue() != 0;
	}
	
	protected void processStateFan(Number value) {
		isFanOn = value.intValue() != 0;
	}
	
	protected void processStateDoor(Number value) {
		// Inverted compared with the other flags: 0 means the door is open.
		isDoorOpen = value.intValue() == 0;
	}
	
	protected void processStatePresence(Number value) {
	}
	
	protected void processStateTimer(Number value) {
		isTimerActive = value.intValue() != 0;
		
		// The value is in seconds, e.g. 125 gives minutes 2 and seconds 5, formatted as "  2m
		// 05s"; 45 gives " 45s". At 0 the text is built but not shown, because isTimerActive is
		// false.
		int minutes = value.intValue() / 60;
		int seconds = value.intValue() - minutes * 60;
			
		remainingTimeText = App.getStringResource(R.string.IDS_APPSTRING_SAUNA_REMAINING_TIME)
		    + (minutes > 0 ? String.format(" %2dm %02ds", minutes, seconds) : String.format(" %02ds", seconds));
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				timerButton.setActive(isTimerActive);
			}
		});
	}
	
	protected void processStateError(Number value) {
	}
	
	protected void processStateTargetTemp(Number value) {
		desiredTemp = value.doubleValue();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				desiredTempView.setValue(desiredTemp);
			}
		});
	}
	
	/**
	 * Shows the cached desiredTemp again without reading a new state value.
	 */
	protected void processStateTargetTemp() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				desiredTempView.setValue(desiredTemp);
			}
		});
	}

	protected void processStateActive(Number value) {
		isOn = value.intValue() != 0;
	}
	
	protected void setExtraButtonsVisibility(boolean visible) {
		timerButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		
		if (App.isInHdMode()) {
			// In HD mode the on/off button takes the rounded background when it stands alone;
			// otherwise it keeps the bottom background.
			onOffButton.setBackgroundType(visible ? UIDefinitions.BackgroundType.Left : UIDefinitions.BackgroundType.Rounded);
		} else {
			onOffButton.setBackgroundType(UIDefinitions.BackgroundType.Bottom);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(onOffButton)) {
			// On and off use the same "pulse" command; updateUI only changes the label.
			mFunction.sendCommand("pulse");
		} else if (v.equals(timerButton)) {
			mFunction.sendCommand("starttimer");
		}
	}
	
	@Override
	public void onValueChanged(ValueSelectorView view, double value, boolean valueChangedByUserAction) {
		// A true flag pauses device targets and cancels any pending reopen. A false flag sends the
		// value and schedules the reopen.
		if (valueChangedByUserAction) {
			handler.removeCallbacks(updateTempRunnable);
			needUpdateTemp = false;
		} else {
			// -1 marks that nothing has been sent yet; a repeated value is not sent again.
			// Locale.US keeps a dot decimal, e.g. 80 gives "temp/80.0".
			if (lastVal == -1 || lastVal != value) {
				mFunction.sendCommand(String.format(Locale.US, "temp/%.1f", value));
				lastVal = value;
			}
			
			// Target updates are accepted again 1200 ms after the release.
			handler.postDelayed(updateTempRunnable, 1200);
		}
	}
	
	private void updateUI() {
		if (desiredTempView != null) {
			if (disableIncDecButton) {
				desiredTempView.setIncreaseDecreaseButtonVisibility(false);
			} else {
				desiredTempView.setIncreaseDecreaseButtonVisibility(true);
			}
		}

		int iconID, onOffStringID;
		String phaseText = null;
		
		// On with fan shows airing and an off label; on with drying shows drying and a
		// start-airing label; on otherwise offers the shutdown program and shows heating only
		// while power is on; off shows the inactive icon and an on label.
		if (isOn) {
			iconID = (isDrying || isFanOn) ? R.drawable.sauna_big_shutdown_program : R.drawable.sauna_big_active;
			
			if (isFanOn) {
				phaseText = App.getStringResource(R.string.IDS_APPSTRING_SAUNA_AIRING);
				onOffStringID = R.string.IDS_APPSTRING_SAUNA_OFF;
			} else if (isDrying){
				phaseText = App.getStringResource(R.string.IDS_APPSTRING_SAUNA_DRYING);
				onOffStringID = R.string.IDS_APPSTRING_SAUNA_STARTAIRING;
			} else {
				onOffStringID = R.string.IDS_APPSTRING_SAUNA_STARTSHUTDOWNPROGRAM;
				
				if (isHeating) {
					phaseText = App.getStringResource(R.string.IDS_APPSTRING_SAUNA_HEATING);
				}
			}
		} else {
			iconID = R.drawable.sauna_big_inactive;
			onOffStringID = R.string.IDS_APPSTRING_SAUNA_ON;
		}
		
		// Joins the phase and the remaining time with " - " when both exist; with only the timer
		// it shows the remaining time alone.
		final StringBuilder largeHeaderText = new StringBuilder();
		
		if (phaseText != null) {
			largeHeaderText.append(phaseText);
			
			if (isTimerActive) {
				largeHeaderText.append(" - ");
			}
		}
		
		if (isTimerActive) {
			largeHeaderText.append(remainingTimeText);
		}
		
		// Final copies for the UI-thread runnable; the other fields are read when it runs.
		final int iconId = iconID;
		final int onOffStringId = onOffStringID;
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setIcon(iconId);
				setStateText(largeHeaderText.toString());
				
				onOffButton.setActive(isOn);
				onOffButton.setTitleText(onOffStringId);
				
				// The timer button is shown only while the sauna is on and neither drying nor
				// airing.
				setExtraButtonsVisibility(isOn && !isDrying && !isFanOn);
			}
		});
		
		updateSmallHeader();
	}
	
	protected void updateSmallHeader() {
		StringBuilder smallHeaderText = new StringBuilder();
		
		// Rounded to whole degrees, e.g. 79.6 shows as 80.
		int tmpActTemperature = (int) Math.round(actualTemp);
		
		// With a bench reading the header has three lines (actual, bench, door), otherwise two
		// (actual, door).
		if (hasBenchTemp) {
			int tmpBenchTemp = (int) Math.round(benchTemp);
			
			smallHeaderText.append(String.format("%1$s: %2$s%3$s\n%4$s: %5$s%6$s\n%7$s",
					App.getStringResource(R.string.IDS_APPSTRING_SAUNA_ACTUAL_TEMPERATURE), tmpActTemperature, tempUnit,
					App.getStringResource(R.string.IDS_APPSTRING_SAUNA_BENCH_TEMPERATURE), tmpBenchTemp, tempUnit,
					App.getStringResource(isDoorOpen ? R.string.IDS_APPSTRING_SAUNA_DOOR_OPEN : R.string.IDS_APPSTRING_SAUNA_DOOR_CLOSED)));
			
		} else {
			smallHeaderText.append(String.format("%1$s: %2$s%3$s\n%4$s",
					App.getStringResource(R.string.IDS_APPSTRING_SAUNA_ACTUAL_TEMPERATURE), tmpActTemperature, tempUnit,
					App.getStringResource(isDoorOpen ? R.string.IDS_APPSTRING_SAUNA_DOOR_OPEN : R.string.IDS_APPSTRING_SAUNA_DOOR_CLOSED)));
		}
		
		final String headerText = smallHeaderText.toString();
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setTinyStateText(headerText);
			}
		});
	}
}
