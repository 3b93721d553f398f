// Stand-in for android.net.sip.SipAudioCall (Android's SIP API, absent from android-all 15).
// Written from this project's caller, IntercomSipManager: a call between two profiles that its
// SipManager establishes at once. No SIP traffic and no audio: it keeps the call's state (in
// call, audio started, speaker, mute) and tells its listener when the call ends.
package android.net.sip;

public class SipAudioCall {

    /** Hears what happens to a call; each method does nothing unless overridden. */
    public static class Listener {

        public void onCallEstablished(SipAudioCall call) {
        }

        public void onCallEnded(SipAudioCall call) {
        }

        public void onCallBusy(SipAudioCall call) {
        }

        public void onError(SipAudioCall call, int errorCode, String errorMessage) {
        }
    }

    private final SipProfile localProfile;
    private final SipProfile peerProfile;
    private final Listener listener;
    private boolean inCall;
    private boolean audioStarted;
    private boolean speakerMode;
    private boolean muted;

    SipAudioCall(SipProfile localProfile, SipProfile peerProfile, Listener listener) {
        this.localProfile = localProfile;
        this.peerProfile = peerProfile;
        this.listener = listener;
    }

    SipProfile getLocalProfile() {
        return localProfile;
    }

    synchronized boolean isInCall() {
        return inCall;
    }

    /** Marks the call as established and tells the listener. */
    void establish() {
        synchronized (this) {
            inCall = true;
        }
        if (listener != null) {
            listener.onCallEstablished(this);
        }
    }

    public synchronized void startAudio() {
        audioStarted = inCall;
    }

    public synchronized void setSpeakerMode(boolean speakerMode) {
        this.speakerMode = speakerMode;
    }

    public synchronized boolean isMuted() {
        return muted;
    }

    public synchronized void toggleMute() {
        muted = !muted;
    }

    /** Hangs up; the listener hears onCallEnded once, if the call was still going. */
    public void endCall() throws SipException {
        finish();
    }

    /** Ends the call, if it still goes, and releases it. */
    public void close() {
        finish();
    }

    private void finish() {
        synchronized (this) {
            if (!inCall) {
                return;
            }
            inCall = false;
            audioStarted = false;
        }
        if (listener != null) {
            listener.onCallEnded(this);
        }
    }
}
