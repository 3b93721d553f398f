/*
 * Collects a password in a small dialog-styled activity and hands it to a receiver supplied by the
 * caller. A caller invokes the static getVisPw, which stores the receiver and the visible flag in
 * static fields and asks ViewManager to show this screen. The user then confirms with OK or the
 * keyboard's Done action, or cancels. Each outcome reports to the stored receiver, then hides the
 * keyboard, clears the visible flag and finishes.
 */
package com.calrovik.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.R;
import com.calrovik.app.ui.view.CustomButton;

import java.io.Serializable;

public class DlgPwInput extends Activity implements View.OnClickListener 
{
	EditText mInput;
	/**
	 * Static so callers can check it without an instance; it is set true before the dialog is
	 * requested and false on pause or close.
	 */
	public static boolean isVisible;
	private CustomButton dlgOk;
	private CustomButton dlgCancel;
	/**
	 * Static because getVisPw stores it before this activity exists, and the new instance reads it
	 * later.
	 */
	private static VisualisationPasswordReceiver receiver;
	@Override
	 protected void onCreate(Bundle savedInstanceState) 
     {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.dlg_pin_input);
         mInput = (EditText) findViewById(R.id.dlg_pin_input);

         // Done on the soft keyboard submits exactly like the OK button; returning true consumes
         // the action.
         mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() 
         {

             @Override
             public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
             {
                 boolean handled = false;
                 if (actionId == EditorInfo.IME_ACTION_DONE) {
                	 submit();
                     handled = true;
                 }
                 return handled;
             }
         });
         dlgOk = (CustomButton)findViewById(R.id.dlg_pin_ok);
         dlgOk.setOnClickListener(this);
         dlgCancel = (CustomButton)findViewById(R.id.dlg_pin_cancel);
         dlgCancel.setOnClickListener(this);
     }

	protected void onResume() 
	{
		ViewManager.getManager().showKeyboard(this);
		super.onResume();
		App.activityResumed();
	}

	protected void onPause() 
	{
		App.activityPaused();
		isVisible = false;
		super.onPause();
	}
	/**
	 * Result code -1 marks a confirmed entry and carries the typed text, which may be empty.
	 */
	private void submit() 
	{
		if(receiver != null)
		{
			receiver.onVisualisationPasswordReceive(-1, mInput.getText().toString());
		}
		closePopup();

	}

	public static void getVisPw(VisualisationPasswordReceiver rec)
	{
		isVisible = true;
		receiver = rec;
		ViewManager.getManager().showDlgPwInput();
	}

	@Override
	public void onClick(View v) 
	{		
		if(v.equals(dlgOk))
		{
			submit();
		}
		if(v.equals(dlgCancel))
		{
			if(receiver != null)
			{
				// Cancel reports code 0 with a null password.
				receiver.onVisualisationPasswordReceive(0, null);
			}
			closePopup();
		}
	}
	private void closePopup()
	{
		ViewManager.getManager().hideKeyboard(this);
		isVisible = false;
		finish();
	}

	public interface VisualisationPasswordReceiver extends Serializable
	{
		public void onVisualisationPasswordReceive(int resultCode, String pw);
	}
}
