package com.garletix.sytt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.garletix.sytt.view.SystemWebview;
import com.garletix.sytt.view.X5WebView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lhxc.mv.xw.R;
import com.supersdk.presenter.SuperHelper;

import gameserver.GameServer;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameWebActivityTest {

    /**
     * Sent as the ver query; the expected request line and game URL are both built from it.
     */
    private static final String VER = "btxc_qipamv_android";

    private GameServer server;
    private ActivityController<GameWebActivity> controller;
    private GameWebActivity activity;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port; 7 is the game version it returns, which the
        // logout test expects as "&version=7".
        server = new GameServer(0, 7);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void launch(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameWebActivity.class).putExtra("path", path);
        // setup runs create, start and resume and makes the activity visible, so the fetch has
        // already been started when this returns.
        controller = Robolectric.buildActivity(GameWebActivity.class, intent).setup();
        activity = controller.get();
    }

    private WebView webView() {
        // SystemWebview adds itself as the first child of the web_view container, so that is where
        // the test finds it.
        return (WebView) ((ViewGroup) activity.findViewById(R.id.web_view)).getChildAt(0);
    }

    private String lastUrl() {
        // The shadow records every URL passed to loadUrl, javascript: calls included, so this also
        // sees scripts sent to the page.
        return shadowOf(webView()).getLastLoadedUrl();
    }

    /** Waits for the fetch thread's reply to be handled on the main looper, up to five seconds. */
    private void awaitFetch() throws InterruptedException {
        // At most 250 rounds of 20 ms, about five seconds; it stops early once the game URL is
        // loaded, and does not fail on timeout, leaving that to the caller's assertion.
        for (int i = 0; i < 250 && !gameUrl().equals(lastUrl()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String gameUrl() {
        return server.api(VER).replace(GameServer.API, "/game/index.html");
    }

    private boolean page(String url) {
        // Calls the installed client as if the page navigated; true means the app handled the URL
        // itself.
        return shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), url);
    }

    private static JsonObject json(Object bean) {
        // The SDK beans have setters only, so their private fields are read back through Gson's
        // JSON tree.
        return new Gson().toJsonTree(bean).getAsJsonObject();
    }

    /** Runs act with System.exit trapped, and returns the exit status it asked for, or null. */
    @SuppressWarnings("removal")
    private static Integer exitStatus(Runnable act) {
        // A one-element array so the anonymous manager can write the status it sees.
        final Integer[] status = {null};
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allowing every other permission keeps the test running normally; only exit is
            // intercepted.
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                // Throwing stops System.exit from ending the JVM; the exception is caught below
                // and only the recorded status is kept.
                throw new SecurityException("exit " + code);
            }
        });
        try {
            act.run();
        } catch (SecurityException expected) {
        } finally {
            // The previous manager comes back even if act throws something else.
            System.setSecurityManager(before);
        }
        return status[0];
    }

    @Test
    public void startFetchesTheGameAddressAndLoadsIt() throws Exception {
        launch(server.api(VER));
        assertTrue(webView() instanceof SystemWebview);
        awaitFetch();
        // Exactly one request, a POST carrying the ver query.
        assertEquals(Collections.singletonList("POST " + GameServer.API + "?ver=" + VER), server.requests());
        assertEquals(gameUrl(), lastUrl());
        // Ordinary http pages are not overridden, so the WebView loads them itself.
        assertFalse(page("http://127.0.0.1/next.html"));

        shadowOf(webView()).getWebChromeClient().onProgressChanged(webView(), 60);
        shadowOf(webView()).getWebChromeClient().onProgressChanged(webView(), 5);
        assertEquals(60, activity.loadProgressBar.getProgress());

        shadowOf(webView()).getWebViewClient().onPageFinished(webView(), gameUrl());
        // After 999 ms the delayed hide has not run; one more millisecond runs it, which hides
        // both the game background and the progress bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_gamebg).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_gamebg).getVisibility());
        assertEquals(View.INVISIBLE, activity.loadProgressBar.getVisibility());
    }

    @Test
    public void withoutNetworkTheDialogShowsAndNothingIsFetched() throws Exception {
        ConnectivityManager manager = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With no active network the activity treats the device as offline; the saved info is put
        // back later to bring it online.
        shadowOf(manager).setActiveNetworkInfo(null);
        launch(server.api(VER));
        assertEquals("wifi is closed!", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        // The positive button opens the Wi-Fi settings and, as the asserts show, another offline
        // dialog takes its place.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Gives any fetch that was wrongly started time to reach the server before checking that
        // none did.
        Thread.sleep(300);
        assertTrue(server.requests().isEmpty());

        shadowOf(manager).setActiveNetworkInfo(network);
        // Coming back to the foreground with the network restored starts the fetch and dismisses
        // the dialog.
        controller.pause().stop().restart().resume();
        awaitFetch();
        assertEquals(gameUrl(), lastUrl());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aReplyWithoutCode200LoadsNothing() throws Exception {
        // Without a ver the server answers code 400 and no data; the loop waits up to two seconds
        // for that request, and the extra 300 ms plus idle let the reply be handled before
        // checking that nothing was loaded.
        launch(server.api(null));
        for (int i = 0; i < 100 && server.requests().isEmpty(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.requests().size());
        assertNull(lastUrl());
    }

    @Test
    public void loginHidesTheLoginBackgroundAndHandsTheTokenToThePage() throws Exception {
        launch(server.api(VER));
        awaitFetch();
        assertTrue(page("api://login"));
        assertEquals(View.GONE, activity.findViewById(R.id.iv_loginbg).getVisibility());
        // SuperHelper's login hands over a random UUID, 36 hex digits and dashes, which the
        // activity passes to loginResult in the page.
        assertTrue(lastUrl(), lastUrl().matches("javascript:loginResult\\('[0-9a-f-]{36}'\\)"));
        assertFalse(((SystemWebview) webView()).isLogin());
    }

    @Test
    public void payBuildsTheOrderFromThePageAndLogsTheUnpaidAnswer() throws Exception {
        launch(server.api(VER));
        // extraInfo is percent-encoded, so %3F and %26 decode to ? and &, and the remark assertion
        // below expects cb?a=1&b=2.
        page("api://pay?amount=6&billno=B1&productId=P9&subject=%E9%92%BB%E7%9F%B3&extraInfo=cb%3Fa%3D1%26b%3D2"
                + "&roleID=R1&rolename=Ann&rolelevel=3&serverid=12");
        JsonObject order = json(SuperHelper.geApi().getLastPay());
        assertEquals(6.0f, order.get("money").getAsFloat(), 0f);
        assertEquals(1, order.get("count").getAsInt());
        // serverid=12 becomes the service name "12区".
        assertEquals("12区", order.get("service_name").getAsString());
        assertEquals("钻石", order.get("good_name").getAsString());
        assertEquals("B1", order.get("game_order_sn").getAsString());
        assertEquals("R1", order.get("role_id").getAsString());
        assertEquals("cb?a=1&b=2", order.get("remark").getAsString());
        // SuperHelper's pay answers pay_defeat("unpaid"), and the activity logs that answer under
        // this tag.
        assertTrue(ShadowLog.getLogsForTag("GAMEWEBACTIVITY").stream()
                .anyMatch(log -> log.msg.equals("支付上报失败unpaid")));
    }

    @Test
    public void roleReportsGoToTheSdkForScenesOneToThreeOnly() throws Exception {
        launch(server.api(VER));
        String[] types = {"enterserver", "createrole", "levelup"};
        for (int scene = 1; scene <= 3; scene++) {
            page("api://setExtData?scene_Id=" + scene + "&zoneName=Z&zoneId=12&roleId=R1&roleName=Ann&roleLevel=5"
                    + "&vip=2&partyName=P&roleLeveMTimE=99");
            JsonObject report = json(SuperHelper.geApi().getLastGameInfor());
            // Scenes 1, 2 and 3 map to enterserver, createrole and levelup through types[scene -
            // 1].
            assertEquals(types[scene - 1], report.get("role_type").getAsString());
            assertEquals("Z", report.get("service_name").getAsString());
            assertEquals("12", report.get("service_id").getAsString());
            assertEquals("Ann", report.get("role_name").getAsString());
            assertEquals("5", report.get("role_level").getAsString());
            assertEquals("99", report.get("role_time").getAsString());
        }
        Object last = SuperHelper.geApi().getLastGameInfor();
        page("api://setExtData?scene_Id=9&zoneName=Z&roleId=R1");
        // Scene 9 sends no report, so the last report is still the same object.
        assertSame(last, SuperHelper.geApi().getLastGameInfor());
    }

    @Test
    public void backKeyAsksBeforeLeaving() {
        launch(server.api(VER));
        // The back key is consumed and opens SuperHelper's exit dialog; its negative button
        // cancels and the activity stays open.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The positive button confirms, which finishes the activity and calls System.exit(0),
        // trapped here.
        Integer status = exitStatus(() -> {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        });
        assertTrue(activity.isFinishing());
        assertEquals(Integer.valueOf(0), status);
    }

    @Test
    public void sdkLogoutReloadsTheGameWithItsVersion() throws Exception {
        launch(server.api(VER));
        awaitFetch();
        SuperHelper.geApi().logout();
        // Logout reloads the game URL with "&version=" and the version the server sent, 7.
        assertEquals(gameUrl() + "&version=7", lastUrl());
    }

    @Test
    public void screenLockAndLifeCycleReachThePage() {
        launch(server.api(VER));
        controller.pause();
        assertTrue(shadowOf(webView()).wasOnPauseCalled());
        controller.stop();
        // Stopping tells the page lockResult('false'), and restarting tells it lockResult('true').
        assertEquals("javascript:lockResult('false')", lastUrl());
        controller.restart();
        assertEquals("javascript:lockResult('true')", lastUrl());
    }

    @Test
    public void closeTearsTheWebViewDown() {
        launch(server.api(VER));
        WebView view = webView();
        // Destroying the activity also asks for System.exit(0), so it runs under the trap.
        Integer status = exitStatus(() -> controller.pause().stop().destroy());
        assertEquals(Integer.valueOf(0), status);
        assertTrue(shadowOf(view).wasDestroyCalled());
        // The destroyed view has been taken out of its container.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.web_view)).getChildCount());
    }

    @Test
    public void x5WebViewRoutesThePageCallsToTheActivity() {
        launch(server.api(VER));
        FrameLayout frame = new FrameLayout(activity);
        // X5WebView adds itself to the frame it is given, like SystemWebview.
        X5WebView x5 = new X5WebView(activity, null, frame);
        x5.setGameWebActivity(activity);
        assertSame(x5, frame.getChildAt(0));

        x5.getWebViewClient().shouldOverrideUrlLoading(x5, "api://setExtData?scene_Id=2&roleName=Bo");
        assertEquals("createrole", json(SuperHelper.geApi().getLastGameInfor()).get("role_type").getAsString());
        x5.getWebViewClient().shouldOverrideUrlLoading(x5, "api://login");
        assertEquals(View.GONE, activity.findViewById(R.id.iv_loginbg).getVisibility());
        // A plain https page is left for the view to load.
        assertFalse(x5.getWebViewClient().shouldOverrideUrlLoading(x5, "https://example.com/"));
        x5.getWebChromeClient().onProgressChanged(x5, 40);
        assertEquals(40, activity.loadProgressBar.getProgress());
        x5.getWebViewClient().onPageFinished(x5, "x");
        // One second of looper time runs the delayed hide of the game background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_gamebg).getVisibility());
    }
}
