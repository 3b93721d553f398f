/*
 * Extends the sauna cell so the label shows both target temperature and target humidity. It lets
 * the parent handle the on and shutdown flags and the icon, then overwrites the parent's
 * temperature-only text with a combined "temperature unit, humidity %" text.
 */
package com.calrovik.app.ui.view;

import android.view.View;

import com.calrovik.app.BackgroundManager;
import com.calrovik.app.element.BlockfunctionSaunaVapor;
import com.calrovik.app.state.StateValue;

import java.util.Map;

public class BFCellSaunaVapor extends BFCellSauna
{
	private final String tempUnit;

	private double mDesiredHumidity;

	private BlockfunctionSaunaVapor function;

	public BFCellSaunaVapor(View pView, BlockfunctionSaunaVapor pFunction)
	{
		super(pView, pFunction);

		function = pFunction;

		// The unit is read once at construction, unlike the parent, which rereads it on each
		// temperature update.
		tempUnit = BackgroundManager.getManager().getCurrentDevice().getStructure().getTempUnit();
	}

	@Override
	public void init()
	{
		super.init();

		stateUUIDs.add(function.uuidStateTargetHumidity);
		stateUUIDs.add(function.uuidStateTargetTemp);
	}

	@Override
	public void onStateChanged(Map<String, StateValue> pStates)
	{
		// The parent posts its own temperature-only text first; the combined text posted below is
		// queued after it, so the combined text is what remains on screen.
		super.onStateChanged(pStates);

		if (pStates.containsKey(function.uuidStateTargetHumidity))
		{
			processTargetHumidity(pStates.get(function.uuidStateTargetHumidity).value);

			super.updateState();
		}
		if (pStates.containsKey(function.uuidStateTargetTemp))
		{
			processTargetTemp(pStates.get(function.uuidStateTargetTemp).value);

			super.updateState();
		}
	}

	private void processTargetTemp(Number pValue)
	{
		desiredTemp = pValue.doubleValue();

		post(new Runnable()
		{
			@Override
			public void run()
			{
				// Combines both targets, e.g. 90 and 30 give "90" plus the unit, then ", 30%";
				// "%%" prints a literal percent sign.
				stateText.setText(String.format("%.0f%s, %.0f%%", desiredTemp, tempUnit, mDesiredHumidity));
			}
		});
	}

	private void processTargetHumidity(Number pValue)
	{
		// Humidity can arrive without temperature, in which case the last stored desiredTemp is
		// shown next to it.
		mDesiredHumidity = pValue.doubleValue();

		post(new Runnable()
		{
			@Override
			public void run()
			{
				stateText.setText(String.format("%.0f%s, %.0f%%", desiredTemp, tempUnit, mDesiredHumidity));
			}
		});
	}
}
