/*
 * Stand-in for Weibo's SDK: the callbacks of the sign-in dialog.
 */
package com.weibo.net;

import android.os.Bundle;

public interface WeiboDialogListener {
	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onError(DialogError e);

	void onCancel();
}
