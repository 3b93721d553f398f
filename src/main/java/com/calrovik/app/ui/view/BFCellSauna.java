/*
 * Shows a sauna's target temperature as text, and an icon for inactive, active or shutdown-program
 * state. onStateChanged updates the on flag, the target temperature and the shutdown flag from
 * whichever states are present, then redraws the icon. The protected fields and methods let
 * subclasses reuse this state and replace the label.
 */
package com.calrovik.app.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrovik.app.BackgroundManager;
import com.calrovik.app.R;
import com.calrovik.app.element.BlockfunctionSauna;
import com.calrovik.app.state.StateValue;

import java.util.Map;

public class BFCellSauna extends FunctionCell
{
	private BlockfunctionSauna function;

	protected ImageView stateImg;

	protected TextView stateText;

	protected double desiredTemp;

	protected boolean isOn;
	
	protected boolean isShutdownProgram;

	public BFCellSauna(View pView, BlockfunctionSauna pFunction)
	{
		super(pView, pFunction);

		function = pFunction;
	}

	@Override
	protected void prepareView(LinearLayout pContainer)
	{
		LayoutInflater.from(getContext()).inflate(R.layout.concrete_bf_sauna, pContainer);

		stateText = (TextView) pContainer.findViewById(R.id.bf_sauna_state);
		stateImg = (ImageView) pContainer.findViewById(R.id.bf_sauna_img);
	}

	@Override
	public void init()
	{
		stateUUIDs.add(function.uuidStateActive);
		stateUUIDs.add(function.uuidStateDry);
		stateUUIDs.add(function.uuidStateFan);
		stateUUIDs.add(function.uuidStateTargetTemp);

		actionUUID = function.uuidAction;
	}

	@Override
	public void onStateChanged(Map<String, StateValue> pStates)
	{
		if (pStates.containsKey(function.uuidStateActive))
		{
			// Any nonzero active value counts as on.
			isOn = pStates.get(function.uuidStateActive).value.intValue() != 0;
		}

		if (pStates.containsKey(function.uuidStateTargetTemp))
		{
			processTargetTemperature(pStates.get(function.uuidStateTargetTemp).value.doubleValue());
		}
		
		if (pStates.containsKey(function.uuidStateDry))
		{
			// Only the exact value 1 counts as the shutdown program being active.
			isShutdownProgram = pStates.get(function.uuidStateDry).value.intValue() == 1 ? true : false;
		}

		// Runs on every update, even one with none of these states, so the icon always reflects
		// the latest stored flags.
		updateState();
	}

	protected void processTargetTemperature(double pValue)
	{
		desiredTemp = pValue;

		// The temperature unit is read when the update arrives, so a change in the device
		// structure shows up on the next temperature update.
		final String tempUnit = BackgroundManager.getManager().getCurrentDevice().getStructure()
				.getTempUnit();

		post(new Runnable()
		{
			@Override
			public void run()
			{
				// Rounds to whole degrees, e.g. 85.6 becomes "86" followed by the unit.
				stateText.setText(String.format("%.0f" + tempUnit, desiredTemp));
			}
		});
	}

	protected void updateState()
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				// The shutdown icon is shown only while the sauna is on; when it is off, the
				// inactive icon wins regardless of the shutdown flag.
				if (isOn)
				{
					if(isShutdownProgram)
					{
						stateImg.setImageResource(R.drawable.sauna_small_shutdown_program);
					}
					else
					{
						stateImg.setImageResource(R.drawable.sauna_small_active);
					}
				}
				else
				{
					stateImg.setImageResource(R.drawable.sauna_small_inactive);
				}
			}
		});
	}
}
