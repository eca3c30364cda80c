/*
 * Shows a server-hosted update page in a full-screen WebView for the current phone number and
 * routes the user back to MainActivity. The header back button first refreshes the stamina value
 * from the server on a worker thread and only then switches screens. The hardware back key
 * switches at once, without that refresh. The options menu offers exit, notification settings and
 * a contact page.
 */
package com.xj.KnifeSawTheTree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.xj.Util.JsonUtil;
import com.xj.Util.MyApplication;
import com.xj.Util.MyDialog;

import org.androidpn.client.ServiceManager;

public class Updatepage extends Activity {
	private WebView mWebView;
	MyDialog dlg;
	private ImageButton back = null;
	/**
	 * Guards the back button so repeated taps start only one refresh thread; it is never reset
	 * because the activity finishes afterwards.
	 */
	public boolean canGoBack = true;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window flags and requestWindowFeature are applied before setContentView.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
								WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.updatepage);
		MyApplication.getInstance().addActivity(this);
		back = findViewById(R.id.ibut);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(canGoBack){
					canGoBack = false;
					new Thread(new Runnable() {
						public void run() {	
							Log.i("2222", " msg");
							// sco[1] holds the stamina value; a null result or zero keeps the
							// local tili unchanged.
							int[] sco = JsonUtil.JsonGetScore();
							if(sco!=null&&sco[1]!=0){
								KnifeSawTheTreeActivity.tili = sco[1];
							}
							// Runs after the blocking network call, so MainActivity opens only
							// once the refresh has finished or failed.
							Intent intent = new Intent(Updatepage.this,
									MainActivity.class);
							startActivity(intent);
							finish();
						}
					}).start();
				}
				
			}
		});
		back.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Swaps between pressed and normal images; returning false lets the click listener
				// still fire.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.listpage6);	
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.listpage5);
				}
				return false;
			}
		});
		mWebView = findViewById(R.id.updateweb);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new webViewClient());
		// The page URL carries KnifeSawTheTreeActivity.phonenum as a query parameter.
		mWebView.loadUrl(JsonUtil.urlHead+"Client/update01.html?phonenumber="+KnifeSawTheTreeActivity.phonenum);
		
	}
	
	class webViewClient extends WebViewClient {
		/**
		 * Loads every followed link inside this WebView instead of handing it to another app.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Opens MainActivity and finishes, skipping the score refresh done by the on-screen
		// button.
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		// onOptionsItemSelected matches on the item ids 0, 1 and 2, not on display order.
		menu.add(0, 1, 0, "设置");
		menu.add(0, 0, 0, "退出");
		menu.add(0, 2, 0, "联系我们");
		return super.onCreateOptionsMenu(menu);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 0) {
			new AlertDialog.Builder(Updatepage.this).setTitle("确认")
					.setMessage("确定退出吗？")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {	
							// Confirming exit ends the whole process rather than just finishing
							// activities.
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}).setNegativeButton("否", null).show();
		} else if (item.getItemId() == 1) {
			ServiceManager.viewNotificationSettings(Updatepage.this);
		} else if (item.getItemId() == 2) {
			Intent intent = new Intent(Updatepage.this,
					ContactususActivity.class);
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}
}
