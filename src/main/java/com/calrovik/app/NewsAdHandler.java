package com.calrovik.app;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The news counterpart of WeatherAdHandler. Every connected activity registers, so it keeps a list
 * of listeners. The news info is fetched once when the handler is first created; there is news
 * while its time differs from the one of the news last shown.
 */
public class NewsAdHandler extends AdHandler {

    public static final String URL_IDENTIFIER = "newsurl";
    public static final String TIME_IDENTIFIER = "newstime";
    private final String AD_NEWS_INFO_URL = "http://" + System.getProperty("ads.vendor.example", "ads.vendor.example") + "/Sys/Abo/news.xml";
    private static NewsAdHandler mNewsHandler;

    private final List<InfoHandlerEventListener> mListeners = new ArrayList<InfoHandlerEventListener>();
    private String mTime;

    public static synchronized NewsAdHandler getHandler() {
        if (mNewsHandler == null) {
            mNewsHandler = new NewsAdHandler();
            // Nothing else calls prepare for the news, so the fetch starts here.
            mNewsHandler.prepare();
        }
        return mNewsHandler;
    }

    private NewsAdHandler() {
        // The last shown news stays available until a fetch replaces it.
        mUrl = App.getPreferenceString(URL_IDENTIFIER);
        mTime = App.getPreferenceString(TIME_IDENTIFIER);
    }

    public void register(InfoHandlerEventListener listener) {
        synchronized (mListeners) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public void unregister(InfoHandlerEventListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    /**
     * True while the fetched news were not shown yet.
     */
    public boolean hasNews() {
        return mUrl != null && mTime != null && !mTime.equals(App.getPreferenceString(TIME_IDENTIFIER));
    }

    @Override
    protected void saveParameters() {
        App.setPreferenceString(URL_IDENTIFIER, mUrl);
        App.setPreferenceString(TIME_IDENTIFIER, mTime);
    }

    /**
     * The news are shown with this URL, so they count as seen from now on.
     */
    @Override
    public String getAdURL() {
        saveParameters();
        return mUrl;
    }

    @Override
    public void prepare() {
        new GetAdUrlTask().execute();
    }

    private class GetAdUrlTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            String data = getData(AD_NEWS_INFO_URL);
            if (data == null) {
                return null;
            }

            AdInfoParser ap = new AdInfoParser(data);
            ap.parse();

            Map<String, String> urls = ap.getUrls();
            String lang = App.getStringResource(R.string.IDS_APPSTRING_LOCALE);
            if (urls.get(lang) == null) {
                // English news, if none are provided for this language.
                lang = AD_DEFAULT_LOCALE;
            }
            String url = urls.get(lang);
            if (url == null) {
                return null;
            }
            return new String[] { url, ap.getTimes().get(lang) };
        }

        @Override
        protected void onPostExecute(String[] result) {
            if (result != null) {
                mUrl = result[0];
                mTime = result[1];
            }

            if (hasNews()) {
                List<InfoHandlerEventListener> listeners;
                synchronized (mListeners) {
                    listeners = new ArrayList<InfoHandlerEventListener>(mListeners);
                }
                for (InfoHandlerEventListener listener : listeners) {
                    listener.onAdReceived();
                }
            }
        }
    }
}
