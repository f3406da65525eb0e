/*
 * Plain stand-in for the JPush push service SDK (cn.jpush.android.api), which is not rebuilt here:
 * init only logs, notification builders are kept in a static map, and setAliasAndTags answers the
 * callback with success (code 0) on the main thread as the service would.
 */
package cn.jpush.android.api;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class JPushInterface {

	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	private static final String TAG = "JPushInterface";
	private static final Map<Integer, BasicPushNotificationBuilder> BUILDERS = new HashMap<Integer, BasicPushNotificationBuilder>();

	private JPushInterface() {
	}

	public static void init(Context context) {
		Log.i(TAG, "init (stand-in, no push service)");
	}

	public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
		synchronized (BUILDERS) {
			BUILDERS.put(id, builder);
		}
	}

	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		Log.i(TAG, "setAliasAndTags alias=" + alias + " tags=" + tags);
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, alias, tags);
			}
		});
	}
}
