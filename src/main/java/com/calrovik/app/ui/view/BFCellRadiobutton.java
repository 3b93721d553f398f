/*
 * Shows the function's inputs as a group of radio buttons. It subscribes to one state that selects
 * the active button, and sends the tag of the tapped button as the command.
 */
package com.calrovik.app.ui.view;

import android.view.View;
import android.widget.LinearLayout;

import com.calrovik.app.element.BlockfunctionRadiobutton;
import com.calrovik.app.enumeration.CellPosition;
import com.calrovik.app.state.StateValue;

import java.util.Map;

public class BFCellRadiobutton extends FunctionCell implements View.OnClickListener
{
	private RadioButtonView rbtnInputs;

	private BlockfunctionRadiobutton function;

	public BFCellRadiobutton(View pView, BlockfunctionRadiobutton pFunction)
	{
		super(pView, pFunction);

		function = pFunction;
	}

	@Override
	protected void prepareView(LinearLayout pContainer)
	{
		setOrientation(VERTICAL);

		rbtnInputs = new RadioButtonView(pContainer.getContext());
		// The cell is passed as the click listener, so each button's tap goes to onClick below.
		rbtnInputs.prepareView(pContainer, function.inputs, null, this, CellPosition.Between);
	}

	@Override
	public void init()
	{
		stateUUIDs.add(function.uuidState);
		actionUUID = function.uuidAction;
	}

	@Override
	public void onClick(View pView)
	{
		// Each button's tag holds the command value for that input, and its string form is sent
		// unchanged.
		function.sendCommand(pView.getTag().toString());
	}

	@Override
	public void onStateChanged(Map<String, StateValue> pStates)
	{
		if (pStates.containsKey(function.uuidState))
		{
			Number val = pStates.get(function.uuidState).value;

			// The state value is read as an integer index to choose which button is shown as
			// active.
			rbtnInputs.changeActiveButton(val.intValue());
		}
	}
}
