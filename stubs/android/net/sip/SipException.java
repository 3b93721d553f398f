// Stand-in for android.net.sip.SipException (Android's SIP API, absent from android-all 15).
// Written from this project's caller, IntercomSipManager.
package android.net.sip;

public class SipException extends Exception {

    public SipException(String message) {
        super(message);
    }

    public SipException(String message, Throwable cause) {
        super(message, cause);
    }
}
