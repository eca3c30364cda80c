/*
 * Routes an integer flag sent from anywhere to whichever subclass screen is currently resumed.
 * onResume registers the screen and onPause clears it, and sendMessage drops the flag when no
 * screen is registered.
 */
package com.xj.KnifeSawTheTree;

import android.app.Activity;

/**
 * 界面基类：sendMessage 发出的标志交给当前显示的界面的 handleOtherMessage 处理。
 * 要在主线程调用 sendMessage。
 */
public abstract class AbstructCommonActivity extends Activity {
	/** 下载结束后刷新列表 */
	public static final int REFRESH_LIST = 0x10001;
	private static AbstructCommonActivity current;

	@Override
	protected void onResume() {
		super.onResume();
		current = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A screen clears only its own registration, so a pause that arrives after another screen
		// has resumed does not drop that screen.
		if (current == this) {
			current = null;
		}
	}

	public static void sendMessage(int flag) {
		if (current != null) {
			current.handleOtherMessage(flag);
		}
	}

	protected abstract void handleOtherMessage(int flag);
}
