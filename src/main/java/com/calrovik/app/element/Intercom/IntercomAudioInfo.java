/*
 * Holds the SIP target of an intercom as a user and a host, formats them into the user@host string
 * that IntercomSipManager parses into a call target, and reports whether a host is set.
 */
package com.calrovik.app.element.Intercom;

import java.io.Serializable;

public class IntercomAudioInfo implements Serializable {
    public enum AudioType { SIP, unknown }

    private static final long serialVersionUID = 1434573186252770067L;
    private AudioType type;
    private String user;
    private String host;

    public IntercomAudioInfo(AudioType type, String host, String user) {
        super();
        this.type = type;
        this.host = host;
        this.user = user;
    }

    public AudioType getAudioType() {
        return type;
    }

    public String getUriString() {
        return String.format("%1$s@%2$s", user, host);
    }

    public boolean hasValidSource() {
        // True only when host is non-null and not blank after trimming.
        return (host == null || host.trim().equals("")) != true;
    }
}
