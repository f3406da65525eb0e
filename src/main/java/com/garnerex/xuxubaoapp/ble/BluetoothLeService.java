/*
 * Keeps one BLE link to a wearable sensor alive in the background and turns its readings into
 * alarms, broadcasts and HTTP uploads. A loop of three-second scan windows finds the saved device,
 * or any strong one when none is saved. connect() opens GATT, service discovery enables
 * notifications and writes the mode bytes, and each notification is decoded into temperature, wet
 * and posture values that drive startWarning. A one-second thread polls a second characteristic
 * for position samples, which are batched and uploaded when the bed reads empty. Shared state
 * (mBluetoothGatt, mBusy, the alarm blocks, the location buffer) is touched from main-thread
 * handlers, GATT callbacks and HTTP callbacks, and the scan and reconnect loops are Runnables on
 * mhandler that the connect, notify and destroy paths post or cancel.
 */
package com.garnerex.xuxubaoapp.ble;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import asww.httpconfig.MyHttpConfig;
import asww.httpconfig.ZwhHttpUtils;
import asww.utils.Md5Utils;
import asww.utils.SharedPreferencesUitls;

import com.example.jpushdemo.ExampleApplication;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BluetoothLeService extends Service {

	public final static String TAG = "BluetoothLeService";
	
	/**
	 * 停止开启扫描设备
	 */
	public final static String STOP_SCAN = "com.garnerex.ble.common.STOP_SCAN";
	/**
	 * 启动连接设备
	 */
	public final static String STARTCONNECTDEVICE = "com.garnerex.ble.STARTCONNECTDEVICE";
	/**
	 * 停止音乐
	 */
	public final static String ACTION_TINGZHI = "com.xuxubao.ACTION_TINGZHI";
	/**
     * 扫描到设备
     */
    public final static String SCANINFO = "com.garnerex.scaninfo";
    public final static String SCAN_DEVICE_NAME = "device_name";
    public final static String SCAN_DEVICE_ADDRESS = "device_address";
	/**
	 * 蓝牙广播消息
	 */
	public final static String ACTION_STARTWARNING = "com.xuxubao.ACTION_STARTWARNING";
	/**
	 * 蓝牙广播消息
	 */
	public final static String ACTION_STARTWARNING_PASHUI = "com.xuxubao.ACTION_STARTWARNING_PASHUI";
	
	/**
	 * 阀值配置
	 */
	public final static String THRESHOLD = "com.garnerex.threshold";
	/**
	 * 循环扫描间隔
	 */
	private static final long LOOPSCANTIME = 3000;

	public final static String ACTION_SETXUXUTIME = "com.garnerex.SetXuxuTime";
	
	/**
	 * Same action string the platform broadcasts at power-off; the receiver treats it like
	 * MACTION_SHUTDOWN and calls mdestroy().
	 */
	public static final String ACTION_SHUTDOWN = "android.intent.action.ACTION_SHUTDOWN";
	
	private int connectionState;

	public final static String ACTION_GATT_CONNECTED = "com.garnerex.ble.common.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.garnerex.ble.common.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.garnerex.ble.common.ACTION_GATT_SERVICES_DISCOVERED";

	public final static String ACTION_DATA_NOTIFY = "com.garnerex.ble.common.ACTION_DATA_NOTIFY";

	public final static String ACTION_DATA_WRITE = "com.garnerex.ble.common.ACTION_DATA_WRITE";
	public final static String ACTION_DATA_READ = "com.garnerex.ble.common.ACTION_DATA_READ";
	public final static String ACTION_DATA_MY_READ = "com.garnerex.ble.common.ACTION_DATA_MY_READ";
	
    public static final String MACTION_SHUTDOWN = "asww.xuxubao.action.MACTION_SHUTDOWN";
	
    public final static String ACTION_DESCRIP_WRITE = "com.garnerex.ble.common.ACTION_DESCRIP_WRITE";

	public final static String EXTRA_DATA = "com.garnerex.ble.common.EXTRA_DATA";
	
	public final static String EXTRA_TEMP = "com.garnerex.ble.common.EXTRA_TEMP";
	public final static String EXTRA_STATUS = "com.garnerex.ble.common.EXTRA_STATUS";
	public final static String EXTRA_UUID = "com.garnerex.ble.common.EXTRA_UUID";

	public final static String EXTRA_ADDRESS = "com.garnerex.ble.common.EXTRA_ADDRESS";
	
	public final static String EXTRA_DEVICE_NAME = "asww.xuxubao.action.EXTRA_DEVICE_NAME";
    public final static String EXTRA_DEVICE_ADDRESS = "asww.xuxubao.action.EXTRA_DEVICE_ADDRESS";
	
	/**
	 * Not an extra key: close() sends it as the EXTRA_STATUS value of an ACTION_DATA_NOTIFY
	 * broadcast so listeners can tell a dropped link from a real reading.
	 */
	public static final int EXTRA_DUANKAI = 12154;

	protected static final long SCANTIME = 2*1000;

	public final static String BUSY_FALSE = "com.garnerex.xuxubao.ble.busy.false";

	/**
	 * Descriptor that setCharacteristicNotification writes to switch notifications on the
	 * measurement characteristic on or off.
	 */
	public final static UUID CLIENT_CHARACTERISTIC_CONFIG = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");
	public final static UUID HRP_SERVICE = UUID
			.fromString("0000180d-0000-1000-8000-00805f9b34fb");
	public final static UUID HEART_RATE_MEASUREMENT = UUID
			.fromString("00002a37-0000-1000-8000-00805f9b34fb");
	/**
	 * Two-byte mode characteristic written by writeModleDate after notifications are enabled and
	 * again whenever THRESHOLD is received.
	 */
	public final static UUID WRITE_MODLE_DATA = UUID
			.fromString("00002a39-0000-1000-8000-00805f9b34fb");

	/**
	 * Polled once a second by handler; onCharacteristicRead parses its first four bytes into
	 * position samples.
	 */
	public final static UUID READ_BABY_SLEEP_STATUS_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
	public final static UUID READ_BABY_SLEEP_STATUS_CHARACATER= UUID.fromString("00002a23-0000-1000-8000-00805f9b34fb");

	/**
	 * Read by readSleepStatus on every third notification, in place of that notification's
	 * broadcast.
	 */
	public final static UUID BABY_SLEEP_STATUS_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
	public final static UUID BABY_SLEEP_STATUS_CHARACATER= UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
	
	//设备名过滤
	public  final static String DEVICE_FILTER = "xuxubao";
	/**
	 * Set in initialize(), so the static getters return null (getInstance) or throw (getBtGatt,
	 * getBtManager) until onCreate has run.
	 */
	private static BluetoothLeService mThis = null;

	private BluetoothManager mBluetoothManager = null;
	private BluetoothAdapter mBtAdapter = null;
	private BluetoothGatt mBluetoothGatt = null;
	private boolean mServicesRdy;
	/**
	 * Set before a GATT read or write is issued and cleared by the broadcast helpers and
	 * descriptor callbacks; checkGatt refuses new operations while it is set. Volatile because
	 * GATT callbacks run off the main thread.
	 */
	private volatile boolean mBusy = false;
	/**
	 * Both handlers are created with the service, so they run on its main looper. mhandler carries
	 * the reconnect, scan loop, delayed service display and write retries; mHandler carries the
	 * alarm unblock timers.
	 */
	private Handler mhandler = new Handler();
	private Handler mHandler=new Handler();

	private final IBinder binder = new LocalBinder();

	/**
	 * Stays -1 until the first notification sets it to 1 and is reset to -1 in onDestroy, so it
	 * tells whether data has arrived since the service started.
	 */
	public int isccc=-1;
	private int GATT_TIMEOUT = 10*1000;
	
	private MediaPlayer mediaPlayer;

	public int getIsccc() {
		return isccc;
	}
	private boolean flagmusic=true;//控制音乐
	/**
	 * Cancels any pending reconnect first, so the close() below is not followed by a fresh connect
	 * five seconds later; the service keeps running and scanning can restart on STATE_ON.
	 */
	public void mdestroy(){
		
		connc();

		stopMedia();
		close();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// initialize must run before anything else because the scan, connect and receiver paths
		// all use mBtAdapter without checking that it exists.
		initialize();
		System.out.println("蓝牙服务启动了。。。。");
		// The partial wake lock keeps the CPU running with the screen off so the one-second poll,
		// scan loop and alarms keep firing; onDestroy releases it.
		if (mWakeLock == null) {
			//获取电源锁
			PowerManager mgr = (PowerManager) this.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			//保持CPU运行
			mWakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
			if (mWakeLock != null) {
				mWakeLock.acquire();
			}
		}
		//电话管理器
		TelephonyManager telman = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		//动态注册广播 监听蓝牙是否可用
		mFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		mFilter.addAction(BluetoothLeService.ACTION_SHUTDOWN);
		mFilter.addAction(BluetoothLeService.ACTION_TINGZHI);
		mFilter.addAction(BluetoothLeService.MACTION_SHUTDOWN);
		mFilter.addAction(BluetoothLeService.STARTCONNECTDEVICE);
		mFilter.addAction(BluetoothLeService.THRESHOLD);//设定阀值
		mFilter.addAction(BluetoothLeService.ACTION_SETXUXUTIME);//设定嘘嘘时间间隔
		// On API 33 and above the receiver is registered not-exported, so apps outside this one
		// cannot deliver the custom actions to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, mFilter);
		}
		
		//每秒触发一次读取睡姿
			showThread = new Thread(new ThreadShow());
			showThread.start();
	}
	
	private Thread showThread;

	 /**
	  * Only ticks: it sleeps one second and posts what=1 to handler, so the GATT read happens on
	  * the main thread. onDestroy interrupts it, which ends the loop through the catch.
	  */
	 class ThreadShow implements Runnable {
			@Override
			public void run() {			 
				while (true) {
					try {
						// 通过sleep方法停顿1000毫秒,也就是1秒			
						Thread.sleep(1000);
						Message msg = new Message();
						msg.what=1;
						handler.sendMessage(msg);
					}catch (InterruptedException e) {
						//服务已销毁
						return;
					}
				}
		}  
	}
	 
	 /**
	  * Silently skips a tick when there is no GATT or the device lacks the service or
	  * characteristic, so polling before discovery finishes does nothing.
	  */
	 Handler handler = new Handler() {
		public void handleMessage(Message msg) {
				if (msg.what == 1) {
					if(mBluetoothGatt==null){
						return ;
					}
					BluetoothGattService serivce =mBluetoothGatt.getService(READ_BABY_SLEEP_STATUS_SERVICE);
					if(serivce!=null){
						BluetoothGattCharacteristic readBabyCharacteristic =serivce.getCharacteristic(READ_BABY_SLEEP_STATUS_CHARACATER);
						if(readBabyCharacteristic!=null){
							mBluetoothGatt.readCharacteristic(readBabyCharacteristic);	
						}
					}
 
				}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * Returns false when the system has no Bluetooth manager or adapter; it is safe to call again
	 * because an existing manager is reused.
	 */
	public boolean initialize() {
		Log.d(TAG, "initialize");
		mThis = this;
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}
		mBtAdapter = mBluetoothManager.getAdapter();
		if (mBtAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}
		return true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "Received start id " + startId + ": " + intent);
		// START_STICKY makes the system recreate the service after killing it; the intent is only
		// logged.
		return START_STICKY;
	}

	/**
	 * Once an address has been saved by connect(), only that device is accepted; with none saved,
	 * the first device heard strongly enough is connected and its address becomes the saved one.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				byte[] scanRecord) {

			System.out.println("扫描到设备:   " + device.getName()
					+ "       rssi        " + rssi);
			
			// Without a saved address the RSSI has to exceed -50: a device at -45 dBm connects,
			// one at -60 dBm is ignored. In both branches the scan and the scan loop stop before
			// connect so the loop cannot restart scanning mid-connect.
			if(getAddress()==null||"".equals(getAddress())){			
			//信号强度大于-50时才连接
			if(rssi>-50){
				System.out.println("连接蓝牙++   address: "+device.getAddress());
				scanLeDevice(false, "111112");
				stoploop();
				connect(device.getAddress());
			}
	
			
			}else{
				if(getAddress().equals(device.getAddress())){			 
					System.out.println("连接蓝牙++   address: "+getAddress());
					scanLeDevice(false, "111111");
					stoploop();
					connect(getAddress());
				}
			}

		}

		private void mbroadcastUpdate(final String action,
				final String device_name, final String device_address) {
			final Intent intent = new Intent(action);
			intent.putExtra(SCAN_DEVICE_NAME, device_name);
			intent.putExtra(SCAN_DEVICE_ADDRESS, device_address);
			sendBroadcast(intent);
			mBusy = false;

		}

	};

	private boolean mScanning;
	private String mBluetoothDeviceAddress;
 	/**
	 * 开启或关闭蓝牙扫描
	 * @param enable
	 * @return
	 */
	public boolean scanLeDevice(final boolean enable,String caller) {
		// Does nothing and returns false while the adapter is off; otherwise it returns the new
		// scanning state.
		boolean is = false;
		if (mBtAdapter != null && mBtAdapter.isEnabled()) {
		 
			getAddress();
			
			// Asking to enable while a scan is already running falls into the else branch and
			// stops it, so the result alternates with loopScan's calls.
			if (enable && !mScanning) {
				mScanning = mBtAdapter.startLeScan(mLeScanCallback);
	 
				if (mScanning) {
					System.out.println("BleHomeActivity---开启蓝牙扫描    "+caller);
				}
				
			} else {
			
				mScanning = false;
				System.out.println("BleHomeActivity---关闭蓝牙扫描                   "+caller);
				mBtAdapter.stopLeScan(mLeScanCallback);
			}
			is = mScanning;
		}
		return is;
	}

	private int cont;
	/**
	 * Counts notifications from 1. Each one increments it, and reaching 4 resets it to 1: 1→2
	 * broadcast, 2→3 broadcast, 3→4 read sleep status. So every third notification becomes a read
	 * instead of a broadcast.
	 */
	private int minum=1;
	
	/**
	 * Comma-joined "j/k/l" position samples waiting to be uploaded. locationStarted says whether
	 * the first sample has been stored, and locationUploading stops a second upload starting while
	 * one is in flight.
	 */
	private String location="";
	private boolean locationStarted=false;
	private boolean locationUploading=false;

	/**
	 * Connection lifecycle: connected → discoverServices → (400 ms) displayServices →
	 * notifications and mode write. A disconnect schedules a reconnect; notifications cancel it.
	 */
	private BluetoothGattCallback mGattCallbacks = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			if (mBluetoothGatt == null) {
				Log.e(TAG, "mBluetoothGatt not created!");
				return;
			}
			BluetoothDevice device = gatt.getDevice();
			String address = device.getAddress();
			Log.d(TAG, "onConnectionStateChange (" + address + ") " + newState
					+ " status: " + status);
			try {
				switch (newState) {
				case BluetoothProfile.STATE_CONNECTED:
						gatt.discoverServices();
						System.out.println("1111 连接成功，开始发现Service");
						break;
				// connr schedules reConnectCallBack five seconds later unless one is already
				// pending.
				case BluetoothProfile.STATE_DISCONNECTED:					
					System.out.println("1112  连接断开");
					connr();
					broadcastUpdate(ACTION_GATT_DISCONNECTED, address, status);
					break;
				default:
					Log.e(TAG, "New state not processed: " + newState);
					break;
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothDevice device = gatt.getDevice();
			if (status == BluetoothGatt.GATT_SUCCESS) {
				System.out.println("onServicesDiscovered  1112  GATT_SUCCESS");
				// The 400 ms delay runs displayServices on the main handler after discovery has
				// settled; the discovered broadcast below is sent at once, even on failure.
				mhandler.postDelayed(new Runnable() {
					public void run() {
						displayServices();
					    
					}
				}, 400);
			}
			broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, device
					.getAddress(), status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// Any notification proves the link is alive, so the scan loop and the pending
			// reconnect are both cancelled before the data is handled.
			stoploop();
			connc();
			isccc=1;
			minum++;
			if(minum%5==4){
				minum=1;
				readSleepStatus();	
			}else{
				broadcastUpdate(ACTION_DATA_NOTIFY, characteristic,0);	
			}

			
		}
		
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			//建立睡姿
			String uuid=characteristic.getUuid().toString();
			// A failed read only clears mBusy so later checkGatt calls are not blocked; nothing is
			// broadcast.
			if (status != BluetoothGatt.GATT_SUCCESS) {
				mBusy = false;
				return;
			}
			
			String PhoneNumber=SharedPreferencesUitls.getString(getApplicationContext(), "PhoneNumber", "");

		 	System.out.println("___________uuid"+uuid);
			// Compared as a string, so it must match the lowercase form UUID.toString() produces
			// for READ_BABY_SLEEP_STATUS_CHARACATER.
			if(uuid.equals("00002a23-0000-1000-8000-00805f9b34fb")){				
				broadcastUpdate1(ACTION_DATA_MY_READ, characteristic, status);
				
				    byte[] arrayOfByte = characteristic.getValue();
				    
				    int i=arrayOfByte[0];
				    int j=arrayOfByte[1];
				    int k=arrayOfByte[2];
				    int l=arrayOfByte[3];

					Log.e("value数组", "value坐标value[0]="+arrayOfByte[0]+"value[1]="+arrayOfByte[1]+"value[2]="+arrayOfByte[2]+"value[3]="+arrayOfByte[3]);
					// Four zero bytes mean an empty bed. Anything else is a sample: reads
					// (0,1,2,3) then (0,4,5,6) build "1/2/3,4/5/6". Bytes are signed, so 0xFF
					// contributes -1.
					if(i==0&&j==0&&k==0&&l==0){
						//空床清除数组
						if(!"".equals(location)&&!"".equals(PhoneNumber)){
							//上传已存的location
							if(!locationUploading){
								Log.e("location终极", location);
								
								// The upload runs once per batch: locationUploading blocks repeats
								// until getHttpData's callback clears it. Samples read meanwhile
								// keep being appended and are discarded on success.
								String url=ZwhHttpUtils.getSleep(PhoneNumber,"0", "xty.addsleeping.get", location, ""+i);
								getHttpData(url);
								
								locationUploading=true;
							}
							
						}else{
							//清除
							location="";
						}					
					}else{		
						//开始存location
						if(!locationStarted){
							// The first sample has no leading comma; later ones are appended with
							// one.
							location=""+j+"/"+k+"/"+l;
							Log.e("location第一字符串", location);
							locationStarted=true;
						}else{
							location=location+","+j+"/"+k+"/"+l;
							Log.e("location增加字符串", location);
						}
					}
		
			}else if(uuid.equals("00002a19-0000-1000-8000-00805f9b34fb")){
				//读取皮肤有无，是否尿湿
				broadcastUpdate1(ACTION_DATA_READ, characteristic, status);
				// The raw bytes reach listeners through the ACTION_DATA_READ broadcast above.
				byte[] arrayOfByte = characteristic.getValue();
				
				    byte a=arrayOfByte[1];
					byte b=arrayOfByte[2];
					byte c=arrayOfByte[3];
					byte d=arrayOfByte[4];
			}

			
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			// Write results, including the mode write, are rebroadcast with the value just
			// written, and mBusy is cleared.
			broadcastUpdate1(ACTION_DATA_WRITE, characteristic, status);
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			mBusy = false;
			Log.i(TAG, "onDescriptorRead");
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, final int status) {
			// Clearing mBusy here lets the mode write and other checkGatt users proceed once the
			// notification descriptor has been stored.
			mBusy = false;
			sendBroadcast(new Intent(ACTION_DESCRIP_WRITE));
			Log.i(TAG, "onDescriptorWrite");
		}

	};
	private PowerManager.WakeLock mWakeLock;
	private IntentFilter mFilter;


	/**
	 * Tells the UI the device is usable and then enables notifications, which in turn triggers
	 * writeModleDate.
	 */
	private void displayServices() {
		mServicesRdy = true;
		if (mServicesRdy) {
		
			 Intent intent=new Intent(ACTION_GATT_CONNECTED);
			 intent.putExtra(EXTRA_STATUS, 0);
			 sendBroadcast(intent);
			enableNotifications(true);
			
		}
	}
	
	/**
	 * description:读取睡眠状态特征值
	 */
	private void readSleepStatus(){
		// Unlike readCharacteristic, this neither consults nor sets mBusy.
		if(mBluetoothGatt==null){
			return;
		}
		BluetoothGattService serivce =mBluetoothGatt.getService(BABY_SLEEP_STATUS_SERVICE);
		if(serivce!=null){
			BluetoothGattCharacteristic characteristic =serivce.getCharacteristic(BABY_SLEEP_STATUS_CHARACATER);
			mBluetoothGatt.readCharacteristic(characteristic);	
		}
	}

	/**
	 * Enable notifications from heart rate service
	 */
	private boolean enableNotifications(boolean enable) {
		// Returns true only when the service, characteristic and descriptor write all succeed;
		// only then is the mode data written.
		if (mBluetoothGatt != null) {
			BluetoothGattService HRPService = mBluetoothGatt.getService(HRP_SERVICE);
			if (HRPService != null) {
				BluetoothGattCharacteristic csc = HRPService
						.getCharacteristic(HEART_RATE_MEASUREMENT);
				if (csc != null) {
					boolean ok = setCharacteristicNotification(csc, enable);
					if (ok) {
						writeModleDate();
					}  
					return ok;
				}
			}
		}
		return false;
	}

	/**

	 * 持续状态时发广播

	 *

	 */

	private void broadcastUpdate1(final String action,  BluetoothGattCharacteristic characteristic,int status) {

		// Broadcasts the raw value and status without parsing it, and releases mBusy.
		final Intent intent = new Intent(action);

		byte[] arrayOfByte = characteristic.getValue();


		intent.putExtra(EXTRA_DATA, arrayOfByte);
		intent.putExtra(EXTRA_STATUS, status);
		sendBroadcast(intent);
		mBusy = false;
	}
	
	// 数据持续型，状态有，或者持续有，传感器持续更新
	private void broadcastUpdate(final String action,
			BluetoothGattCharacteristic characteristic, int status) {
		// Expects at least three bytes: bytes 0–1 hold the temperature and byte 2 holds the status
		// bits; a shorter value throws.
		final Intent intent = new Intent(action);
		String uuid = characteristic.getUuid().toString();
		intent.putExtra(EXTRA_UUID, uuid);
		byte arrayOfByte[] = characteristic.getValue(); 
			
		// High byte signed, low byte unsigned, in tenths of a degree: [0x01, 0x6D] gives 256 + 109
		// = 365, so 36.5.
		int temp = arrayOfByte[0] * 256 + (arrayOfByte[1] & 0xff);
		float temperature = temp / 10.00f;
		String strstatus=byteToBit(arrayOfByte[2]);
		Log.e("嘘嘘看前四位", strstatus);
		// With byte 2 = 0x12 the bit string is "00010010": index 3 gives "1" (wet) and indices 4–6
		// give "001", the prone posture checked in startWarning.
		String mstrstatu=strstatus.substring(3, 4);
		String shuizi=strstatus.substring(4, 7);
		startWarning(mstrstatu,shuizi,temperature);
		
		String statusText = "宝宝嘘嘘了";	
		if(!"1".equals(mstrstatu)){
			statusText="宝宝很健康";
		}
		System.out.println(statusText);
		
		intent.putExtra(EXTRA_DATA, arrayOfByte);
		intent.putExtra(EXTRA_TEMP, mstrstatu);		
		intent.putExtra(EXTRA_STATUS, status);
		intent.putExtra(EXTRA_DEVICE_NAME, name);
		intent.putExtra(EXTRA_DEVICE_ADDRESS, mBluetoothDeviceAddress);
		sendBroadcast(intent);
		mBusy = false;
	}
	private String signText;
	private String httpStr;
	/**
	 * description://上传服务器数据
	 *
	 * @param temp 温度值
	 * @param type 类型
	 */
	private void upHttpData(float temp,String type) {
		// Sends the temperature and status as a signed GET request. type is the wet flag from
		// startWarning; the wet, voice and voc fields are always "0".
		if("1".equals(type)){
			System.out.println("___________走了_______________");
		}
		String method="xty.sendbabytemp.get";
		String tem=temp+"";
		String value=temp+"";
		String voc="0";
		String voice="0";
		String wet="0";
	 
		//获取当前时间串
		Calendar mCal =Calendar.getInstance();
		//转换为时间字符串
		SimpleDateFormat formatter1 = new SimpleDateFormat ("yyyyMMddHHmmss");    
		Date dt = mCal.getTime();    
		String mTime = formatter1.format(dt); 

	
		String snnum = SharedPreferencesUitls.getString(
				getApplicationContext(), "PhoneNumber", "");
		//md5
		String appkey="YOUR_APP_KEY";
		String format="json";
		String id=snnum;
		String method2="xty.sendbabytemp.get";
		String v="1.0";
		// The sign is the MD5 of secret + each parameter name followed by its value in
		// alphabetical name order + secret. Any change to the query parameters must change this
		// string the same way or the server will reject the signature.
		signText="YOUR_SIGN_SECRET"+"appkey"+appkey+"format"+"json"+"id"+id+"method"+method2+"tem"+tem+"timestamp"+mTime+"type"+type+"v1.0"+"value"+tem+"voc"+voc+"voice"+voice+"wet"+wet+"YOUR_SIGN_SECRET";
		String sign = Md5Utils.Md5(signText);

		httpStr = MyHttpConfig.HttpGet+
				"appkey=" + appkey +
				"&format=" + format +
				"&id=" + id +
				"&method=" + method +
				"&tem=" + tem +
				"&timestamp=" + mTime +
				"&type=" + type +
				"&v=" + v +
				"&sign=" + sign +
				"&value=" + value +
				"&wet=" + wet +
				"&voice=" + voice +
				"&voc=" + voc;

		System.out.println(httpStr);
		
		// Skipped when no phone number is stored, since it is the request's id; the response is
		// ignored.
		if (snnum != null && !"".equals(snnum)  && !"".equals(httpStr)) {

			HttpUtils httpUtils = new HttpUtils(1000);
			httpUtils.send(HttpRequest.HttpMethod.GET, httpStr,
					null, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
						}
						@Override
						public void onFailure(HttpException e, String s) {
						}
					});
		}
	}		
				
	/**
	 * Uploads the batched positions. Success empties the buffer and restarts sampling; failure
	 * only clears locationUploading, so the next empty-bed read retries with the same buffer.
	 */
	protected void getHttpData(String url) {	
		 
		new Thread(new Runnable(){
		@Override
		public void run() {
			
			HttpUtils httpUtils=new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException e, String s) {
					// The buffer is left intact so no samples are lost on a failed upload.
					locationUploading=false;
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					// Resets both flags so the next non-zero read starts a new batch without a
					// leading comma.
					location="";
					 
					locationUploading=false;
					locationStarted=false;
					Log.e("睡姿返回数据", result);

					try {
						new JSONObject(result);
				}catch (JSONException e1) {
					e1.printStackTrace();
				}

			}

			});
		
				}
	}).start();
		
		
			}

	/**
	 * Used for the prone-alarm upload; on success it also empties the position buffer, and on
	 * failure it changes nothing.
	 */
	protected void getHttpData1(String url) {
		new Thread(new Runnable(){
		@Override
		public void run() {
			HttpUtils httpUtils=new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException e, String s) {
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					location="";
					 
					locationUploading=false;
					locationStarted=false;
					Log.e("睡姿标记返回数据", result);
					try {
						new JSONObject(result);

					} catch (JSONException e1) {
						e1.printStackTrace();
					}

				}

			});

				}
	}).start();
		
		
			}
	
	/** byte转化为二进制字符串 **/
	public String byteToBit(byte mByte) {
		// Most significant bit first: byte 0x12 gives "00010010". Negative bytes work too, because
		// each bit is masked after the shift.
		return ""
				+ ((mByte >> 7) & 0x1) + ((mByte >> 6) & 0x1)
				+ ((mByte >> 5) & 0x1) + ((mByte >> 4) & 0x1)
				+ ((mByte >> 3) & 0x1) + ((mByte >> 2) & 0x1)
				+ ((mByte >> 1) & 0x1) + ((mByte >> 0) & 0x1);
	}
 	PowerManager pm;
	KeyguardManager.KeyguardLock kl;
	PowerManager.WakeLock wl;	
	 KeyguardManager km;
 	
	/**
	 * Branch order sets priority: wet beats prone, prone beats high temperature. A wet reading
	 * while blocked falls through to the later checks, and the last branch needs "not wet", so
	 * such a reading uploads nothing.
	 */
	private void startWarning(String shidu,String shuizi,float temperature) {

		String PhoneNumber=SharedPreferencesUitls.getString(getApplicationContext(), "PhoneNumber", "");
		int bellPosition=SharedPreferencesUitls.getInt(getApplicationContext(), "bellPosition", 4);

	
		// Wet needs both blocks clear. alarmBlocked spaces all alarms, and xuxuAlarmBlocked keeps
		// wet alarms quiet for a configurable interval afterwards.
		if("1".equals(shidu)&&alarmBlocked==false&&xuxuAlarmBlocked==false){
		
			upHttpData(temperature,shidu);
			
			  if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
			   mediaPlayer.stop();		   
			  }

			  if(mediaPlayer!=null){
			   mediaPlayer.release();
			  }
			      // Any previous player is stopped and released before a new one is made with the
			      // ringtone picked by bellPosition (default 4). prepare() errors are only logged,
			      // and start() still runs.
			      mediaPlayer = MediaPlayer.create(getApplicationContext(), ExampleApplication.chooseMusic(bellPosition));
			       try {
			    mediaPlayer.prepare();
			   } catch (IllegalStateException e) {
			    e.printStackTrace();
			   } catch (IOException e) {
			    e.printStackTrace();
			   }
			   
			   mediaPlayer.start();

			 alarmBlocked=true;	
			 xuxuAlarmBlocked=true;	
			 
			 
			// 这里跳转到嘘嘘界面
			skipActivity("ISXUXU");

			//系统自动锁屏->电源管理->屏幕亮
			wakeScreen();
			System.out.println("开始音乐");
			// After XUXU_PERIOD (5 s) other alarms may fire again; handler2 then starts the longer
			// timer that finally clears xuxuAlarmBlocked.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					 
					alarmBlocked=false;
					//延时后才能再次触发
					Message msg = new Message();
					msg.what=1;
					handler2.sendMessage(msg);
					System.out.println("可继续触发音乐。。。");
				}
			}, XUXU_PERIOD);

		}else if("001".equals(shuizi)&&alarmBlocked==false){
			
			  if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
				   mediaPlayer.stop();		   
				  }

				  if(mediaPlayer!=null){
				   mediaPlayer.release();
				  }
				      mediaPlayer = MediaPlayer.create(getApplicationContext(), ExampleApplication.chooseMusic(bellPosition));
				       try {
				    mediaPlayer.prepare();
				   } catch (IllegalStateException e) {
				    e.printStackTrace();
				   } catch (IOException e) {
				    e.printStackTrace();
				   }
				    
				   mediaPlayer.start();

				 alarmBlocked=true;	
				 // 这里跳转到趴睡界面
				papaActivity();
				wakeScreen();
				// The second argument "1" marks this as a posture alarm, where the empty-bed
				// upload passes "0".
				String url=ZwhHttpUtils.getSleep(PhoneNumber, "1",
						"xty.addsleeping.get", "-1/0/-4", ""+0);
				getHttpData1(url);

				System.out.println("开始音乐");
				// Only the shared block is lifted; prone alarms do not use xuxuAlarmBlocked.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						 
						alarmBlocked=false;
						System.out.println("可继续触发音乐。。。");
					}
				}, XUXU_PERIOD_1);

				
		}else if(temperature>37.9&&alarmBlocked==false){

		  // Above 37.9: a reading of 38.0 alarms, 37.9 does not. The block is lifted after 5 s
		  // like the wet alarm, but with no extra interval.
		  upHttpData(temperature,shidu);

		  
		  if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
		   mediaPlayer.stop();		   
		  }

		  if(mediaPlayer!=null){
		   mediaPlayer.release();
		  }
		      mediaPlayer = MediaPlayer.create(getApplicationContext(), ExampleApplication.chooseMusic(bellPosition));
		       try {
		    mediaPlayer.prepare();
		   } catch (IllegalStateException e) {
		    e.printStackTrace();
		   } catch (IOException e) {
		    e.printStackTrace();
		   }
		    
		   mediaPlayer.start();


			 alarmBlocked=true;	
			 // 这里跳转到高温界面
			skipActivity("HTEM");
			//系统自动锁屏->电源管理->屏幕亮
			wakeScreen();
			System.out.println("开始音乐");
			mHandler.postDelayed(new Runnable() {
				public void run() {
					 
					alarmBlocked=false;
					System.out.println("可继续触发音乐。。。");
				}
			}, XUXU_PERIOD);
		

	
		}else if(!"1".equals(shidu)){
		
			// Ordinary readings, and blocked prone or fever readings that are not wet, still
			// upload the temperature.
			upHttpData(temperature,shidu);
		}

	}

	/**
	 * The manager, wake lock and keyguard objects are created once and reused. The timed acquire
	 * releases the wake lock after 10 s without an explicit release.
	 */
	private void wakeScreen() {
		 if (pm == null) {
		        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		    }
		    if (wl == null) {
		        wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
		    }
		    wl.acquire(10 * 1000);
		    if (km == null) {
		        km = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
		    }
		    if (kl == null) {
                kl = km.newKeyguardLock("unLock");
		    }
		    // 解锁手机锁
		    kl.disableKeyguard();

		    // 重新启用手机锁
		    kl.reenableKeyguard();
		}

	/**
	 * Sends ACTION_STARTWARNING to in-app listeners and opens the alarm screen, both carrying the
	 * alarm kind in the "BleDAta" extra ("ISXUXU" or "HTEM").
	 */
	private void skipActivity(String bleData) {
		Intent intent = new Intent(BluetoothLeService.this,
				XuXuBaoInFoActivity.class);
		// A Service has no task of its own, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("BleDAta", bleData);
		
		final Intent intent1 = new Intent(ACTION_STARTWARNING);
		intent1.putExtra("BleDAta", bleData);
		
		sendBroadcast(intent1);
		
		startActivity(intent);

	}
	
	/**
	 * Same pattern for the prone alarm: the activity gets "PaShui"="001", and the broadcast has no
	 * extras.
	 */
	private void papaActivity() {
		Intent intent = new Intent(BluetoothLeService.this,XuXuBaoInFoActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("PaShui", "001");
		
		final Intent intent1 = new Intent(ACTION_STARTWARNING_PASHUI);
		
		sendBroadcast(intent1);
		
		startActivity(intent);
		
		
	}
	

	private String name;

	/**
	 * Lets bound clients in the same process call the service's public methods directly.
	 */
	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	/**	 * 延时处理  	 */
    Handler handler2=new Handler(){
		// Clears xuxuAlarmBlocked after the user-set "BabyXuxuJiangeMillstime" interval (default
		// 10 minutes). So, counting the 5 s first step, a second wet alarm needs at least 5 s plus
		// that interval unless ACTION_SETXUXUTIME arrives.
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {			
					// 延迟后可再次触发
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						 
						xuxuAlarmBlocked=false;
					}
				}, SharedPreferencesUitls.getLong(getApplicationContext(), "BabyXuxuJiangeMillstime", 10*60*1000));// 10min
		      
			  }
		}
	};

	/**
	 * Runs on mhandler and repeats until cancelled. It closes, waits one second, reconnects, then
	 * forces runableFlag back to true so connr schedules the next attempt, one about every six
	 * seconds until connc stops it.
	 */
	private Runnable reConnectCallBack = new Runnable() {
		@Override
		public void run() {
			 
			close();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			String address = getAddress();
			if("".equals(address)){
				connc();
			}
		
		
			// connect() calls connr itself, but the flag is still false at that point, so the
			// connr call below is the one that schedules the next run.
			connect(address);
			runableFlag=true;
			connr();
		}
	};
	/**
	 * 等待蓝牙空闲
	 */
	public boolean waitIdle(int i) {
		// Polls every 10 ms for up to i/10 − 1 rounds: waitIdle(100) waits at most about 90 ms. It
		// returns true once mBusy clears. Inputs below 20 leave nothing to loop over, so false is
		// returned.
		i /= 10;
		while (--i > 0) {
			if (mBusy) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				break;
			}
		}
		return i > 0;
	}

	 /**
	  * True when no reconnect is pending; connr and connc keep it in step with mhandler's queue.
	  */
	 public static boolean runableFlag=true;
	
	/**
	 * Guarded by runableFlag so repeated disconnects or connect calls do not queue several
	 * reconnects.
	 */
	private void connr() {
		if (reConnectCallBack != null&&runableFlag) {
			runableFlag=false;
			mhandler.postDelayed(reConnectCallBack, 5 * 1000);
		}
	}
	
	/**
	 * Removes a pending reconnect and marks none pending, so a later connr can schedule again.
	 */
	private void connc() {
		if (mhandler != null && reConnectCallBack != null) {
			mhandler.removeCallbacks(reConnectCallBack);
			runableFlag=true;
		}
	}

	
 
	/**
	 * 底层广播
	 * 
	 * @param action
	 * @param address
	 * @param status
	 */
	private void broadcastUpdate(final String action, final String address,
			final int status) {
		// Connection events carry only the address and GATT status.
		final Intent intent = new Intent(action);
		intent.putExtra(EXTRA_ADDRESS, address);
		intent.putExtra(EXTRA_STATUS, status);
		sendBroadcast(intent);
		mBusy = false;
	}

	/**
	 * 检查是否可用
	 * @return
	 */
	private boolean checkGatt() {
		// Gate for the public read and write methods: it refuses while an earlier operation is
		// still marked busy, logging which precondition failed.
		if (mBtAdapter == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
		} else if (mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothGatt not initialized");
		} else if (mBusy) {
			Log.w(TAG, "LeService busy");
		} else {
			return true;
		}
		return false;
	}

	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (checkGatt()) {
			// mBusy stays set until onCharacteristicRead clears it, through either the failure
			// return or broadcastUpdate1.
			mBusy = true;
			mBluetoothGatt.readCharacteristic(characteristic);
		}
	}
	
	/**
	 * Payload is two bytes: the temperature setting in tenths minus 200, then pazhetime in the
	 * high nibble and sleeptime in the low one.
	 */
	public void writeModleDate(){
		int sleeptime = SharedPreferencesUitls.getInt(getApplicationContext(), "sleeptime", 1);
		int pazhetime = SharedPreferencesUitls.getInt(getApplicationContext(), "pazhetime", 1);
		float temtime=SharedPreferencesUitls.getfloat(getApplicationContext(), "temtime", (float) 36.2);
 
		// pazhetime 2 and sleeptime 3 give (2 << 4) + 3 = 35, i.e. 0x23. A sleeptime of 16 or more
		// would spill into the high nibble.
		pazhetime=pazhetime<<4;
		sleeptime=pazhetime+sleeptime;
		if (mBluetoothGatt != null) {
			BluetoothGattService HRPService = mBluetoothGatt
					.getService(HRP_SERVICE);
			if (HRPService != null) {
				BluetoothGattCharacteristic modleData = HRPService
						.getCharacteristic(WRITE_MODLE_DATA);
				if (modleData != null) {
					//转为温度数据
					byte[] value={(byte)(temtime*10-200),(byte)(sleeptime)};
					// temtime 36.5 gives 365 − 200 = 165, sent as byte 0xA5.
					modleData.setValue(value);
					boolean written =mBluetoothGatt.writeCharacteristic(modleData);
					if(!written){
						//上一个写操作未完成，稍后再写
						mhandler.postDelayed(new Runnable() {
							public void run() {
								writeModleDate();
							}
						}, 100);
					}
					
				}
			}
		}
		
	}

	/**
	 * Single-byte writes; the result is the platform's acceptance of the request, and the outcome
	 * arrives in onCharacteristicWrite.
	 */
	public boolean writeCharacteristic(
			BluetoothGattCharacteristic characteristic, byte c) {
		if (checkGatt()) {
			byte[] value =new byte[1];
			value[0] = c;
			characteristic.setValue(value);
			mBusy = true;
			return mBluetoothGatt.writeCharacteristic(characteristic);
		}
		return false;
	}
	

	public boolean writeCharacteristic(
			BluetoothGattCharacteristic characteristic, boolean closed) {
		if (checkGatt()) {
			byte[] value = new byte[1];
			// true is written as 1 and false as 0.
			value[0] = closed ? (byte) 1 : (byte) 0;
			characteristic.setValue(value);
			mBusy = true;
			return mBluetoothGatt.writeCharacteristic(characteristic);
		}
		return false;
	}
	

	/**
	 * Writes whatever value the caller has already set on the characteristic.
	 */
	public boolean writeCharacteristic(
			BluetoothGattCharacteristic characteristic) {
		if (!checkGatt())
			return false;

		mBusy = true;
		return mBluetoothGatt.writeCharacteristic(characteristic);
	}

	public int getNumServices() {
		// getSupportedGattServices below returns null rather than an empty list when there is no
		// connection.
		return (mBluetoothGatt == null) ? 0 :  mBluetoothGatt.getServices().size();
	}

	public List<BluetoothGattService> getSupportedGattServices() {
		return (mBluetoothGatt == null) ? null 	: mBluetoothGatt.getServices();
	}

	/**
	 * Enabling locally is not enough: the descriptor write tells the device to start sending. When
	 * the descriptor is missing, false is returned and mBusy is left unchanged.
	 */
	public boolean setCharacteristicNotification(
			BluetoothGattCharacteristic ch, boolean enabled) {
		if (checkGatt()) {
			if (!mBluetoothGatt.setCharacteristicNotification(ch, enabled)) {
				System.out.println("setCharacteristicNotification failed");
				return false;
			}
			BluetoothGattDescriptor clientConfig = ch
					.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
			if (clientConfig != null) {
				if (enabled) {
					System.out.println("enable notification");
					clientConfig
							.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				} else {
					System.out.println("disable notification");
					clientConfig
							.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
				}
				// mBusy is set even if the write was refused; onDescriptorWrite normally clears
				// it.
				boolean written =mBluetoothGatt.writeDescriptor(clientConfig);
				//标记忙碌
				mBusy = true;
				return written;
			}
		}
		return false;
	}

	public boolean isNotificationEnabled(
			BluetoothGattCharacteristic characteristic) {
		if (checkGatt()) {
			BluetoothGattDescriptor clientConfig = characteristic
					.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
			if (clientConfig != null)
				return (clientConfig.getValue() == BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		}
		return false;
	}

	/**
	 * alarmBlocked stops any new alarm during the short post-alarm window; xuxuAlarmBlocked
	 * additionally stops wet alarms until handler2's interval ends or ACTION_SETXUXUTIME arrives.
	 */
	private boolean alarmBlocked=false;
	private boolean xuxuAlarmBlocked=false;
	
	 /**
	  * Always drops the current link first. Only syntactically valid addresses proceed; anything
	  * else, null included, cancels the reconnect and returns false.
	  */
	 public boolean connect(final String address) {
		 
		 close();
		 // A reconnect is armed before the attempt, so if no notification arrives within five
		 // seconds the link is torn down and retried.
		 connr();
	    	boolean validAddress=android.bluetooth.BluetoothAdapter.checkBluetoothAddress(address);
			
			if(!validAddress){
				connc();
				System.out.println("checkBluetoothAddress  为false");
				return  false;
			}
	    	if(!mBtAdapter.isEnabled()){	
				System.out.println("蓝牙不可用");

	    		return false;
	    	}
 	    	
	        if (mBtAdapter == null || address == null) {
		
	        	System.out.println("BlieToothService.connect---连接蓝牙失败--："+
	        	"mBtAdapter = " + mBtAdapter + " address= " + address);
	        	
	            return false;
	            
	        }
	        BluetoothDevice device = mBtAdapter.getRemoteDevice(address);
	        System.out.println("获取远程设备");
	        if (device == null) {
	            Log.w(TAG, "Device not found.  Unable to connect.");
	            return false;
	            
	        }
	        Log.d(TAG, "Create a new GATT connection.");
	        // autoConnect is false, so this is a direct connection attempt; results arrive in
	        // mGattCallbacks.
	        mBluetoothGatt = device.connectGatt(this, false, mGattCallbacks);
	        name = device.getName();
	        
	        
	        System.out.println("BlieToothService---连接蓝牙---地址--："+address);
	          mBluetoothDeviceAddress = address;
	// Saving the address pins future scans to this device; onLeScan ignores all others from then
	// on.
	saveAddress(mBluetoothDeviceAddress,name);
	        return true;
	    }
	 
	 
	 /**
	  * "" means no device has been chosen yet, which lets onLeScan accept any strong device.
	  */
	 public String getAddress(){
		 SharedPreferences sp=getSharedPreferences("BleCofig", Context.MODE_PRIVATE);
			return sp.getString("address",  "");
	 }
	 
	 
	
	/**
	 * Both values go into the "BleCofig" preferences read by getAddress.
	 */
	public void saveAddress(String add,String name2) {
		getSharedPreferences("BleCofig", Context.MODE_PRIVATE).edit().putString("address", add).commit();
		getSharedPreferences("BleCofig", Context.MODE_PRIVATE).edit().putString("addressname", name2).commit();
	}
	/**
	 * No-op when there is no link. Otherwise listeners get a disconnect notice, the GATT is closed
	 * and its cache dropped, and mBluetoothGatt is set to null so the pollers and checkGatt see no
	 * connection.
	 */
	public void close() {
		if (mBluetoothGatt != null) {
			System.out.println("BlieToothService.close--关闭GATT，释放资源-：");
			
			// An empty String extra with status EXTRA_DUANKAI; receivers must check the status
			// before treating EXTRA_DATA as bytes.
			final Intent intent = new Intent(ACTION_DATA_NOTIFY);
			intent.putExtra(EXTRA_DATA, "");
			intent.putExtra(EXTRA_STATUS, EXTRA_DUANKAI);
			sendBroadcast(intent);
			
			mBusy = false;
			if (mBluetoothGatt != null) {
				mBluetoothGatt.close();
			}
			// Also cancels any classic discovery that would compete with the next scan.
			mBtAdapter.cancelDiscovery();
			refreshDeviceCache(mBluetoothGatt);
			mBluetoothGatt = null;
		}
	}

	/**
	 * refresh is reached by reflection because it is not public API; any failure, including a
	 * missing method, is ignored.
	 */
	private void refreshDeviceCache(BluetoothGatt gatt) {
		if (gatt == null) {
			return;
		}
		try {
			Method refresh = gatt.getClass().getMethod("refresh");
			if (refresh != null) {
				refresh.invoke(gatt);
			}
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Counts every GATT connection the system reports, not just this service's, and 0 when this
	 * service has none.
	 */
	public int numConnectedDevices() {
		return mBluetoothGatt != null ? mBluetoothManager.getConnectedDevices(
				BluetoothProfile.GATT).size() : 0;
	}

	/**
	 * Needs a created service; see mThis.
	 */
	public static BluetoothGatt getBtGatt() {
		return mThis.mBluetoothGatt;
	}

	public static BluetoothManager getBtManager() {
		return mThis.mBluetoothManager;
	}

	public static BluetoothLeService getInstance() {
		return mThis;
	}

	
	
	
	/**
	 * Hub for control actions: the adapter turning on restarts scanning, the adapter turning off
	 * or shutdown tears down the link, and app actions stop the sound, rescan, rewrite the mode or
	 * lift the wet-alarm block.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		  
		 
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction(); 
			final int status = intent.getIntExtra(BluetoothLeService.EXTRA_STATUS,0);
            
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
			  switch (mBtAdapter.getState()) { 
			  	// The 1.5 s delay lets the adapter finish coming up; stoploop first keeps a second
			  	// loop from being started.
			  	case BluetoothAdapter.STATE_ON: {
						//蓝牙扫描
						mhandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								stoploop();
								loopScan();
							}
						}, 1500);
						
						break;
				
				}	
				// The link is closed and reconnects cancelled; scanning resumes only after
				// STATE_ON.
				case BluetoothAdapter.STATE_OFF: {
					mdestroy();
					break;
				}

				default:
					System.out.println("BleHomeActivity.BroadcastReceiver----Fragment1---Action STATE CHANGED not processed ");
				    break;	
			   
			  }			 
			 	 
			} else if (ACTION_SHUTDOWN.equals(action)) {
				System.out.println("ACTION_SHUTDOWN");
				mdestroy();
				
			}  else if (ACTION_TINGZHI.equals(action)) {
				System.out.println("收到广播停止音乐");
				stopMedia();
				
			}  else if (MACTION_SHUTDOWN.equals(action)) {
				System.out.println("MACTION_SHUTDOWN");
				mdestroy();
				
			}
			else if (STARTCONNECTDEVICE.equals(action)) {
				
				//重新开始扫描
				System.out.println("--------------------");
				// Drops the current link and restarts the scan loop, which reconnects to the saved
				// address once it is seen.
				close();
				stoploop();
				loopScan();
			}
			// THRESHOLD and ACTION_SETXUXUTIME are checked outside the else-if chain, but each
			// action matches at most one branch.
			if (THRESHOLD.equals(action)) {
				//设定阀值，则重新写入模式特征值	
				writeModleDate();
			}
			if(ACTION_SETXUXUTIME.equals(action)){
				//允许再次触发嘘嘘提醒
				
				xuxuAlarmBlocked=false;
			}
			
		}
	  
	};
	
	/**
	 * Its parity decides whether a scan window opens or closes; it starts at 1, so the first
	 * loopScan call starts a scan.
	 */
	private int scanRound=1;
	
	/**
	 * Alternates three-second scan and pause windows and reschedules itself on mhandler until
	 * stoploop removes it.
	 */
	public void loopScan() {
		scanRound++;
		// Resetting 100 to 0 keeps the number small but its parity even, so 99 (stop) is still
		// followed by a start.
		if(scanRound==100){
			scanRound=scanRound%2;
		}
		if(scanRound%2==0){
			scanLeDevice(true,"111115");
		}else{
			scanLeDevice(false,"111115");
		}
		mhandler.postDelayed(loopScanCallbake, LOOPSCANTIME);
	}
	/**
	 * Only removes the next scheduled tick; a scan already running is stopped separately through
	 * scanLeDevice(false).
	 */
	public void stoploop(){
		if(mhandler!=null&&loopScanCallbake!=null){
		mhandler.removeCallbacks(loopScanCallbake);
		}
	}
	
	/**
	 * Posted by loopScan; stoploop removes it by this same instance.
	 */
	private Runnable loopScanCallbake = new Runnable() {
		@Override
		public void run() {
			loopScan();
		}
	};
	
	/**
	 * Stops every timer and thread first so nothing reopens the link after the GATT is closed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// 关闭音乐	
		stopMedia();
		// Ends the one-second polling thread through its InterruptedException path.
		showThread.interrupt();
		stoploop();
		connc();
		scanLeDevice(false, "onDestroy");
		isccc=-1;
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		
		
		// Must match the registerReceiver in onCreate; the receiver is registered exactly once.
		unregisterReceiver(mReceiver);
		
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
		
		System.out.println("服务销毁了");
	}
	
	/**
	 * Stops playback but keeps the player; startWarning releases it before making the next one.
	 */
	private void stopMedia() {
		if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
			mediaPlayer.stop();		    
		}
		System.out.println("停止音乐，且可继续");
		flagmusic=true;
	}
	
	/**
	 * Pause after a wet or fever alarm before alarmBlocked clears.
	 */
	private long  XUXU_PERIOD=5*1000;

	/**
	 * Longer pause used after a prone-posture alarm.
	 */
	private long XUXU_PERIOD_1=10*1000;

}
