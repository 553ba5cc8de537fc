/*
 * Runs a web-based game in a full-screen activity and passes its login, payment, role-report and
 * exit requests to SuperHelper. onCreate checks the network and builds a web view: the system
 * WebView from KitKat up, otherwise an X5 view once QbSdk has finished initialising. When the
 * network is up, getGameUrl fetches the game address on a background thread, stores it in bean and
 * gameUrl, and posts message 1 to loadHandler, which loads it on the main thread. The lifecycle
 * callbacks forward to the web view and the SDK, and onStop and onRestart report screen state to
 * the page through lockResult.
 */
package com.garletix.sytt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lhxc.mv.xw.R;
import com.supersdk.common.bean.GameInfor;
import com.supersdk.common.bean.SupersdkPay;
import com.supersdk.common.listen.GameInforListen;
import com.supersdk.common.listen.LoginListen;
import com.supersdk.common.listen.LogoutGameListen;
import com.supersdk.common.listen.LogoutListen;
import com.supersdk.common.listen.PayListen;
import com.supersdk.presenter.SuperHelper;
import com.tencent.smtt.sdk.QbSdk;
import com.garletix.sytt.utils.AdressBean;
import com.garletix.sytt.view.IWebView;
import com.garletix.sytt.view.SystemWebview;
import com.garletix.sytt.view.X5WebView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class GameWebActivity extends Activity{

	/**
	 * Stays null until it is built, which on the X5 path happens only after init finishes, and
	 * again after onDestroy; that is why every use is null-checked.
	 */
	private IWebView webView ;

	private SuperHelper superHelper;

	/**
	 * The default address endpoint, which onCreate replaces when the intent carries a "path"
	 * extra.
	 */
	private String path="https://api.game.example/api/server/getGameUrl?ver=btxc_qipamv_android";

	private static final String TAG  ="GAMEWEBACTIVITY";

	private Handler handler ;

	/**
	 * Stays null until a reply is parsed. Once it is non-null, getGameUrl does nothing, and
	 * onRefresh reads the URL and version from it.
	 */
	private AdressBean bean = null;

	private ImageView game_bg;
	public ProgressBar loadProgressBar;

	private ImageView loginbg;

	private boolean isSwitch = false;

	/**
	 * Holds the result of the latest checkNetworkState call. onRestart and the X5 init callback
	 * read it to decide whether to fetch.
	 */
	private boolean isNet =false;

	/**
	 * Written on the fetch thread and read by loadHandler on the main thread.
	 */
	private String gameUrl="";

	private ConnectivityManager manager;

	private AlertDialog netDialog;

	private ViewGroup mViewParent;

	/**
	 * Returns true only when there is an active network and it reports itself available; with no
	 * active network the result is false.
	 */
	private boolean checkNetworkState(){

		manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		boolean flag = false;

		if (manager.getActiveNetworkInfo() != null) {

			flag = manager.getActiveNetworkInfo().isAvailable();

		}

		if (!flag) {
			// Checking the network shows the settings dialog as a side effect. The result is read
			// in onCreate and again in onRestart, and it decides whether the URL fetch starts.
			setNetwork();
		}

		return flag;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * messages posted from the fetch thread run on the main thread. Message 1 loads gameUrl;
	 * message 2 does nothing.
	 */
	private Handler loadHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "执行 "+msg);
			super.handleMessage(msg);

			if (msg.what == 1) {

				if(webView!=null&&gameUrl!=""){
					webView.loadGameUrl(gameUrl);
				}
				
			}else if(msg.what ==2){

			}

		}
	};

	/**
	 * Registers the speedy classloader setting and then starts X5 init. The web view and the fetch
	 * are both deferred to onViewInitFinished, so message 1 always finds a built view.
	 */
	private void initX5(){

		QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
			@Override
			public void onCoreInitFinished() {

			}

			@Override
			public void onViewInitFinished(boolean isX5Core) {
				Log.e("onViewInitFinished", isX5Core + "");
				loadProgressBar.setProgress(2);

				webView = new X5WebView(GameWebActivity.this, null, mViewParent);
				webView.setGameWebActivity(GameWebActivity.this);
				if(isNet){
					getGameUrl();
				}


			}
		};
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("use_speedy_classloader", true);
		QbSdk.initTbsSettings(map);
		//x5內核初始化接口
		QbSdk.initX5Environment(this,  cb);

	}

	/**
	 * Shows a toast and a dialog that cannot be cancelled. "设置" opens the Wi-Fi settings; "取消"
	 * ends the process. netDialog keeps the latest dialog so that onRestart can dismiss it.
	 */
	private void setNetwork() {
		Toast.makeText(this, "wifi is closed!", Toast.LENGTH_SHORT).show();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("网络提示信息");
		builder.setMessage("网络不可用，如果继续，请先设置网络！");
		builder.setPositiveButton("设置", 
				new DialogInterface.OnClickListener() {  
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = null;
						//判断手机系统的版本  即API大于10 就是3.0或以上版本 
						if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1){  
							intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
						}else{  
							intent = new Intent();
							ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
							intent.setComponent(component);  
							intent.setAction("android.intent.action.VIEW"); }  
						startActivity(intent);  
						// The dialog is shown again after opening settings, so it is still waiting
						// when the user comes back, until onRestart reads the network again.
						// setCancelable(false) leaves the two buttons as the only way to close it.
						setNetwork();

					}  
				}); 
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Ends the whole process, so the app never runs on without a network.
				System.exit(0);
				finish();

			}
		});
		builder.setCancelable(false);
		netDialog = builder.show();

	}

	/**
	 * Asks the SDK to confirm exit. Confirm finishes the activity and kills the process; cancel
	 * only logs. onKeyDown routes the back key here.
	 */
	public void exitGame() {
		SuperHelper.geApi().EndGame(new LogoutGameListen() {

			@Override
			public void cancel() {
				System.out.println("我是游戏取消方法");
			}

			@Override
			public void confirm() {
				System.out.println("我是游戏退出方法");

				GameWebActivity.this.finish();
				System.exit(0);
			}

		});
	}

	/**
	 * Sends a POST with an empty body, parses the JSON into AdressBean and, on code 200, copies
	 * data.url into gameUrl. If request returns null because of any exception, bean stays null and
	 * a later call tries again.
	 */
	public void getGameUrl(){
		if(bean==null){
			new Thread(new Runnable() {
				@Override
				public void run() {

					String str =  request(path, "");
					if (str!=null) {

						Gson gson = new Gson();
						// bean is set before the code is checked, so a non-200 reply also stops
						// later calls from fetching.
						bean = gson.fromJson(str, AdressBean.class);
						Log.d(TAG, "Liangpath="+path);
						if (bean!=null&&bean.getCode()==200) {
							gameUrl=bean.getData().getUrl();
							Log.d(TAG, "gameUrl="+gameUrl);
							// The web view is touched only on the main thread, so the load is
							// passed to loadHandler with zero delay.
							loadHandler.sendEmptyMessageDelayed(1, 0);
						}
					}
				}
			}).start();
		}
	}

	public void hideGameBg(){
		game_bg.setVisibility(View.INVISIBLE);
		loadProgressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Hides the login background and runs loginResult in the page with the token inside single
	 * quotes. The log masks the token as ***. Clearing the login flag afterwards is done on the UI
	 * thread as well.
	 */
	public void javaInvokeJs(final String utoken){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loginbg.setVisibility(View.GONE);
				String loginsuccess = "javascript:loginResult('"+utoken+"')";

				Log.v(TAG, "javascript:loginResult('***')");
				webView.loadGameUrl(loginsuccess);
				webView.setLogin(false);
			}
		});
	}

	/**
	 * On success, the SDK result string goes straight to the page. Either failure reloads the page
	 * through onRefresh.
	 */
	public void login(){
		//登录
		SuperHelper.geApi().login(new LoginListen() {
			@Override
			public void login_success(String result) {
				Log.d(TAG, "登录");
				javaInvokeJs(result);
			}
			@Override
			public void login_defeat(String result) {
				Log.v(TAG, "登录失败"+result);
				onRefresh();
			}
			@Override
			public void defeat(String result) {
				Log.v(TAG, "登录失败"+result);
				onRefresh();
			}
		});


	}

	public void megatronPay(Map<String, String> map){
		// A missing "amount" key or a non-numeric value throws here, before any order is built;
		// "6" gives 6.0f.
		float price=Float.parseFloat(map.get("amount"));

		SupersdkPay orderInfo = new SupersdkPay();

		// The count is always 1, and the pay time is the current epoch milliseconds as a string.
		orderInfo.setCount(1);
		orderInfo.setGame_order_sn(map.get("billno"));
		orderInfo.setGood_id(map.get("productId"));
		orderInfo.setGood_name(map.get("subject"));
		orderInfo.setMoney(price);//实际支付的货币
		orderInfo.setPay_time(System.currentTimeMillis()+"");
		orderInfo.setRemark(map.get("extraInfo"));
		orderInfo.setRole_id(map.get("roleID"));
		orderInfo.setRole_name(map.get("rolename"));
		orderInfo.setRole_level(map.get("rolelevel"));
		orderInfo.setService_id(map.get("serverid"));
		// The service name is the server id with 区 appended, so "3" becomes "3区".
		orderInfo.setService_name(map.get("serverid")+"区");
		// All three callbacks only log the result.
		SuperHelper.geApi().pay(orderInfo, new PayListen() {
			@Override
			public void pay_success(String result) {
				Log.e(TAG, "支付上报成功" + result);

			}

			@Override
			public void pay_defeat(String result) {
				Log.e(TAG, "支付上报失败" + result);

			}
			@Override
			public void defeat(String result) {
				Log.e(TAG, "支付上报失败" + result);

			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The bundle is handed only to the SDK; super is not called here.
		superHelper.activity_save_instance_state(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		superHelper.activity_restore_instance_state(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Runs the same confirm-and-exit flow as exitGame.
		SuperHelper.geApi().EndGame(new LogoutGameListen() {

			@Override
			public void cancel() {
				System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03f7\u0221\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
			}

			@Override
			public void confirm() {
				System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03f7\ufffd\u02f3\ufffd\ufffd\ufffd\ufffd\ufffd");
				GameWebActivity.this.finish();
				System.exit(0);
			}

		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//SDK初始化
		superHelper = SuperHelper.geApi();
		superHelper.activity_creat(this, savedInstanceState);
		// The requestWindowFeature calls below must come before setContentView, which is why they
		// sit ahead of the layout.
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// An optional "path" extra points the fetch at another game server.
		if (getIntent().getStringExtra("path") != null) {
			path = getIntent().getStringExtra("path");
		}
		// The check runs before the layout is set, so the settings dialog can appear first; its
		// result gates the first fetch.
		isNet = checkNetworkState();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_game_web);

		mViewParent = findViewById(R.id.web_view);
		game_bg = findViewById(R.id.iv_gamebg);

		loadProgressBar = findViewById(R.id.progressBar_top);
		loadProgressBar.setProgress(2);
		loginbg = findViewById(R.id.iv_loginbg);

		// From KitKat up the system WebView is built at once; older versions go through initX5 and
		// build the view in its callback.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
			webView = new SystemWebview(this, mViewParent);
			webView.setGameWebActivity(this);
			if(isNet){
				getGameUrl();
				Log.v(TAG, "版本号"+android.os.Build.VERSION.SDK_INT);
			}
		} else{
			initX5();
		}


		handler = new Handler(Looper.getMainLooper());
		// After a successful logout, the page is reloaded through onRefresh.
		superHelper.register_logoutListen(new LogoutListen() {
			@Override
			public void logout_success(String result) {
				onRefresh();
			}
			@Override
			public void logout_defeat(String result) {

			}
			@Override
			public void defeat(String result) {

			}

		});
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default handling never runs and exitGame
		// handles it instead.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {//监听返回键(非menu键)
			exitGame();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onPause() {
		if (webView != null) {
			webView.onPause();
		}
		super.onPause();
		//SDK生命周期，活动暂停时调用,勿删
		superHelper.activity_pause();
	}

	//刷新
	public void onRefresh() {
		// Needs a non-null bean, which exists only after a fetch has been parsed. For example, url
		// "…?id=1" and version "5" give "…?id=1&version=5".
		if (webView != null) {
			webView.loadGameUrl(this.bean.getData().getUrl()+"&version="+this.bean.getData().getVersion());
		}
	}

	@Override
	public void onRestart() {

		System.out.println("输出屏幕亮了"+true);
		if (webView != null) {
			// String.format turns true into "true", so the page receives lockResult('true') when
			// the activity becomes visible again.
			webView.loadGameUrl(String.format("javascript:lockResult('%s')", true));
		}
		super.onRestart();
		// Only runs when the earlier check failed; in that case the dialog from setNetwork is
		// still showing.
		if (!isNet) {
			// Back from the settings: the waiting dialog goes, and the network is read again. On the
			// X5 path a webView not built yet fetches in onViewInitFinished.
			netDialog.dismiss();
			isNet = checkNetworkState();
			if (isNet && webView != null) {
				getGameUrl();
			}
		}
	}

	@Override
	public void onResume() {
		if (webView != null) {
			webView.onResume();
		}
		super.onResume();
	}
	@Override
	public void onStart() {
		super.onStart();
		//SDK生命周期，活动启动时调用,勿删
		SuperHelper.geApi().activity_start();

	}

	@Override
	public void onStop() {

		System.out.println("输出屏幕灭了"+false);
		if (webView != null) {
			// Tells the page the screen is off with lockResult('false').
			webView.loadGameUrl(String.format("javascript:lockResult('%s')", false));
		}
		super.onStop();
		//SDK生命周期，活动停止时调用,勿删
		superHelper.activity_stop();
	}

	@Override
	public void onDestroy() {
		if (webView != null) {
			webView.onDestroy();
			webView = null;
		}

		if (loadHandler != null) {
			// Drops pending load messages so that none runs against the destroyed web view.
			loadHandler.removeCallbacksAndMessages(null);
			loadHandler = null;
		}
		super.onDestroy();
		superHelper.activity_destroy();
		System.exit(0);

	}

	/**
	 * Opens a POST connection, writes args only when it is not "", and reads the reply as UTF-8.
	 * Lines are joined with no separator. Any exception gives null, and the connection is always
	 * disconnected.
	 */
	public String request(String url, String args) {
		String result = null;
		HttpURLConnection conn = null;
		try {
			StringBuffer data = new StringBuffer();
			URL u = new URL(url);
			conn = (HttpURLConnection) u.openConnection();
			conn.setRequestMethod("POST");
			conn.connect();
			if (args != "") {
				OutputStream out = conn.getOutputStream();
				// 通过流传递参数
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(out));
				writer.write(args);
				writer.flush();
				out.close();
			}
			// 返回输入流，读取服务器上的数据
			InputStream in = conn.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					in, "UTF-8"));
			String line = null;
			while ((line = reader.readLine()) != null) {
				data.append(line);
			}
			reader.close();
			result = data.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	/**
	 * scene_Id 1, 2 and 3 map to enterserver, createrole and levelup. Any other number returns
	 * without reporting, and a missing or non-numeric id throws.
	 */
	public void savePlayerInfo(Map<String, String> map) {
		Log.d(TAG, "信息上报"+map);
		final GameInfor gameInfor = new GameInfor();
		int scene= Integer.parseInt(map.get("scene_Id"));
		switch (scene) {
			case 1://"登录游戏、角色选择、登入游戏"
				gameInfor.setRole_type("enterserver");
				break;
			case 2://"角色创建"
				gameInfor.setRole_type("createrole");
				break;
			case 3://"角色升级"
				gameInfor.setRole_type("levelup");
				break;
			default:
				return;
		}

		gameInfor.setService_name(map.get("zoneName"));//大区名称
		gameInfor.setService_id(map.get("zoneId"));//大区ID
		gameInfor.setRole_id(map.get("roleId"));//游戏角色ID
		gameInfor.setRole_name(map.get("roleName"));//游戏角色名称
		gameInfor.setRole_level(map.get("roleLevel"));//游戏角色等级
		gameInfor.setDescribe("");


		// Money is always reported as "0" and experience as "1", whatever the map holds.
		gameInfor.setMoney("0");
		gameInfor.setExperience("1");
		gameInfor.setVip(map.get("vip"));
		gameInfor.setPartyName(map.get("partyName"));
		gameInfor.setRole_time(map.get("roleLeveMTimE"));



		SuperHelper.geApi().setData(gameInfor, new GameInforListen() {
			@Override
			public void game_info_success(String result) {
				Log.v(TAG, "上报成功1"+"\n" + toJson(gameInfor));
			}
			@Override
			public void game_info_defeat(String result) {
				Log.v(TAG, "上报失败2"+result+"\n" + toJson(gameInfor));
			}
			@Override
			public void defeat(String result) {
				Log.v(TAG, "上报失败1"+result+"\n" + toJson(gameInfor));
			}

		});

	}

	/**
	 * Builds a new Gson on each call; the report callbacks use it to log the GameInfor they sent.
	 */
	public String toJson(Object obj) {
		return new Gson().toJson(obj);
	}
}
