/*
 * Shows a warning dialog about a missing registration. The controller's serial comes from argument
 * "textId" and a failure flag from "booleanId". The positive button opens the registration page in
 * the browser with that serial as a query value. The negative button reads Cancel with an error
 * message after a failure, or Continue with an informational message otherwise. Every button
 * clears ViewManager's showCloudDnsInfoOrError flag before dismissing, and getArguments must be
 * set before the dialog is shown.
 */
package com.calrovik.app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.calrovik.app.App;
import com.calrovik.app.R;

public class CloudDnsDialog extends DialogFragment{
	
	/**
	 * Both fields copy the arguments in onCreateDialog and hold their defaults before it runs.
	 */
	public boolean registrationFail;
	public String miniserverMac;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceConfig){
		// Kept final so the click listener below can append it to the registration address.
		final String mac = getArguments().getString("textId");
		boolean didFail = getArguments().getBoolean("booleanId");
		miniserverMac = mac;
		registrationFail = didFail;
		
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(getActivity());
		dlgBuilder.setTitle(App.getStringResource(R.string.IDS_APPSTRING_CLOUDDNS_NOT_REGISTERED_HEADER))
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setPositiveButton(R.string.IDS_APPSTRING_CLOUDDNS_REGISTER_TITLE, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	String registerUrl = "http://registration.example/reg?snr=" + mac;
                Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(registerUrl));
                startActivity(browserIntent);
                // Cleared on each button so the dialog is not offered again.
                ViewManager.getManager().showCloudDnsInfoOrError = false;
                dialog.dismiss();                
            }
        });
		
		// The failure flag only changes the negative button's label and the message; both negative
		// listeners do the same thing.
		if(didFail){
			dlgBuilder.setNegativeButton(R.string.IDS_APPSTRING_APP_CANCEL, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	ViewManager.getManager().showCloudDnsInfoOrError = false;
	                dialog.dismiss();
	            }
	        })
	        .setMessage(App.getStringResource(R.string.IDS_APPSTRING_CLOUDDNS_NOT_REGISTERED_MESSAGE_ERROR));
		}
		else{
			dlgBuilder.setNegativeButton(R.string.IDS_APPSTRING_CONTINUE_TITLE, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	ViewManager.getManager().showCloudDnsInfoOrError = false;
	                dialog.dismiss();
	            }
	        })
	        .setMessage(App.getStringResource(R.string.IDS_APPSTRING_CLOUDDNS_NOT_REGISTERED_MESSAGE));
		}
		
		return dlgBuilder.create();
	}
}
