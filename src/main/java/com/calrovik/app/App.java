package com.calrovik.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Xml;

import com.calrovik.app.enumeration.Mode;
import com.calrovik.app.ui.ViewManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParser;

public class App extends Application {

    private static Context mContext = null;
    private static String UPDATE_KERBEROS_STAMP_KEY = "UpdateKerberosTimestamp";
    private static DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        
        @Override
        public void onClick(DialogInterface dialog, int id)
        {
            setPreferenceString(UPDATE_KERBEROS_STAMP_KEY, dateToString(new Date()));
        }
    };

    @Override
    public void onCreate()
    {
        super.onCreate();
        mContext = getApplicationContext();

        // register for network changes
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        NetworkChangeReceiver myReceiver = new NetworkChangeReceiver();
        registerReceiver(myReceiver,intentFilter);

        // register for battery changes
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        ChargingReceiver chargingReceiver = new ChargingReceiver();
        registerReceiver(chargingReceiver, ifilter);
    }

    /**
     * Checks whether Kerberos is installed and shows the matching prompt
     */
    public static void checkForKerberosUpdate(Activity sourceActivity)
    {
        if(!isInHdMode() && Build.VERSION.SDK_INT >= 19)
        {
            if(isKerberosInstalled()) {

                if(needsMiniserverUpdateForKerberos()) {
                    if(canAskUserAgain()) {

                        showUpdateMiniserverPrompt(sourceActivity);
                    }
                } else if(canAskUserAgain()) {

                    showSwitchToKerberosPrompt(sourceActivity);
                }
            }
            else
            {
                 if(canAskUserAgain()) {

                     if(needsMiniserverUpdateForKerberos())
                         showOldMiniserverTryKerberosPrompt(sourceActivity);
                     else
                         showUpdateToKerberosPrompt(sourceActivity);
                 }
            }
        } else {
            LoxLog.i(sourceActivity, "No Update required.");
        }

    }

    /**
     * Checks if Kerberos is installed
     * @return true if installed, false otherwise
     */
    private static boolean isKerberosInstalled()
    {
        boolean result = false;
        try {
            PackageInfo info = App.getContext().getPackageManager().getPackageInfo("com.calrovik.kerberos", 0);
            if (info != null)
                result = true;
            else
                result = false;
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
        }
        return result;
    }

    /**
     * Checks if the user can be asked
     * @return true if the user hasn't been asked within the last 24 hours, false otherwise
     */
    private static boolean canAskUserAgain()
    {
        String lastCheckRaw = getPreferenceString(UPDATE_KERBEROS_STAMP_KEY);
        Date lastCheck = stringToDate(lastCheckRaw);
        Date now = new Date();

        if(now.getTime() - lastCheck.getTime() > 3600 * 24 * 1000)
            return true;

        return false;
    }

    /**
     * Checks if the config version of the current Miniserver is too old for Kerberos
     * @return true if the Miniserver needs an update, false otherwise
     */
    private static boolean needsMiniserverUpdateForKerberos()
    {
        float version = BackgroundManager.getManager().getCurrentDevice().getConfigVersion();
        float rqVersion = 6.000929f;

        if(version < rqVersion)
            return true;

        return false;
    }

    /**
     * Shows an prompt to the user asking if he wants to install Kerberos now
     */
    private static void showUpdateToKerberosPrompt(Activity sourceActivity)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(sourceActivity);
        builder.setTitle(getStringResource(R.string.IDS_APPSTRING_KERBEROS_TITLE));
        builder.setMessage(getStringResource(R.string.IDS_APPSTRING_NO_KERBEROS_MESSAGE));
        builder.setPositiveButton(getStringResource(R.string.IDS_APPSTRING_NO_KERBEROS_INSTALL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                App.downloadKerberos();
            }
        });
        builder.setNegativeButton(getStringResource(R.string.IDS_APPSTRING_KERBEROS_NOT_NOW), cancelListener);
        builder.show();
    }

    /**
     * Shows an prompt to the user with an outdated Miniserver asking if he wants to download Kerberos
     */
    private static void showOldMiniserverTryKerberosPrompt(Activity sourceActivity)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(sourceActivity);
        builder.setTitle(getStringResource(R.string.IDS_APPSTRING_KERBEROS_TITLE));
        builder.setMessage(getStringResource(R.string.IDS_APPSTRING_KERBEROS_OUTDATED_CONFIG_MESSAGE));
        builder.setPositiveButton(getStringResource(R.string.IDS_APPSTRING_TRY_KERBEROS), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                App.downloadKerberos();
            }
        });
        builder.setNegativeButton(getStringResource(R.string.IDS_APPSTRING_APP_OK), cancelListener);
        builder.show();
    }

    /**
     * Shows an prompt to the user asking if he wants to switch to Kerberos
     */
    private static void showSwitchToKerberosPrompt(Activity sourceActivity)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(sourceActivity);
        builder.setMessage(getStringResource(R.string.IDS_APPSTRING_KERBEROS_SWITCH_MESSAGE));
        builder.setPositiveButton(getStringResource(R.string.IDS_APPSTRING_KERBEROS_SWITCH_NOW), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                Device currDev = BackgroundManager.getManager().getCurrentDevice();
                String s = currDev.getConnectedMode() == Mode.Local ? currDev.getLocalIp() : currDev.getRemoteUrl();
                String user = currDev.users.defaultUser;
                String pass = currDev.users.getPassword(currDev.users.defaultUser);

                launchKerberosWith(s, user, pass);
            }
        });
        builder.setNegativeButton(getStringResource(R.string.IDS_APPSTRING_APP_NO), cancelListener);
        builder.show();
    }

    /**
     * Shows an prompt to the user asking if he wants to try kerberos with the demo device
     */
    private static void showUpdateMiniserverPrompt(Activity sourceActivity)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(sourceActivity);
        builder.setTitle(getStringResource(R.string.IDS_APPSTRING_KERBEROS_TITLE));
        builder.setMessage(getStringResource(R.string.IDS_APPSTRING_KERBEROS_OUTDATED_CONFIG_MESSAGE));

        builder.setPositiveButton(getStringResource(R.string.IDS_APPSTRING_TRY_KERBEROS), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                String host = getStringResource(R.string.IDS_APPSTRING_DEMO_URL);
                String user = getStringResource(R.string.IDS_APPSTRING_DEMO_USER);
                String pass = getStringResource(R.string.IDS_APPSTRING_DEMO_PASSWORD);
                launchKerberosWith(host, user, pass);
            }
        });
        builder.setNegativeButton(getStringResource(R.string.IDS_APPSTRING_APP_OK), cancelListener);

        builder.show();
    }

    /**
     * Launches Kerberos with the given parameters
     */
    private static void launchKerberosWith(String host, String user, String pass)
    {
        String mUser = user, mPass = pass, mHost = host;
        boolean useFallbackStart = false;

        try {
            mUser = URLEncoder.encode(user, "UTF-8");
            mPass = URLEncoder.encode(pass, "UTF-8");
            mHost = URLEncoder.encode(host, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LoxLog.e("App", "Encoding Url-Params failed!");
            useFallbackStart = true;
        }

        String urlScheme = "lxkerberos://ms?" + "host=" + mHost + "&usr=" + mUser + "&pwd=" + mPass;
        // we want to start another app
        try {

            // Wir versuchen als View in Kerberos zu springen
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlScheme));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setPackage("com.calrovik.kerberos");
            getContext().startActivity(intent);
        }
        catch(ActivityNotFoundException anfe1)
        {
            LoxLog.e("App", "Could not change to Kerberos-App! " + anfe1.getMessage());
            useFallbackStart = true;
        }

        if(useFallbackStart) {
            Intent genericStart = getContext().getPackageManager().getLaunchIntentForPackage("com.calrovik.kerberos");
            genericStart.setData(Uri.parse(urlScheme));

            getContext().startActivity(genericStart);
        }
    }

    /**
     * Download kerberos from the Google appstore
     */
    private static void downloadKerberos()
    {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.calrovik.kerberos"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.calrovik.kerberos"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }

    /**
     * Converts a date to string
     * @param date the date
     * @return a string conforming to yyyy-MM-dd'T'HH:mm:ss'Z' or if conversion fails an empty string ""
     */
    static private String dateToString(Date date) {
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        String datetime = "";
        try
        {
            datetime = dateformat.format(date);
        }
        catch(Exception ignored) {}

        return datetime;
    }

    /**
     * Converts a string to a date
     * @param dtStart the string
     * @return a date conforming to yyyy-MM-dd'T'HH:mm:ss'Z' or if conversion fails a date with the time set to 0
     */
    static private Date stringToDate(String dtStart) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        Date date;

        try {
            date = format.parse(dtStart);
        } catch (Exception e) {
            date = new Date();
            date.setTime(0);
        }
        return date;
    }

    public static Context getContext()
    {
        return mContext;
    }

    public static Device resumeDevice = null;
    public static boolean stayInBg = false;
    public static boolean isInBgMode = false;

    /**
     * To be called when an activity resumes
     */
    public static void activityResumed()
    {
        // send broadcast to resume
        if(isInBgMode) {
            LoxLog.setReportKey("isHD", App.isInHdMode());
            Intent i = new Intent("appStateChanged");
            i.putExtra("BG", false);
            LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(i);
        }

        bgChecker.removeMessages(0);
        isInBgMode = false;
        resumeDevice = null;
    }

    /**
     * To be called when an activity pauses
     */
    public static void activityPaused()
    {
        bgChecker.sendEmptyMessageDelayed(0, 500);
    }

    private static Handler bgChecker = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            boolean isBg = ViewManager.getManager().isAppInBackground();
            if(isBg) {
                isInBgMode = true;

                Intent i = new Intent("appStateChanged");
                i.putExtra("BG", true);
                LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(i);
            }
            return true;
        }
    });

    /**
     * Deletes all app files except the archive file
     */
    public static void clearAllData()
    {
        String[] files = App.getContext().fileList();
        for (String f : files) {

            if (!f.equals("archive.laa"))
            {
                App.getContext().deleteFile(f);
            }
        }
    }

    /**
     * Gets the string representation of a resolved string id
     * @param resId the string id
     * @return the string value or if not found null
     */
    public static String getStringResource(int resId)
    {
        String res = null;

        if(resId != -1)
            res = mContext.getResources().getString(resId);

        return res;
    }

    /**
     * Gets the color representation of a resolved color id
     * @param resId the color id
     * @return the color
     */
    public static int getColorResource(int resId)
    {
        return mContext.getResources().getColor(resId);
    }

    /**
     * Gets the dimension pixelsize of a resolved dimen id
     * @param resId the dimen id
     * @return the dimension or 0 if not found
     */
    public static int getDimensionPixelSize(int resId)
    {
        int res = 0;

        if(resId != -1)
            res = mContext.getResources().getDimensionPixelSize(resId);

        return res;
    }

    /**
     * Gets the drawable of a resolved drawable id
     * @param resId the drawabl id
     * @return the drawable or null if not found
     */
    public static Drawable getDrawableResource(int resId)
    {
        Drawable res = null;

        if(resId != -1)
            res = mContext.getResources().getDrawable(resId);

        return res;
    }

    public static void setPreferenceString(String key, String value)
    {
        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getPreferenceString(String key)
    {
        String returnval = null;
        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        returnval = prefs.getString(key,null);
        return returnval;
    }

    public static void setPreferenceBoolean(String key, boolean value)
    {
        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getPreferenceBoolean(String key)
    {
        boolean returnval = false;
        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        returnval = prefs.getBoolean(key,false);
        return returnval;
    }

    public static float getPreferenceFloat(String key)
    {
        float returnval = 0;
        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        returnval = prefs.getFloat(key,0);
        return returnval;
    }

    public static void setPreferenceFloat(String key, float value)
    {
        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public static String getCurrentVersion(){
        PackageInfo pInfo = null;
        String version = "";
        try {
            pInfo = mContext.getPackageManager().getPackageInfo("com.calrovik.app", 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LoxLog.e(App.class, "Packagename not found!");
        }

        return version;
    }

    // region Helper methods

    /**
     * Converts a string to HMAC encrypted string using the Miniserver Encryption key
     * @param message The message to encrypt
     * @return The encrypted message
     */
    public static String encryptString(String message) {
        return encryptString(message, null);
    }

    /**
     * Converts a string to HMAC encrypted string using the Miniserver Encryption key
     * @param message The message to encrypt
     * @param uri The ip or uri used to retrieve the miniserver encryption key
     * @return The encrypted message
     */
    public static String encryptString(String message, URI uri) {
        String key = hexToAscii(App.getEncryptionKey(uri));
        String cipher = null;

        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            SecretKeySpec secret = new SecretKeySpec(
                    key.getBytes(), mac.getAlgorithm());
            mac.init(secret);
            byte[] raw = mac.doFinal(message.getBytes());
            cipher = bytesToHex(raw);
        }
        catch (InvalidKeyException e1) {
            LoxLog.e(App.class, "Invalid key while generating HMAC: " + e1.getMessage());
        }
        catch (Exception e) {
            LoxLog.e(App.class, "Error while generating HMAC: " + e.getMessage());
        }

        return cipher;
    }

    /**
     * Gets the HTTP encryption key of the Miniserver
     */
    private static String getEncryptionKey(URI hostURI)
    {
        String key = null;
        DefaultHttpClient client = null;
        HttpEntity entity = null;

        try
        {
            String host;
            if(hostURI != null) {
                host = hostURI.getSchemeSpecificPart().replace("//", "");
            }
            else {
                host = BackgroundManager.getManager().getCurrentDevice().getConnectedAddress();
            }

            URI hostnameURI = new URI("http://" + host + "/dev/sys/getkey");

            int TIMEOUT_MILLISEC = 2000;  // = 2 seconds
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
            HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
            client = new DefaultHttpClient(httpParams);

            HttpGet get = new HttpGet(hostnameURI);
            HttpResponse response = client.execute(get);
            entity = response.getEntity();
            if(response.getStatusLine().getStatusCode() == 200)
            {
                XmlPullParser mXPP = Xml.newPullParser();
                mXPP.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                mXPP.setInput(entity.getContent(), null);

                do
                {
                    if(mXPP.nextTag() == XmlPullParser.END_TAG)
                        break;

                    if (mXPP.getEventType() == XmlPullParser.START_TAG) {
                        if (mXPP.getName().equals("LL")) {
                            key = mXPP.getAttributeValue(null,"value");
                            break;
                        }
                    }
                } while(true);

            }
            else {
                LoxLog.e(App.class, "Couldn't fetch salt for authentication due to: " + response.getStatusLine().getReasonPhrase());
                if(response.getStatusLine().getStatusCode() == 400) {
                    LoxLog.e(App.class, "set sec auth false");
                    BackgroundManager.getManager().getCurrentDevice().setSupportSecAuthentication(false);
                }
            }
        }
        catch(Exception e)
        {
            LoxLog.e(App.class, "Error getting encryption key: " + e.getMessage());
        }
        finally {
            try
            {
                if (entity != null)
                    entity.consumeContent();

                if(client != null)
                    client.getConnectionManager().shutdown();
            }
            catch(IOException e)
            {
                LoxLog.e(App.class, "Error while closing entity or client when getting encryption key!");
            }
        }

        return key;
    }

    /**
     * Converts a byte array to a hex string.
     * @param in The byte Array
     * @return The hex string
     */
    private static String bytesToHex(byte[] in) {
        if(in == null)
            return null;

        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[in.length * 2];
        for ( int j = 0; j < in.length; j++ ) {
            int v = in[j] & 0xFF;
            hexChars[j*2] = hexArray[v >>>4];
            hexChars[j*2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Converts a hex string to an ascii string.
     * @param hex The hex string
     * @return The ascii string
     */
    private static String hexToAscii(String hex) {
        if(hex == null)
            return null;

        StringBuilder output = new StringBuilder();
        for (int i = 0; i < hex.length(); i+=2) {
            String str = hex.substring(i, i+2);
            output.append(Character.valueOf((char)Integer.parseInt(str, 16)));
        }
        return output.toString();
    }

    public static boolean isInHdMode()
    {
        return App.getContext().getResources().getBoolean(R.bool.isHD);
    }

    // endregion
}
