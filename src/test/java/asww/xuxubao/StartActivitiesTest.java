package asww.xuxubao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import asww.httpconfig.MyGetDataHttpUtils;
import asww.utils.Md5Utils;
import asww.utils.SharedPreferencesUitls;
import asww.xuxubao.count.CountFragment;
import asww.xuxubao.fragment.ActivityFragment;
import asww.xuxubao.fragment.HuoDongDetailActivity;
import asww.xuxubao.fragment.SettingsFragment;
import asww.xuxubao.fragment.ShoppingFragment;
import asww.xuxubao.home.HomeActivity;

import cn.jpush.android.api.JPushInterface;

import com.example.jpushdemo.ExampleApplication;
import com.example.jpushdemo.PushDetailActivity;
import com.garnerex.xuxubaoapp.ble.XuXuBaoInFoActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.ApiServer;

/** Start, push, activities near me, activity detail, shop, and the URL builders' signing. */
@RunWith(RobolectricTestRunner.class)
public class StartActivitiesTest {
	private static final String NO_MORE = "\u6ca1\u6709\u66f4\u591a\u6570\u636e";
	private ApiServer server;
	private Application app;
	private final List<ActivityController<HomeActivity>> homes = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = Phone.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// destroying the home screen runs ActivityFragment.onDestroyView, which puts the static pageno back to 1
		for (ActivityController<HomeActivity> c : homes) {
			c.pause().stop().destroy();
		}
		server.stop();
	}

	private HomeActivity home(Intent intent) {
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, intent).setup();
		homes.add(c);
		return c.get();
	}

	private static Fragment shown(HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.fl_home);
	}

	private static Fragment tap(HomeActivity home, int tab, Class<?> expected) throws Exception {
		home.findViewById(tab).performClick();
		Phone.waitFor(() -> expected.isInstance(shown(home)));
		return shown(home);
	}

	/** The started activity for cls among those started so far, or null. */
	private Intent started(Class<?> cls) {
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
				return i;
			}
		}
		return null;
	}

	private static ActivityFragment.MyAdapter rows(PullToRefreshListView list) {
		return (ActivityFragment.MyAdapter) ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	private static String rowText(PullToRefreshListView list, int i, int id) {
		return ((TextView) rows(list).getView(i, null, list.getRefreshableView()).findViewById(id)).getText().toString();
	}

	private static PullToRefreshBase.OnRefreshListener2<?> refresher(PullToRefreshListView list) throws Exception {
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		return (PullToRefreshBase.OnRefreshListener2<?>) f.get(list);
	}

	/** Lets every FinishRefresh started so far end: they run one after another on AsyncTask's serial executor. */
	private static void refreshesEnded() throws Exception {
		AtomicBoolean reached = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> reached.set(true));
		Phone.waitFor(reached::get);
		Phone.waitFor(() -> true);
	}

	private static void useClosedPort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
		}
	}

	private static KeyEvent back() {
		return new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0);
	}

	@Test
	public void startShowsSettingsTabSwitchesTabsAndBackAsksToExit() throws Exception {
		assertTrue(app instanceof ExampleApplication);
		HomeActivity home = home(app.getPackageManager().getLaunchIntentForPackage("asww.xuxubao"));
		assertNotNull(started(XuXuBaoInFoActivity.class));
		assertTrue(shown(home) instanceof SettingsFragment);
		assertTrue(home.findViewById(R.id.home_bottom_set_pll).isSelected());
		for (int tab : new int[] {R.id.home_bottom_tongji_pll, R.id.home_bottom_huodong_pll, R.id.home_bottom_shop_pll}) {
			assertTrue(home.findViewById(tab).isShown());
			assertFalse(home.findViewById(tab).isSelected());
		}

		tap(home, R.id.home_bottom_tongji_pll, CountFragment.class);
		assertTrue(home.findViewById(R.id.home_bottom_tongji_pll).isSelected());
		Fragment activities = tap(home, R.id.home_bottom_huodong_pll, ActivityFragment.class);
		PullToRefreshListView list = activities.getView().findViewById(R.id.huodong_now_list);
		Phone.waitFor(() -> rows(list).getCount() > 0); // let its requests finish before leaving the tab
		Fragment shop = tap(home, R.id.home_bottom_shop_pll, ShoppingFragment.class);
		WebView web = shop.getView().findViewById(R.id.shopping_webView);
		assertEquals("http://www.mall-host.example/appwap.php?m=Sell", shadowOf(web).getLastLoadedUrl());

		// shop tab: back goes back in the page first, no exit dialog
		shadowOf(web).setCanGoBack(true);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back());
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());

		// nothing to go back to: the exit dialog, whose positive button finishes the home screen
		shadowOf(web).setCanGoBack(false);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back());
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		assertEquals("确定要退出吗?", shadowOf(exit).getMessage().toString());
		assertFalse(home.isFinishing());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.waitFor(home::isFinishing); // the dialog delivers the click through its handler
	}

	@Test
	public void startWithoutPhonePermissionKeepsTheAndroidId() throws Exception {
		shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		HomeActivity home = home(app.getPackageManager().getLaunchIntentForPackage("asww.xuxubao"));
		Phone.waitFor(() -> shown(home) instanceof SettingsFragment);
		assertEquals("a1b2c3d4", SharedPreferencesUitls.getString(app, "deviceId", ""));
		tap(home, R.id.home_bottom_huodong_pll, ActivityFragment.class);
		WebView web = detail("3").findViewById(R.id.huodong_detail_webView);
		Phone.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
	}

	private Intent openedPush(String type, String url) throws Exception {
		Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		push.setPackage("asww.xuxubao");
		push.addCategory("asww.xuxubao");
		push.putExtra(JPushInterface.EXTRA_EXTRA, new JSONObject().put("type", type).put("url", url).toString());
		app.sendBroadcast(push);
		Phone.waitFor(() -> true);
		Intent toHome = started(HomeActivity.class);
		assertNotNull("MyReceiver starts HomeActivity", toHome);
		assertNotNull(toHome.getBundleExtra("bundle"));
		home(toHome);
		return started(PushDetailActivity.class);
	}

	@Test
	public void tappedPushOfType2OpensItsPage() throws Exception {
		String url = "http://www.babyapp.example/appwap.php?m=Message&a=detail&id=1";
		Intent detail = openedPush("2", url);
		assertNotNull("type 2 opens PushDetailActivity", detail);
		PushDetailActivity page = Robolectric.buildActivity(PushDetailActivity.class, detail).setup().get();
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.push_web)).getLastLoadedUrl());

		assertNull("type 1 opens no page", openedPush("1", url));
	}

	@Test
	public void activitiesNearMeListTheFixCityAndStopPagingAtSize() throws Exception {
		HomeActivity home = home(app.getPackageManager().getLaunchIntentForPackage("asww.xuxubao"));
		Fragment f = tap(home, R.id.home_bottom_huodong_pll, ActivityFragment.class);
		PullToRefreshListView list = f.getView().findViewById(R.id.huodong_now_list);
		Phone.waitFor(() -> rows(list).getCount() > 0);
		assertEquals(5, rows(list).getCount()); // the seeded Shanghai activities
		assertEquals("亲子早教体验课", rowText(list, 0, R.id.huodong_item_zhuti));
		for (int i = 0; i < 5; i++) {
			assertTrue(rowText(list, i, R.id.huodong_item_address).startsWith("上海"));
		}
		TextView city = f.getView().findViewById(R.id.titlebar_tv_right);
		assertEquals(View.VISIBLE, city.getVisibility());
		assertEquals("上海", city.getText().toString());
		String cached = SharedPreferencesUitls.getString(app, "huodongResult", "");
		assertEquals("1", new JSONObject(cached).getString("size"));

		// one page only: pulling up fetches nothing more and says so
		refresher(list).onPullUpToRefresh((PullToRefreshBase) list);
		refreshesEnded();
		assertEquals(NO_MORE, ShadowToast.getTextOfLatestToast());
		assertEquals(5, rows(list).getCount());
	}

	@Test
	public void activitiesCacheShownOfflineThenPullDownReplacesAndPullUpAppends() throws Exception {
		// no fix: no city is known, so the list request carries no city_id (every city, 12 -> 2 pages)
		shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		SharedPreferencesUitls.saveString(app, "huodongResult", "{\"result\":\"1\",\"size\":\"1\",\"dataList\":["
				+ "{\"activity_id\":\"99\",\"activity_title\":\"cached one\",\"activity_city\":\"cache town\",\"new_img\":\"\"}]}");
		useClosedPort();
		HomeActivity home = home(app.getPackageManager().getLaunchIntentForPackage("asww.xuxubao"));
		Fragment f = tap(home, R.id.home_bottom_huodong_pll, ActivityFragment.class);
		PullToRefreshListView list = f.getView().findViewById(R.id.huodong_now_list);
		assertEquals(1, rows(list).getCount());
		assertEquals("cached one", rowText(list, 0, R.id.huodong_item_zhuti));

		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		refresher(list).onPullDownToRefresh((PullToRefreshBase) list);
		Phone.waitFor(() -> rows(list).getCount() == 10);
		refreshesEnded();
		assertNotEquals("cached one", rowText(list, 0, R.id.huodong_item_zhuti));
		assertEquals("2", new JSONObject(SharedPreferencesUitls.getString(app, "huodongResult", "")).getString("size"));

		refresher(list).onPullUpToRefresh((PullToRefreshBase) list);
		Phone.waitFor(() -> rows(list).getCount() == 12);
		refreshesEnded();
		assertNotEquals(NO_MORE, ShadowToast.getTextOfLatestToast());
		assertEquals("绘本故事会", rowText(list, 10, R.id.huodong_item_zhuti)); // page 2 appended after page 1
		assertTrue(rowText(list, 11, R.id.huodong_item_address).startsWith("广州"));
		// last page reached: a further pull fetches nothing and says so
		refresher(list).onPullUpToRefresh((PullToRefreshBase) list);
		refreshesEnded();
		assertEquals(NO_MORE, ShadowToast.getTextOfLatestToast());
		assertEquals(12, rows(list).getCount());
	}

	@Test
	public void activitiesCityLookupFailedStillLoadsTheList() throws Exception {
		useClosedPort();
		HomeActivity home = home(app.getPackageManager().getLaunchIntentForPackage("asww.xuxubao"));
		Fragment f = tap(home, R.id.home_bottom_huodong_pll, ActivityFragment.class);
		View fail = f.getView().findViewById(R.id.now_load_fail);
		Phone.waitFor(() -> fail.getVisibility() == View.VISIBLE);
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		fail.performClick();
		PullToRefreshListView list = f.getView().findViewById(R.id.huodong_now_list);
		Phone.waitFor(() -> rows(list).getCount() == 10); // no city: every city's first page

		// left before its list answers
		tap(home, R.id.home_bottom_shop_pll, ShoppingFragment.class);
		tap(home, R.id.home_bottom_huodong_pll, ActivityFragment.class);
		tap(home, R.id.home_bottom_shop_pll, ShoppingFragment.class);
		for (int i = 0; i < 2; i++) {
			Thread.sleep(300);
			Phone.waitFor(() -> true); // the city, then the list answers
		}
	}

	private static HuoDongDetailActivity detail(String activityid) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), HuoDongDetailActivity.class).putExtra("activityid", activityid);
		return Robolectric.buildActivity(HuoDongDetailActivity.class, i).setup().get();
	}

	@Test
	public void activityDetailLoadsSignedShareUrlWhenLoggedIn() throws Exception {
		SharedPreferencesUitls.saveString(app, "muser_id", "1");
		HuoDongDetailActivity page = detail("3");
		WebView web = page.findViewById(R.id.huodong_detail_webView);
		Phone.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		String url = shadowOf(web).getLastLoadedUrl();
		String share = "http://www.babyapp.example/appwap.php?m=Activity&a=detail&id=3";
		assertTrue(url, url.startsWith(share + "&sign="));
		String ts = url.substring(url.indexOf("&timestamp=") + 11);
		assertEquals(new SimpleDateFormat("yyyyMMddhh").format(new Date()), ts);
		String sign = Md5Utils.Md5("keyYOUR_APP_KEYtimestamp" + ts + "uid1");
		assertEquals(share + "&sign=" + sign + "&uid=1&timestamp=" + ts, url);
	}

	@Test
	public void activityDetailFailureViewRetries() throws Exception {
		View refused = detail("999").findViewById(R.id.huodong_detail_load_fail); // no such activity
		Phone.waitFor(() -> refused.getVisibility() == View.VISIBLE);
		useClosedPort();
		HuoDongDetailActivity page = detail("2");
		View fail = page.findViewById(R.id.huodong_detail_load_fail);
		Phone.waitFor(() -> fail.getVisibility() == View.VISIBLE);
		WebView web = page.findViewById(R.id.huodong_detail_webView);
		assertNull(shadowOf(web).getLastLoadedUrl());

		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		fail.performClick();
		assertEquals(View.GONE, fail.getVisibility());
		Phone.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		// not logged in: the share url as the backend gave it, unsigned
		assertEquals("http://www.babyapp.example/appwap.php?m=Activity&a=detail&id=2", shadowOf(web).getLastLoadedUrl());
	}

	private static Map<String, String> query(String url) {
		Map<String, String> q = new TreeMap<>();
		for (String kv : url.substring(url.indexOf('?') + 1).split("&")) {
			q.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
		}
		return q;
	}

	/** The sign recomputed from the URL's own query (its own timestamp included). */
	private static void assertSigned(String url) {
		Map<String, String> q = query(url);
		StringBuilder s = new StringBuilder();
		for (Map.Entry<String, String> e : q.entrySet()) {
			if (!e.getKey().equals("sign") && !e.getValue().isEmpty()) {
				s.append(e.getKey()).append(e.getValue());
			}
		}
		assertEquals(url, Md5Utils.Md5("YOUR_APP_KEY" + s + "YOUR_APP_KEY"), q.get("sign"));
	}

	@Test
	public void urlBuildersSignExactlyTheParametersTheySend() {
		String plain = MyGetDataHttpUtils.getDataByUrl("xty.userdevice.get", "dev", "");
		assertFalse(plain, query(plain).containsKey("type"));
		assertSigned(plain);
		String typed = MyGetDataHttpUtils.getDataByUrl("xty.userdevice.get", "dev", "3");
		assertEquals("3", query(typed).get("type"));
		assertSigned(typed);

		String anyone = MyGetDataHttpUtils.getHuoDongListDataByUrl("xty.activity.get", "dev", "1", "1", "10", "", "", "1");
		assertFalse(anyone, anyone.contains("&user=") || anyone.contains("&city_id="));
		assertSigned(anyone);
		String mine = MyGetDataHttpUtils.getHuoDongListDataByUrl("xty.activity.get", "dev", "1", "2", "10", "7", "2", "1");
		assertTrue(mine, mine.contains("&user=7") && mine.contains("&city_id=2"));
		assertEquals("2", query(mine).get("pageno"));
		assertSigned(mine);
	}
}
