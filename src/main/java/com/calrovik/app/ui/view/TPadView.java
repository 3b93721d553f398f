/*
 * Turns the media pad into commands for one media function. Colour buttons and the centre button
 * act through onClick(): each lights up, sends one command and is reset 300 ms later. Direction,
 * volume and program buttons act through onTouch(): a press sends the command at once and repeats
 * it every 500 ms through one shared Handler task. Release or cancel stops the repeat, then 300 ms
 * later unlights the button and sends the matching off command. Only the constructor taking a
 * function sets the function and the Handler that both paths use.
 */
package com.calrovik.app.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.calrovik.app.R;
import com.calrovik.app.element.BlockfunctionMedia;

/**
 * The View which holds the T-Pad buttons for Media.
 */
public class TPadView extends LinearLayout implements View.OnClickListener, View.OnTouchListener
{
	private LayoutInflater mInflater;
	private CustomButton redButton;
	private CustomButton blueButton;
	private CustomButton yellowButton;
	private CustomButton greenButton;

	private CustomButton tPadUpButton;
	private CustomButton tPadCenterButton;
	private CustomButton tPadDownButton;
	private CustomButton tPadLeftButton;
	private CustomButton tPadRightButton;

	private CustomButton volumeUpButton;
	private CustomButton volumeDownButton;
	private CustomButton programUpButton;
	private CustomButton programDownButton;

	/**
	 * The function every button sends to; it is null when the view is built from layout
	 * attributes.
	 */
	private BlockfunctionMedia mediaFunction;
	/**
	 * The one repeating task. Each new press removes the previous task before replacing it, so
	 * only the latest pressed button repeats.
	 */
	private Runnable updateTask;
	private Handler handler;
	/**
	 * Milliseconds between repeated commands while a touch button is held.
	 */
	private static final long PULSE_INTERVAL_TIME = 500;

	public TPadView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		prepareUI();
	}

	public TPadView(Context context, BlockfunctionMedia function)
	{
		super(context);
		mediaFunction = function;
		handler = new Handler();
		prepareUI();
	}

	private void prepareUI()
	{
		mInflater = LayoutInflater.from(getContext());
		// Inflating with this view as root attaches the layout, so v and this find the same
		// buttons.
		View v = mInflater.inflate(R.layout.media_tpad, this);
		redButton = (CustomButton)v.findViewById(R.id.media_red_button);
		redButton.showActivityIconOnly(R.drawable.media_button_red, R.drawable.media_button_red_pressed, true);
		redButton.setOnClickListener(this);
		blueButton = (CustomButton)v.findViewById(R.id.media_blue_button);
		blueButton.showActivityIconOnly(R.drawable.media_favbutton_blue, R.drawable.media_favbutton_blue_pressed, true);
		blueButton.setOnClickListener(this);
		yellowButton = (CustomButton)v.findViewById(R.id.media_yellow_button);
		yellowButton.showActivityIconOnly(R.drawable.media_favbutton_yellow, R.drawable.media_favbutton_yellow_pressed, true);
		yellowButton.setOnClickListener(this);
		greenButton = (CustomButton)v.findViewById(R.id.media_green_button);
		greenButton.showActivityIconOnly(R.drawable.media_favbutton_green, R.drawable.media_favbutton_green_pressed, true);
		greenButton.setOnClickListener(this);

		// The centre button takes clicks while the four directions take touches, so only the
		// directions repeat when held.
		tPadUpButton = (CustomButton)findViewById(R.id.media_tpad_up_button);
		tPadUpButton.showActivityIconOnly(R.drawable.media_button_tpad_up, R.drawable.media_button_tpad_up_pressed, true);
		tPadUpButton.setOnTouchListener(this);
		tPadCenterButton = (CustomButton)findViewById(R.id.media_tpad_center_button);
		tPadCenterButton.showActivityIconOnly(R.drawable.media_button_tpad_center, R.drawable.media_button_tpad_center_pressed, true);
		tPadCenterButton.setOnClickListener(this);
		tPadDownButton = (CustomButton)findViewById(R.id.media_tpad_down_button);
		tPadDownButton.showActivityIconOnly(R.drawable.media_button_tpad_down, R.drawable.media_button_tpad_down_pressed, true);
		tPadDownButton.setOnTouchListener(this);
		tPadLeftButton = (CustomButton)findViewById(R.id.media_tpad_left_button);
		tPadLeftButton.showActivityIconOnly(R.drawable.media_button_tpad_left, R.drawable.media_button_tpad_left_pressed, true);
		tPadLeftButton.setOnTouchListener(this);
		tPadRightButton = (CustomButton)findViewById(R.id.media_tpad_right_button);
		tPadRightButton.showActivityIconOnly(R.drawable.media_button_tpad_right, R.drawable.media_button_tpad_right_pressed, true);
		tPadRightButton.setOnTouchListener(this);

		volumeUpButton = (CustomButton)v.findViewById(R.id.media_volume_up_button);
		// The volume buttons reuse the program plus and minus images, so they differ only by
		// command.
		volumeUpButton.showActivityIconOnly(R.drawable.media_button_program_plus, R.drawable.media_button_program_plus_pressed, true);
		volumeUpButton.setOnTouchListener(this);
		volumeDownButton = (CustomButton)v.findViewById(R.id.media_volume_down_button);
		volumeDownButton.showActivityIconOnly(R.drawable.media_button_program_minus, R.drawable.media_button_program_minus_pressed, true);
		volumeDownButton.setOnTouchListener(this);
		programUpButton = (CustomButton)v.findViewById(R.id.media_program_up_button);
		programUpButton.showActivityIconOnly(R.drawable.media_button_program_plus, R.drawable.media_button_program_plus_pressed, true);
		programUpButton.setOnTouchListener(this);
		programDownButton = (CustomButton)v.findViewById(R.id.media_program_down_button);
		programDownButton.showActivityIconOnly(R.drawable.media_button_program_minus, R.drawable.media_button_program_minus_pressed, true);
		programDownButton.setOnTouchListener(this);
	}

	/**
	 * Equality against each field picks the button. Each of the five click buttons sends a single
	 * command per click, with no repeat.
	 */
	@Override
	public void onClick(final View view)
	{
		if (view.equals(redButton))
		{
			redButton.setActive(true);
			mediaFunction.sendCommand("btnred");
		}
		else if (view.equals(blueButton))
		{
			blueButton.setActive(true);
			mediaFunction.sendCommand("btnblue");
		}
		else if (view.equals(yellowButton))
		{
			yellowButton.setActive(true);
			mediaFunction.sendCommand("btnyellow");
		}
		else if (view.equals(greenButton))
		{
			greenButton.setActive(true);
			mediaFunction.sendCommand("btngreen");
		}
		else if (view.equals(tPadCenterButton))
		{
			tPadCenterButton.setActive(true);
			mediaFunction.sendCommand("dirok");
		}
		// The reset runs for any clicked view but only changes one of the five click buttons,
		// which leaves the lit image visible for 300 ms.
		view.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (view.equals(redButton))
					redButton.setActive(false);
				else if (view.equals(blueButton))
					blueButton.setActive(false);
				else if (view.equals(yellowButton))
					yellowButton.setActive(false);
				else if (view.equals(greenButton))
					greenButton.setActive(false);
				else if (view.equals(tPadCenterButton))
					tPadCenterButton.setActive(false);
			}
		}, 300);
	}

	/**
	 * Returning true consumes every event, so the button's own click handling never runs and the
	 * up or cancel event still arrives after the down.
	 */
	@Override
	public boolean onTouch(final View view, MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{
				handler.removeCallbacks(updateTask);
				updateTask = new Runnable()
				{
					@Override
					public void run()
					{
						buttonDownEvent(view);
						// The task re-posts itself after each send, so it runs until
						// removeCallbacks() is called on release or on the next press.
						handler.postDelayed(this, PULSE_INTERVAL_TIME);
					}
				};
				// The first command is sent immediately and repeats follow every 500 ms, so
				// holding for 1.2 s sends at 0, 500 and 1000 ms.
				handler.postDelayed(updateTask, PULSE_INTERVAL_TIME);
				buttonDownEvent(view);
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			{
				// Removing the task first stops repeats at once. The off command and unlighting
				// wait 300 ms, so a short tap still shows the pressed image.
				handler.removeCallbacks(updateTask);
				// The delayed task captures the view, so the off command goes to the button that
				// was released.
				view.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						buttonCancelEvent(view);
					}
				}, 300);
				break;
			}
		}
		return true;
	}

	/**
	 * Maps each of the eight touch buttons to its lit image and command; any other view does
	 * nothing.
	 */
	private void buttonDownEvent(View view)
	{
		if (view.equals(volumeUpButton))
		{
			volumeUpButton.setActive(true);
			mediaFunction.sendCommand("volplus");
		}
		else if (view.equals(volumeDownButton))
		{
			volumeDownButton.setActive(true);
			mediaFunction.sendCommand("volminus");
		}
		else if (view.equals(programUpButton))
		{
			programUpButton.setActive(true);
			mediaFunction.sendCommand("prgplus");
		}
		else if (view.equals(programDownButton))
		{
			programDownButton.setActive(true);
			mediaFunction.sendCommand("prgminus");
		}
		else if (view.equals(tPadUpButton))
		{
			tPadUpButton.setActive(true);
			mediaFunction.sendCommand("dirup");

		}
		else if (view.equals(tPadDownButton))
		{
			tPadDownButton.setActive(true);
			mediaFunction.sendCommand("dirdown");
		}
		else if (view.equals(tPadLeftButton))
		{
			tPadLeftButton.setActive(true);
			mediaFunction.sendCommand("dirleft");
		}
		else if (view.equals(tPadRightButton))
		{
			tPadRightButton.setActive(true);
			mediaFunction.sendCommand("dirright");
		}
	}

	/**
	 * Mirrors buttonDownEvent(): the same eight buttons are unlit, and each sends its command name
	 * with off appended, so volplus becomes volplusoff.
	 */
	private void buttonCancelEvent(View view)
	{
		if (view.equals(volumeUpButton))
		{
			volumeUpButton.setActive(false);
			mediaFunction.sendCommand("volplusoff");
		}
		else if (view.equals(volumeDownButton))
		{
			volumeDownButton.setActive(false);
			mediaFunction.sendCommand("volminusoff");
		}
		else if (view.equals(programUpButton))
		{
			programUpButton.setActive(false);
			mediaFunction.sendCommand("prgplusoff");
		}
		else if (view.equals(programDownButton))
		{
			programDownButton.setActive(false);
			mediaFunction.sendCommand("prgminusoff");
		}
		else if (view.equals(tPadUpButton))
		{
			tPadUpButton.setActive(false);
			mediaFunction.sendCommand("dirupoff");

		}
		else if (view.equals(tPadDownButton))
		{
			tPadDownButton.setActive(false);
			mediaFunction.sendCommand("dirdownoff");
		}
		else if (view.equals(tPadLeftButton))
		{
			tPadLeftButton.setActive(false);
			mediaFunction.sendCommand("dirleftoff");
		}
		else if (view.equals(tPadRightButton))
		{
			tPadRightButton.setActive(false);
			mediaFunction.sendCommand("dirrightoff");
		}
	}
}
