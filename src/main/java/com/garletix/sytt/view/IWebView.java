package com.garletix.sytt.view;

import com.garletix.sytt.GameWebActivity;

/**
 * The web view that GameWebActivity hosts the game in: SystemWebview on API 19 and up, X5WebView
 * on older devices.
 */
public interface IWebView {

    boolean isLogin();

    void loadGameUrl(String url);

    void onPause();

    void onResume();

    void onDestroy();

    void setGameWebActivity(GameWebActivity gameWebActivity);

    void setLogin(boolean isLogin);
}
