/*
 * Shows one line of state, as text or as an icon, for several function types, choosing the
 * handling from the function's type. init subscribes to the states each type needs, and
 * onStateChanged sends each update to a type-specific routine. Each routine works out a label or
 * color and hands it to the setters, which queue view changes on the UI thread. Daytimer and
 * Hourcounter functions are cast to their concrete classes, so their type value must match the
 * object's class.
 */
package com.calrovik.app.ui.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.BackgroundManager;
import com.calrovik.app.Device;
import com.calrovik.app.ImageReceiver;
import com.calrovik.app.LoxLog;
import com.calrovik.app.R;
import com.calrovik.app.element.Blockfunction;
import com.calrovik.app.element.BlockfunctionDaytimer;
import com.calrovik.app.element.BlockfunctionHourcounter;
import com.calrovik.app.helper.TimeHelper;
import com.calrovik.app.state.StateValue;

import java.util.Map;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;

public class BFCellTextState extends FunctionCell
{
	// function
	private Blockfunction function;

	// views
	private TextView mStateText;
	private ImageView mStateIcon;

	public BFCellTextState(View pView, Blockfunction pFunction)
	{
		super(pView, pFunction);

		// set function
		function = pFunction;
	}

	@Override
	protected void prepareView(LinearLayout pContainer)
	{
		LayoutInflater.from(getContext()).inflate(R.layout.concrete_bf_textstate, pContainer);

		// get views
		mStateText = (TextView) pContainer.findViewById(R.id.bf_textstate_state);
		mStateIcon = (ImageView) pContainer.findViewById(R.id.bf_textstate_icon);
	}

	@Override
	public void init()
	{
		switch (function.getBlockfunctionType())
		{
		case Daytimer:
			stateUUIDs.add(((BlockfunctionDaytimer)function).uuidStateMode);
			// fall through: Daytimer also needs uuidState
		case Tracker:
			stateUUIDs.add(function.uuidState);
			break;
		case Hourcounter:
			stateUUIDs.add(((BlockfunctionHourcounter)function).uuidStateTotal);
			stateUUIDs.add(((BlockfunctionHourcounter)function).uuidStateIsOverdue);
			break;
		default:
			break;
		}
		
		// set state uuids
		stateUUIDs.add(function.uuidAction);

		// set action uuid
		actionUUID = function.uuidAction;
	}

	@Override
	public void onStateChanged(Map<String, StateValue> pStates)
	{
		switch (function.getBlockfunctionType())
		{
			case Daytimer:
				updateDaytimerStates(pStates);
				break;
			case Tracker:
				if (pStates.containsKey(function.uuidAction))
				{
					updateTracker(pStates.get(function.uuidAction));
				}
				break;
			case Hourcounter:
				updateHourounter(pStates);
				break;
			case TextState:
				if (pStates.containsKey(function.uuidAction))
				{
					updateTextState(pStates.get(function.uuidAction));
				}
				break;
			default:
				break;
		}
	}

	private void updateDaytimerStates(Map<String, StateValue> pStates)
	{
		final BlockfunctionDaytimer func = (BlockfunctionDaytimer) function;
		if (pStates.containsKey(func.uuidAction))
		{
			// The action state carries the timer's default value and entries, which are stored on
			// the function so it can work out the label.
			func.defaultValue = pStates.get(func.uuidAction).defaultValue;
			func.entries = pStates.get(func.uuidAction).timerEntries;
		}

		if (pStates.containsKey(func.uuidState))
		{
			func.currentValue = pStates.get(func.uuidState).value.doubleValue();
		}

		if (pStates.containsKey(func.uuidStateMode))
		{
			func.currentMode = pStates.get(func.uuidStateMode).value.intValue();
		}

		// Whether a timer entry is pending changes both the label and its color, so it is computed
		// once and passed to both.
		boolean hasPendingEntry = func.findPendingEntry() != null ? true : false;

		final String stateText = func.getStateLabel(hasPendingEntry);
		final int stateColor = func.getStateLabelColor(hasPendingEntry);

		post(new Runnable()
		{
			@Override
			public void run()
			{
				setStateText(stateText);
				setStateTextColor(stateColor);
			}
		});
	}

	private void updateHourounter(Map<String, StateValue> pStates)
	{
		final BlockfunctionHourcounter func = (BlockfunctionHourcounter) function;
		
		if (pStates.containsKey(func.uuidStateIsOverdue))
		{
			boolean isOverdue = pStates.get(func.uuidStateIsOverdue).value.intValue() != 0 ? true : false;
			
			// Overdue counters show in red, all others in white; the setter posts, so it can be
			// called from the state thread.
			setStateTextColor(isOverdue ? App.getColorResource(R.color.red) : Color.WHITE);
		}
		
		if (pStates.containsKey(func.uuidStateTotal))
		{
			int time = (int) pStates.get(func.uuidStateTotal).value.intValue();
			
			setStateText(TimeHelper.getTimeString(time));
		}

		if (pStates.containsKey(func.uuidAction))
		{
			// Only logs; the action state is not used for hour counters.
			LoxLog.e(this, "also contains uuidAction!");
		}
	}

	private void updateTracker(StateValue pStateValue)
	{
		// Needs more than 19 characters, because the last entry must start with a 19-character
		// "yyyy-MM-dd HH:mm:ss" timestamp.
		if (pStateValue.text != null && pStateValue.text.length() > 19)
		{
			// Entries are separated by "|", and the last one is treated as the one to show.
			String[] lines = pStateValue.text.split("\\|");
			if (lines.length > 0)
			{
				String dateString = "";
				try
				{
					dateString = lines[lines.length - 1].substring(0, 19);
				}
				catch (IndexOutOfBoundsException ex)
				{
					// If the last entry is shorter than 19 characters, dateString stays empty,
					// parsing then throws, and "-" is shown.
					LoxLog.e(this, "Couldn't filter date from tracker line: \"" + lines[lines.length - 1] + "\"");
				}

				String stateText;
				try
				{
					LocalDateTime date = LocalDateTime.parse(dateString, DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));

					// A timestamp dated today or later shows only the time; an older one shows the
					// short date and time.
					if (date.toLocalDate().compareTo(new LocalDate()) >= 0)	// today
					{
						stateText = date.toString(DateTimeFormat.shortTime());
					}
					else
					{
						stateText = date.toString(DateTimeFormat.shortDateTime());
					}

				}
				catch (IllegalArgumentException ex)
				{
					stateText = "-";
					LoxLog.e(this, "Can't format date " + dateString);
				}

				final String text = stateText;
				post(new Runnable()
				{
					@Override
					public void run()
					{
						setStateText(text);
					}
				});
			}
		}
	}

	private void updateTextState(final StateValue pStateValue)
	{
		// The state icon is preferred; otherwise its text is shown, or else the numeric value
		// formatted by the function.
		post(new Runnable()
		{
			@Override
			public void run()
			{
				// set icon as state
				if (!setStateIcon(pStateValue.icon))
				{
					// set text as state
					if (pStateValue.text != null)
					{
						setStateText(pStateValue.text);
					}
					else if (pStateValue.value != null)
					{
						setStateText(function.getFormattedValue(pStateValue.value.doubleValue()));
					}
				}
			}
		});
	}

	/**
	 * Tries to set the function's state to state icon.
	 * 
	 * @param pUUID UUID of the state icon.
	 * @return True if state icon was successfully set, false if failed.
	 */
	private boolean setStateIcon(String pUUID)
	{
		// Runs inside a posted runnable in updateTextState, so the views are changed directly
		// here.
		boolean iconSet = false;
		if (pUUID != null)
		{
			// get current device
			Device dev = BackgroundManager.getManager().getCurrentDevice();
			if (dev != null)
			{
				// check if device has image box
				if (dev.getImageBox() != null)
				{
					// try to get image id
					int tmpId = dev.getImageBox().getImageNumber(pUUID);
					// An image number of -1 means the image box has no image for this UUID, so the
					// caller falls back to text.
					if (tmpId != -1)
					{
						// try to get icon image
						Bitmap tmpImage = dev.getImageBox().getImage(String.valueOf(tmpId),
								new ImageReceiver()
								{
									@Override
									public void onImageReceive(final Bitmap pImage, final int pImageId)
									{
										post(new Runnable()
										{
											@Override
											public void run()
											{
												mStateIcon.setImageBitmap(pImage);
											}
										});
									}
								});

						mStateIcon.setImageBitmap(tmpImage);
						mStateIcon.setVisibility(View.VISIBLE);
						// Icon and text share one slot, so showing the icon hides the text;
						// setStateText does the reverse.
						mStateText.setVisibility(View.GONE);

						iconSet = true;
					}
				}
			}
		}

		return iconSet;
	}

	/**
	 * Tries to set the function's state to given status text.
	 * 
	 * @param pText Status text to set as state.
	 * @return True if state text was set successfully, false if failed.
	 */
	private boolean setStateText(final String pText)
	{
		boolean textSet = false;
		if (pText != null)
		{
			// Posted even when already on the UI thread, so the change runs after the current
			// runnable finishes; true is returned once the text is queued, not once it is shown.
			post(new Runnable()
			{
				@Override
				public void run()
				{
					mStateText.setText(pText);
					mStateText.setVisibility(View.VISIBLE);
					mStateIcon.setVisibility(View.GONE);
				}
			});

			textSet = true;
		}

		return textSet;
	}

	/**
	 * Sets the function's state text color to given state text
	 * color.
	 *
	 * @param pColor Color of the state text set as state text color.
	 * @return Always true.
	 */
	private boolean setStateTextColor(final int pColor)
	{
		// Only the color is changed; the visibility of text and icon is left as it is.
		post(new Runnable()
		{
			@Override
			public void run()
			{
				mStateText.setTextColor(pColor);
			}
		});

		return true;
	}
}
