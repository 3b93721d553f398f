// Stand-in for android.net.sip.SipProfile (Android's SIP API, absent from android-all 15).
// Written from this project's caller, IntercomSipManager: a SIP address (user, domain, optional
// port) built from "user@domain[:port]" (with or without "sip:") or from user and domain.
package android.net.sip;

import java.text.ParseException;

/**
 * Unlike Android's SipProfile, which implements Parcelable, Serializable and Cloneable, this stub
 * implements none of them and offers only getUriString.
 */
public class SipProfile {

    private final String userName;
    private final String domain;
    private final int port;

    private SipProfile(String userName, String domain, int port) {
        this.userName = userName;
        this.domain = domain;
        this.port = port;
    }

    /** "sip:user@domain", with ":port" when a port was given. */
    public String getUriString() {
        return "sip:" + userName + "@" + domain + (port > 0 ? ":" + port : "");
    }

    public static class Builder {

        private final String userName;
        private final String domain;
        private final int port;

        /** Reads "user@domain" or "user@domain:port", with or without a leading "sip:". */
        public Builder(String uri) throws ParseException {
            if (uri == null) {
                throw new ParseException("no SIP address", 0);
            }
            String rest = uri.trim();
            if (rest.regionMatches(true, 0, "sip:", 0, 4)) {
                rest = rest.substring(4);
            }
            int at = rest.lastIndexOf('@');
            if (at <= 0) {
                throw new ParseException("SIP address without user: " + uri, 0);
            }
            String host = rest.substring(at + 1);
            int colon = host.lastIndexOf(':');
            int parsedPort = 0;
            if (colon >= 0) {
                try {
                    parsedPort = Integer.parseInt(host.substring(colon + 1));
                } catch (NumberFormatException e) {
                    throw new ParseException("bad port in SIP address: " + uri, at + 1 + colon);
                }
                host = host.substring(0, colon);
            }
            userName = checked(rest.substring(0, at), "user", uri);
            domain = checked(host, "domain", uri);
            port = parsedPort;
        }

        public Builder(String userName, String domain) throws ParseException {
            this.userName = checked(userName, "user", userName + "@" + domain);
            this.domain = checked(domain, "domain", userName + "@" + domain);
            this.port = 0;
        }

        public SipProfile build() {
            return new SipProfile(userName, domain, port);
        }

        private static String checked(String part, String what, String uri) throws ParseException {
            if (part == null || part.trim().length() == 0 || part.contains(" ")) {
                throw new ParseException("bad " + what + " in SIP address: " + uri, 0);
            }
            return part.trim();
        }
    }
}
