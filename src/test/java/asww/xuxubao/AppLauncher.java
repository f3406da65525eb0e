/*
 * Starts the server through Phone.setUp, then opens the package's launcher activity from its
 * launch intent, as Android would. It runs the main looper for about three seconds so the home
 * screen's startup work and answers can finish. It then prints the visible text of the home
 * screen's view tree and the activity the home screen started, if any, and stops the server.
 * Nothing is asserted; the output goes to standard out.
 */
package asww.xuxubao;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import asww.xuxubao.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.ApiServer;

/**
 * The start (README: mvn test -Dtest=AppLauncher): plays the phone, starts the backend stand-in,
 * then starts the app as Android does (the manifest's application, then the launcher activity),
 * runs the main looper and prints what the screen shows. Not one of the tests: its name keeps it
 * out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	@Test
	public void start() throws Exception {
		ApiServer server = Phone.setUp();
		System.out.println("backend stand-in on 127.0.0.1:" + server.port());
		System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
		// getLaunchIntentForPackage resolves the manifest's launcher activity for the package
		// asww.xuxubao.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("asww.xuxubao");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
		// Three seconds of wall time: each pass runs what is queued, then sleeps 50 ms so work on
		// other threads can post back.
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			Phone.waitFor(() -> true);
			Thread.sleep(50);
		}
		System.out.println("screen of " + home.getClass().getSimpleName() + ":");
		print(home.getWindow().getDecorView());
		Intent opened = shadowOf(home).getNextStartedActivity();
		System.out.println("opened over it: " + (opened == null ? "nothing" : opened.getComponent().getClassName()));
		server.stop();
	}

	private static void print(View v) {
		// Walks the tree depth first and prints only TextViews, buttons included, that are shown
		// and have text.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
