/*
 * Single-button variant of the stepper cell. It hides the minus button and makes plus wrap back to
 * the minimum once the next step would pass the maximum.
 */
package com.calrovik.app.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrovik.app.R;
import com.calrovik.app.element.BlockfunctionPushbutton2Sel;

public class BFCellPushbuttonSel extends BFCellPushbutton2Sel
{
	public BFCellPushbuttonSel(View pView, BlockfunctionPushbutton2Sel pFunction)
	{
		super(pView, pFunction);
	}
	
	@Override
	protected void prepareView(LinearLayout pContainer)
	{
		super.prepareView(pContainer);
		
		// The parent has already inflated the layout into this cell, so the minus view can be
		// found from the cell itself.
		ImageView minusButton = (ImageView) findViewById(R.id.bf_pushbutton2sel_minus);
		
		minusButton.setVisibility(View.GONE);
	}
	
	@Override
	protected void sendIncreasedValue()
	{
		double increasedValue = mCurrentValue + function.step;
		
		// Wraps around: with min 0, max 2, step 1 and current value 2, the next value rounds to 3,
		// which is above 2, so 0 is sent.
		if (roundedToStep(increasedValue) > function.max)
		{
			increasedValue = (double) function.min;
		}
		
		mCurrentValue = increasedValue;
		
		sendCurrentValue();
	}
}
