/*
 * Runs the app's main screen: a bottom bar of four tabs swaps a new fragment into the fl_home
 * container, and the selected tab is highlighted and disabled. onCreate sets things up in a fixed
 * order: device id and version prefs, the exit dialog, the layout, view injection, the Bluetooth
 * LE service, any push payload, the tab list and listeners, then tab 3. onStart and onNewIntent
 * register the stored user id as a push alias through mHandler, whose callbacks repost the request
 * a minute later on code 6002. The back key asks the shop fragment first, then shows the shared
 * exit dialog.
 */
package asww.xuxubao.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.percent.PercentLinearLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import asww.utils.SharedPreferencesUitls;
import asww.xuxubao.R;
import asww.xuxubao.count.CountFragment;
import asww.xuxubao.fragment.ActivityFragment;
import asww.xuxubao.fragment.SettingsFragment;
import asww.xuxubao.fragment.ShoppingFragment;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.garnerex.xuxubaoapp.ble.BluetoothLeService;
import com.garnerex.xuxubaoapp.ble.XuXuBaoInFoActivity;
import com.example.jpushdemo.ExampleUtil;
import com.example.jpushdemo.PushDetailActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends FragmentActivity  {

	/**
	 * Built in bleServ and passed to startService only when the device reports Bluetooth LE
	 * support.
	 */
	private Intent mServiceIntent;
	@ViewInject(R.id.home_bottom_tongji_img)
	private ImageView home_bottom_tongji_img;
	@ViewInject(R.id.home_bottom_tongji_text)
	private TextView home_bottom_tongji_text;

	@ViewInject(R.id.home_bottom_huodong_img)
	private ImageView home_bottom_huodong_img;
	@ViewInject(R.id.home_bottom_huodong_text)
	private TextView home_bottom_huodong_text;

	@ViewInject(R.id.home_bottom_shop_img)
	private ImageView home_bottom_shop_img;
	@ViewInject(R.id.home_bottom_shop_text)
	private TextView home_bottom_shop_text;

	@ViewInject(R.id.home_bottom_set_img)
	private ImageView home_bottom_set_img;
	@ViewInject(R.id.home_bottom_set_text)
	private TextView home_bottom_set_text;

	@ViewInject(R.id.home_bottom_blue_img)
	private ImageView home_bottom_blue_img;	
	
	// 底部切换按钮
	private List<LinearLayout> buttonList;
	@ViewInject(R.id.home_bottom_shop_pll)
	private PercentLinearLayout home_bottom_shop_pll;
	@ViewInject(R.id.home_bottom_set_pll)
	private PercentLinearLayout home_bottom_set_pll;
	@ViewInject(R.id.home_bottom_tongji_pll)
	private PercentLinearLayout home_bottom_tongji_pll;
	@ViewInject(R.id.home_bottom_huodong_pll)
	private PercentLinearLayout home_bottom_huodong_pll;

	/**
	 * Assigned in onCreate just before initButton, so selectFragment(int) works only once onCreate
	 * has reached that point.
	 */
	private FragmentManager fragmentManager;
	private Bundle bundleExtra;
	private CountFragment countFragment;
	private String muser_id;
	private AlertDialog.Builder builder;
	/**
	 * Set only when tab 2 is chosen and never cleared, so once the shop tab has been opened, back
	 * presses on any tab go through its goBack() first.
	 */
	private ShoppingFragment shoppingFragment;
	/**
	 * Index of the tab shown when the activity is created; 3 is the settings tab in the buttonList
	 * order.
	 */
	private int positionss=3;
	private String  deviceId;
	private PackageManager Pmanager;
	public static int pageSize = 5;
	public static int pageNum = 1;
	/**
	 * Message code for mHandler to set the push alias; MSG_SET_TAGS below does the same for tags.
	 */
	private static final int MSG_SET_ALIAS = 1001;
	/**
	 * Returns the id read in onCreate, which stays null if that read threw or returned null.
	 */
	public String getDeviceId_2() {
		return deviceId;
	}
	private static final int MSG_SET_TAGS = 1002;
	/**
	 * A separate handler from mHandler, used only to delay the Bluetooth check in bleServ.
	 */
	private Handler mhandler = new Handler();
	private String babyid;

	/**
	 * Returns false when there is no connectivity service or no active network; otherwise it
	 * returns that network's isAvailable().
	 */
	public boolean checkNetworkState(){
		ConnectivityManager manager = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean flag = false;
        //如果manager为false，直接为false；是否有网络连接
        if (manager == null || manager.getActiveNetworkInfo() == null) {
        	flag = false;
        } else {
            //getActiveNetworkInfo返回一个激活状态的网络连接的信息:根据操作系统的策略，也许让你链接到一个有多个网络的设备结点。
        	flag = manager.getActiveNetworkInfo().isAvailable();
        }
        return flag;
	}



	/**
	 * The indices passed to selectFragment match the order in which onCreate adds the layouts to
	 * buttonList, so selected() highlights the tapped tab.
	 */
	public void initButton() {
		home_bottom_blue_img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent= new Intent(HomeActivity.this, XuXuBaoInFoActivity.class);
				startActivity(intent);
				// Swaps the default window animation for the given enter/exit animations on the
				// activity that was just started.
				overridePendingTransition(R.anim.anim_enter,R.anim.anim_exit);

				
			}
		});
		
		
		home_bottom_tongji_pll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				selectFragment(0);
			}
		});
		home_bottom_huodong_pll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				selectFragment(1);
			}
		});
		home_bottom_shop_pll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				selectFragment(2);	
			}
		});
		home_bottom_set_pll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				selectFragment(3);
			}
		});
	}

	/**
	 * Reads the telephony device id; if that read throws, ANDROID_ID is saved under the "deviceId"
	 * pref instead, and the deviceId field keeps its old value.
	 */
	public void initData(){
		TelephonyManager tm;
		try {
			tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
			deviceId=tm.getDeviceId();
			// A null id passes this check unchanged; only an empty string is replaced by the
			// placeholder.
			if("".equals(deviceId)){
				deviceId="can't_find_deviceId";
			}
		} catch (Exception e) {
			String android_id =  Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);

			SharedPreferencesUitls.saveString(getApplication(),"deviceId",android_id);
		}

		Pmanager = this.getApplication().getPackageManager();
		String version_key = "versionName";
		try {

			// The returned package info is not used; this call only decides whether the fixed
			// string "1.0" is saved under "versionName".
			Pmanager.getPackageInfo(this.getApplication().getPackageName(), 0);
			String versionName ="1.0";
			
			SharedPreferencesUitls.saveString(getApplication(),version_key,versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent2= new Intent(HomeActivity.this, XuXuBaoInFoActivity.class);
		// Starts XuXuBaoInFoActivity on every creation, so it opens on top of this screen.
		startActivity(intent2);
		
		initData();
		initDialog();
		
		TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		// The ANDROID_ID initData stored when the read throws stays unless an id is read here.
		try {
			deviceId=tm.getDeviceId();
			if (deviceId != null) {
				SharedPreferencesUitls.saveString(getApplicationContext(),"deviceId",deviceId);
			}
		} catch (Exception e) {
		}
		// ViewUtils.inject must follow setContentView, because the @ViewInject fields are looked
		// up in this layout and every later step uses them.
		setContentView(R.layout.activity_home);
		
		ViewUtils.inject(this);
		bleServ();
		
		// 处理极光推送携带的数据
		bundleExtra = getIntent().getBundleExtra("bundle");
		// A push notification passes its data under the "bundle" key; the JPush extra string in it
		// is JSON handed to stepMore.
		if(bundleExtra!=null){
		String pushdata = bundleExtra.getString(JPushInterface.EXTRA_EXTRA);
		if(pushdata!=null&&!"".equals(pushdata)){
			stepMore(pushdata);
		}
		}

		// The order of these adds sets the indices 0 to 3 used by selected() and
		// selectFragment(int).
		buttonList = new ArrayList<LinearLayout>();
		buttonList.add(home_bottom_tongji_pll);
		buttonList.add(home_bottom_huodong_pll);
		buttonList.add(home_bottom_shop_pll);
		buttonList.add(home_bottom_set_pll);

		fragmentManager = this.getSupportFragmentManager();
		initButton();
	
		selectFragment(positionss);
		
		// Reads pref "a" with the default "112" and logs it at error level under the tag "Test".
		String  value=SharedPreferencesUitls.getString(getApplicationContext(), "a", "112");
		Log.e("Test", value);
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Repeats the onStart alias setup when an existing instance receives an intent; the new
		// intent's push bundle is not read here.
		muser_id=SharedPreferencesUitls.getString(getApplicationContext(),"muser_id","");
		if(muser_id!=null&&!"".equals(muser_id)){
			ExampleUtil.getAppKey(getApplicationContext());
			JPushInterface.init(getApplicationContext());
			setStyleBasic();
			setStyleCustom();
			setAlias(muser_id);
		}
	}

	
	@Override
	protected void onStart() {
		
		super.onStart();
		
//设置极光推送
		muser_id = SharedPreferencesUitls.getString(getApplicationContext(),"muser_id","");
		// The alias is set only after a user id has been stored; with an empty id push is not
		// initialised here.
		if(muser_id!=null&&!muser_id.equals("")){
			ExampleUtil.getAppKey(getApplicationContext());
			System.out.println("设置jpush1111        "+muser_id);
			JPushInterface.init(getApplicationContext());
			setStyleBasic();
			setStyleCustom();

			setAlias(muser_id);
		}

	}

	private void initDialog() {
		// 退出提示框
		builder = new AlertDialog.Builder(this);
		builder.setTitle("系统提示");

		builder.setMessage("确定要退出吗?");
		builder.setCancelable(false);

		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				finish();
			}
		});
		
		// The empty listener still lets the dialog close, since AlertDialog buttons dismiss it by
		// default.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
	
	}

	//当点击返回键时，提示是否退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 reacts only to the first press, not to the repeats sent while the
		// key is held. If the shopping fragment's goBack() returns true, no exit dialog is shown.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// goBack() returning true means the shop fragment used the key itself, so no dialog is
			// shown.
			if(shoppingFragment!=null){
			boolean wentBack = shoppingFragment.goBack();
					if(!wentBack){
						builder.show();
					}
			}else{
				builder.show();
			}
		}
		// super.onKeyDown is never called, so no key is passed on to the default Activity handling
		// from here.
		return false;
	}
	
	/*
	 * 被选中的fragment 按钮字体高亮
	 */
	public void selected(int id) {
		// The matching button is selected and disabled so a second tap on the current tab does
		// nothing; every other button is reset. If the target is already selected, the
		// !isSelected() test sends it to the else branch, so selected(2) called twice leaves no
		// tab selected.
		for (LinearLayout button : buttonList) {
			if (buttonList.get(id) == button && !button.isSelected()) {
				button.setSelected(true);
				button.setEnabled(false);
			} else {
				button.setSelected(false);
				button.setEnabled(true);
			}
		}
	}

	public void selectFragment(Fragment fragment){
		// Replaces the content without changing the tab highlight or shoppingFragment.
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_home, fragment).commit();
	}
	/*
	 * 选择按钮切换fragment
	 */
	public void selectFragment(int id) {
		// Each call commits a new fragment instance with no back stack entry, so the back key
		// never returns to a previous tab; ids outside 0 to 3 do nothing.
		switch (id) {case 0:// 统计
			countFragment = new CountFragment();
			fragmentManager.beginTransaction().replace(R.id.fl_home, new CountFragment()).commit();
			selected(0);
			break;
		case 1:// 活动
			fragmentManager.beginTransaction().replace(R.id.fl_home, new ActivityFragment()).commit();
			selected(1);
			break;
		case 2:// 商城
			shoppingFragment= new ShoppingFragment();
			fragmentManager.beginTransaction().replace(R.id.fl_home, shoppingFragment).commit();
			selected(2);
			break;
		case 3:// 设置
			fragmentManager.beginTransaction()
					.replace(R.id.fl_home, new SettingsFragment()).commit();
			selected(3);
			break;
		default:
			break;
		}

	}
	
	// 设置别名失败(6002 超时)时，一分钟后重试
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		// On code 6002 with a connection, the same alias is reposted as MSG_SET_ALIAS after 1000 *
		// 60 = 60000 ms; that message calls setAliasAndTags again with this callback, so it can
		// loop until another code arrives.
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 6002:
				// Without a connection no retry is scheduled and the alias stays unset until the
				// next onStart or onNewIntent.
				if (ExampleUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_ALIAS, alias),
							1000 * 60);
				}
				break;
			default:
				
			}
		}
	};

	// 设置标签失败(6002 超时)时，一分钟后重试
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 6002:
				if (ExampleUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_TAGS, tags),
							1000 * 60);
				}
				break;
			default:
				
			}
		}
	};

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage and the
	 * calls it makes run on the main looper.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
				break;
			case MSG_SET_TAGS:
				JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
				break;
			default:
			}
		}
	};

	public void setAlias(String id){
		// An empty id or one that ExampleUtil rejects returns silently, with no message and no
		// retry.
		if (TextUtils.isEmpty(id)) 
			return;

		if (!ExampleUtil.isValidTagAndAlias(id)) {

			return;
		}

		// Goes through mHandler instead of calling JPush directly, so the first attempt and the
		// retries follow one path.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, id));
	}

	private void setStyleBasic() {
		// Registered as notification builder 1: launcher icon, removed when tapped, default sound.
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(HomeActivity.this);
		builder.statusBarDrawable = R.drawable.ic_launcher;
		builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;  //设置为点击后自动消失
		builder.notificationDefaults = Notification.DEFAULT_SOUND;  //设置为铃声
		JPushInterface.setPushNotificationBuilder(1, builder);
	}
	

	private void setStyleCustom() {
		// 定制通知样式
		
		CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(HomeActivity.this,R.layout.notitfication_customer,R.id.icon, R.id.title, R.id.text);
		builder.layoutIconDrawable = R.drawable.ic_launcher;
		builder.developerArg0 = "developerArg2";
		JPushInterface.setPushNotificationBuilder(2, builder);
	}
    private void stepMore(String pushdata) {
		try {
			System.out.println("stepMore   pushdata   "+pushdata);
	   		 // getString throws JSONException if "type" is missing; that is caught below and only
	   		 // printed. org.json coerces values, so {"type":2} and {"type":"2"} both give "2".
	   		 JSONObject jb= new JSONObject(pushdata);
				String type=jb.getString("type");
				System.out.println("type  "+type);
				// Only type "2" opens PushDetailActivity, which receives the same bundle this
				// activity got.
				if ("2".equals(type)){
					Intent myIntent = new Intent(getApplicationContext(), PushDetailActivity.class);
					if(bundleExtra!=null){
					myIntent.putExtra("bundle", bundleExtra);
					}
					startActivity(myIntent);
					
				}
			} catch (JSONException e) {
				
				e.printStackTrace();
			}


		
	}
    
    @Override
    public void onResume() {
        super.onResume();
        // Paired with the MobclickAgent.onPause call below, once per resume and pause.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
	
	/*************************************
	* 服务开启
	*************************************/
	@SuppressLint("NewApi")
	private void bleServ() {
		// Use this check to determine whether BLE is supported on the device.
		// Then you can
		// selectively disable BLE-related features.
		 String address=getSharedPreferences("BleCofig", MODE_PRIVATE).getString("address", "");
		mServiceIntent = new Intent(
				getApplicationContext(),
				BluetoothLeService.class);
		// The service starts whenever Bluetooth LE is supported, even if no device address is
		// saved.
		if(getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)){
			startService(mServiceIntent);
		}
		// The connect step runs only when the "BleCofig" prefs hold a non-empty address.
		if(!"".equals(address)&&getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)){
			 BluetoothManager mBluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
		    final BluetoothAdapter mBtAdapter = mBluetoothManager.getAdapter();
			// getAdapter can return null, and then no delayed check is posted.
			if(mBtAdapter!=null){
				// The adapter state is read 5000 ms later on the main thread, not when the
				// activity is created.
				mhandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
					    if (!mBtAdapter.isEnabled()) {
					    	Toast.makeText(getApplicationContext(), "蓝牙未启动", Toast.LENGTH_SHORT).show();
					     }else{
					    	 // If Bluetooth is on, this broadcasts the STARTCONNECTDEVICE action;
					    	 // if it is off, only a toast is shown and no retry is scheduled.
					    	 Intent startScanAction = new Intent(
					    	   		 		"com.garnerex.ble.STARTCONNECTDEVICE");
					    	 		sendBroadcast(startScanAction);
					     }
					}
				},5000);
			}
		}
		
	}
	
}
