/*
 * Handles the result of a Weibo authorization dialog. On success it builds an access token from
 * the returned bundle, installs it on the shared Weibo instance, and starts the activity stored in
 * ShareWeiboListener. On error, cancel or exception it only shows a long toast. Every callback
 * relies on ShareWeiboListener's static context, and the success path also relies on its static
 * intent, being set before the dialog reports back.
 */
package com.xj.KnifeSawTheTree;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.weibo.net.AccessToken;
import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;

class AuthDialogListener implements WeiboDialogListener {
	@Override
	public void onComplete(Bundle values) {// 授权成功

		String token = values.getString("access_token");
		String expires_in = values.getString("expires_in");
		AccessToken accessToken = new AccessToken(token, "YOUR_CONSUMER_SECRET");
		accessToken.setExpiresIn(expires_in);
		// The token is installed on the singleton before the next activity starts, so that
		// activity already finds it there.
		Weibo.getInstance().setAccessToken(accessToken);

		Log.i("-----:", "----------------------------------------------");
		Log.i("expires_in:", expires_in);
		ShareWeiboListener.context.startActivity(ShareWeiboListener.intent);
	}

	@Override
	public void onError(DialogError e) {
		Toast
				.makeText(ShareWeiboListener.context,
						"Auth error : " + e.getMessage(), Toast.LENGTH_LONG)
				.show();
	}

	@Override
	public void onCancel() {
		Toast.makeText(ShareWeiboListener.context, "Auth cancel",
				Toast.LENGTH_LONG).show();
	}

	@Override
	public void onWeiboException(WeiboException e) {
		Toast.makeText(ShareWeiboListener.context,
						"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
				.show();
	}
}
