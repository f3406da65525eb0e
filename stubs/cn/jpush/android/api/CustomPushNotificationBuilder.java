/*
 * Plain stand-in for the JPush push service SDK (cn.jpush.android.api), which is not rebuilt here:
 * a notification style with the app's own layout (layout id and the ids of its icon, title and text).
 */
package cn.jpush.android.api;

import android.content.Context;

public class CustomPushNotificationBuilder extends BasicPushNotificationBuilder {

	public int layoutIconDrawable;
	public String developerArg0;

	/**
	 * The layout and the icon, title and text ids are dropped here, while the JPush class keeps
	 * them to lay out each notification it shows.
	 */
	public CustomPushNotificationBuilder(Context context, int layout, int iconId, int titleId, int textId) {
		super(context);
	}
}
