/*
 * Drives the bound-device screens end to end under Robolectric. A CountFragment is hosted in a
 * bare FragmentActivity and reaches the backend over real HTTP through the proxy set by
 * Phone.setUp. Results are observed through list rows, toasts, dialogs and started intents. Each
 * test gets a fresh server in setUp and stops it in tearDown, and every host() call builds a new
 * activity and fragment. Screens started for a result are built separately from the captured
 * intent, and their result code is handed back with receiveResult so the fragment reloads. Answers
 * are awaited with Phone.waitFor, or with answered when nothing visible changes.
 */
package asww.xuxubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import asww.httpconfig.ZwhHttpUtils;
import asww.utils.SharedPreferencesUitls;
import asww.xuxubao.count.CountFragment;
import asww.xuxubao.count.MyXuXuBaoBindActivity;
import asww.xuxubao.count.MyXuXuBaoReportActivity;
import asww.xuxubao.count.MyXuXuBaoUpdateActivity;

import com.garnerex.xuxubaoapp.login.XuxubaoLogin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.ApiServer;

/** Bound devices: list (CountFragment), bind, edit, unbind and the three report pages. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
	private ApiServer server;
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Each host() call rewrites this field, so checks on started activities must read it after the
	 * host() that built the fragment under test.
	 */
	private FragmentActivity host;

	@Before
	public void setUp() throws Exception {
		server = Phone.setUp();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void deviceListOpensLoginOrShowsBoundDevicesAndCachesThem() throws Exception {
		host();
		ShadowActivity.IntentForResult login = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(XuxubaoLogin.class.getName(), login.intent.getComponent().getClassName());
		// The support FragmentActivity packs the fragment's index into the upper bits of a request
		// code started from a fragment, so masking with 0xffff leaves the fragment's own code,
		// 1209.
		assertEquals(1209, login.requestCode & 0xffff);

		login();
		bindOnBackend("SN-L1", "Dabao");
		// A stale list in the same shape as a backend answer is seeded, so the first rows shown
		// can only come from the cache.
		SharedPreferencesUitls.saveString(ctx, "countbaby",
				"{\"result\":\"1\",\"dataList\":[{\"device_id\":\"SN-OLD\",\"aliase\":\"Old\"}]}");
		CountFragment f = host();
		// The cached rows appear synchronously at creation, before any answer, and a logged-in
		// fragment starts no login screen.
		assertEquals(List.of("Old"), rows(f));
		assertNull(shadowOf(host).getNextStartedActivityForResult());
		// The backend answer then replaces the rows and overwrites the cache with the new list.
		Phone.waitFor(() -> rows(f).equals(List.of("Dabao")));
		String cached = SharedPreferencesUitls.getString(ctx, "countbaby", "");
		assertTrue(cached, cached.contains("SN-L1") && !cached.contains("SN-OLD"));
	}

	@Test
	public void cachedListStaysWhenTheAnswerIsRefused() throws Exception {
		String cached = "{\"result\":\"1\",\"dataList\":[{\"device_id\":\"SN-C\",\"aliase\":\"Cached\"}]}";
		SharedPreferencesUitls.saveString(ctx, "countbaby", cached);
		// An unknown user id makes the backend refuse the request, so only the cache can fill the
		// list.
		SharedPreferencesUitls.saveString(ctx, "muser_id", "999");
		// Threads alive now are snapshotted, so answered can tell which request threads this
		// screen starts.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		CountFragment f = host();
		assertEquals(List.of("Cached"), rows(f));
		// A refused answer shows nothing.
		answered(before);
		assertEquals(List.of("Cached"), rows(f));
		// The cached string must be exactly unchanged after the refusal.
		assertEquals(cached, SharedPreferencesUitls.getString(ctx, "countbaby", ""));
	}

	@Test
	public void deviceListLoadingEndsOnARefusalOrAFailureAndAnAnswerAfterLeavingIsIgnored() throws Exception {
		SharedPreferencesUitls.saveString(ctx, "muser_id", "999"); // no such user: refused
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		host();
		answered(before);
		// The loading dialog must be dismissed even though the refusal shows no rows.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		login();
		before = new HashSet<>(Thread.getAllStackTraces().keySet());
		CountFragment f = host();
		// Removing the fragment before its answer arrives checks that the late answer is dropped
		// without touching the detached fragment's views; answered then delivers it.
		host.getSupportFragmentManager().beginTransaction().remove(f).commitNow(); // another tab replaces it
		answered(before);
		// With the server down the request fails instead of being refused, which must show the
		// network toast and dismiss the loading dialog.
		server.stop();
		host();
		Phone.waitFor(() -> "网络拥挤".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Runs the main looper until the request threads started since before, and the HttpUtils workers, are done. */
	private static void answered(Set<Thread> before) throws InterruptedException {
		// Threads in the current set but not in before were started since the snapshot; unnamed
		// threads get default names of the form Thread-N, which the filter below matches.
		Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
		started.removeAll(before);
		// Waits until no live worker named HttpUtils and no new Thread-N remains, since a refusal
		// leaves nothing on screen to wait for.
		Phone.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.isAlive()
				&& (t.getName().equals("HttpUtils") || started.contains(t) && t.getName().matches("Thread-\\d+"))));
		// A thread that just finished may have posted its result, so the looper is idled once more
		// to deliver it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bindRefusesEmptyFieldsThenBindsOnceAndRefusesTheSameSnAgain() throws Exception {
		login();
		CountFragment f = host();
		// The first list load's dialog must be dismissed before the bind screen opens, so the
		// dialog captured below belongs to that load rather than to a save.
		Phone.waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		f.getView().findViewById(R.id.add_device).performClick();
		ShadowActivity.IntentForResult open = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(MyXuXuBaoBindActivity.class.getName(), open.intent.getComponent().getClassName());

		MyXuXuBaoBindActivity bind = Robolectric.buildActivity(MyXuXuBaoBindActivity.class, open.intent).setup().get();
		// Each refused save must leave this same dialog as the latest one, which shows no loading
		// dialog was opened for it.
		Dialog latest = ShadowDialog.getLatestDialog();
		// Two inputs, each with one empty field, must both be refused locally with the same toast
		// and no request.
		for (String[] in : new String[][] { { "SN-B1", "" }, { "", "小宝" } }) {
			ShadowToast.reset();
			fillAndSave(bind, in[0], in[1]);
			assertEquals("关注的信息内容不能为空！", ShadowToast.getTextOfLatestToast());
			assertSame(latest, ShadowDialog.getLatestDialog());
		}
		assertFalse(bind.isFinishing());

		fillAndSave(bind, "SN-B1", "小宝");
		Phone.waitFor(bind::isFinishing);
		assertEquals("关注嘘嘘宝成功", ShadowToast.getTextOfLatestToast());
		// 108 is the result code the bind screen finishes with; handing it back through
		// receiveResult makes the fragment reload and show the new name.
		assertEquals(108, shadowOf(bind).getResultCode());
		shadowOf(host).receiveResult(open.intent, 108, null);
		Phone.waitFor(() -> rows(f).equals(List.of("小宝")));

		// A second bind of the same serial number, even under another name, gets an alert from the
		// backend answer and the screen stays open.
		MyXuXuBaoBindActivity again = Robolectric.buildActivity(MyXuXuBaoBindActivity.class, open.intent).setup().get();
		fillAndSave(again, "SN-B1", "二宝");
		Phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("您已绑定该设备", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(again.isFinishing());
	}

	@Test
	public void editRefusesAnEmptyNameAndRenamesTheDevice() throws Exception {
		login();
		bindOnBackend("SN-E1", "Old");
		CountFragment f = host();
		Phone.waitFor(() -> rows(f).equals(List.of("Old")));
		// A long press reveals the edit and delete bar; pressing one of its actions hides it
		// again, as the GONE check shows.
		longPressFirstRow(f);
		f.getView().findViewById(R.id.bt_update).performClick();
		assertEquals(View.GONE, f.getView().findViewById(R.id.ll_myxuxubao).getVisibility());
		ShadowActivity.IntentForResult open = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(MyXuXuBaoUpdateActivity.class.getName(), open.intent.getComponent().getClassName());
		// The edit screen receives the pressed row's serial number and name as extras.
		assertEquals("SN-E1", open.intent.getStringExtra("device_id"));
		assertEquals("Old", open.intent.getStringExtra("aliase"));

		MyXuXuBaoUpdateActivity edit = Robolectric.buildActivity(MyXuXuBaoUpdateActivity.class, open.intent).setup().get();
		assertEquals("SN-E1", ((EditText) edit.findViewById(R.id.et_sn)).getText().toString());
		((EditText) edit.findViewById(R.id.et_name)).setText("");
		// A cleared name is refused locally with a toast and no request.
		edit.findViewById(R.id.bt_bangding).performClick();
		assertEquals("宝宝昵称不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());

		((EditText) edit.findViewById(R.id.et_sn)).setText(""); // refused by the server
		((EditText) edit.findViewById(R.id.et_name)).setText("新名字");
		// An empty serial number passes the local check and is refused by the server, which must
		// dismiss the dialog, show the server's toast and keep the screen open.
		edit.findViewById(R.id.bt_bangding).performClick();
		Phone.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("未找到该设备", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());

		((EditText) edit.findViewById(R.id.et_sn)).setText("SN-E1");
		// With the serial number restored the rename is accepted, the screen finishes with 108,
		// and the fragment reloads with the new name.
		edit.findViewById(R.id.bt_bangding).performClick();
		Phone.waitFor(edit::isFinishing);
		assertEquals("嘘嘘宝信息修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(108, shadowOf(edit).getResultCode());
		shadowOf(host).receiveResult(open.intent, 108, null);
		Phone.waitFor(() -> rows(f).equals(List.of("新名字")));
	}

	@Test
	public void unbindAsksThenReloadsWithoutTheDevice() throws Exception {
		bindOnBackend("SN-D1", "Gone");
		bindOnBackend("SN-D2", "Stays");
		// Without a stored user id the fragment opens the login screen; login() stores what a
		// login would, and handing back result code 0 then triggers the list load.
		CountFragment f = host(); // logged out: logs in on the login screen it opens
		ShadowActivity.IntentForResult open = shadowOf(host).getNextStartedActivityForResult();
		login();
		shadowOf(host).receiveResult(open.intent, 0, null);
		// The first row is the one deleted below, so only the other binding may remain.
		Phone.waitFor(() -> rows(f).size() == 2);
		longPressFirstRow(f);
		f.getView().findViewById(R.id.bt_delete).performClick();
		assertEquals(View.GONE, f.getView().findViewById(R.id.ll_myxuxubao).getVisibility());
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除当前绑定的嘘嘘宝设备？", shadowOf(confirm).getMessage().toString());
		// Only confirming the alert sends the unbind; the fragment then reloads from the backend.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.waitFor(() -> rows(f).equals(List.of("Stays")));
	}

	@Test
	public void reportShowsThreePagesForTheTappedDevice() throws Exception {
		login();
		bindOnBackend("SN-R1", "Report");
		CountFragment f = host();
		Phone.waitFor(() -> rows(f).size() == 1);
		ListView list = f.getView().findViewById(R.id.my_device);
		// The adapter's own row view is passed as the clicked view; the tap opens the report
		// screen directly, not for a result.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(MyXuXuBaoReportActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("SN-R1", open.getStringExtra("device_id"));

		MyXuXuBaoReportActivity report = Robolectric.buildActivity(MyXuXuBaoReportActivity.class, open).setup().get();
		// Idles the looper so the pager creates its first pages and their web views load.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = report.findViewById(R.id.vp_xuxubao_report);
		// Collects page views across the three loadedUrl calls, so earlier pages stay reachable
		// after the pager drops them as children.
		List<View> pages = new ArrayList<>();
		// All three pages share one URL that differs only in the action, carrying the logged-in
		// user id and the tapped device's serial number.
		String page = "http://www.babyapp.example/appwap.php?m=Report&a=%s&uid=1&device_id=SN-R1";
		assertEquals(String.format(page, "xuxu"), loadedUrl(pager, pages, 0));
		assertUnderline(report, 0);
		// Tapping a tab header must move the pager to that page and move the underline with it.
		report.findViewById(R.id.tv_temp).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(String.format(page, "temp"), loadedUrl(pager, pages, 1));
		assertUnderline(report, 1);
		report.findViewById(R.id.tv_expert_contant).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(String.format(page, "expert"), loadedUrl(pager, pages, 2));
		assertUnderline(report, 2);
	}

	private void login() {
		// These are the two preference keys the app reads as its login state; no login request is
		// made.
		SharedPreferencesUitls.saveString(ctx, "muser_id", "1");
		SharedPreferencesUitls.saveString(ctx, "PhoneNumber", "13800000000");
	}

	/** Binds through the app's own URL builder, sent through the proxy setting to the stand-in. */
	private static void bindOnBackend(String sn, String name) throws Exception {
		// Uses the app's own bind URL builder with Phone.DEVICE_ID, so the binding exists on the
		// backend before the fragment loads; the answer must carry result 1.
		String url = ZwhHttpUtils.getDataByUrl1(Phone.DEVICE_ID, "xty.bindingdevice.get", "1", sn, name, "1", "1", "1",
				"2015-03-18", "", "");
		assertEquals("1", new JSONObject(Phone.get(url)).getString("result"));
	}

	private CountFragment host() {
		// A plain FragmentActivity is enough as host; commitNow attaches the fragment
		// synchronously, so its view exists when host() returns.
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		CountFragment f = new CountFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		return f;
	}

	private static List<String> rows(CountFragment f) {
		ListView list = f.getView().findViewById(R.id.my_device);
		List<String> names = new ArrayList<>();
		// Rows are read by inflating each position through the adapter, which works even before
		// the ListView has laid out its children.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.device_name)).getText().toString());
		}
		return names;
	}

	private static void longPressFirstRow(CountFragment f) {
		ListView list = f.getView().findViewById(R.id.my_device);
		View row = list.getAdapter().getView(0, null, list);
		// Calls the long-click listener directly; it must report the event consumed and show the
		// action bar.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0));
		assertEquals(View.VISIBLE, f.getView().findViewById(R.id.ll_myxuxubao).getVisibility());
	}

	private static void fillAndSave(MyXuXuBaoBindActivity a, String sn, String name) {
		((EditText) a.findViewById(R.id.et_sn)).setText(sn);
		((EditText) a.findViewById(R.id.et_name)).setText(name);
		a.findViewById(R.id.bt_bangding).performClick();
	}

	/** The pager adds its page views in page order (0, 1, then 2); pages keeps them all as they appear. */
	private static String loadedUrl(ViewPager pager, List<View> pages, int index) {
		// New children are appended in the order found, so with pages 0 and 1 created first and
		// page 2 after switching, index i holds page i.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (!pages.contains(pager.getChildAt(i))) {
				pages.add(pager.getChildAt(i));
			}
		}
		WebView web = pages.get(index).findViewById(R.id.wv_content_detail);
		assertNotNull(web);
		// The shadow records the last URL handed to loadUrl on that web view.
		return shadowOf(web).getLastLoadedUrl();
	}

	private static void assertUnderline(MyXuXuBaoReportActivity a, int selected) {
		int[] lines = { R.id.tv_line1, R.id.tv_line2, R.id.tv_line3 };
		for (int i = 0; i < lines.length; i++) {
			// Exactly the selected underline is VISIBLE; the others must be INVISIBLE rather than
			// GONE.
			assertEquals("tab " + i, i == selected ? View.VISIBLE : View.INVISIBLE, a.findViewById(lines[i]).getVisibility());
		}
	}
}
