package com.calrovik.app.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calrovik.app.App;
import com.calrovik.app.BackgroundManager;
import com.calrovik.app.Device;
import com.calrovik.app.LoxLog;
import com.calrovik.app.R;
import com.calrovik.app.element.BlockfunctionWebpage;

import java.net.MalformedURLException;
import java.net.URL;

public class BFWebpageActivity extends BFBaseActivity {
    BlockfunctionWebpage mFunction;
    WebView mWebview;

    private boolean credsSent;
    private URL mURL;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        layoutId = R.layout.activity_webpage;
        super.onCreate(savedInstanceState);


        Device dev;
        dev = BackgroundManager.getManager().getCurrentDevice();

        // Without a current device or structure, the screen stays on the bare layout and nothing
        // is loaded.
        if (dev == null || dev.getStructure() == null)
            return;
        String currentUuidButton = getIntent().getExtras().getString("UUID");
        mFunction = (BlockfunctionWebpage) dev.getStructure().getActionElement(currentUuidButton);
        setTitle(mFunction.getElementName());
        mWebview = (WebView) findViewById(R.id.bf_webpage_view);

        String url;
        // HD mode prefers urlHD and other modes prefer url; each falls back to the other when its
        // preferred one is empty.
        if (App.isInHdMode()) {
            if (mFunction.urlHD.equals(""))
                url = mFunction.url;
            else
                url = mFunction.urlHD;
        } else {
            if (mFunction.url.equals(""))
                url = mFunction.urlHD;
            else
                url = mFunction.url;
        }

        if (url.equals(""))
            findViewById(R.id.bf_webpage_error).setVisibility(View.VISIBLE);
        else {
            setupWebview();

            if (!url.startsWith("http://") && !url.startsWith("https://"))
                url = "http://" + url;

            try {
                // A parse failure is only logged: mURL stays null, the page still loads, and auth
                // challenges are left to the default handler.
                mURL = new URL(url);
            } catch (MalformedURLException e) {
                LoxLog.e(this,e.getMessage());
            }

            mWebview.loadUrl(url);
        }
    }

    @Override
    protected void init() {

    }


    private void setupWebview() {
        WebSettings webSettings = mWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        // Together with the wide viewport and an initial scale of 1, the page starts zoomed out to
        // fit the width; the zoom controls let the user zoom in.
        webSettings.setLoadWithOverviewMode(true);
        mWebview.setInitialScale(1);
        mWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                // Keeps link navigation inside this WebView instead of handing it to another app.
                mWebview.loadUrl(url);
                return false;
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
                                                  String host, String realm) {

                // answer the first auth request from the URL's own host with the credentials embedded in the URL
                if (!credsSent && mURL != null && mURL.getUserInfo() != null
                        && mURL.getHost().equalsIgnoreCase(host)) {
                    // "user:pw" splits into name and password, and a bare "user" gets an empty
                    // password. credsSent then stops the same credentials from being replayed on
                    // later challenges, for example after a wrong password.
                    String[] userInfo = mURL.getUserInfo().split(":");
                    if (userInfo.length > 0) {
                        String password = userInfo.length <= 1 ? "" : userInfo[1];

                        handler.proceed(userInfo[0], password);
                        credsSent = true;
                    } else {
                        super.onReceivedHttpAuthRequest(view, handler, host, realm);
                    }
                } else {
                    super.onReceivedHttpAuthRequest(view, handler, host, realm);
                }
            }
        });

    }
}
