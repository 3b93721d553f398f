/*
 * Shows a numeric value with plus and minus image buttons, and sends a stepped value back when
 * either is tapped. init subscribes to the value, min, max and step states. onStateChanged stores
 * the current value, bounds and step, and rebuilds the decimal format whenever the step changes.
 * onClick sends the value one step up or down, checked against the bounds after rounding to the
 * step's decimals. prepareView must run before state updates arrive, because the label and the
 * format string are created there.
 */
package com.calrovik.app.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrovik.app.R;
import com.calrovik.app.element.BlockfunctionPushbutton2Sel;
import com.calrovik.app.state.StateValue;

import java.util.Locale;
import java.util.Map;

public class BFCellPushbutton2Sel extends FunctionCell implements View.OnClickListener
{
	// views
	private ImageView mPlusButton;
	private ImageView mMinusButton;

	private TextView mStateText;

	// format string depending on number of decimals in function.step
	private String mFormatString;

	// current value
	protected double mCurrentValue;

	// function
	protected BlockfunctionPushbutton2Sel function;

	public BFCellPushbutton2Sel(View pView, BlockfunctionPushbutton2Sel pFunction)
	{
		super(pView, pFunction);

		function = pFunction;
	}

	@Override
	protected void prepareView(LinearLayout pContainer)
	{
		LayoutInflater.from(getContext()).inflate(R.layout.concrete_bf_pushbutton2sel, pContainer);

		// Builds the format from the initial step, so values can be shown and sent before any step
		// state arrives.
		mFormatString = getFormatString(function.step);

		mStateText = (TextView) pContainer.findViewById(R.id.bf_pushbutton2sel_state);
		mPlusButton = (ImageView) pContainer.findViewById(R.id.bf_pushbutton2sel_plus);
		mPlusButton.setOnClickListener(this);

		mMinusButton = (ImageView) pContainer.findViewById(R.id.bf_pushbutton2sel_minus);
		mMinusButton.setOnClickListener(this);
	}

	@Override
	public void init()
	{
		// set state uuids
		stateUUIDs.add(function.uuidAction);
		stateUUIDs.add(function.uuidState);
		stateUUIDs.add(function.uuidStateMin);
		stateUUIDs.add(function.uuidStateMax);
		stateUUIDs.add(function.uuidStateStep);

		// set action uuid
		actionUUID = function.uuidAction;
	}

	@Override
	public void onStateChanged(Map<String, StateValue> pStates)
	{
		for (Map.Entry<String, StateValue> state : pStates.entrySet())
		{
			// Entries whose value is null are skipped, so a text-only state never moves the value
			// or the bounds.
			if (state.getValue().value != null)
			{
				final double val = state.getValue().value.doubleValue();

				if (state.getKey().equals(function.uuidState))
				{
					mCurrentValue = val;

					// post queues the label update on the view's UI thread, since state callbacks
					// may arrive on another thread.
					post(new Runnable()
					{
						@Override
						public void run()
						{
							// No Locale is passed here, so the label uses the device's decimal
							// separator; the value sent to the server uses Locale.US instead.
							mStateText.setText(String.format(mFormatString, mCurrentValue));
						}
					});
				}
				else if (state.getKey().equals(function.uuidStateMin))
				{
					function.min = val;

					// A narrowed range pulls the stored value inside it, so the next plus or minus
					// step starts from a valid value; the label is not redrawn in this branch.
					if(mCurrentValue < function.min)
					{
						mCurrentValue = function.min;
					}
				}
				else if (state.getKey().equals(function.uuidStateMax))
				{
					function.max = val;

					if(mCurrentValue > function.max)
					{
						mCurrentValue = function.max;
					}
				}
				else if (state.getKey().equals(function.uuidStateStep))
				{
					function.step = val;

					// A new step can change how many decimals are shown, so the format is rebuilt
					// right away.
					mFormatString = getFormatString(function.step);
				}
			}
		}
	}

	/**
	 * Returns a format string depending on step value.
	 * 
	 * @param pStep Step the format string is based on.
	 * @return Format string that formats the value correctly.
	 */
	private String getFormatString(double pStep)
	{
		// Counts the decimals in the step's plain string form, capped at three: 0.5 gives "%.1f",
		// 1.0 gives "%.0f" (a lone "0" fraction counts as none), and 0.1234 gives "%.3f".
		int tmpDigits = 0;

		String tmpStep = Double.toString(pStep);
		if (tmpStep.contains("."))
		{
			String[] expStep = tmpStep.split("\\.");

			if (!expStep[1].equals("0"))
			{
				if (expStep[1].length() <= 3)
				{
					tmpDigits = expStep[1].length();
				}
				else
				{
					tmpDigits = 3;
				}
			}
		}

		return "%." + tmpDigits + "f";
	}

	/**
	 * Will send <mCurrentValue> to miniserver.
	 */
	protected void sendCurrentValue()
	{
		// Locale.US keeps a dot as the decimal separator in the command string, whatever the
		// device locale is.
		function.sendCommand(String.format(Locale.US, mFormatString, mCurrentValue));
	}

	/**
	 * The value as it is sent, rounded to the step's decimals, for comparing with min and max.
	 */
	protected double roundedToStep(double value)
	{
		// Formats and parses the value back so that small floating errors from adding the step do
		// not block a step that lands on a bound, e.g. 1.0000000001 with max 1 and format "%.1f"
		// becomes 1.0.
		return Double.parseDouble(String.format(Locale.US, mFormatString, value));
	}

	/**
	 * Will send increased state of <mCurrentValue> to miniserver.
	 */
	protected void sendIncreasedValue()
	{
		double increasedValue = mCurrentValue + function.step;
		
		// The step is accepted only if its rounded result stays within max; Math.min then clamps
		// the stored value, so it never exceeds max even when the raw sum overshoots slightly.
		if (roundedToStep(increasedValue) <= function.max)
		{
			mCurrentValue = Math.min(increasedValue, function.max);
			
			sendCurrentValue();
		}
	}

	/**
	 * Will send decreased state of <mCurrentValue> to miniserver.
	 */
	protected void sendDecreasedValue()
	{
		double decreasedValue = mCurrentValue - function.step;
		
		if (roundedToStep(decreasedValue) >= function.min)
		{
			// Mirrors the increase: the rounded value must stay at or above min, and Math.max
			// keeps the stored value from dropping below it.
			mCurrentValue = Math.max(decreasedValue, function.min);
			
			sendCurrentValue();
		}
	}

	@Override
	public void onClick(View pView)
	{
		// The listener is shared by both buttons, so the clicked view is compared against each one
		// to pick the direction.
		if(pView.equals(mMinusButton))
		{
			sendDecreasedValue();
		}
		else if(pView.equals(mPlusButton))
		{
			sendIncreasedValue();
		}
	}
}
