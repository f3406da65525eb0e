/*
 * Plain stand-in for the JPush push service SDK (cn.jpush.android.api), which is not rebuilt here:
 * the notification style settings handed to JPushInterface.setPushNotificationBuilder.
 */
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {

	public int statusBarDrawable;
	public int notificationFlags;
	public int notificationDefaults;

	/**
	 * The context is not kept, and nothing here reads the three fields, unlike the JPush class,
	 * which applies them when it builds a notification.
	 */
	public BasicPushNotificationBuilder(Context context) {
	}
}
