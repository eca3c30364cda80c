/*
 * Stand-in for Weibo's SDK: what a refused call throws.
 */
package com.weibo.net;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
