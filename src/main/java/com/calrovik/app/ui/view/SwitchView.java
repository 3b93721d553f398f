/*
 * Shows a two-image toggle for an on/off function. A click sends 1 or 0 depending on the toggle's
 * current look. This class changes the look only in onStateChanged(), when the action or state
 * value arrives.
 */
package com.calrovik.app.ui.view;

import android.view.View;
import android.widget.LinearLayout;

import com.calrovik.app.R;
import com.calrovik.app.element.Function;
import com.calrovik.app.state.StateValue;

import java.util.Map;

public class SwitchView extends FunctionCell implements View.OnClickListener
{
	private CustomButton toggle;
	private final Function function;

	public SwitchView(View container, Function function)
	{
		super(container, function);
		this.function = function;
	}

	@Override
	protected void prepareView(LinearLayout container)
	{
		toggle = new CustomButton(container.getContext());
		toggle.showActivityIconOnly(R.drawable.togglebutton_off, R.drawable.togglebutton_on);
		toggle.setOnClickListener(this);
		container.addView(toggle);
	}

	@Override
	public void init()
	{
		// An action uuid that contains a slash is still used for commands but is not subscribed as
		// a state.
		if (function.uuidAction != null && !function.uuidAction.contains("/")) stateUUIDs.add(function.uuidAction);
		if (function.uuidState != null) stateUUIDs.add(function.uuidState);
		actionUUID = function.uuidAction;
	}

	@Override
	public void onClick(View v)
	{
		if (!toggle.isActive())
		{
			function.sendCommand("1");
		}
		else
		{
			function.sendCommand("0");
		}
	}

	@Override
	public void onStateChanged(Map<String, StateValue> states)
	{
		// Prefer the action state uuid
		StateValue state = states.get(function.uuidAction);
		if (state == null)
		{
			// Try the state uuid if the action uuid has no state yet
			state = states.get(function.uuidState);
		}
		if (state != null && state.value != null)
		{
			// Any positive value counts as on, so 0.5 is on while 0 or a negative value is off.
			// The post happens only when the look differs.
			final boolean checked = state.value.doubleValue() > 0;
			if (toggle.isActive() != checked)
			{
				toggle.post(new Runnable() {
					@Override
					public void run()
					{
						toggle.setActive(checked);
					}
				});
			}
		}
	}
}
