/*
 * Shows a one-button alert. Its title is the app name, and its message is the string stored under
 * the textId argument.
 */
package com.calrovik.app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.calrovik.app.App;
import com.calrovik.app.R;

public class WarningDialog extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The arguments bundle must be set; without it this line throws, and a missing textId
		// leaves the message null.
		String msg = getArguments().getString("textId");
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(getActivity());
		dlgBuilder.setTitle(App.getStringResource(R.string.IDS_APPSTRING_APP_NAME))
			.setMessage(msg)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton(R.string.IDS_APPSTRING_APP_OK, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// OK only dismisses the dialog; no result reaches the hosting activity.
					dialog.dismiss();
				}
			});
		return dlgBuilder.create();
	}
}
