package com.garletix.sytt;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lhxc.mv.xw.R;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a player would, with Robolectric as the phone and the stand-in game server:
 * {@code mvn -q test -Dtest=StartGame}. Prints the address that the game's web view loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() throws Exception {
        GameServer server = new GameServer(0, 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameWebActivity.class)
                .putExtra("path", server.api("btxc_qipamv_android"));
        GameWebActivity activity = Robolectric.buildActivity(GameWebActivity.class, intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(R.id.web_view)).getChildAt(0);
        for (int i = 0; i < 500 && shadowOf(webView).getLastLoadedUrl() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Game page loaded: " + shadowOf(webView).getLastLoadedUrl());
        server.stop();
    }
}
