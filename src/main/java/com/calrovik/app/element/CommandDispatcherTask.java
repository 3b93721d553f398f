package com.calrovik.app.element;

import android.os.AsyncTask;

import com.calrovik.app.ActionDispatcher;
import com.calrovik.app.App;
import com.calrovik.app.BackgroundManager;
import com.calrovik.app.Device;
import com.calrovik.app.LoxLog;

/**
 * @brief: Asynchronous task for dispatching commands to the Miniserver. Can be used with
 * {@link com.calrovik.app.element.CommandDispatcherTask#execute(Object...)}
 * <p/>
 * The task requires 3 parameters according to the following ordering and
 * interpretation:
 * <p/>
 * <Ol>
 * <li> String ($STRING) - The uuid of the component the command is sent to.</li>
 * <li> String ($STRING) - Additional command information. The value by which the component was acted on. Only
 * one parameter can be sent at a time, ie. "On" (For buttons) or "2" (for an EFM).</li>
 * <li> String (may be null) ($STRING) - The password that controls access to this component, also referred to as
 * workcode.</li>
 * </Ol>
 */
class CommandDispatcherTask extends AsyncTask<String, Void, String> {

    String uuid;

    @Override
    protected String doInBackground(String... params) {
        this.uuid = params[0];
        String cmd = params[1];
        String pw = params[2];
        String unencpw = pw;

        String theCmd = null;
        if (this.uuid != null && cmd != null) {
            Device dev = BackgroundManager.getManager().getCurrentDevice();
            if (pw != null && !BackgroundManager.getManager().getTaskHandler().isRecording() && dev != null) {
                if (dev.supportsSecAuthentication()) {
                    pw = App.encryptString(pw);
                }
            }

            if (unencpw == null) {
                theCmd = "dev/sps/io/" + this.uuid + "/" + cmd;
            } else if (pw != null) {
                theCmd = "dev/sps/ios/" + pw + "/" + this.uuid + "/" + cmd;
            } else {
                theCmd = "dev/sps/ios/" + unencpw + "/" + this.uuid + "/" + cmd;
            }

            ActionDispatcher disp = BackgroundManager.getManager().getActionDispatcher();
            if (disp != null) {
                disp.send(theCmd, this.uuid);

            } else {
                LoxLog.e(this, "Actiondispatcher was NULL when trying to send command!");
            }
        }
        return theCmd;
    }

    @Override
    protected void onPostExecute(String result) {
    }
}
