package com.garletix.sytt.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.garletix.sytt.GameWebActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class X5WebView extends WebView implements IWebView {

    private static final String TAG = "X5WebView";
    private boolean isLogin = false;
    private GameWebActivity gameWebActivity = null;
    private Context context;

    public X5WebView(Context context) {
        super(context);
        setBackgroundColor(85621);
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    public X5WebView(Context context, AttributeSet attrs, ViewGroup parent) {
        super(context, attrs);
        // The context must be stored before initWebViewSettings runs, because the cache, database
        // and geolocation paths are resolved through it.
        this.context = context;
        getView().setClickable(true);
        // Adds the view to parent, filling it in both directions, so parent must be non-null.
        parent.addView(this, new FrameLayout.LayoutParams(ViewGroup.
                LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initWebViewSettings();
    }

    private void initWebViewSettings() {
        WebSettings webSetting = getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setAppCachePath(context.getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSetting.setDatabasePath(context.getDir("databases", Context.MODE_PRIVATE).getPath());
        webSetting.setGeolocationDatabasePath(context.getDir("geolocation", Context.MODE_PRIVATE)
                .getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // createInstance must come before getInstance, which expects the instance to exist
        // already.
        CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().sync();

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
                // Returning true stops the web view from loading the address itself.
                return callApi(gameWebActivity, url);
            }
        });

        this.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // Values of 10 or less are ignored, so a report of 5 leaves the bar where it was.
                if (newProgress > 10) {
                    gameWebActivity.loadProgressBar.setProgress(newProgress);
                }
            }
        });
    }

    /**
     * Hands the page's api:// calls to the activity. SystemWebview's client calls it too. Returns
     * false for http and https addresses, which the web view loads itself.
     */
    static boolean callApi(GameWebActivity gameWebActivity, String url) {
        /**
         * js调用登录接口
         */
        if (url.startsWith("api://login")) {
            // The three checks are independent prefix tests, so one address can trigger more than
            // one of them.
            gameWebActivity.login();
        }
        /**
         * js调用支付接口
         */
        if (url.startsWith("api://pay?")) {
            Map<String, String> params = getParameters(url);
            gameWebActivity.megatronPay(params);
        }
        /**
         * js调用保存用户信息接口
         */
        if (url.startsWith("api://setExtData?")) {
            Map<String, String> params = getParameters(url);
            gameWebActivity.savePlayerInfo(params);
        }
        return !(url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * 解析URL 获取参数
     */
    public static Map<String, String> getParameters(String url) {
        Map<String, String> params = new HashMap<>();
        if (url == null || "".equals(url.trim())) {
            return params;
        }

        String[] str = url.split("[?]");
        if (str.length != 2 || "".equals(str[1].trim())) {
            return params;
        }

        String[] urlParameter = str[1].split("&");
        if (urlParameter == null || urlParameter.length == 0) {
            return params;
        } else {
            for (int i = 0; i < urlParameter.length; i++) {
                if (urlParameter[i] != null && urlParameter[i].trim().contains("=")) {
                    // String.split drops trailing empty strings. So "a=" becomes ["a"] and is
                    // stored with value "", "a=b=c" has three parts and is skipped, and "=b" is
                    // skipped because its name is blank.
                    String[] nameValue = urlParameter[i].split("=");
                    try {
                        for (int j = 0; j < nameValue.length; j++) {
                            nameValue[j] = URLDecoder.decode(nameValue[j], "UTF-8");
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (nameValue.length == 1) {
                        params.put(nameValue[0], "");
                    } else if (nameValue.length == 2 && !"".equals(nameValue[0].trim())) {
                        // When a name repeats, the later pair overwrites the earlier one.
                        params.put(nameValue[0], nameValue[1]);
                    }
                }
            }
        }
        return params;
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
        // Loading an empty page first stops the game content before the view is detached.
        // getParent must not be null here, or the cast and removeView throw.
        loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        clearHistory();
        ((ViewGroup) getParent()).removeView(this);
        stopLoading();
        clearHistory();
        removeAllViews();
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
