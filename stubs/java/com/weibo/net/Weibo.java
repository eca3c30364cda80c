/*
 * Stand-in for Weibo's SDK and service, which can't be had here. Sign-in completes at once with a
 * new token; a post needs that token and answers with the status it created (id, text, picture's
 * name), which it also prints.
 */
package com.weibo.net;

import android.app.Activity;
import android.os.Bundle;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Weibo {
	private static Weibo instance;
	private AccessToken accessToken;
	private long lastStatusId;

	public static synchronized Weibo getInstance() {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}

	public void setAccessToken(AccessToken token) {
		accessToken = token;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}

	/** Signs in: the listener gets the new token and its lifetime. */
	public void authorize(Activity activity, WeiboDialogListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", "token-" + System.nanoTime());
		values.putString("expires_in", "86400");
		listener.onComplete(values);
	}

	/** Posts a text status. */
	public String update(String status, String lat, String lon) throws WeiboException {
		return post(status, null);
	}

	/** Posts a status with a picture read from file. */
	public String upload(String status, String file, String lat, String lon) throws WeiboException {
		File pic = new File(file);
		if (!pic.isFile()) {
			throw new WeiboException("picture not found: " + file);
		}
		return post(status, pic.getName());
	}

	private synchronized String post(String status, String pic) throws WeiboException {
		if (accessToken == null || accessToken.getToken() == null) {
			throw new WeiboException("not signed in");
		}
		try {
			JSONObject created = new JSONObject();
			created.put("id", ++lastStatusId);
			created.put("text", status);
			if (pic != null) {
				created.put("pic", pic);
			}
			System.out.println("Weibo posted: " + created);
			return created.toString();
		} catch (JSONException e) {
			throw new WeiboException(e.getMessage());
		}
	}
}
