/*
 * Probes one or more addresses over HTTP on a background thread and reports a single Result to a
 * listener on the main thread. doInBackground tries each address in turn through getMSResponseCode
 * and stops at the first whose code is not 0, 404, 501 or 420. A direct address has its response
 * body parsed for a MAC. An address containing the resolver host instead has its Location header
 * followed by a recursive probe, and a status header chooses between the not-registered and
 * invalid-server codes.
 */
package com.calrovik.app;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;

public class ConnectivityChecker extends AsyncTask<String, Void, ConnectivityChecker.Result> {



    /**
     * Outcome of one probe. A code of 0 means no HTTP status was obtained, and resolvedUrl stays
     * empty unless the probe went through the resolver.
     */
    public class Result {
        public String address;
        public int code;
        public String mac;
        public String resolvedUrl;

        public Result(String address, int code, String mac) {
            this.address = address;
            this.code = code;
            this.mac = mac;
            this.resolvedUrl = "";
        }

        /**
         * A 401 counts as success, because the MAC is still read from the error body.
         */
        public boolean wasSuccessful() {
            return (code != 0 && code !=501 && code != 404 && code != NOT_REGISTERED);
        }
    }

    /**
     * Internal codes that are kept apart from real HTTP statuses; the two public ones can be
     * compared by listeners.
     */
    public static final int NOT_REGISTERED = 420;
    public static final int NOT_REGISTERED_WARNING = 203;
    private static final int TEMPORARY_REDIRECT = 307;
    private static final int INVALID_SERVER_CODE = 501;

    /**
     * Header name and values are matched as substrings with contains, not with equals.
     */
    private static final String DNS_STATUS_IDENTIFIER = "DNS-Status_asdfasdf";
    private static final String DNS_STATUS_REG_ERROR = "not_registered_asdflja";
    private static final String DNS_STATUS_REG_WARNING = "not_registered_warning_asldfjs";


    public interface ConnectivityListener {
        void onConnectivityResult(Result result);
    }


    private ConnectivityListener listener;

    public ConnectivityChecker(ConnectivityListener listener) {
        this.listener = listener;
    }

    @Override protected Result doInBackground(String... strings) {
        // Starting with code 0 means that an empty argument list yields a failed Result.
        Result res = new Result(null, 0, "");
        for (String miniserver : strings) {
            res = getMSResponseCode(miniserver);
            // valid results: return them
            int code = res.code;
            // When every address fails, the Result of the last one tried is returned.
            if (code == 0 || code == 404 || code == INVALID_SERVER_CODE || code == NOT_REGISTERED) {
                // continue with next one
            } else {
                break;
            }
        }
        LoxLog.v(this, "Result from check: Code: " + res.code + "/ address: " + res.address + "/ mac: " + res.mac);
        return res;
    }

    @Override protected void onPostExecute(Result result) {
        // The listener is null after unregister, so a late result is dropped.
        if (listener != null) {
            listener.onConnectivityResult(result);
        }
    }

    public Result getMSResponseCode(String address) {
        LoxLog.d(ConnectivityChecker.class, "poking " + address);
        HttpURLConnection conn = null;
        int code = 0;
        String mac = null;
        Result res;
        try {
            // A null or empty address throws before code is set, so the catch below returns code
            // 0.
            if  (address == null || address.equals("")) {
                throw new Exception("No valid address specified");
            }
            // The resolver host may be replaced by a system property of the same name; the default
            // leaves it unchanged.
            URL url = new URL("http://" + address.replace("resolver.vendor.example", System.getProperty("resolver.vendor.example", "resolver.vendor.example")) + "/dev/cfg/mac"); // contains mac address
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("User-Agent", "Android Application:" + App.getCurrentVersion());
            conn.setRequestProperty("Connection", "close");
            conn.setConnectTimeout(3000);
            // Redirects must not be followed automatically, or the resolver's Location header
            // could not be read.
            conn.setInstanceFollowRedirects(false);
            // Sends the request and fetches the headers before either branch reads them.
            conn.getHeaderFields();
            if (!address.contains("resolver.vendor.example")) {
                // Normal address, read the mac address from the response
                code = conn.getResponseCode();
                InputStream inputStream;
                // A 401 body is only available through getErrorStream. Other error codes, such as
                // 404, make getInputStream throw, so the catch keeps code 404 with a null MAC.
                if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    inputStream = conn.getErrorStream();
                } else {
                    inputStream = conn.getInputStream();
                }
                mac = parseMacAddress(inputStream);
            } else {
                String location = conn.getHeaderField("location");
                String dnsStatus = conn.getHeaderField(DNS_STATUS_IDENTIFIER);
                if (dnsStatus != null && dnsStatus.contains(DNS_STATUS_REG_ERROR)) {
                    // A registration error discards the redirect, which leads to NOT_REGISTERED
                    // below.
                    location = null;
                    LoxLog.e(this, "Not registered!");
                }

                if (location != null) {
                    URL reDir = new URL(location);
                    code = TEMPORARY_REDIRECT;
                    // Probes the redirect target's authority, for example host:port, with the same
                    // method.
                    res = getMSResponseCode(reDir.getAuthority());
                    // if valid response was produced, accept it
                    if (res.code == 0 || res.code == 404 || res.code == INVALID_SERVER_CODE) {
                        // unsuccessful; produce previous error
                        code = res.code;
                    } else {
                        // On success the answering authority becomes resolvedUrl, and address
                        // reverts to the resolver address the caller passed.
                        res.resolvedUrl = res.address;
                        res.address = address;
                        // return not-registered warning
                        if (dnsStatus != null && dnsStatus.contains(DNS_STATUS_REG_WARNING)) {
                            // The warning replaces a successful status; for example, 200 becomes
                            // 203.
                            res.code = NOT_REGISTERED_WARNING;
                        }
                        // successful; return DNS entry as address
                        return res;
                    }
                } else {
                    // if no dns status available, not a dns server / return invalid
                    if (dnsStatus == null) {
                        // With no Location, a missing status header gives 501 and a present one
                        // gives 420.
                        code = INVALID_SERVER_CODE;
                    // not registered
                    } else {
                        code = NOT_REGISTERED;
                    }
                }
                LoxLog.e(ConnectivityChecker.class, "Connectivity check failed because answer was " + code + " / " + conn.getResponseMessage());
            }



        } catch (URISyntaxException uexc) {
            LoxLog.e(ConnectivityChecker.class, "Connectivity check failed because location contained invalid URL: " + uexc.getMessage());
            // Unlike other exceptions, this case reports 501 instead of the code set so far.
            code=INVALID_SERVER_CODE;
        } catch (Exception exc) {
            // Keeps whatever code was set before the failure, or 0 if none was.
            LoxLog.e(ConnectivityChecker.class, "Connectivity check failed due to: " + exc.getMessage());
        } finally {
            // Also runs when the successful redirect branch returns early.
            if (conn != null) conn.disconnect();
        }
        res = new Result(address, code, mac);
        return res;
    }

    /**
     * Joins all lines without separators, takes the parser's value and strips the colons, so
     * 12:34:56 becomes 123456. It returns an empty string when the parser finds no value, and a
     * read error still parses the partial text.
     */
    private String parseMacAddress(InputStream is) {
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader reader = new BufferedReader(isr);
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            LoxLog.e(this, e.getMessage());
        }
        String responseString = sb.toString();
        SimpleResponseParser parser = new SimpleResponseParser(responseString);
        parser.parse();
        String res = parser.getValue();
        if (res == null) {
            if (responseString.contains("Calrovik Miniserver error")) {
            }
            res = "";
        } else {
            res = res.replace(":", "");
        }
        return res;
    }

    public void unregister(Device.ConnectionModeReceiver mConnModeReceiver) {
        // Clearing the listener makes onPostExecute skip the callback.
        this.listener = null;
    }

}
