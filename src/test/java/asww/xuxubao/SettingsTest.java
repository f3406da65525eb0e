/*
 * Exercises the settings tab of HomeActivity and the screens it opens: ringtone, reminder
 * interval, sleep and prone times, about pages, the message list and its detail page, and the push
 * switches. Each test starts a fresh server through Phone.setUp and seeds login state in shared
 * preferences with logIn. Backend data is created through the app's own URL builders with pee, and
 * unread checks it. Screens opened from the tab are checked through the captured intents and then
 * built separately from them. Answers are awaited with Phone.waitFor, timed retries are driven by
 * advancing the main looper's clock, and private fields are read or written by reflection where
 * screens expose nothing.
 */
package asww.xuxubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import asww.httpconfig.MyHttpConfig;
import asww.httpconfig.MyHttpUtils;
import asww.httpconfig.ZwhHttpUtils;
import asww.utils.SharedPreferencesUitls;
import asww.xuxubao.fragment.SettingsFragment;
import asww.xuxubao.home.HomeActivity;
import asww.xuxubao.setting.AboutActivity;
import asww.xuxubao.setting.BabyXuXuDetailActivity;
import asww.xuxubao.setting.BabyXuXuDetailWebActivity;
import asww.xuxubao.setting.BabyXuxuJiangeTimeActivity;
import asww.xuxubao.setting.BellSetActivity;
import asww.xuxubao.setting.SleepTimeActivity;

import com.example.jpushdemo.SettingActivity;
import com.garnerex.xuxubaoapp.ble.XuXuBaoInFoActivity;
import com.garnerex.xuxubaoapp.login.EditUserInfoActivity;
import com.garnerex.xuxubaoapp.login.XuxubaoLogin;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.ApiServer;

/** Jobs 13-18 and 20: the settings tab and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private static final String PHONE = "13800000000";
	private ApiServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = Phone.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Writes the three preference keys the app treats as a logged-in user with this device.
	 */
	private void logIn() {
		SharedPreferencesUitls.saveString(app, "muser_id", "1");
		SharedPreferencesUitls.saveString(app, "PhoneNumber", PHONE);
		SharedPreferencesUitls.saveString(app, "deviceId", Phone.DEVICE_ID);
	}

	/** A pee record through the app's own uploader; the backend makes a message of it unless boo_status is "0". */
	private static void pee() throws Exception {
		// The upload must be accepted with result 1.
		assertTrue(Phone.get(MyHttpUtils.updateUrl(MyHttpConfig.HttpGet, PHONE, "", MyHttpConfig.sendbabyxuxu, "1", "1", ""))
				.contains("\"result\":\"1\""));
	}

	private static boolean unread() throws Exception {
		// Result 1 from the reminder query means an unread message exists; the listing test shows
		// that opening the message list clears it.
		return Phone.get(ZwhHttpUtils.getDataMsgTiShi(Phone.DEVICE_ID, "1", "xty.jpushreminder.get")).contains("\"result\":\"1\"");
	}

	private static View settingsTab(HomeActivity home) throws Exception {
		Phone.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.fl_home) != null);
		// Emptying the queue makes getNextStartedActivity return only what the test's own clicks
		// start.
		shadowOf(home).clearNextStartedActivities(); // HomeActivity opens the BLE screen over itself
		return home.getSupportFragmentManager().findFragmentById(R.id.fl_home).getView();
	}

	private static int resOf(ImageView iv) {
		// The shadow records the resource id a drawable was inflated from, which tells which bell
		// icon is set.
		return shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void settingsTabLoggedOutOpensLoginAndMenuEntriesOpenTheirScreens() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View tab = settingsTab(home);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.rl_no_login).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.rl_logined).getVisibility());
		// While logged out, the header row opens the login screen.
		tab.findViewById(R.id.rl_no_login).performClick();
		assertEquals(XuxubaoLogin.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		tab.findViewById(R.id.tv_tixing_lingsheng).performClick();
		assertEquals(BellSetActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		int[] sleepRows = { R.id.tv_shuizi_time, R.id.tv_pazhe_time };
		// Both sleep rows open the same screen, told apart by the extra sleeptype "1" or "2".
		for (int i = 0; i < 2; i++) {
			tab.findViewById(sleepRows[i]).performClick();
			Intent sleep = shadowOf(home).getNextStartedActivity();
			assertEquals(SleepTimeActivity.class.getName(), sleep.getComponent().getClassName());
			assertEquals(String.valueOf(i + 1), sleep.getStringExtra("sleeptype"));
		}
		tab.findViewById(R.id.scan_conn).performClick();
		assertEquals(XuXuBaoInFoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsTabLoggedInShowsProfileAndUnreadMessageIcon() throws Exception {
		logIn();
		// One pee record leaves an unread message, so the bell icon must switch to its unread
		// drawable.
		pee();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View tab = settingsTab(home);
		TextView name = tab.findViewById(R.id.tv_user_name);
		ImageView bell = tab.findViewById(R.id.titlebar_iv_right);
		// The name and the icon come from separate answers, so both are awaited together.
		Phone.waitFor(() -> PHONE.equals(name.getText().toString()) && resOf(bell) == R.drawable.zwh_jpush_message_true);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.rl_logined).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.rl_no_login).getVisibility());
		// The score comes from the backend's profile answer, which is also cached as JSON under
		// UserInfoResult.
		assertEquals("120", ((TextView) tab.findViewById(R.id.tv_user_score)).getText().toString());
		assertTrue(SharedPreferencesUitls.getString(app, "UserInfoResult", "").contains("\"score\":\"120\""));
	}

	@Test
	public void headerBackFromLoginWaitsForProfileAndCancelledCameraUploadsNothing() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View tab = settingsTab(home);
		tab.findViewById(R.id.rl_no_login).performClick();
		IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
		logIn();
		// Handing back a result after logIn makes the tab switch to its logged-in header and
		// request the profile.
		shadowOf(home).receiveResult(login.intent, 778899, null);
		shadowOf(home).clearNextStartedActivities();
		// Until the profile answers, a click on the header starts nothing.
		tab.findViewById(R.id.rl_logined).performClick(); // the profile has not answered yet
		assertNull(shadowOf(home).getNextStartedActivity());
		Phone.waitFor(() -> PHONE.equals(((TextView) tab.findViewById(R.id.tv_user_name)).getText().toString()));
		tab.findViewById(R.id.rl_logined).performClick();
		assertEquals(EditUserInfoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// the camera was given a file and came back cancelled (its launch needs a MediaStore the host lacks)
		Fragment settings = home.getSupportFragmentManager().findFragmentById(R.id.fl_home);
		// The photo path is set directly; request code 2 with RESULT_CANCELED and no data must
		// leave the loading dialog hidden, so nothing is uploaded.
		ReflectionHelpers.setField(settings, "picFileFullName", app.getCacheDir() + "/1.jpg");
		settings.onActivityResult(2, Activity.RESULT_CANCELED, null);
		assertFalse(((Dialog) ReflectionHelpers.getField(settings, "dialogLoad")).isShowing());
	}

	@Test
	public void settingsTabLeftWhileOfflineStopsAskingForTheProfile() throws Exception {
		logIn();
		// With the server down, the profile request fails.
		server.stop();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		settingsTab(home);
		// The sleep lets the failing request thread finish before the looper is run once to
		// deliver its result.
		Thread.sleep(300);
		Phone.waitFor(() -> true); // the refused profile request has answered: a retry waits
		// Switching to the shop tab replaces the settings fragment.
		home.findViewById(R.id.home_bottom_shop_pll).performClick();
		Phone.waitFor(() -> !(home.getSupportFragmentManager().findFragmentById(R.id.fl_home) instanceof SettingsFragment));
		// A new server is started, so any retry would now get an answer.
		server = Phone.setUp();
		for (int i = 0; i < 3; i++) {
			// Each pass advances the clock past a two-second retry delay and lets any request it
			// starts finish; with no assertions, the test fails only if a late answer throws on
			// the replaced fragment.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
			Thread.sleep(300);
			Phone.waitFor(() -> true); // a retry's answer would reach the gone fragment here
		}
	}

	@Test
	public void ringtoneRowSavesMarksAndPlays() throws Exception {
		BellSetActivity bell = Robolectric.buildActivity(BellSetActivity.class).setup().get();
		ListView list = bell.findViewById(R.id.lv_bell_set);
		// Only the selected row's marker has a background, and before any choice that row is 4.
		assertNotNull("before a choice, the alarm's default is marked", list.getAdapter().getView(4, null, list).findViewById(R.id.iv_select).getBackground());
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		assertEquals(2, SharedPreferencesUitls.getInt(app, "bellPosition", 0));
		assertNotNull(list.getAdapter().getView(2, null, list).findViewById(R.id.iv_select).getBackground());
		assertNull(list.getAdapter().getView(0, null, list).findViewById(R.id.iv_select).getBackground());
		// mediaPlayer is private, so it is read by reflection; it can play because Phone.setUp
		// registered the raw sounds with ShadowMediaPlayer.
		Field f = BellSetActivity.class.getDeclaredField("mediaPlayer");
		f.setAccessible(true);
		assertTrue(((MediaPlayer) f.get(bell)).isPlaying());
	}

	@Test
	public void reminderIntervalSavesBroadcastsAndFinishes() throws Exception {
		BabyXuxuJiangeTimeActivity act = Robolectric.buildActivity(BabyXuxuJiangeTimeActivity.class).setup().get();
		ListView list = act.findViewById(R.id.lv_sleep_time_set);
		list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
		// The default 3 differs from 4, so the value shows the click stored it; row 4 maps to
		// 1800000 ms, which is 30 minutes.
		assertEquals(4, SharedPreferencesUitls.getInt(app, "BabyXuxuJiangePosition", 3));
		assertEquals(1800000L, SharedPreferencesUitls.getLong(app, "BabyXuxuJiangeMillstime", 0L));
		// The setting is announced by broadcast; get(0) is the first one recorded, since no other
		// screen runs in this test.
		assertEquals("com.garnerex.SetXuxuTime", shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertTrue(act.isFinishing());
	}

	@Test
	public void sleepAndProneTimesSaveTheirOwnKey() throws Exception {
		String[] keys = { "sleeptime", "pazhetime" }, titles = { "睡姿时间设置", "趴睡时间设置" };
		// Row 3 of the sleep screen must store 5, and row 5 of the prone screen must store 15.
		int[] rows = { 3, 5 }, values = { 5, 15 };
		for (int i = 0; i < 2; i++) {
			Intent in = new Intent(app, SleepTimeActivity.class).putExtra("sleeptype", String.valueOf(i + 1));
			Activity act = Robolectric.buildActivity(SleepTimeActivity.class, in).setup().get();
			assertEquals(titles[i], ((TextView) act.findViewById(R.id.titlebar_tv)).getText().toString());
			ListView list = act.findViewById(R.id.lv_sleep_time_set);
			// Broadcasts are cleared before each click, so index 0 is the one this click sends.
			shadowOf(app).clearBroadcastIntents();
			list.performItemClick(list.getAdapter().getView(rows[i], null, list), rows[i], rows[i]);
			assertEquals(values[i], SharedPreferencesUitls.getInt(app, keys[i], 1));
			assertEquals("com.garnerex.threshold", shadowOf(app).getBroadcastIntents().get(0).getAction());
			assertTrue(act.isFinishing());
		}
		// After the prone pass the sleep key still holds 5, so each type writes only its own key.
		assertEquals(5, SharedPreferencesUitls.getInt(app, "sleeptime", 1));
	}

	@Test
	public void aboutPagesLoadTheirUrlWithTheirTitle() throws Exception {
		String[] pages = { "Brand", "ProductInfo", "About", "Contact" }, titles = { "品牌信息", "产品信息", "关于我们", "联系我们" };
		for (int i = 0; i < 4; i++) {
			// The extra type "1" to "4" selects both the title and the page named in the loaded
			// URL.
			Intent in = new Intent(app, AboutActivity.class).putExtra("type", String.valueOf(i + 1));
			Activity act = Robolectric.buildActivity(AboutActivity.class, in).setup().get();
			assertEquals(titles[i], ((TextView) act.findViewById(R.id.titlebar_tv)).getText().toString());
			WebView web = act.findViewById(R.id.about_webview);
			assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("appwap.php?m=" + pages[i]));
		}
	}

	private static BaseAdapter rows(PullToRefreshListView list) {
		// The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter for its extra
		// views, so the wrapped adapter is taken to count message rows only.
		return (BaseAdapter) ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	@Test
	public void messageIconOpensListAndAMessageOpensItsPage() throws Exception {
		logIn();
		pee();
		pee();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The bell icon in the tab's title bar opens the message list.
		settingsTab(home).findViewById(R.id.titlebar_iv_right).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(BabyXuXuDetailActivity.class.getName(), open.getComponent().getClassName());

		Activity act = Robolectric.buildActivity(BabyXuXuDetailActivity.class, open).setup().get();
		PullToRefreshListView list = act.findViewById(R.id.lv_baby_list);
		// Two pee records give two rows.
		Phone.waitFor(() -> rows(list).getCount() == 2);
		View first = rows(list).getView(0, null, list.getRefreshableView());
		assertEquals("宝宝嘘嘘了", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
		assertFalse(unread()); // listing marks them read

		// Position 1 is passed for the first message, because the wrapped list counts the header
		// row ahead of it.
		list.getRefreshableView().performItemClick(first, 1, 1);
		Intent page = shadowOf(act).getNextStartedActivity();
		assertEquals(BabyXuXuDetailWebActivity.class.getName(), page.getComponent().getClassName());
		String url = page.getStringExtra("url");
		// The detail URL in the url extra must be exactly what the web screen loads.
		assertTrue(url, url.startsWith("http://www.babyapp.example/appwap.php?m=Message"));
		Activity web = Robolectric.buildActivity(BabyXuXuDetailWebActivity.class, page).setup().get();
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.wv_baby_xuxu_detail)).getLastLoadedUrl());
	}

	@Test
	public void messagePagingAppendsPageTwoThenStopsAtSize() throws Exception {
		logIn();
		// Eleven records make one full page of 10 and a single record on page 2.
		for (int i = 0; i < 11; i++) {
			pee();
		}
		Activity act = Robolectric.buildActivity(BabyXuXuDetailActivity.class).setup().get();
		PullToRefreshListView list = act.findViewById(R.id.lv_baby_list);
		Phone.waitFor(() -> rows(list).getCount() == 10);
		// The refresh listener is taken from the view, so the pull gestures can be invoked
		// directly.
		PullToRefreshBase.OnRefreshListener2<ListView> refresh = refresh(list);

		// A pull-up asks for page 2 and appends its one row.
		refresh.onPullUpToRefresh(list);
		Phone.waitFor(() -> rows(list).getCount() == 11);
		// A second pull-up finds no more rows and shows a toast; the page counter must stay at 2.
		refresh.onPullUpToRefresh(list);
		Phone.waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, rows(list).getCount());
		Field page = BabyXuXuDetailActivity.class.getDeclaredField("page");
		page.setAccessible(true);
		assertEquals(2, page.getInt(act)); // the last pull-up asked for no page 3

		// A second screen must start again from page 1 with 10 rows, so the page counter is not
		// shared between screens.
		PullToRefreshListView again = Robolectric.buildActivity(BabyXuXuDetailActivity.class).setup().get()
				.findViewById(R.id.lv_baby_list);
		Phone.waitFor(() -> rows(again).getCount() == 10); // a new screen starts at page 1
		// A pull-down clears the rows and reloads page 1; the ListView's count must match the
		// adapter at once, which holds only if the adapter notified it when emptied.
		refresh.onPullDownToRefresh(list);
		ListView shown = list.getRefreshableView();
		assertEquals(shown.getAdapter().getCount(), shown.getCount()); // the list view is told of the emptied rows
		Phone.waitFor(() -> rows(list).getCount() == 10);
	}

	@Test
	public void messageListRefusedOrFailedEndsLoadingAndPullUpIsSafe() throws Exception {
		// An unknown user id makes the backend refuse the list.
		SharedPreferencesUitls.saveString(app, "muser_id", "999"); // no such user: refused
		Activity act = Robolectric.buildActivity(BabyXuXuDetailActivity.class).setup().get();
		PullToRefreshListView list = act.findViewById(R.id.lv_baby_list);
		// The loading indicator rl_rota must be hidden after a refusal.
		Phone.waitFor(() -> act.findViewById(R.id.rl_rota).getVisibility() == View.GONE);
		// A pull-up after a refusal must not throw and must show the no-more-data toast.
		refresh(list).onPullUpToRefresh(list);
		Phone.waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));

		server.stop();
		// With the server stopped, a new screen's failed request must also hide the indicator and
		// show the network toast.
		Activity failed = Robolectric.buildActivity(BabyXuXuDetailActivity.class).setup().get();
		Phone.waitFor(() -> failed.findViewById(R.id.rl_rota).getVisibility() == View.GONE);
		assertTrue(ShadowToast.showedToast("网络拥挤"));
	}

	@Test
	public void pushSettingsSaveRetriesAFewTimesWhileTheNetworkIsDown() throws Exception {
		logIn();
		server.stop();
		// Saving the push settings while offline starts a request that fails.
		Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.tuisongbaocun).performClick();
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		int retries = 0;
		// Runs until the looper stays quiet for a full second; each scheduled task found counts as
		// a retry, and the clock is advanced two seconds to fire it, which restarts the quiet
		// period.
		for (long quiet = System.currentTimeMillis() + 1000; System.currentTimeMillis() < quiet; Thread.sleep(10)) {
			main.idle();
			// getNextScheduledTaskTime returns a zero duration when nothing is scheduled.
			if (!main.getNextScheduledTaskTime().isZero()) { // a retry waits its two seconds
				assertTrue("retries " + retries, ++retries <= 3);
				main.idleFor(Duration.ofSeconds(2));
				quiet = System.currentTimeMillis() + 1000;
			}
		}
		// Exactly three retries, after which no further task is scheduled.
		assertEquals(3, retries);
	}

	@SuppressWarnings("unchecked")
	private static PullToRefreshBase.OnRefreshListener2<ListView> refresh(PullToRefreshListView list) throws Exception {
		// The field is private in PullToRefreshBase, so reflection reads the listener the screen
		// registered.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		return (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list);
	}

	@Test
	public void pushSwitchOffIsSavedAndStopsPeeMessages() throws Exception {
		logIn();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		settingsTab(home).findViewById(R.id.tv_push_set).performClick();
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), opened.getComponent().getClassName());
		Activity act = Robolectric.buildActivity(SettingActivity.class, opened).setup().get();
		// The switch writes boo_status "0" to preferences at once, before any save.
		act.findViewById(R.id.iv_xuxu).performClick();
		assertEquals("0", SharedPreferencesUitls.getString(app, "boo_status", "1"));
		act.findViewById(R.id.tuisongbaocun).performClick();
		// Saving finishes the screen immediately; the backend answer arrives later.
		assertTrue(act.isFinishing());
		// the accepted answer saves all four switches; comment_status was not stored before
		Phone.waitFor(() -> "1".equals(SharedPreferencesUitls.getString(app, "comment_status", "")));
		// With boo_status "0" held by the backend, a new pee record must make no message.
		pee();
		assertFalse(unread());

		// Built without an intent, the screen reads the stored switches, so this click flips
		// boo_status back to "1".
		act = Robolectric.buildActivity(SettingActivity.class).setup().get();
		act.findViewById(R.id.iv_xuxu).performClick();
		assertEquals("1", SharedPreferencesUitls.getString(app, "boo_status", "0"));
		act.findViewById(R.id.tuisongbaocun).performClick();
		long end = System.currentTimeMillis() + 8000;
		// The save is asynchronous, so records are sent repeatedly until one makes an unread
		// message or 8 seconds pass.
		do {
			pee(); // no message until the backend holds boo_status "1" again
			Phone.waitFor(() -> true);
		} while (!unread() && System.currentTimeMillis() < end);
		assertTrue(unread());
	}
}
