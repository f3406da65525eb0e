/*
 * Exercises BluetoothLeService, the BLE info screen and the home screen's rescan without hardware.
 * connect() plays the wearable through Robolectric's Bluetooth shadows, and readings are pushed by
 * setting the notified characteristic and calling the captured GATT callback. After each push the
 * main looper runs; the test then checks the activities started, the broadcasts sent, the bytes
 * last written to the device, the stored prefs and the report pages the server built from the
 * uploads. Time rules such as alarm throttling are driven with idleFor, which advances the
 * looper's clock. The gatt, hr, callback and sent fields are set by connect and shared by the
 * helpers.
 */
package asww.xuxubao;

import static com.garnerex.xuxubaoapp.ble.BluetoothLeService.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import asww.utils.SharedPreferencesUitls;
import asww.xuxubao.home.HomeActivity;
import asww.xuxubao.setting.SleepTimeActivity;

import com.garnerex.xuxubaoapp.ble.Bian_detail;
import com.garnerex.xuxubaoapp.ble.BluetoothLeService;
import com.garnerex.xuxubaoapp.ble.XuXuBaoInFoActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

import backend.ApiServer;

/** Jobs 22-24: the BLE monitor service driven through Robolectric's Bluetooth shadows, the BLE screen, rescan. */
@RunWith(RobolectricTestRunner.class)
public class BleTest {
	private static final String MAC = "00:11:22:33:44:55";
	private ApiServer server;
	private Application app;
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic hr;
	private BluetoothGattCallback callback;
	/**
	 * Notifications fired since connect; reading() uses it to skip the slot the service spends on
	 * a sleep-status read.
	 */
	private int sent;

	@Before
	public void setUp() throws Exception {
		server = Phone.setUp();
		app = RuntimeEnvironment.getApplication();
		// A logged-in user 1, whose report pages page() reads back.
		SharedPreferencesUitls.saveString(app, "PhoneNumber", "13800000000");
		SharedPreferencesUitls.saveString(app, "muser_id", "1");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void monitorServiceRaisesAlarmsUploadsAndWritesTheMode() throws Exception {
		// temtime sets the fever threshold to 37.5, and pazhetime 2 and sleeptime 3 are the values
		// packed into the mode byte written on connect.
		SharedPreferencesUitls.saveInt(app, "bellPosition", 2);
		SharedPreferencesUitls.savefloat(app, "temtime", 37.5f);
		SharedPreferencesUitls.saveInt(app, "pazhetime", 2);
		SharedPreferencesUitls.saveInt(app, "sleeptime", 3);
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
		connect();
		assertEquals(MAC, app.getSharedPreferences("BleCofig", 0).getString("address", ""));
		// The written pair is header 175 plus pazhetime in the high nibble and sleeptime in the
		// low one: (2 << 4) + 3 = 35.
		assertArrayEquals(new byte[] { (byte) 175, (byte) ((2 << 4) + 3) }, shadowOf(gatt).getLatestWrittenBytes());

		// 0x016F is 367 tenths, so 36.7, under the threshold; status bit 0x10 makes it a pee alarm
		// that plays the sound, opens the info screen in a new task and broadcasts
		// ACTION_STARTWARNING.
		reading(0x01, 0x6F, 0x10); // 36.7, wet
		assertEquals(1, players.size());
		assertEquals(R.raw.baobaoxiaole, players.get(0).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		Intent alarm = nextStarted();
		assertEquals(XuXuBaoInFoActivity.class.getName(), alarm.getComponent().getClassName());
		assertTrue((alarm.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals("ISXUXU", alarm.getStringExtra("BleDAta"));
		assertEquals(1, broadcasts(ACTION_STARTWARNING, "ISXUXU"));
		Phone.waitFor(() -> page("temp").contains("36.7℃"));

		// Five seconds pass so the next alarm falls outside the alarm period.
		idleFor(5000);
		// 0x0181 is 385 tenths, 38.5, above the 37.5 threshold, so a fever alarm follows.
		reading(0x01, 0x81, 0x00); // 38.5, fever
		assertEquals("HTEM", nextStarted().getStringExtra("BleDAta"));
		assertEquals(1, broadcasts(ACTION_STARTWARNING, "HTEM"));
		Phone.waitFor(() -> page("temp").contains("38.5℃"));

		idleFor(5000);
		// 0x016D is 365, a normal 36.5, but status 0x02 gives the PaShui extra "001" and the prone
		// broadcast; the third alarm makes the third player.
		reading(0x01, 0x6D, 0x02); // 36.5, posture 001 = prone
		Intent prone = nextStarted();
		assertEquals(XuXuBaoInFoActivity.class.getName(), prone.getComponent().getClassName());
		assertEquals("001", prone.getStringExtra("PaShui"));
		assertEquals(1, broadcasts(ACTION_STARTWARNING_PASHUI, null));
		Phone.waitFor(() -> page("expert").contains("趴睡 1 次"));
		assertEquals(3, players.size());
		idleFor(11000);
		// After 11 s the wake lock the alarm took is no longer held.
		assertFalse("the screen is woken, not kept on", ShadowPowerManager.getLatestWakeLock().isHeld());

		// sleep-posture settings: the prone time chosen in SleepTimeActivity is written to the device
		Intent set = new Intent(app, SleepTimeActivity.class).putExtra("sleeptype", "2");
		SleepTimeActivity sleep = Robolectric.buildActivity(SleepTimeActivity.class, set).setup().get();
		ListView rows = sleep.findViewById(R.id.lv_sleep_time_set);
		// Row 3 of the prone-time list is five minutes; choosing it rewrites the device with 5 in
		// the high nibble and sleeptime 3 still low.
		rows.performItemClick(rows.getAdapter().getView(3, null, rows), 3, 3); // "5分钟"
		idle();
		assertArrayEquals(new byte[] { (byte) 175, (byte) ((5 << 4) + 3) }, shadowOf(gatt).getLatestWrittenBytes());
	}

	@Test
	public void peeAlarmIsThrottledForThePeriodAndTheInterval() throws Exception {
		// The pee-alarm interval is 60 s; on top of it the service drops repeats for 5 s after
		// each alarm.
		SharedPreferencesUitls.saveLong(app, "BabyXuxuJiangeMillstime", 60000L);
		connect();
		reading(0x01, 0x6D, 0x10);
		assertEquals(1, broadcasts(ACTION_STARTWARNING, "ISXUXU"));
		assertNotNull(nextStarted());
		reading(0x01, 0x6D, 0x10); // inside the 5 s period
		idleFor(5000);
		// After the period but inside the interval: still one broadcast and no screen.
		reading(0x01, 0x6D, 0x10); // period over, interval (60 s) not
		assertEquals(1, broadcasts(ACTION_STARTWARNING, "ISXUXU"));
		assertNull(nextStarted());

		// Once 60 s more have passed, the next wet reading alarms again.
		idleFor(60000);
		reading(0x01, 0x6D, 0x10);
		assertEquals(2, broadcasts(ACTION_STARTWARNING, "ISXUXU"));
		assertEquals("ISXUXU", nextStarted().getStringExtra("BleDAta"));

		idleFor(5000);
		// ACTION_SETXUXUTIME resets the interval wait, so a reading just after the 5 s period
		// alarms a third time.
		app.sendBroadcast(new Intent(ACTION_SETXUXUTIME)); // the interval setting lifts the wait
		idle();
		reading(0x01, 0x6D, 0x10);
		assertEquals(3, broadcasts(ACTION_STARTWARNING, "ISXUXU"));
	}

	@Test
	public void serviceRetriesARefusedModeWriteSkipsAFailedReadAndResendsAFailedSleepUpload() throws Exception {
		connect();
		// The first mode write is refused as busy; after the shadow is switched to success, 200 ms
		// of looper time must bring the retry: header 162 and (1 << 4) + 4, with the new sleeptime
		// 4 low.
		shadowOf(gatt).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
		SharedPreferencesUitls.saveInt(app, "sleeptime", 4);
		app.sendBroadcast(new Intent(THRESHOLD));
		idle();
		shadowOf(gatt).setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
		idleFor(200);
		assertArrayEquals(new byte[] { (byte) 162, (byte) ((1 << 4) + 4) }, shadowOf(gatt).getLatestWrittenBytes());

		BluetoothGattCharacteristic status = gatt.getService(READ_BABY_SLEEP_STATUS_SERVICE)
				.getCharacteristic(READ_BABY_SLEEP_STATUS_CHARACATER);
		// A failed read carries no value and must be skipped; the next good read sets the bed to
		// 0, 1, 2, 3.
		callback.onCharacteristicRead(gatt, status, BluetoothGatt.GATT_FAILURE); // no value
		sleepStatus(status, 0, 1, 2, 3);
		// A server socket on a free port becomes the proxy, so the app's next requests land here
		// and are answered 503.
		try (ServerSocket down = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(down.getLocalPort()));
			// The first refused request is the sleep upload; the second, sent at a later empty-bed
			// read, still carries location 1/2/3, so the failed upload was kept and resent.
			assertTrue(refuse(down, status).contains("method=xty.addsleeping.get"));
			assertTrue("sent again at the next empty bed", refuse(down, status).contains("location=1/2/3"));
		}
	}

	@Test
	public void serviceDecodesTemperatureAndStatusBits() throws Exception {
		connect();
		// 0xFFCE read as a signed 16-bit number is -50 tenths, -5.0: no alarm, but the reading is
		// still uploaded.
		reading(0xFF, 0xCE, 0x00); // -5.0
		assertNull(nextStarted());
		Phone.waitFor(() -> page("temp").contains("-5.0℃"));

		// 0x017C is 380, so 38.0 raises the fever alarm, while bit 0x08 alone raises no pee alarm.
		reading(0x01, 0x7C, 0x08); // 38.0, bit 0x08 alone is not wet
		assertEquals("HTEM", nextStarted().getStringExtra("BleDAta"));
		assertEquals(0, broadcasts(ACTION_STARTWARNING, "ISXUXU"));

		idleFor(5000);
		// 0x016D is 365, and bit 0x10 is the one that means wet.
		reading(0x01, 0x6D, 0x10); // 36.5, bit 0x10 = wet
		assertEquals("ISXUXU", nextStarted().getStringExtra("BleDAta"));
		assertEquals(1, broadcasts(ACTION_STARTWARNING, "ISXUXU"));
	}

	@Test
	public void bleScreenShowsReadingsAndKeepsTheEventLogWithNotes() throws Exception {
		connect();
		XuXuBaoInFoActivity a = Robolectric.buildActivity(XuXuBaoInFoActivity.class).setup().get();
		// In ACTION_DATA_READ the first byte shows as the battery percent and the last as the
		// posture: 3 gives one label and zwhSleepTag "1", -5 the other and "2".
		app.sendBroadcast(new Intent(ACTION_DATA_READ).putExtra(EXTRA_DATA, new byte[] { 80, 0, 0, 0, 3 }));
		idle();
		assertEquals("80%", text(a, R.id.tv_battey));
		assertEquals("帝王睡", text(a, R.id.tv_shuizi));
		assertEquals("1", SharedPreferencesUitls.getString(app, "zwhSleepTag", ""));
		app.sendBroadcast(new Intent(ACTION_DATA_READ).putExtra(EXTRA_DATA, new byte[] { 80, 0, 0, 0, -5 }));
		idle();
		assertEquals("趴趴睡", text(a, R.id.tv_shuizi));
		assertEquals("2", SharedPreferencesUitls.getString(app, "zwhSleepTag", ""));

		// Shown readings carry the mode's offset: 36.5 + 1.2 = 37.7 and 25.0 + 1.2 = 26.2; the
		// screen already labels 37.0 as fever, and 25.0 as room temperature.
		notify(0x01, 0x6D); // 36.5
		assertEquals("37.7", text(a, R.id.temp_show));
		assertEquals("正    常", text(a, R.id.tem_status));
		notify(0x01, 0x72); // 37.0
		assertEquals("发    烧", text(a, R.id.tem_status));
		notify(0x00, 0xFA); // 25.0
		assertEquals("26.2", text(a, R.id.temp_show));
		assertEquals("室    温", text(a, R.id.tem_status));
		// A newly built screen shows the last stored reading and is destroyed again.
		ActivityController<XuXuBaoInFoActivity> again = Robolectric.buildActivity(XuXuBaoInFoActivity.class).setup();
		assertEquals("reopened, the last reading shows", "26.2", text(again.get(), R.id.temp_show));
		again.destroy();

		// the modes stored at the app's start; choosing one rewrites the wearable's mode
		assertEquals("夏季模式", text(a, R.id.tempmodel));
		// The dialog lists two modes; choosing the second changes the label, recomputes the shown
		// value with its offset (25.0 + 1.8 = 26.8) and writes header 162 with (1 << 4) + 1.
		a.findViewById(R.id.tempmodel).performClick();
		ListView modes = ShadowDialog.getLatestDialog().findViewById(R.id.lv_quanzi);
		assertEquals(2, modes.getAdapter().getCount());
		modes.performItemClick(modes.getAdapter().getView(1, null, modes), 1, 1);
		idle();
		assertEquals("冬季模式", text(a, R.id.tempmodel));
		assertEquals("26.8", text(a, R.id.temp_show));
		assertArrayEquals(new byte[] { (byte) 162, (byte) ((1 << 4) + 1) }, shadowOf(gatt).getLatestWrittenBytes());

		// A confirmed pee alarm adds one log entry and uploads one pee event.
		confirmPeeAlarm();
		ListView log = a.findViewById(R.id.ble_xx_listview);
		assertEquals(1, log.getAdapter().getCount());
		Phone.waitFor(() -> page("xuxu").contains("嘘嘘 1 次"));

		// The note dialog marks the entry as poop with type 3 and amount 2; confirming saves
		// is_fat "1", redraws the row and uploads the note.
		log.performItemClick(log.getAdapter().getView(0, null, log), 0, 0);
		Dialog note = ShadowDialog.getLatestDialog();
		assertTrue(note.isShowing());
		note.findViewById(R.id.ble_bianbian_iv).performClick();
		note.findViewById(R.id.bian_03).performClick();
		note.findViewById(R.id.bianliang_2).performClick();
		note.findViewById(R.id.ble_quedingle).performClick();
		idle();
		assertFalse(note.isShowing());
		Phone.waitFor(() -> page("xuxu").contains("便便（类型 3，量 2）"));
		JSONObject entry = saved().getJSONObject(0);
		assertEquals("1", entry.getString("is_used"));
		assertEquals("1", entry.getString("is_fat"));
		assertEquals("便便", rowType(log, 0));

		note.findViewById(R.id.chakan_biandetail).performClick();
		assertEquals(Bian_detail.class.getName(), nextStarted().getComponent().getClassName());

		// reopened, a 便便 entry confirmed unchanged stays 便便
		ListView log2 = Robolectric.buildActivity(XuXuBaoInFoActivity.class).setup().get().findViewById(R.id.ble_xx_listview);
		log2.performItemClick(log2.getAdapter().getView(0, null, log2), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.ble_quedingle).performClick();
		idle();
		Phone.waitFor(() -> page("xuxu").contains("便便 2 次"));
		assertEquals("便便", rowType(log2, 0));
	}

	@Test
	public void conTimeBuckets() {
		XuXuBaoInFoActivity a = Robolectric.buildActivity(XuXuBaoInFoActivity.class).setup().get();
		// Offsets in minutes before now, each paired with its expected text; -1 lies in the future
		// and yields an empty string.
		long[] ago = { -1, 0, 5, 60, 61, 3600, 86400, 2592000 };
		String[] want = { "", "刚刚", "5分钟前", "1小时前", "1小时1分钟前", "2天前", "2个月前", "4年以前" };
		for (int i = 0; i < ago.length; i++) {
			String got;
			long now;
			do { // a minute boundary between the two clock reads would shift the bucket
				now = a.getCurrentTime2();
				got = a.getConTime(now - ago[i]);
			} while (now != a.getCurrentTime2());
			assertEquals("minutes " + ago[i], want[i], got);
		}
	}

	@Test
	public void eventLogKeepsTheNewestTenAndIsRestored() throws Exception {
		// Ten stored events with fat_time2 falling from 1000, all marked as poop with is_fat "1".
		JSONArray old = new JSONArray();
		for (int i = 0; i < 10; i++) {
			old.put(new JSONObject().put("fat_time", "old" + i).put("fat_time2", 1000 - i).put("is_fat", "1")
					.put("is_used", "1").put("bianstyle", "").put("bianliang", "").put("biancolor", ""));
		}
		SharedPreferencesUitls.saveString(app, "blexuxulishi", new JSONObject().put("xuxuList", old).toString());
		XuXuBaoInFoActivity a = Robolectric.buildActivity(XuXuBaoInFoActivity.class).setup().get();
		assertEquals(10, ((ListView) a.findViewById(R.id.ble_xx_listview)).getAdapter().getCount());
		// The eleventh event enters at the front as a pee with is_fat "0", old0 moves to index 1
		// and old9 is dropped, keeping ten.
		confirmPeeAlarm(); // the eleventh event

		JSONArray list = saved();
		assertEquals(10, list.length());
		assertEquals("0", list.getJSONObject(0).getString("is_fat"));
		assertEquals("old0", list.getJSONObject(1).getString("fat_time"));
		assertEquals("old8", list.getJSONObject(9).getString("fat_time"));

		XuXuBaoInFoActivity again = Robolectric.buildActivity(XuXuBaoInFoActivity.class).setup().get();
		ListView log = again.findViewById(R.id.ble_xx_listview);
		assertEquals(10, log.getAdapter().getCount());
		assertEquals("嘘嘘", rowType(log, 0));
		assertEquals("便便", rowType(log, 9));

		// Row 3 holds old2; redrawing row 0 before confirming must not move the note, which still
		// lands on row 3.
		log.performItemClick(log.getAdapter().getView(3, null, log), 3, 3);
		rowType(log, 0); // the list redraws before the note is confirmed
		ShadowDialog.getLatestDialog().findViewById(R.id.ble_quedingle).performClick();
		assertEquals("old2", saved().getJSONObject(3).getString("fat_time"));
	}

	@Test
	public void alarmScreenAsksOnceForTheAlarmItWasOpenedFor() throws Exception {
		Intent alarm = new Intent(app, XuXuBaoInFoActivity.class).putExtra("BleDAta", "ISXUXU");
		// Opened for a pee alarm, the screen asks once; after confirming and a stop-restart cycle
		// the dialog stays closed and only one event is saved.
		ActivityController<XuXuBaoInFoActivity> screen = Robolectric.buildActivity(XuXuBaoInFoActivity.class, alarm).setup();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		screen.pause().stop().restart().start().resume();
		assertFalse(ask.isShowing());
		assertEquals(1, saved().length());
	}

	@Test
	public void rescanClearsTheDeviceAndStartsScanning() throws Exception {
		// A remembered address and battery level, the state the rescan must clear.
		app.getSharedPreferences("BleCofig", 0).edit().putString("address", MAC).commit();
		SharedPreferencesUitls.saveString(app, "zwhBatteryCount", "80");
		ServiceController<BluetoothLeService> service = Robolectric.buildService(BluetoothLeService.class).create();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		idle();
		BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
		// With an address already stored, creating the service and the home screen starts no scan.
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		// getNextStartedActivity removes each intent it returns, so this drains the queue.
		while (nextStarted() != null) {
			// drop what the home screen itself opened
		}

		// Rescan clears the address to "", resets the battery to "-1", broadcasts
		// STARTCONNECTDEVICE, starts one LE scan and opens the info screen.
		home.findViewById(R.id.scan_conn).performClick();
		idle();
		assertEquals("", app.getSharedPreferences("BleCofig", 0).getString("address", "x"));
		assertEquals("-1", SharedPreferencesUitls.getString(app, "zwhBatteryCount", ""));
		assertEquals(1, broadcasts(STARTCONNECTDEVICE, null));
		assertNotNull(shadowOf(adapter).getSingleLeScanCallback());
		assertEquals(XuXuBaoInFoActivity.class.getName(), nextStarted().getComponent().getClassName());

		// Once the service is destroyed and 6 s pass, no scan callback remains.
		service.destroy();
		idleFor(6000);
		assertTrue("no scanning once the service is gone", shadowOf(adapter).getLeScanCallbacks().isEmpty());
	}

	// ---- helpers ----

	/** Service created, scan answered by the wearable, its services discovered and notifications on. */
	private void connect() {
		// The service is created first so it can receive STARTCONNECTDEVICE and start the scan.
		Robolectric.buildService(BluetoothLeService.class).create().get();
		app.sendBroadcast(new Intent(STARTCONNECTDEVICE));
		idle();
		BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
		// The scan is answered by the wearable at MAC with RSSI -40 and no advertisement data; the
		// service connects and hands out its BluetoothGatt through the static getBtGatt.
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice(MAC), -40, new byte[0]);
		gatt = BluetoothLeService.getBtGatt();
		callback = shadowOf(gatt).getGattCallback();
		// The notified characteristic carries the client configuration descriptor, so enabling its
		// notifications has a descriptor to write.
		hr = new BluetoothGattCharacteristic(HEART_RATE_MEASUREMENT, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		hr.addDescriptor(new BluetoothGattDescriptor(CLIENT_CHARACTERISTIC_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
		shadowOf(gatt).addDiscoverableService(service(HRP_SERVICE, hr,
				new BluetoothGattCharacteristic(WRITE_MODLE_DATA, BluetoothGattCharacteristic.PROPERTY_WRITE, 0)));
		shadowOf(gatt).addDiscoverableService(service(READ_BABY_SLEEP_STATUS_SERVICE,
				new BluetoothGattCharacteristic(READ_BABY_SLEEP_STATUS_CHARACATER, 0, 0)));
		shadowOf(gatt).addDiscoverableService(service(BABY_SLEEP_STATUS_SERVICE,
				new BluetoothGattCharacteristic(BABY_SLEEP_STATUS_CHARACATER, 0, 0)));
		shadowOf(gatt).allowCharacteristicNotification(hr);
		// Reporting the link as up leads to service discovery and notification setup; 500 ms of
		// looper time lets that and the first mode write run.
		shadowOf(gatt).notifyConnection(MAC);
		idleFor(500);
		// Counting restarts after connect so reading() lines up with the service's own count of
		// notifications.
		sent = 0;
	}

	private static BluetoothGattService service(UUID uuid, BluetoothGattCharacteristic... cs) {
		BluetoothGattService s = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		for (BluetoothGattCharacteristic c : cs) {
			s.addCharacteristic(c);
		}
		return s;
	}

	/** One decoded reading; the service reads the sleep status instead on every third notification. */
	private void reading(int hi, int lo, int status) {
		// Counting from zero: the first two readings fire at once; for the third, (2 + 1) % 3 ==
		// 0, so a zero filler takes slot 3 and the real reading goes fourth.
		if ((sent + 1) % 3 == 0) {
			fire(0, 0, 0);
		}
		fire(hi, lo, status);
	}

	private void fire(int hi, int lo, int status) {
		sent++;
		hr.setValue(new byte[] { (byte) hi, (byte) lo, (byte) status });
		callback.onCharacteristicChanged(gatt, hr);
		idle();
	}

	private void sleepStatus(BluetoothGattCharacteristic status, int... v) {
		status.setValue(new byte[] { (byte) v[0], (byte) v[1], (byte) v[2], (byte) v[3] });
		callback.onCharacteristicRead(gatt, status, BluetoothGatt.GATT_SUCCESS);
		idle();
	}

	/** The next request the app sends through the proxy setting, answered 503; the bed reads empty while it waits. */
	private String refuse(ServerSocket proxy, BluetoothGattCharacteristic status) throws Exception {
		// Each accept waits 100 ms, and an empty-bed read is fed before each try; with no request
		// after 8 s the test fails.
		proxy.setSoTimeout(100);
		for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end;) {
			sleepStatus(status, 0, 0, 0, 0);
			try (Socket c = proxy.accept()) {
				String line = new BufferedReader(new InputStreamReader(c.getInputStream())).readLine();
				// Only the request line is read; the 503 with an empty body makes the upload fail.
				c.getOutputStream().write("HTTP/1.1 503 Unavailable\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
				return line;
			} catch (SocketTimeoutException e) {
				// not sent yet
			}
		}
		throw new AssertionError("no request");
	}

	private void notify(int hi, int lo) {
		// Sends the reading straight to the screens as the service's notify broadcast, bypassing
		// the GATT callback.
		app.sendBroadcast(new Intent(ACTION_DATA_NOTIFY).putExtra(EXTRA_DATA, new byte[] { (byte) hi, (byte) lo, 0 })
				.putExtra(EXTRA_STATUS, 0));
		idle();
	}

	private void confirmPeeAlarm() {
		// The pee alarm is broadcast directly; its alert must show, and the positive button must
		// close it after logging the event.
		app.sendBroadcast(new Intent(ACTION_STARTWARNING).putExtra("BleDAta", "ISXUXU"));
		idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("宝宝嘘嘘了!", shadowOf(alert).getTitle().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(alert.isShowing());
	}

	private JSONArray saved() throws Exception {
		return new JSONObject(SharedPreferencesUitls.getString(app, "blexuxulishi", "")).getJSONArray("xuxuList");
	}

	private static String rowType(ListView log, int i) {
		return ((TextView) log.getAdapter().getView(i, null, log).findViewById(R.id.xuxu_type)).getText().toString();
	}

	private static String text(XuXuBaoInFoActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	private int broadcasts(String action, String bleData) {
		int n = 0;
		// Counts the broadcasts sent on the application so far with that action and, when bleData
		// is given, that BleDAta extra.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction()) && (bleData == null || bleData.equals(i.getStringExtra("BleDAta")))) {
				n++;
			}
		}
		return n;
	}

	/** A report page of the backend stand-in for the demo user (what the app's uploads were stored as). */
	private static String page(String a) {
		try {
			// Report page a of user 1; any failure reads as "", so a waitFor on its text keeps
			// polling.
			return Phone.get("http://www.babyapp.example/appwap.php?m=Report&a=" + a + "&uid=1&device_id=x");
		} catch (Exception e) {
			return "";
		}
	}

	private static void idle() {
		// Runs the main-looper tasks due now without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void idleFor(long ms) {
		// Advances the main looper's clock by ms, running the delayed tasks that fall due on the
		// way.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
