/*
 * Drives the account screens through Robolectric as a user would, against the ApiServer that
 * Phone.setUp starts before each test and tearDown stops. Each test builds an activity, types into
 * its EditTexts and clicks views. It then reads back toasts, SharedPreferences values and the
 * intents the screen started or returned. A screen opened for a result is rebuilt from its
 * captured intent, and its answer is fed back with receiveResult. Server-side effects are checked
 * by fetching the user's info through Phone.get, polled with Phone.waitFor because the app's
 * requests complete later.
 */
package asww.xuxubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import asww.httpconfig.MyHttpConfig;
import asww.httpconfig.MyHttpUtils;
import asww.utils.SharedPreferencesUitls;

import com.garnerex.xuxubaoapp.login.CityChoise;
import com.garnerex.xuxubaoapp.login.EditUserInfoActivity;
import com.garnerex.xuxubaoapp.login.FindUser;
import com.garnerex.xuxubaoapp.login.RegistUser;
import com.garnerex.xuxubaoapp.login.XuxubaoLogin;

import java.io.File;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.ApiServer;

/** Account jobs: log in, register, reset password, edit profile (sex, birthday, city, avatar, log out). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Logging in with this number stores muser_id "1", so the other tests treat "1" as this
	 * account's user id.
	 */
	private static final String DEMO = "13800000000";
	private ApiServer server;
	/**
	 * Robolectric's application, whose SharedPreferences the screens write and pref() reads.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Each test gets a freshly started server, which tearDown stops again even when the test
		// fails.
		server = Phone.setUp();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void logIn() throws Exception {
		XuxubaoLogin login = Robolectric.buildActivity(XuxubaoLogin.class).setup().get();
		// The checks run on the screen before any request: with nothing typed the first toast is
		// the account one, and after typing only the account the next is the password one.
		login.findViewById(R.id.login_bt_layout).performClick();
		assertEquals("帐号不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_et_zhanghao, DEMO);
		login.findViewById(R.id.login_bt_layout).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		// Gives any request the empty-field checks might have sent time to answer; the toast count
		// must still be the two from the checks, and no loading dialog may have appeared.
		Thread.sleep(300);
		Phone.waitFor(() -> true);
		assertEquals("no request: no progress dialog, no server toast", 2, ShadowToast.shownToastCount());
		assertNull(ShadowDialog.getLatestDialog());

		// A wrong password yields the server's error toast, stores no muser_id and keeps the
		// screen open.
		assertEquals("密码错误", logIn(login, DEMO, "111111"));
		assertEquals("", pref("muser_id"));
		assertFalse(login.isFinishing());

		// The right password stores the user id, number, nickname and the phone's device id, then
		// finishes the screen with result code 778899.
		assertEquals("登录成功", logIn(login, DEMO, "123456"));
		assertEquals("1", pref("muser_id"));
		assertEquals(DEMO, pref("PhoneNumber"));
		assertEquals("宝宝妈妈", pref("nickname"));
		assertEquals(Phone.DEVICE_ID, pref("deviceId"));
		assertEquals(778899, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
	}

	@Test
	public void logInOnPhoneWithoutDeviceId() throws Exception {
		// With TelephonyManager reporting no device id, login still succeeds and the literal
		// "can't_find_deviceId" is stored in its place.
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(null);
		XuxubaoLogin login = Robolectric.buildActivity(XuxubaoLogin.class).setup().get();
		assertEquals("登录成功", logIn(login, DEMO, "123456"));
		// The prefs are read only after the screen has finished.
		Phone.waitFor(login::isFinishing);
		assertEquals("1", pref("muser_id"));
		assertEquals("can't_find_deviceId", pref("deviceId"));
	}

	@Test
	public void register() throws Exception {
		String phone = "13912345678";
		XuxubaoLogin login = Robolectric.buildActivity(XuxubaoLogin.class).setup().get();
		// The register link opens RegistUser for a result with request code 200, and login stays
		// open to receive it.
		login.findViewById(R.id.login_creat_user).performClick();
		IntentForResult opened = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(RegistUser.class.getName(), opened.intent.getComponent().getClassName());
		assertEquals(200, opened.requestCode);
		assertFalse("login waits for the registration's result", login.isFinishing());

		// RegistUser is built from the captured intent, as Android would start it.
		RegistUser reg = Robolectric.buildActivity(RegistUser.class, opened.intent).setup().get();
		type(reg, R.id.regist_et_phone, phone);
		// Registering before a code is entered is refused on the screen.
		reg.findViewById(R.id.regist_bt_regist).performClick();
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		// Asking for a code makes the server hold one for the number; server.smsCode hands it to
		// the test, as the text message would to the user.
		assertEquals("验证码已发送", tap(reg.findViewById(R.id.regist_bt_code)));
		type(reg, R.id.regist_et_code, server.smsCode(phone));
		type(reg, R.id.regist_et_pass, "abc123");
		reg.findViewById(R.id.regist_bt_regist).performClick();
		// Registration finishes with 778899 and logs the new user in, so muser_id is a new id
		// rather than the demo user's "1".
		Phone.waitFor(reg::isFinishing);
		assertEquals(778899, shadowOf(reg).getResultCode());
		String uid = pref("muser_id");
		assertTrue(!uid.isEmpty() && !"1".equals(uid));
		assertEquals(phone, pref("PhoneNumber"));
		// Fed that result, login passes 778899 on to its own caller and finishes too.
		shadowOf(login).receiveResult(opened.intent, 778899, null);
		assertEquals("passed on to login's caller", 778899, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());

		// Clearing muser_id logs out; a fresh login with the new number and password must give
		// back the same id.
		SharedPreferencesUitls.saveString(app, "muser_id", "");
		XuxubaoLogin again = Robolectric.buildActivity(XuxubaoLogin.class).setup().get();
		assertEquals("登录成功", logIn(again, phone, "abc123"));
		assertEquals(uid, pref("muser_id"));
	}

	@Test
	public void resetPassword() throws Exception {
		XuxubaoLogin login = Robolectric.buildActivity(XuxubaoLogin.class).setup().get();
		// Forgot-password opens FindUser with a plain start, not for a result.
		login.findViewById(R.id.login_find_pas).performClick();
		Intent opened = shadowOf(login).getNextStartedActivity();
		assertEquals(FindUser.class.getName(), opened.getComponent().getClassName());

		FindUser find = Robolectric.buildActivity(FindUser.class, opened).setup().get();
		type(find, R.id.regist_et_phone, DEMO);
		assertEquals("验证码已发送", tap(find.findViewById(R.id.regist_bt_code)));
		type(find, R.id.regist_et_code, server.smsCode(DEMO));
		type(find, R.id.regist_et_pass, "654321");
		find.findViewById(R.id.regist_bt_regist).performClick();
		// After the reset FindUser starts the login screen again, then finishes.
		Phone.waitFor(find::isFinishing);
		Intent back = shadowOf(find).getNextStartedActivity();
		assertEquals(XuxubaoLogin.class.getName(), back.getComponent().getClassName());

		XuxubaoLogin relogin = Robolectric.buildActivity(XuxubaoLogin.class, back).setup().get();
		// The old password now fails and leaves no user id, while the new one logs the demo user
		// in.
		assertEquals("密码错误", logIn(relogin, DEMO, "123456"));
		assertEquals("", pref("muser_id"));
		assertEquals("登录成功", logIn(relogin, DEMO, "654321"));
		assertEquals("1", pref("muser_id"));
	}

	@Test
	public void editProfile() throws Exception {
		// Seeds the logged-in state the profile screen reads: user id, device id and a cached
		// UserInfoResult.
		SharedPreferencesUitls.saveString(app, "muser_id", "1");
		SharedPreferencesUitls.saveString(app, "deviceId", Phone.DEVICE_ID);
		SharedPreferencesUitls.saveString(app, "UserInfoResult", "{\"result\":\"1\"}");
		// profile() reads user 1's info from the server, so the server's starting birthday and sex
		// arrive as extras.
		Intent start = profile();
		assertEquals("2015-6-1", start.getStringExtra("birthday"));
		assertEquals("男", start.getStringExtra("sex"));
		EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class, start).setup().get();

		// sex
		edit.findViewById(R.id.rl_sex).performClick();
		// Choosing the women option updates the label at once; the save reaches the server later,
		// so the check polls.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_women).performClick();
		assertEquals("女", text(edit, R.id.tv_sex));
		Phone.waitFor(() -> "女".equals(infoField("sex")));

		// birthday
		edit.findViewById(R.id.rl_birthday).performClick();
		Dialog date = ShadowDialog.getLatestDialog();
		// pick fires each picker's listener; the confirmed date joins year, month and day without
		// zero padding, as 2017-11-5.
		pick(date, R.id.np1, 2017);
		pick(date, R.id.np2, 11);
		pick(date, R.id.np3, 5);
		date.findViewById(R.id.rl_yes).performClick();
		assertEquals("2017-11-5", text(edit, R.id.tv_birthday));
		Phone.waitFor(() -> "2017-11-5".equals(infoField("baby_birthday")));

		// city
		edit.findViewById(R.id.rl_address).performClick();
		// The city screen's start is polled for rather than expected right after the click.
		Phone.waitFor(() -> shadowOf(edit).peekNextStartedActivityForResult() != null);
		IntentForResult cityReq = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(88, cityReq.requestCode);
		assertEquals(CityChoise.class.getName(), cityReq.intent.getComponent().getClassName());
		CityChoise city = Robolectric.buildActivity(CityChoise.class, cityReq.intent).setup().get();
		ExpandableListView list = city.findViewById(R.id.elv_city);
		// Expanding group 2 and running the looper puts its children into the flat list.
		list.expandGroup(2);
		Phone.waitFor(() -> true);
		// Child 1 of group 2 becomes a flat position, and getChildAt takes that minus the first
		// visible position because it indexes only the attached rows.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 1));
		list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 1);
		assertTrue(city.isFinishing());
		// CityChoise finishes with result code 14909 and the chosen positions; handing that back
		// on the request-code-88 intent sets the address label.
		assertEquals(14909, shadowOf(city).getResultCode());
		Intent chosen = shadowOf(city).getResultIntent();
		assertEquals(2, chosen.getIntExtra("groupPosition", -1));
		assertEquals(1, chosen.getIntExtra("childPosition", -1));
		shadowOf(edit).receiveResult(cityReq.intent, 14909, chosen);
		assertEquals("广东省--深圳", text(edit, R.id.tv_address));
		Phone.waitFor(() -> "广东省--深圳".equals(infoField("city")));

		// reopened, the profile shows what was saved and its birthday opens the date dialog
		EditUserInfoActivity again = Robolectric.buildActivity(EditUserInfoActivity.class, profile()).setup().get();
		assertEquals("女", text(again, R.id.tv_sex));
		assertEquals("广东省--深圳", text(again, R.id.tv_address));
		again.findViewById(R.id.rl_birthday).performClick();
		assertEquals(2017, ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.np1)).getValue());

		// avatar: gallery pick, then crop, then save (the phone's DCIM folder) and upload
		new File(Environment.getExternalStorageDirectory(), "DCIM/100ANDRO").mkdirs();
		edit.findViewById(R.id.civ_set_touxiang).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.guanli_xiangce).performClick();
		IntentForResult gallery = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The gallery answers with a picked content uri, and the screen then asks for a crop of
		// that same uri with request code 3.
		shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(3, crop.requestCode);
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff3366cc);
		// The crop answers with a 150x150 bitmap in the data extra; the screen saves and uploads
		// it, after which the server reports the user's face address.
		shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		Phone.waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("http://www.babyapp.example/face/1.jpg", infoField("face"));

		// log out
		edit.findViewById(R.id.bt_back_login).performClick();
		// Logging out clears the user id and the cached info and closes the screen.
		assertEquals("", pref("muser_id"));
		assertEquals("", pref("UserInfoResult"));
		assertTrue(edit.isFinishing());
	}

	@Test
	public void avatarOrSexNotSavedIsSaid() throws Exception {
		SharedPreferencesUitls.saveString(app, "muser_id", "999"); // no such user: the stand-in refuses the upload
		EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();
		// dialogLoad is read reflectively so the test can see whether the loading dialog is up
		// around each upload.
		Dialog loading = ReflectionHelpers.getField(edit, "dialogLoad");
		// the cropped picture can't be written (a file stands where its folder goes): no upload
		File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/100ANDRO");
		// A plain file at the folder's path makes the picture's write fail, so the failure toast
		// appears with no upload and no loading dialog left showing.
		folder.getParentFile().mkdirs();
		assertTrue(folder.createNewFile());
		pickAvatar(edit);
		assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
		assertFalse(loading.isShowing());

		// the upload refused: its loading dialog closes
		folder.delete();
		// With the file gone the write works and the upload starts; the dialog stays up until the
		// server's refusal for user 999 arrives and closes it.
		pickAvatar(edit);
		assertTrue(loading.isShowing());
		Phone.waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(loading.isShowing());

		// camera closed without a photo: nothing to crop
		Robolectric.setupContentProvider(MediaStoreOfPhone.class, "media");
		touxiang(edit, R.id.guanli_paizhao);
		// A cancelled camera result must start nothing further, so no crop request is queued.
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(edit).getNextStartedActivityForResult());

		// no network: the avatar and the sex
		server.stop();
		// Counting toasts first lets the poll tell this failure toast from the identical one shown
		// earlier.
		int before = ShadowToast.shownToastCount();
		pickAvatar(edit);
		Phone.waitFor(() -> ShadowToast.shownToastCount() > before);
		assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
		assertFalse(loading.isShowing());
		edit.findViewById(R.id.rl_sex).performClick();
		// With the server down, the sex change ends in the network error toast.
		assertEquals("网络拥挤", tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_women)));
	}

	/** The phone's media store, as Android asks it to take in a camera intent's file for an app of target SDK 28. */
	public static class MediaStoreOfPhone extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
			return out;
		}

		/**
		 * onCreate returns true so the provider counts as started; the remaining methods answer
		 * nothing.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Opens the avatar dialog and taps one of its buttons. */
	private static void touxiang(EditUserInfoActivity edit, int button) {
		edit.findViewById(R.id.civ_set_touxiang).performClick();
		// The dialog comes from the mypDialog field rather than getLatestDialog, so the button is
		// the avatar dialog's even if another dialog was shown later.
		ReflectionHelpers.<Dialog>getField(edit, "mypDialog").findViewById(button).performClick();
	}

	/** A picture picked from the album and cropped, as the phone's screens answer. */
	private static void pickAvatar(EditUserInfoActivity edit) {
		// Answers the gallery with media item 7 and then the crop with a blank 150x150 bitmap, the
		// same steps editProfile checks one by one.
		touxiang(edit, R.id.guanli_xiangce);
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void birthdayDaysFollowMonthAndLeapYear() throws Exception {
		// The start intent carries only the birthday 2016-1-15; each later pick of month or year
		// recomputes the day picker's maximum.
		Intent start = new Intent(app, EditUserInfoActivity.class).putExtra("birthday", "2016-1-15");
		EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class, start).setup().get();
		edit.findViewById(R.id.rl_birthday).performClick();
		Dialog date = ShadowDialog.getLatestDialog();
		NumberPicker days = date.findViewById(R.id.np3);
		// 2016 is divisible by 4 and 2000 by 400, so February has 29 days in both; 2019 is
		// neither, so 28.
		pick(date, R.id.np2, 2);
		assertEquals("Feb 2016", 29, days.getMaxValue());
		pick(date, R.id.np1, 2019);
		assertEquals("Feb 2019", 28, days.getMaxValue());
		pick(date, R.id.np1, 2000);
		assertEquals("Feb 2000", 29, days.getMaxValue());
		pick(date, R.id.np2, 4);
		assertEquals("Apr", 30, days.getMaxValue());
		pick(date, R.id.np2, 1);
		assertEquals("Jan", 31, days.getMaxValue());
		pick(date, R.id.np1, 2019);
		assertEquals("Jan 2019", 31, days.getMaxValue());
		// Day 31 in January 2019, then month 2: the maximum drops to 28 and the selected day is
		// clamped to it, in the header and in the confirmed date.
		pick(date, R.id.np3, 31);
		pick(date, R.id.np2, 2);
		assertEquals("Feb 2019 by month", 28, days.getMaxValue());
		assertEquals("the header shows the clamped day", "28日", ((TextView) date.findViewById(R.id.tv_day)).getText().toString());
		// The server is stopped before confirming, so the save that follows ends in the network
		// error toast.
		server.stop();
		date.findViewById(R.id.rl_yes).performClick();
		assertEquals("the 31st is clamped to February's end", "2019-2-28",
				((TextView) edit.findViewById(R.id.tv_birthday)).getText().toString());
		Phone.waitFor(() -> "网络拥挤".equals(ShadowToast.getTextOfLatestToast()));

		// the current year can be picked
		int year = Calendar.getInstance().get(Calendar.YEAR);
		edit.findViewById(R.id.rl_birthday).performClick();
		pick(ShadowDialog.getLatestDialog(), R.id.np1, year);
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_yes).performClick();
		assertEquals(year + "-1-15", ((TextView) edit.findViewById(R.id.tv_birthday)).getText().toString());
	}

	/** Sets a picker's value and fires its listener as a user's scroll would. */
	private static void pick(Dialog dialog, int id, int value) {
		// NumberPicker.setValue doesn't notify its listener, so the listener is taken from the
		// private mOnValueChangeListener field and called with the old and new value, as a scroll
		// would.
		NumberPicker np = dialog.findViewById(id);
		int old = np.getValue();
		np.setValue(value);
		NumberPicker.OnValueChangeListener l = ReflectionHelpers.getField(np, "mOnValueChangeListener");
		l.onValueChange(np, old, value);
	}

	/** Types the account and password, taps log in and returns the toast of the answer. */
	private static String logIn(XuxubaoLogin login, String phone, String pass) throws Exception {
		type(login, R.id.login_et_zhanghao, phone);
		type(login, R.id.login_et_pass, pass);
		return tap(login.findViewById(R.id.login_bt_layout));
	}

	/** Clicks and waits for the next toast. */
	private static String tap(View v) throws Exception {
		// The count taken before the click makes the wait end only on a toast shown after it, so
		// an older toast with the same text isn't returned.
		int before = ShadowToast.shownToastCount();
		v.performClick();
		Phone.waitFor(() -> ShadowToast.shownToastCount() > before);
		return ShadowToast.getTextOfLatestToast();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private String pref(String key) {
		// A missing key reads as "", which the tests take as logged out.
		return SharedPreferencesUitls.getString(app, key, "");
	}

	/** xty.userinfo.get for the demo user, built as SettingsFragment builds it, through the proxy setting. */
	private static JSONObject info() throws Exception {
		// The user-info request the app sends, with the device id and user id "1" set and every
		// other parameter empty; Phone.get fetches it and the info object is returned.
		String url = MyHttpUtils.getDataByUrl(MyHttpConfig.HttpGet, "", "", Phone.DEVICE_ID, "1", MyHttpConfig.userinfo,
				"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
		return new JSONObject(Phone.get(url)).getJSONObject("info");
	}

	/** The profile screen's start as SettingsFragment builds it from xty.userinfo.get. */
	private Intent profile() throws Exception {
		JSONObject info = info();
		Intent start = new Intent(app, EditUserInfoActivity.class);
		for (String k : new String[] { "sex", "city", "phone", "face", "add_time" }) {
			// Five fields copy over under their own names; the birthday extra comes from
			// baby_birthday.
			start.putExtra(k, info.getString(k));
		}
		return start.putExtra("birthday", info.getString("baby_birthday"));
	}

	private static String infoField(String key) {
		try {
			// Checked failures of the request or the parsing are rethrown as AssertionError, so
			// the method declares none and fits inside the poll conditions.
			return info().getString(key);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
