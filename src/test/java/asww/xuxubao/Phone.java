/*
 * Prepares the emulated phone for every test. It starts the backend on a free port and points the
 * JVM's HTTP proxy settings at it, so the app's unchanged URLs reach it. Through Robolectric
 * shadows it sets the device id, Bluetooth LE, a last known GPS location and playable raw sounds.
 * setUp must run before any screen is built, and calling it again after stopping a server
 * redirects the proxy to the new one. get and waitFor are how tests talk to the backend and wait
 * for answers on the main looper.
 */
package asww.xuxubao;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import backend.ApiServer;

/**
 * Plays the phone for the launcher and the tests: what a real phone gives the app (device id with
 * READ_PHONE_STATE granted, Bluetooth LE present and on, a location fix, playable sounds) is set
 * through Robolectric's shadows, and the backend stand-in is started on 127.0.0.1 and reached
 * through the JVM proxy setting, so the app's URLs stay as written.
 */
public final class Phone {
	public static final String DEVICE_ID = "860000000000001";

	private Phone() {
	}

	public static ApiServer setUp() throws Exception {
		// Port 0 leaves the choice of port to the server; the real port is read back from port()
		// for the proxy setting.
		ApiServer server = ApiServer.start(0);
		// HttpURLConnection honours these system properties for every http URL, so requests to any
		// host go to the local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(permission.READ_PHONE_STATE, permission.ACCESS_FINE_LOCATION,
				permission.ACCESS_COARSE_LOCATION);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(DEVICE_ID);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// Each raw resource id is registered with a 100 ms duration and no preparation delay, so
		// MediaPlayer can prepare and play the app's sounds instead of failing on unknown media.
		for (Field f : R.raw.class.getFields()) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://asww.xuxubao/" + f.getInt(null)),
					new ShadowMediaPlayer.MediaInfo(100, 0));
		}
		return server;
	}

	/** A GET through the proxy setting, as the app's own requests go; the body as text. */
	public static String get(String url) throws Exception {
		// openStream goes through the same proxy properties; the whole body is read and decoded as
		// UTF-8.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Runs the main looper until the condition holds; answers from the backend arrive there. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Gives up after 8 seconds with an AssertionError; between checks it sleeps 10 ms so
		// worker threads can finish and post to the main looper.
		long end = System.currentTimeMillis() + 8000;
		while (true) {
			// The looper is idled before every check, so even a condition that already holds runs
			// pending main-thread work first.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(10);
		}
	}
}
