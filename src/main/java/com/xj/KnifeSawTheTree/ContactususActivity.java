/*
 * Shows the contact layout and registers the screen in the MyApplication list; it has no other
 * behaviour.
 */
package com.xj.KnifeSawTheTree;

import android.app.Activity;
import android.os.Bundle;

import com.xj.Util.MyApplication;

/**
 * 联系我们：显示联系方式，返回键回到打开它的界面。
 */
public class ContactususActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactus);
		MyApplication.getInstance().addActivity(this);
	}
}
