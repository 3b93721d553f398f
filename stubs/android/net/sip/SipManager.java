// Stand-in for android.net.sip.SipManager (Android's SIP API, absent from android-all 15).
// Written from this project's caller, IntercomSipManager: a plain stand-in of the phone's SIP
// stack. It keeps the local profiles that are opened, reports each one registered to its
// listener, and makes calls that are established at once; no SIP traffic is sent.
package android.net.sip;

import android.app.PendingIntent;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SipManager {

    /** Expiry, in seconds, of a registration that open makes. */
    private static final int DEFAULT_EXPIRY = 3600;

    private final Map<String, SipProfile> opened = new HashMap<String, SipProfile>();
    private final List<SipAudioCall> calls = new ArrayList<SipAudioCall>();

    private SipManager() {
    }

    public static boolean isApiSupported(Context context) {
        return true;
    }

    public static boolean isVoipSupported(Context context) {
        return true;
    }

    public static SipManager newInstance(Context context) {
        return new SipManager();
    }

    /**
     * Opens the local profile and registers it, telling the listener if there is one. The
     * incoming-call intent is accepted, but no call ever comes in.
     */
    public void open(SipProfile localProfile, PendingIntent incomingCallPendingIntent,
                     SipRegistrationListener listener) throws SipException {
        synchronized (this) {
            opened.put(localProfile.getUriString(), localProfile);
        }
        if (listener != null) {
            register(localProfile, DEFAULT_EXPIRY, listener);
        }
    }

    public synchronized boolean isOpened(String localProfileUri) {
        return opened.containsKey(localProfileUri);
    }

    /** Registers an opened profile for expiryTime seconds; the listener hears how it went. */
    public void register(SipProfile localProfile, int expiryTime, SipRegistrationListener listener)
            throws SipException {
        String uri = localProfile.getUriString();
        if (!isOpened(uri)) {
            throw new SipException("profile not opened: " + uri);
        }
        if (listener != null) {
            listener.onRegistering(uri);
            listener.onRegistrationDone(uri, System.currentTimeMillis() + expiryTime * 1000L);
        }
    }

    /** Calls the peer from an opened local profile; the call is established at once. */
    public SipAudioCall makeAudioCall(SipProfile localProfile, SipProfile peerProfile,
                                      SipAudioCall.Listener listener, int timeout) throws SipException {
        if (!isOpened(localProfile.getUriString())) {
            throw new SipException("profile not opened: " + localProfile.getUriString());
        }
        SipAudioCall call = new SipAudioCall(localProfile, peerProfile, listener);
        synchronized (this) {
            // Calls that have ended are let go.
            for (int i = calls.size() - 1; i >= 0; i--) {
                if (!calls.get(i).isInCall()) {
                    calls.remove(i);
                }
            }
            calls.add(call);
        }
        call.establish();
        return call;
    }

    /** Closes the local profile and ends the calls made from it. */
    public void close(String localProfileUri) throws SipException {
        List<SipAudioCall> ending = new ArrayList<SipAudioCall>();
        synchronized (this) {
            opened.remove(localProfileUri);
            for (SipAudioCall call : calls) {
                if (call.getLocalProfile().getUriString().equals(localProfileUri)) {
                    ending.add(call);
                }
            }
            calls.removeAll(ending);
        }
        for (SipAudioCall call : ending) {
            call.close();
        }
    }
}
