/*
 * Stand-in for the androidpn push client's ServiceManager: the push service itself can't be had
 * here, so only the member the app calls is kept.
 */
package org.androidpn.client;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class ServiceManager {

	/** Opens the system's notification settings for the calling app. */
	public static void viewNotificationSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
		intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
