/*
 * Fills a LinearLayout supplied by the caller with one CustomButton radio entry per map entry and
 * tracks which entry is active; this view holds only the container and the selection. Each button
 * is tagged with its Integer key so changeActiveButton and getButton can find it with
 * findViewWithTag.
 */
package com.calrovik.app.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.calrovik.app.definition.UIDefinitions;
import com.calrovik.app.enumeration.CellPosition;
import com.calrovik.app.helper.UIHelper;

import java.util.Map;

public class RadioButtonView extends View {

	private Context mContext;
	private int mCurrentOutput;
	private LinearLayout mContainer;
	
	private boolean hasReset;
	
	public RadioButtonView(Context context) {
        super(context);
        mContext = context;
    }
	
	public void prepareView(LinearLayout container, Map<Integer, String> buttons, Map<Integer, String> descriptions,
			View.OnClickListener listener, CellPosition cellPosition) {
		
		hasReset = false;
		
		mContainer = container;
		mCurrentOutput = -1;
		int i = 0;
		for (Map.Entry<Integer, String> e : buttons.entrySet()) {
			CustomButton tmpButton = createCustomButton(e.getValue(), descriptions == null ? null : descriptions.get(e.getKey()));
			
			// Unless the cell sits Between others, the first button gets a Top background and the
			// last a Bottom one; a lone button counts as first and gets Top. Example: keys 1, 2, 3
			// give Top, Plain, Bottom.
			if (i == 0 && cellPosition != CellPosition.Between)
				tmpButton.setBackgroundType(UIDefinitions.BackgroundType.Top);
			else if (i == buttons.entrySet().size() - 1 && cellPosition != CellPosition.Between)
				tmpButton.setBackgroundType(UIDefinitions.BackgroundType.Bottom);
			else
				tmpButton.setBackgroundType(UIDefinitions.BackgroundType.Plain);
			
			// Integer.MAX_VALUE marks the reset entry, which is tagged with the string reset
			// instead of a number.
			if (e.getKey() == Integer.MAX_VALUE) {
				tmpButton.setTag("reset");
				hasReset = true;
			} else {
				tmpButton.setTag(e.getKey());
			}
			
			tmpButton.setOnClickListener(listener);
			mContainer.addView(tmpButton);
			i++;
		}
	}
	
	private CustomButton createCustomButton(String title, String description) {
		CustomButton tmpButton = new CustomButton(mContext);
		tmpButton.showRadioButton(title, description);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		p.topMargin = UIHelper.getPixels(1);
		tmpButton.setLayoutParams(p);

		return tmpButton;
	}
	
	public void changeActiveButton(int index) {
		// Index 0 stands for the reset button when one exists. The starting value -1 matches no
		// tag unless a button is keyed -1, and the null check then skips it.
		CustomButton b = (CustomButton)mContainer.findViewWithTag(hasReset && mCurrentOutput == 0 ? "reset" : mCurrentOutput);
		if (b != null)
			b.setActive(false);
		
		mCurrentOutput = index;
		b = (CustomButton)mContainer.findViewWithTag(hasReset && mCurrentOutput == 0 ? "reset" : mCurrentOutput);
		if (b != null)
			b.setActive(true);
	}
	
	/**
	 * Looks up by the Integer tag alone, so unlike changeActiveButton it never returns the reset
	 * button.
	 */
	public CustomButton getButton(int index) {
		return (CustomButton)mContainer.findViewWithTag(index);
	}
}
