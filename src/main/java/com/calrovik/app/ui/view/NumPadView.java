/*
 * Builds a numeric keypad from the media_numpad layout and turns key presses into commands for a
 * BlockfunctionMedia. Each digit key is sent at once as numN and is also appended to a text field.
 * OK sends the field's whole contents as number/<digits> and clears it, the X key clears the
 * field, and the back key drops its last digit. When a timeout is set, each key other than X and
 * OK restarts a Timer that later sends and clears the field the same way OK does. Each press
 * changes the key's look, and a delayed Runnable restores it 300 ms later.
 */
package com.calrovik.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrovik.app.R;
import com.calrovik.app.element.BlockfunctionMedia;

import java.util.Timer;
import java.util.TimerTask;

public class NumPadView extends LinearLayout implements View.OnClickListener{



	private LayoutInflater mInflater;
	
	private TextView numInputField;
	
	private BlockfunctionMedia mediaFunction;
	
	private CustomButton backButton;
	private Button oneButton;
	private Button twoButton;
	private Button threeButton;
	private Button fourButton;
	private Button fiveButton;
	private Button sixButton;
	private Button sevenButton;
	private Button eightButton;
	private Button nineButton;
	private Button zeroButton;
	private Button deleteButton;
	private Button okButton;
	
	/**
	 * Timer for the pending automatic send. A new one is made on each key press because a
	 * cancelled Timer cannot schedule further tasks.
	 */
	private Timer t;
	/**
	 * Delay in milliseconds before the collected digits are sent automatically; zero or less turns
	 * the automatic send off.
	 */
	private int timeoutNumPad;
	
	/**
	 * Sets the media function and timeout before prepareUI runs, and creates the first Timer so
	 * the first key press has one to cancel.
	 */
	public NumPadView(Context context, BlockfunctionMedia mediaFun, int tNumPad ) {
		super(context);
		mediaFunction = mediaFun;
		timeoutNumPad = tNumPad;
		t = new Timer();
		prepareUI();
	}

	/**
	 * Only inflates the keypad; mediaFunction, timeoutNumPad and t keep their default values.
	 */
	public NumPadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		prepareUI();
	}
	
	private void prepareUI(){
		
		mInflater = LayoutInflater.from(getContext());
		View v = mInflater.inflate(R.layout.media_numpad, this);
		
		numInputField = (TextView)v.findViewById(R.id.media_num_input);

		// The back key is found by the media_delete_button id, while deleteButton below uses
		// media_x_button; onClick relies on these two staying distinct.
		backButton = (CustomButton)v.findViewById(R.id.media_delete_button);
		
		backButton.showActivityIconOnly(R.drawable.media_button_back, R.drawable.media_button_back_pressed, true);
		backButton.setOnClickListener(this);

		oneButton = (Button)findViewById(R.id.media_one_button);
		oneButton.setOnClickListener(this);
		
		twoButton = (Button)findViewById(R.id.media_two_button);
		twoButton.setOnClickListener(this);
		
		threeButton = (Button)findViewById(R.id.media_three_button);
		threeButton.setOnClickListener(this);
		
		fourButton = (Button)findViewById(R.id.media_four_button);
		fourButton.setOnClickListener(this);
		
		fiveButton = (Button)findViewById(R.id.media_five_button);
		fiveButton.setOnClickListener(this);
		
		sixButton = (Button)findViewById(R.id.media_six_button);
		sixButton.setOnClickListener(this);
		
		sevenButton = (Button)findViewById(R.id.media_seven_button);
		sevenButton.setOnClickListener(this);
		
		eightButton = (Button)findViewById(R.id.media_eight_button);
		eightButton.setOnClickListener(this);
		
		nineButton = (Button)findViewById(R.id.media_nine_button);
		nineButton.setOnClickListener(this);
		
		zeroButton = (Button)findViewById(R.id.media_zero_button);
		zeroButton.setOnClickListener(this);

		deleteButton = (Button)findViewById(R.id.media_x_button);
		deleteButton.setOnClickListener(this);
		
		okButton = (Button)findViewById(R.id.media_ok_button);
		okButton.setOnClickListener(this);
		
		
	}
	
	private void setNumberButtonActive(Button b){
		b.setBackgroundResource(R.drawable.media_button_number_pressed);
		b.setTextColor(getResources().getColor(R.color.green));
		
	}
	
	private void setNumberButtonInActive(Button b){
		b.setBackgroundResource(R.drawable.media_button_number);
		b.setTextColor(getResources().getColor(R.color.white));
		
	}	
	
	@Override
	public void onClick(final View view) {
			
		// X and OK leave the timer alone, while any other key, back included, cancels the pending
		// send and reschedules it if timeoutNumPad is positive. Example: with a timeout of 2000,
		// pressing 1 and then 2 within two seconds sends num1 and num2, then number/12 two seconds
		// after the 2.
		if (!view.equals(deleteButton) && !view.equals(okButton)){
			t.cancel();
			if (timeoutNumPad > 0 ){
				final Timer timer = new Timer();
				t = timer;
				t.schedule( new TimerTask() {
					public void run() {
						// The task cancels its own Timer on its first run, so although it is
						// scheduled with a repeat period it fires only once.
						timer.cancel();
						// This runs on the timer thread. Sending and clearing are posted because
						// views may only be changed on the UI thread; they are skipped if a later
						// key press has replaced this timer.
						post(new Runnable() {
							@Override
							public void run() {
								if (t != timer) return;
								if (numInputField.getText().length()>0)
									mediaFunction.sendCommand("number/" + numInputField.getText());
								numInputField.setText("");
							}
						});

					}
				}, timeoutNumPad, timeoutNumPad );
			}
		}
		// A digit is sent on its own straight away and is also kept in the field for a later
		// number/ command.
		if (view.equals(oneButton)) {
			setNumberButtonActive(oneButton);
			numInputField.setText(numInputField.getText() + "1");
			mediaFunction.sendCommand("num1");
		} else if (view.equals(twoButton)) {
			setNumberButtonActive(twoButton);
			numInputField.setText(numInputField.getText() + "2");
			mediaFunction.sendCommand("num2");
		} else if (view.equals(threeButton)) {
			setNumberButtonActive(threeButton);
			numInputField.setText(numInputField.getText() + "3");
			mediaFunction.sendCommand("num3");
		} else if (view.equals(fourButton)) {
			setNumberButtonActive(fourButton);
			numInputField.setText(numInputField.getText() + "4");
			mediaFunction.sendCommand("num4");
		} else if (view.equals(fiveButton)) {
			setNumberButtonActive(fiveButton);
			numInputField.setText(numInputField.getText() + "5");
			mediaFunction.sendCommand("num5");
		} else if (view.equals(sixButton)) {
			setNumberButtonActive(sixButton);
			numInputField.setText(numInputField.getText() + "6");
			mediaFunction.sendCommand("num6");
		} else if (view.equals(sevenButton)) {
			setNumberButtonActive(sevenButton);
			numInputField.setText(numInputField.getText() + "7");
			mediaFunction.sendCommand("num7");
		} else if (view.equals(eightButton)) {
			setNumberButtonActive(eightButton);
			numInputField.setText(numInputField.getText() + "8");
			mediaFunction.sendCommand("num8");
		} else if (view.equals(nineButton)) {
			setNumberButtonActive(nineButton);
			numInputField.setText(numInputField.getText() + "9");
			mediaFunction.sendCommand("num9");
		} else if (view.equals(zeroButton)) {
			setNumberButtonActive(zeroButton);
			numInputField.setText(numInputField.getText() + "0");
			mediaFunction.sendCommand("num0");
		} else if (view.equals(deleteButton)){
			deleteButton.setBackgroundResource(R.drawable.media_button_delete_pressed);
			numInputField.setText("");
		} else if (view.equals(okButton)){
			// With an empty field nothing is sent. A timer still pending from an earlier key then
			// finds the field empty and only clears it.
			okButton.setBackgroundResource(R.drawable.media_button_ok_pressed);
			if (numInputField.getText().length()>0){
				mediaFunction.sendCommand("number/" + numInputField.getText());
				numInputField.setText("");
			}
		} else if (view.equals(backButton)){
			backButton.setActive(true);
			// Removes the last character: 123 becomes 12, and a field with one or no characters is
			// emptied.
			if (numInputField.getText().length()>1){
				numInputField.setText(numInputField.getText().subSequence(0, numInputField.getText().length()-1));
			} else if (numInputField.getText().length()<=1){
				numInputField.setText("");
			}
		}
		
		// Undoes the pressed look set by the matching branch above, 300 ms later, by matching the
		// same clicked view.
		view.postDelayed(new Runnable() { //for button press graphic
			
			@Override
			public void run() {
				if (view.equals(oneButton)) {
					setNumberButtonInActive(oneButton);
				} else if (view.equals(twoButton)) {
					setNumberButtonInActive(twoButton);
				} else if (view.equals(threeButton)) {
					setNumberButtonInActive(threeButton);
				} else if (view.equals(fourButton)) {
					setNumberButtonInActive(fourButton);
				} else if (view.equals(fiveButton)) {
					setNumberButtonInActive(fiveButton);
				} else if (view.equals(sixButton)) {
					setNumberButtonInActive(sixButton);
				} else if (view.equals(sevenButton)) {
					setNumberButtonInActive(sevenButton);
				} else if (view.equals(eightButton)) {
					setNumberButtonInActive(eightButton);
				} else if (view.equals(nineButton)) {
					setNumberButtonInActive(nineButton);
				} else if (view.equals(zeroButton)) {
					setNumberButtonInActive(zeroButton);
				} else if (view.equals(deleteButton)) {
					deleteButton.setBackgroundResource(R.drawable.media_button_delete);
				} else if (view.equals(okButton)) {
					okButton.setBackgroundResource(R.drawable.media_button_ok);
				} else if (view.equals(backButton)){
					backButton.setActive(false);
				}
			}
		}, 300);


	}

	/**
	 * Applies from the next key press on; a send that is already scheduled keeps its old delay.
	 */
	public void setTimeoutNumPad(int timeoutNumPad) {
		this.timeoutNumPad = timeoutNumPad;
	}
	
	

}
