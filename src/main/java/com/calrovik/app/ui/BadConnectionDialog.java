/*
 * Shows a modal "bad connection" dialog with an endlessly rotating waiting image and an abort
 * button. Abort clears any pending commands on the action dispatcher, if one exists, and asks
 * ViewManager to dismiss the popup. Because the dialog is not cancelable, abort is the only way
 * for the user to close it.
 */
package com.calrovik.app.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.calrovik.app.ActionDispatcher;
import com.calrovik.app.BackgroundManager;
import com.calrovik.app.R;

public class BadConnectionDialog extends DialogFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bad_conn_dlg, container);
        Dialog dlg = getDialog();
        // Back presses and outside taps do not close the dialog, so the user must go through the
        // abort button.
        setCancelable(false);
        // Must run before the dialog's content is shown, since window features cannot be requested
        // afterwards.
        dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        ImageView ivLoading = (ImageView) v.findViewById(R.id.bad_conn_waiting);
        Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotation);
        // The rotation repeats without end for as long as the dialog is visible.
        rotation.setRepeatCount(Animation.INFINITE);
        ivLoading.setAnimation(rotation);

        v.findViewById(R.id.bad_conn_abort).setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View v) {
        ActionDispatcher disp = BackgroundManager.getManager().getActionDispatcher();
        // A missing dispatcher is tolerated: the popup is still dismissed, only the command
        // clearing is skipped.
        if (disp != null) {
            disp.clearPendingCommands();
        }

        ViewManager.getManager().dismissBadConnectionPopup();
    }
}
