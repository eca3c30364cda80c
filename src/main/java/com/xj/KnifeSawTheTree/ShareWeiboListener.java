/*
 * Click handler that builds an Intent for Sharepage carrying the text, the picture path, the share
 * type, the ad position and a Messenger that wraps the caller's handler. With a saved Weibo access
 * token it starts Sharepage at once; otherwise it starts authorization and leaves the prepared
 * Intent in the static fields.
 */
package com.xj.KnifeSawTheTree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.view.View;
import android.view.View.OnClickListener;

import com.weibo.net.Weibo;

/**
 * 分享微博：已登录时直接打开 Sharepage，否则先登录微博，登录成功后由 AuthDialogListener 打开它。
 * Sharepage 分享成功后通过 handler 发回 what 1。
 */
public class ShareWeiboListener implements OnClickListener {
	/**
	 * These are static because the login callback is created without a reference to this listener.
	 * Each start overwrites them, so the most recent share wins.
	 */
	public static Context context;
	public static Intent intent;

	private String text;
	private String picFile;
	private Activity activity;
	private int sharetype;//1 文字，2 文字和图片
	private int position;
	private Handler handler;

	public ShareWeiboListener(String text, String picFile, Activity activity, int sharetype,
			int position, Handler handler) {
		this.text = text;
		this.picFile = picFile;
		this.activity = activity;
		this.sharetype = sharetype;
		this.position = position;
		this.handler = handler;
	}

	public void onClick(View v) {
		start();
	}

	public void start() {
		context = activity;
		intent = new Intent(activity, Sharepage.class);
		Bundle bundle = new Bundle();
		bundle.putString("nrString", text);
		bundle.putString("picPath", picFile);
		bundle.putInt("sharetype", sharetype);
		bundle.putInt("position", position);
		// The Messenger lets Sharepage send its result message back into the caller's handler.
		bundle.putParcelable("messenger", new Messenger(handler));
		intent.putExtras(bundle);
		Weibo weibo = Weibo.getInstance();
		if (weibo.getAccessToken() != null) {
			context.startActivity(intent);
		} else {
			weibo.authorize(activity, new AuthDialogListener());
		}
	}
}
