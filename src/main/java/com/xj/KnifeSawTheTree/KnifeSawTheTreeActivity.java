/*
 * Launcher that reads the saved phone number from the user preferences. With no number it hands
 * over to CartoonActivity; otherwise it loads the user's score, stamina and ad list on a
 * background thread and then starts MainActivity. Its static fields hold the ad list, the wallet
 * values and the per-URL downloader, progress-bar and row-view maps that the other screens and
 * ServerDownloader share.
 */
package com.xj.KnifeSawTheTree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.xj.Util.JsonUtil;
import com.xj.Util.MyApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * 启动界面：没有保存的手机号码时播放漫画并注册，有号码时从服务器读取体力、分数和广告列表后进入主界面。
 * 这里的静态变量是各个界面共用的数据。
 */
public class KnifeSawTheTreeActivity extends Activity {
	public static Vector<MessageModel> mModels = new Vector<MessageModel>();//广告列表
	public static int tili = 0;//体力
	public static int score = 0;//锯树分数，-1 表示服务器不通
	public static String phonenum = null;//注册的手机号码
	public static boolean firstcoming = false;//第一次进入主界面，显示引导画面
	public static boolean ifplaying = false;//正在播放广告
	//以下集合的键都是 JsonUtil.urlHead + model.url
	public static Map<String, ServerDownloader> downloaders = new HashMap<String, ServerDownloader>();
	public static Map<String, ProgressBar> progressBars = new HashMap<String, ProgressBar>();
	public static Map<String, View> views = new HashMap<String, View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadingpage);
		MyApplication.getInstance().addActivity(this);
		SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		phonenum = sp.getString("phonenum", null);
		// finish followed by return ends onCreate here, so no loading thread starts for an
		// unregistered user.
		if (phonenum == null) {//未注册，先看漫画
			startActivity(new Intent(this, CartoonActivity.class));
			finish();
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				// startActivity and finish run on the worker thread only after loadUserData
				// returns, so MainActivity starts with the fields filled.
				loadUserData(KnifeSawTheTreeActivity.this);
				startActivity(new Intent(KnifeSawTheTreeActivity.this, MainActivity.class));
				finish();
			}
		}).start();
	}

	/**
	 * 从服务器读取体力和分数（服务器不通时分数为 -1），再刷新广告列表。要在后台线程调用。
	 */
	public static void loadUserData(Context context) {
		int[] sco = JsonUtil.JsonGetScore();
		// A null answer marks the score as -1 and leaves tili unchanged; JsonGetInfo and GetList
		// still run.
		if (sco == null) {
			score = -1;
		} else {
			score = sco[0];
			tili = sco[1];
		}
		JsonUtil.JsonGetInfo(context);
		JsonUtil.GetList(context);
	}
}
