/*
 * Registration screen. The register button trims the typed number and, if it is not empty, calls
 * the server's register action on a background thread. On success the number is saved to the user
 * preferences and to the shared fields, user data is loaded, and the handler opens MainActivity;
 * any other result shows a failure toast. The terms link opens Tiaokuanpage and closes this
 * screen.
 */
package com.xj.KnifeSawTheTree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.xj.Util.JsonUtil;
import com.xj.Util.MyApplication;

/**
 * 注册界面：输入手机号码，服务器注册成功后保存号码，下次启动直接进入主界面。
 */
public class RegisterActivity extends Activity {
	private EditText phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registerpage);
		MyApplication.getInstance().addActivity(this);
		phone = findViewById(R.id.registerphone);
		Button register = findViewById(R.id.registerbutton);
		register.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				register(phone.getText().toString().trim());
			}
		});
		TextView tiaokuan = findViewById(R.id.registertiaokuan);
		tiaokuan.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(RegisterActivity.this, Tiaokuanpage.class));
				finish();
			}
		});
	}

	private void register(final String number) {
		// Empty input is rejected before any network call is made.
		if (number.length() == 0) {
			Toast.makeText(this, R.string.register_empty, Toast.LENGTH_LONG).show();
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				int result = JsonUtil.JsonResult("useraction!register.action?phonenumber=" + number, "注册");
				// Only a result of 1 counts as success; every other value sends message 0.
				if (result != 1) {
					handler.sendEmptyMessage(0);
					return;
				}
				SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
				sp.edit().putString("phonenum", number).commit();
				KnifeSawTheTreeActivity.phonenum = number;
				KnifeSawTheTreeActivity.firstcoming = true;
				// loadUserData runs on this worker thread before message 1 is sent, so
				// MainActivity opens with the score, stamina and ad list already loaded.
				KnifeSawTheTreeActivity.loadUserData(RegisterActivity.this);
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	/**
	 * what 1 means registered and any other value means failure. The Handler is created in a field
	 * initializer while the activity is constructed on the main thread, so its messages run there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				startActivity(new Intent(RegisterActivity.this, MainActivity.class));
				finish();
			} else {
				Toast.makeText(RegisterActivity.this, R.string.register_failed, Toast.LENGTH_LONG).show();
			}
		}
	};
}
