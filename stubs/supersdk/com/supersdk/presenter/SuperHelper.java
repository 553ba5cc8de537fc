/* Stand-in for the game SDK (sign-in, billing, reports), which no registry serves: only what the app calls. */
package com.supersdk.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.supersdk.common.bean.GameInfor;
import com.supersdk.common.bean.SupersdkPay;
import com.supersdk.common.listen.GameInforListen;
import com.supersdk.common.listen.LoginListen;
import com.supersdk.common.listen.LogoutGameListen;
import com.supersdk.common.listen.LogoutListen;
import com.supersdk.common.listen.PayListen;

import java.util.UUID;

public class SuperHelper {

    private static final SuperHelper API = new SuperHelper();

    private Activity activity;
    private LogoutListen logoutListen;
    private SupersdkPay lastPay;
    private GameInfor lastGameInfor;

    public static SuperHelper geApi() {
        return API;
    }

    public void activity_creat(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
    }

    public void activity_start() {
    }

    public void activity_pause() {
    }

    public void activity_stop() {
    }

    public void activity_destroy() {
    }

    public void activity_save_instance_state(Bundle outState) {
    }

    public void activity_restore_instance_state(Bundle savedInstanceState) {
    }

    /** Signs the player in with a new token each time. */
    public void login(LoginListen listen) {
        listen.login_success(UUID.randomUUID().toString());
    }

    /** The billing stand-in takes the order and answers unpaid. */
    public void pay(SupersdkPay pay, PayListen listen) {
        lastPay = pay;
        listen.pay_defeat("unpaid");
    }

    public void setData(GameInfor gameInfor, GameInforListen listen) {
        lastGameInfor = gameInfor;
        listen.game_info_success("ok");
    }

    /** The SDK's exit dialog on the activity it was given. */
    public void EndGame(final LogoutGameListen listen) {
        new AlertDialog.Builder(activity)
                .setMessage("退出游戏？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listen.confirm();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listen.cancel();
                    }
                })
                .show();
    }

    public void register_logoutListen(LogoutListen listen) {
        this.logoutListen = listen;
    }

    /** The player logs out in the SDK's own menu. */
    public void logout() {
        logoutListen.logout_success("logout");
    }

    public SupersdkPay getLastPay() {
        return lastPay;
    }

    public GameInfor getLastGameInfor() {
        return lastGameInfor;
    }
}
