/*
 * A full-screen WebView for the game page that adds itself to the given parent, turns on
 * JavaScript and DOM storage, and reports page events to GameWebActivity: every navigation is
 * decided by X5WebView.callApi, progress above 10 goes to the activity's progress bar, and a
 * finished page hides the game background one second later. The activity must be set through
 * setGameWebActivity before a page loads, since these callbacks dereference it.
 */
package com.garletix.sytt.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.garletix.sytt.GameWebActivity;

/**
 * The game's web view on API 19 and up, on the system WebView: the twin of X5WebView.
 */
public class SystemWebview extends WebView implements IWebView {

    private static final String TAG = "SystemWebview";
    /**
     * Only stored and returned here; nothing in this class changes it on its own.
     */
    private boolean isLogin = false;
    private GameWebActivity gameWebActivity = null;

    @SuppressLint({"SetJavaScriptEnabled"})
    public SystemWebview(Context context, ViewGroup parent) {
        super(context);
        setClickable(true);
        // The view attaches itself, filling the parent, so callers find it as the parent's child
        // rather than holding the constructed object.
        parent.addView(this, new FrameLayout.LayoutParams(ViewGroup.
                LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initWebViewSettings();
    }

    private void initWebViewSettings() {
        WebSettings webSetting = getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        // Every load goes to the network instead of the cache, so a reload always asks for the
        // current game files.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);

        this.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                //页面加载完成，隐藏游戏背景
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gameWebActivity.hideGameBg();
                    }
                }, 1000);

                Log.d(TAG, "网页加载完成");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning true means the app consumed the URL and the WebView does not load it;
                // callApi is shared with X5WebView, so both views route the page's calls the same
                // way.
                return X5WebView.callApi(gameWebActivity, url);
            }
        });

        this.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // Values of 10 or below are dropped, so 60 followed by 5 leaves the bar at 60.
                if (newProgress > 10) {
                    gameWebActivity.loadProgressBar.setProgress(newProgress);
                }
            }
        });
    }

    @Override
    public boolean isLogin() {
        return isLogin;
    }

    @Override
    public void loadGameUrl(String url) {
        this.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        // Replaces the game page with an empty document before the view is detached and torn down.
        loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        clearHistory();
        ((ViewGroup) getParent()).removeView(this);
        stopLoading();
        clearHistory();
        removeAllViews();
        // destroy comes last because a WebView must be removed from the view hierarchy before it
        // is destroyed.
        destroy();
    }

    @Override
    public void setGameWebActivity(GameWebActivity gameWebActivity) {
        this.gameWebActivity = gameWebActivity;
    }

    @Override
    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }
}
