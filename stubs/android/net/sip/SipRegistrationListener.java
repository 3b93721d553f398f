// Stand-in for android.net.sip.SipRegistrationListener (Android's SIP API, absent from
// android-all 15). Written from this project's caller, IntercomSipManager.
package android.net.sip;

public interface SipRegistrationListener {

    void onRegistering(String localProfileUri);

    /** expiryTime is when the registration runs out, in milliseconds since the epoch. */
    void onRegistrationDone(String localProfileUri, long expiryTime);

    void onRegistrationFailed(String localProfileUri, int errorCode, String errorMessage);
}
