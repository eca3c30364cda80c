/*
 * Opens the taobaolink extra in a WebView with JavaScript enabled, and keeps any links the user
 * follows in the same view.
 */
package com.xj.KnifeSawTheTree;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xj.Util.MyApplication;

/**
 * 淘宝链接：在 WebView 中打开广告的 taobaolink，返回键回到广告界面。
 */
public class Taobaopage extends Activity {
	private WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taobaopage);
		MyApplication.getInstance().addActivity(this);
		mWebView = findViewById(R.id.taobaoweb);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new webViewClient());
		// The starting Intent must carry extras that hold the taobaolink string.
		mWebView.loadUrl(getIntent().getExtras().getString("taobaolink"));
	}

	// 页面中的链接仍在当前 WebView 中打开
	class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			// Returning true tells the WebView that this code handled the load, after loadUrl has
			// queued it in the same view.
			return true;
		}
	}
}
