/*
 * Reports whether the device has usable connectivity by asking ConnectivityManager for the active
 * network. A missing manager or no active network yields false.
 */
package asww.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Same check as HomeActivity.checkNetworkState: an active network that is available.
 */
public class ZwhCheckNetworkStateUtils {
	public static boolean getCheckNetworkState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// isAvailable is looser than the isConnected test in ExampleUtil: a network can be
		// available before it is connected.
		return info != null && info.isAvailable();
	}
}
