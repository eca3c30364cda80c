/*
 * Stand-in for Weibo's SDK: an error of the sign-in dialog.
 */
package com.weibo.net;

public class DialogError extends Throwable {
	public DialogError(String message) {
		super(message);
	}
}
