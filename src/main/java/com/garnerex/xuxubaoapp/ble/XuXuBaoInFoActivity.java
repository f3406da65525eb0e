/*
 * Shows a baby monitor's live readings from broadcasts sent by a separate BLE component, and keeps
 * a short history of wet and bowel events. Temperature packets go through setValue, and battery
 * and posture packets are decoded in mReceiver; the results are saved to SharedPreferences so that
 * the next onCreate can redraw the last known state before any new data arrives. Alarm dialogs
 * (wet, fever, prone sleep) open from broadcasts or launch extras and stop the ringtone with a
 * broadcast. Event history lives in xuxuList, capped at ten entries with the newest first, is
 * shown by XxInfo and is saved as JSON under "blexuxulishi". Each confirmed event is also uploaded
 * through updata. onCreate must build views in a fixed order because later steps read fields set
 * by earlier ones.
 */
package com.garnerex.xuxubaoapp.ble;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import asww.httpconfig.MyHttpConfig;
import asww.httpconfig.MyHttpUtils;
import asww.utils.GsonUtils;
import asww.utils.SharedPreferencesUitls;
import asww.xuxubao.R;

import com.garnerex.xuxubaoapp.bean.TemCompensateInfo;
import com.garnerex.xuxubaoapp.bean.XuXuInfos;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single screen that owns its receiver, its refresh handler and its dialogs: the receiver is
 * registered in onCreate and released in onDestroy, so every UI update it makes runs while the
 * activity exists.
 */
public class XuXuBaoInFoActivity extends Activity {
	private LinearLayout ble_back, ble_scanning, ble_off;
	private TextView no_ble_true;
	private BluetoothManager mBluetoothManager = null;
	private BluetoothAdapter mBtAdapter = null;
	private IntentFilter mFilter;
	private ListView ble_xx_listview, lv_quanzi;
	private XxInfo xxInfo;
	/**
	 * Keeps the most recent notify payload handed to setValue, including null or short arrays that
	 * setValue otherwise ignores.
	 */
	private byte[] lastValue;
	private TextView bianliang_1, bianliang_2, bianliang_3, temp_show,
			sn_num;
	private TextView bian_01, bian_02, bian_03, bian_04, bian_05, bian_06,
			bian_07, bian_08, bian_09, bian_10, bian_11, bian_12, tempmodel;
	private ImageView ble_xuxu_iv, ble_bianbian_iv, ble_quedingle, queren_1,
			queren_2, queren_3, queren_4,change_tem_status;
	private LinearLayout bianbian_select1, bianbian_select2, xuxu_color1,
			xuxu_color2, xuxu_color3, xuxu_color4;
	private AlertDialog.Builder builder;
	private AlertDialog mDialg, mDialg1, mDialg2;
	private String snnum;
	private TempModelAdapter adapter2;
	private AlertDialog.Builder builder1, builder2;
	/**
	 * Selected amount in the bowel dialog, from 1 to 3, set by the bianliang_1..3 handlers; it is
	 * sent as the third upload argument for bowel events.
	 */
	protected int BIANLIANG = 1;
	/**
	 * Selected stool type in the bowel dialog, from 1 to 12, one value per bian_01..bian_12
	 * handler; it is sent as the category when a bowel event is uploaded.
	 */
	protected int BIANSTYLE = 1;
	protected int XUXUCOLOR = 1;
	/**
	 * History entry the user tapped last; the confirm button copies its fat_time and fat_time2
	 * into the replacement record.
	 */
	private XuXuInfos.XuxuInfoBle xuxuInfoBle;
	/**
	 * Dialog mode: 0 means a wet event and 1 means a bowel event. It decides both the is_fat value
	 * written to the record and which upload arguments are used.
	 */
	private int isXuxu = 0;
	private String[] bianStyles, biancolor, bianliang;
	private List<XuXuInfos.XuxuInfoBle> xuxuList;
	private List<TemCompensateInfo.Info> temDatelist;
	/**
	 * Index into xuxuList of the entry being edited. The confirm button only replaces the entry
	 * when this is below 10, which matches the list cap.
	 */
	private int pos = 0;
	private String connectStatus;
	private String adress;
	private Dialog mypDialog, dialog1;
	private ImageView iv_sleep_big,iv_sleep_postures;
	private String sleepTag;
	private RelativeLayout rl_jump_sleep_big, ll_sleep;
	private TextView tv_battey, tv_shuizi, tv_temp, tem_status;
	private FrameLayout fl_temp;
	/**
	 * Static and shared by every instance of the class; no code in this class reads or writes
	 * them.
	 */
	public static float startAdress = 0, endAdress = 0;
	private float bodyTemp;
	private RatingBar show_rating_bar;
	/**
	 * Offset added to every raw temperature before display, 1.2 by default. initView or the mode
	 * list replaces it with the tem of the chosen TemCompensateInfo entry.
	 */
	private float COMPENSATETEMP = 1.2f;
	private Handler listHandler;
	/**
	 * Runs every 60 seconds so the relative times from getConTime stay current without new data.
	 * It reposts itself each time, and onDestroy removes it.
	 */
	private Runnable showListR = new Runnable() {
		@Override
		public void run() {
			if (xxInfo != null) {
				xxInfo.notifyDataSetChanged();
			}
			listHandler.postDelayed(showListR, 60000);
		}
	};
	/**
	 * True while the temperature view and sleep details are shown instead of the posture label;
	 * the rl_jump_sleep_big click handler reads it to decide which way to toggle.
	 */
	private boolean tag = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, because window features cannot be requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ble_main);
		temDatelist=new ArrayList<TemCompensateInfo.Info>();
		// Built first because the temperature background lookup later in onCreate indexes into
		// this array.
		temStatus=getTemStatus();
		ble_scanning = (LinearLayout) findViewById(R.id.ble_scanning);
		ble_off = (LinearLayout) findViewById(R.id.ble_off);
		tem_status=(TextView) findViewById(R.id.tem_status);
		temp_show = (TextView) findViewById(R.id.temp_show);
		tv_shuizi = (TextView) findViewById(R.id.tv_shuizi);
		tv_temp = (TextView) findViewById(R.id.tv_temp);
		fl_temp = (FrameLayout) findViewById(R.id.fl_temp);
		show_rating_bar = (RatingBar) findViewById(R.id.show_rating_bar);
		show_rating_bar.setIsIndicator(true);
		change_tem_status=(ImageView) findViewById(R.id.change_tem_status);
		// The raw JSON for the temperature modes is read now but parsed later by prosess, which
		// must run before initView so the saved mode index can be resolved.
		String compensatetempinfo=SharedPreferencesUitls.getString(getApplicationContext(), "compensatetempinfo", "");
		no_ble_true = (TextView) findViewById(R.id.no_ble_true);
		// The temperature mode picker: a titleless dialog whose list is fed by adapter2 from
		// temDatelist. Rows are filled after prosess loads the saved modes.
		dialog1 = new Dialog(this, R.style.ble_dialog);
		dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = dialog1.getWindow();
		window.setContentView(R.layout.zwh_quanzi_dialog2);
		lv_quanzi = (ListView) window.findViewById(R.id.lv_quanzi);
		adapter2 = new TempModelAdapter();
		lv_quanzi.setAdapter(adapter2);
		// Last raw, uncompensated temperature saved by setValue; it is 0 on first run. The
		// compensation is added only after initView has possibly replaced COMPENSATETEMP.
		float mbodyTemp = SharedPreferencesUitls.getfloat(
				getApplicationContext(), "bodyTemp", 0);
		SharedPreferencesUitls.getString(getApplicationContext(),
				"currentTime", "");
		snnum = SharedPreferencesUitls.getString(getApplicationContext(),
				"PhoneNumber", "");
		sn_num = (TextView) findViewById(R.id.sn_num);

		listHandler = new Handler();
		bianStyles = new String[] { "正常", "奶瓣便", "豆腐渣便", "绿色稀便", "泡沫状便",
				"水便分离", "黑色便", "油性便", "臭鸡蛋便", "灰白便", "淘米水样便", "血便" };
		biancolor = new String[] { "浅稻黄色", "黄色透明", "深黄色", "琥珀色或蜂蜜色" };
		bianliang = new String[] { "正常", "较多", "较少" };
		String mmjson = SharedPreferencesUitls.getString(
				getApplicationContext(), "blexuxulishi", "");
		builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.updateicon);
		builder.setMessage("点击确定暂停铃声");
		builder.setCancelable(false);
		builder.setTitle("宝宝嘘嘘了!");
		// Confirming the wet alarm stops the ringtone and records a new wet entry at the head of
		// the list. When the list already holds 10 entries the oldest, last one is dropped first,
		// so the size never exceeds 10. The entry is then uploaded, the list is saved and the
		// adapter is refreshed.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 发送广播
				Intent it = new Intent("com.xuxubao.ACTION_TINGZHI");
				sendBroadcast(it);
				// Guards against xuxuList still being null when no saved history was parsed.
				initListView();
				pos++;
				// 获取当前时间,换算成分钟
				String currentTime = getCurrentTime();
				long currentTime2 = getCurrentTime2();
				// Example: with 10 entries, the one at index 9 is removed and the new one is
				// inserted at index 0, leaving 10 entries.
				if (xuxuList.size() < 10) {
					xuxuList.add(0, new XuXuInfos().new XuxuInfoBle(
							currentTime, currentTime2, "", "", "", "","0"));
				} else {
					xuxuList.remove(xuxuList.size() - 1);
					xuxuList.add(0, new XuXuInfos().new XuxuInfoBle(
							currentTime, currentTime2, "", "", "", "","0"));
				}
				// A wet event is uploaded as type "1" with category "1" and no amount.
				updata("1","1","");
				System.out.println("list2Json(xuxuList)  "+ list2Json(xuxuList));
				// 将数据封装为Json
				SharedPreferencesUitls.saveString(getApplicationContext(),
						"blexuxulishi", list2Json(xuxuList));
				xxInfo.notifyDataSetChanged();
				mDialg.dismiss();
			}
		});

		// Built once and reused; both onResume and the receiver call show on this instance.
		mDialg = builder.create();

		builder2 = new AlertDialog.Builder(this);
		builder2.setIcon(R.drawable.updateicon);
		builder2.setMessage("点击确定暂停铃声");
		builder2.setCancelable(false);
		builder2.setTitle("宝宝发烧了!");
		builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent it = new Intent("com.xuxubao.ACTION_TINGZHI");
				sendBroadcast(it);
				mDialg2.dismiss();
			}
		});

		mDialg2 = builder2.create();

		builder1 = new AlertDialog.Builder(this);
		builder1.setIcon(R.drawable.updateicon);
		builder1.setTitle("宝宝趴趴睡!");
		builder1.setMessage("点击确定暂停铃声");
		builder1.setCancelable(false);
		// Runs before prosseceBleresult so xuxuList is at least an empty list even when the saved
		// JSON is empty.
		initListView();

		builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent it = new Intent("com.xuxubao.ACTION_TINGZHI");
				sendBroadcast(it);
				mDialg1.dismiss();
			}
		});

		mDialg1 = builder1.create();
		// Order matters: prosess fills temDatelist, and initView then picks the saved mode and
		// COMPENSATETEMP from it. initView also creates ble_xx_listview and rl_jump_sleep_big,
		// which the Bluetooth branch below uses.
		prosess(compensatetempinfo);
		initView();
		ble_back = (LinearLayout) findViewById(R.id.ble_back);
		ble_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				XuXuBaoInFoActivity.this.finish();
				XuXuBaoInFoActivity.this.overridePendingTransition(
						R.anim.back_enter, R.anim.back_exit);
			}
		});
		SharedPreferences sp = getSharedPreferences("BleCofig", MODE_PRIVATE);
		// An empty saved address means no device has been paired yet, so the scanning view is
		// shown instead of the history list.
		adress = sp.getString("address", "");

		// Use this check to determine whether BLE is supported on the device.
		// Then you can
		// selectively disable BLE-related features.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			ble_off.setVisibility(View.INVISIBLE);
			no_ble_true.setVisibility(View.VISIBLE);
			ble_xx_listview.setVisibility(View.INVISIBLE);
			rl_jump_sleep_big.setVisibility(View.GONE);
			ble_scanning.setVisibility(View.INVISIBLE);
		} else {
			// Initializes a Bluetooth adapter. For API level 18 and above, get
			// a reference to
			// BluetoothAdapter through BluetoothManager.
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			mBtAdapter = mBluetoothManager.getAdapter();
			no_ble_true.setVisibility(View.INVISIBLE);
			// When the adapter exists but is off, the system enable dialog is opened with request
			// code 1023, which onActivityResult checks for.
			if (mBtAdapter != null && !mBtAdapter.isEnabled()) {
				Intent intent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(intent, 1023);
				ble_off.setVisibility(View.VISIBLE);
				ble_xx_listview.setVisibility(View.INVISIBLE);
				ble_scanning.setVisibility(View.INVISIBLE);
				rl_jump_sleep_big.setVisibility(View.GONE);
			} else if (adress != null && !"".equals(adress)) {
				ble_xx_listview.setVisibility(View.VISIBLE);
				ble_scanning.setVisibility(View.INVISIBLE);
				rl_jump_sleep_big.setVisibility(View.VISIBLE);
				ble_off.setVisibility(View.INVISIBLE);
			} else {
				ble_off.setVisibility(View.INVISIBLE);
				ble_xx_listview.setVisibility(View.INVISIBLE);
				ble_scanning.setVisibility(View.VISIBLE);
				rl_jump_sleep_big.setVisibility(View.GONE);
			}
		}
		// Action names must match what the BLE side broadcasts. Adding the same action twice does
		// not make the receiver fire twice.
		mFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		mFilter.addAction("com.garnerex.ble.common.ACTION_GATT_CONNECTED");
		mFilter.addAction("com.garnerex.ble.common.ACTION_GATT_DISCONNECTED");
		mFilter.addAction("com.garnerex.ble.common.ACTION_DATA_NOTIFY");
		mFilter.addAction("com.garnerex.ble.common.ACTION_DATA_NOTIFY");
		mFilter.addAction("com.garnerex.scaninfo");
		mFilter.addAction("com.xuxubao.ACTION_STARTWARNING");
		mFilter.addAction("com.xuxubao.ACTION_STARTWARNING_PASHUI");
		mFilter.addAction("com.garnerex.ble.common.ACTION_DATA_READ");
		mFilter.addAction("com.garnerex.ble.common.ACTION_DATA_MY_READ");
		mFilter.addAction("com.garnerex.ble.common.STOP_SCAN");
		registerReceiver(mReceiver, mFilter);
		// Replaces the empty list from initListView with the saved history when valid JSON was
		// stored.
		prosseceBleresult(mmjson);
		listHandler.postDelayed(showListR, 60000);
		// Example: a saved raw reading of 36.4 with the default offset of 1.2 shows 37.6.
		bodyTemp=COMPENSATETEMP+mbodyTemp;
		temp_show.setText(bodyTemp+"");
		// Picks a background by whole degrees: index = (int)(temp − 5). Indices of 5 or below use
		// the first image, and 42 or above use the last one (the array holds 43 images). Example:
		// 37.6 gives 32.
		int si=(int) (bodyTemp-5f);
		if (change_tem_status!=null) {
			if (si<=5) {
				change_tem_status.setBackgroundResource(temStatus[0]);
			}else if (si>=temStatus.length-1) {
				change_tem_status.setBackgroundResource(temStatus[42]);
			}else {
				change_tem_status.setBackgroundResource(temStatus[si]);
			}
		}
		tv_temp.setText(bodyTemp+"");
		showTempStatus(bodyTemp);
	}

	/**
	 * Three bands: below 37, from 37 up to but not including 38, and 38 or above. Example: 37.9
	 * gets the middle label and 38.0 the last.
	 */
	private void showTempStatus(float bodyTemp) {
		if (bodyTemp<37) {
			tem_status.setText("室    温");
		}else if (bodyTemp<38) {
			tem_status.setText("正    常");
		}else {
			tem_status.setText("发    烧");
		}
	}

	/**
	 * Parses the JSON written by list2Json back into the list. If parsing yields null, xuxuList
	 * keeps its current contents.
	 */
	private void prosseceBleresult(String mmjson) {
		if (mmjson != null && !"".equals(mmjson)) {
			XuXuInfos xuXuInfos = GsonUtils.json2Bean(mmjson, XuXuInfos.class);
			if (xuXuInfos != null) {
				xuxuList = xuXuInfos.xuxuList;
			}
			// xxInfo is still null during onCreate, because initView creates it; this notify only
			// matters on later calls.
			if (xxInfo != null) {
				xxInfo.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Loads the temperature modes saved as JSON into temDatelist. Because the list is cleared and
	 * refilled in place, adapter2 keeps seeing the same list object.
	 */
	private void prosess(String compensatetempinfo) {
			// The empty-string test comes first; equals on a string literal with a null argument
			// returns false, so a null value still reaches the null test.
			if (!"".equals(compensatetempinfo)&&compensatetempinfo!=null) {
				TemCompensateInfo temCompensateInfo=GsonUtils.json2Bean(compensatetempinfo,TemCompensateInfo.class);
				if (temCompensateInfo!=null&&temCompensateInfo.dataList!=null) {
					List<TemCompensateInfo.Info> dataList = temCompensateInfo.dataList;
					temDatelist.clear();
					temDatelist.addAll(dataList);
					if (adapter2!=null) {
						adapter2.notifyDataSetChanged();	
					}
				}
			}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An alarm kind can arrive as a launch extra. It is removed after use so that later
		// resumes do not show the same alarm again.
		String BleDAta = this.getIntent().getStringExtra("BleDAta");
		if ("ISXUXU".equals(BleDAta)) {
			mDialg.show();
		} else if ("HTEM".equals(BleDAta)) {
			mDialg2.show();
		}
		this.getIntent().removeExtra("BleDAta");
	}

	private void initListView() {
		if (xuxuList == null) {
			xuxuList = new ArrayList<XuXuInfos.XuxuInfoBle>();
		}
	}

	private void initView() {
		// If the saved mode index is past the end of the loaded modes (for example, when no modes
		// are stored), the label shows a prompt and COMPENSATETEMP keeps its default.
		int indext=SharedPreferencesUitls.getInt(getApplicationContext(), "temmodelindex", 0);
		tempmodel = (TextView) findViewById(R.id.tempmodel);
		if (indext<temDatelist.size()) {
			tempmodel.setText(temDatelist.get(indext).name);
			COMPENSATETEMP=temDatelist.get(indext).tem;
		}else {
			tempmodel.setText("选择模式");	
		}
		// Tapping the temperature frame switches to the temperature view. The sleep details appear
		// only when a posture has been recorded.
		fl_temp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!"".equals(sleepTag)) {
					ll_sleep.setVisibility(View.VISIBLE);
				}else {
					ll_sleep.setVisibility(View.GONE);
				}
				tv_temp.setVisibility(View.VISIBLE);
				tv_shuizi.setVisibility(View.GONE);
				tag = true;
			}
		});
		tempmodel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog1.show();
			}
		});
		// Choosing a mode stores its index and recomputes the display from the last raw reading.
		// It saves 38 − offset under "temtime" and then broadcasts "com.garnerex.threshold" so
		// other components can reload it. Example: an offset of 1.2 stores 36.8.
		lv_quanzi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position<temDatelist.size()) {
					float mbodyTemp = SharedPreferencesUitls.getfloat(
							getApplicationContext(), "bodyTemp", 0);
					tempmodel.setText(temDatelist.get(position).name);
					COMPENSATETEMP=temDatelist.get(position).tem;
					
					SharedPreferencesUitls.saveInt(getApplicationContext(), "temmodelindex", position);
					
					float threshold = temDatelist.get(position).threshold;
					
					bodyTemp=COMPENSATETEMP+mbodyTemp;
					temp_show.setText(bodyTemp+"");
					tv_temp.setText(bodyTemp+"");
					SharedPreferencesUitls.savefloat(getApplicationContext(), "temtime", 38-COMPENSATETEMP);
					Intent intent=new Intent("com.garnerex.threshold");
					getApplicationContext().sendBroadcast(intent);
				}
				// The dialog closes even when the position is out of range.
				dialog1.dismiss();
			}
		});
		// Edit dialog for one history entry. The image buttons switch between the wet panel and
		// the bowel panel, and ble_quedingle saves the choice.
		mypDialog = new Dialog(this, R.style.ble_dialog);
		mypDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mypDialog.setCancelable(true);
		Window window = mypDialog.getWindow();
		window.setContentView(R.layout.ble_dialog_4);
		ble_xuxu_iv = (ImageView) window.findViewById(R.id.ble_xuxu_iv);
		queren_1 = (ImageView) window.findViewById(R.id.queren_1);
		queren_2 = (ImageView) window.findViewById(R.id.queren_2);
		queren_3 = (ImageView) window.findViewById(R.id.queren_3);
		queren_4 = (ImageView) window.findViewById(R.id.queren_4);
		TextView chakan_biandetail = (TextView) window
				.findViewById(R.id.chakan_biandetail);
		chakan_biandetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						Bian_detail.class);
				startActivity(intent);
			}
		});
		ble_bianbian_iv = (ImageView) window.findViewById(R.id.ble_bianbian_iv);
		ble_quedingle = (ImageView) window.findViewById(R.id.ble_quedingle);
		bianbian_select1 = (LinearLayout) window
				.findViewById(R.id.bianbian_select1);
		bianbian_select2 = (LinearLayout) window
				.findViewById(R.id.bianbian_select2);
		xuxu_color1 = (LinearLayout) window.findViewById(R.id.xuxu_color1);
		xuxu_color2 = (LinearLayout) window.findViewById(R.id.xuxu_color2);
		xuxu_color3 = (LinearLayout) window.findViewById(R.id.xuxu_color3);
		xuxu_color4 = (LinearLayout) window.findViewById(R.id.xuxu_color4);
		bian_01 = (TextView) window.findViewById(R.id.bian_01);
		bian_02 = (TextView) window.findViewById(R.id.bian_02);
		bian_03 = (TextView) window.findViewById(R.id.bian_03);
		bian_04 = (TextView) window.findViewById(R.id.bian_04);
		bian_05 = (TextView) window.findViewById(R.id.bian_05);
		bian_06 = (TextView) window.findViewById(R.id.bian_06);
		bian_07 = (TextView) window.findViewById(R.id.bian_07);
		bian_08 = (TextView) window.findViewById(R.id.bian_08);
		bian_09 = (TextView) window.findViewById(R.id.bian_09);
		bian_10 = (TextView) window.findViewById(R.id.bian_10);
		bian_11 = (TextView) window.findViewById(R.id.bian_11);
		bian_12 = (TextView) window.findViewById(R.id.bian_12);
		bianliang_1 = (TextView) window.findViewById(R.id.bianliang_1);
		bianliang_2 = (TextView) window.findViewById(R.id.bianliang_2);
		bianliang_3 = (TextView) window.findViewById(R.id.bianliang_3);

		// The twelve stool type buttons work the same way: the tapped one gets the selected
		// background, the other eleven get the plain one, and BIANSTYLE takes the button's number.
		bian_01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bian_01.setBackgroundResource((R.drawable.bianbian_c2));
				bian_02.setBackgroundResource((R.drawable.bianbian_c1));
				bian_03.setBackgroundResource((R.drawable.bianbian_c1));
				bian_04.setBackgroundResource((R.drawable.bianbian_c1));
				bian_05.setBackgroundResource((R.drawable.bianbian_c1));
				bian_06.setBackgroundResource((R.drawable.bianbian_c1));
				bian_07.setBackgroundResource((R.drawable.bianbian_c1));
				bian_08.setBackgroundResource((R.drawable.bianbian_c1));
				bian_09.setBackgroundResource((R.drawable.bianbian_c1));
				bian_10.setBackgroundResource((R.drawable.bianbian_c1));
				bian_11.setBackgroundResource((R.drawable.bianbian_c1));
				bian_12.setBackgroundResource((R.drawable.bianbian_c1));
				BIANSTYLE = 1;
			}
		});
		bian_02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bian_02.setBackgroundResource((R.drawable.bianbian_c2));
				bian_01.setBackgroundResource((R.drawable.bianbian_c1));
				bian_03.setBackgroundResource((R.drawable.bianbian_c1));
				bian_04.setBackgroundResource((R.drawable.bianbian_c1));
				bian_05.setBackgroundResource((R.drawable.bianbian_c1));
				bian_06.setBackgroundResource((R.drawable.bianbian_c1));
				bian_07.setBackgroundResource((R.drawable.bianbian_c1));
				bian_08.setBackgroundResource((R.drawable.bianbian_c1));
				bian_09.setBackgroundResource((R.drawable.bianbian_c1));
				bian_10.setBackgroundResource((R.drawable.bianbian_c1));
				bian_11.setBackgroundResource((R.drawable.bianbian_c1));
				bian_12.setBackgroundResource((R.drawable.bianbian_c1));
				BIANSTYLE = 2;
			}
		});
		bian_03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bian_03.setBackgroundResource((R.drawable.bianbian_c2));
				bian_02.setBackgroundResource((R.drawable.bianbian_c1));
				bian_01.setBackgroundResource((R.drawable.bianbian_c1));
				bian_04.setBackgroundResource((R.drawable.bianbian_c1));
				bian_05.setBackgroundResource((R.drawable.bianbian_c1));
				bian_06.setBackgroundResource((R.drawable.bianbian_c1));
				bian_07.setBackgroundResource((R.drawable.bianbian_c1));
				bian_08.setBackgroundResource((R.drawable.bianbian_c1));
				bian_09.setBackgroundResource((R.drawable.bianbian_c1));
				bian_10.setBackgroundResource((R.drawable.bianbian_c1));
				bian_11.setBackgroundResource((R.drawable.bianbian_c1));
				bian_12.setBackgroundResource((R.drawable.bianbian_c1));
				BIANSTYLE = 3;
			}
		});
		bian_04.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bian_04.setBackgroundResource((R.drawable.bianbian_c2));
				bian_02.setBackgroundResource((R.drawable.bianbian_c1));
				bian_03.setBackgroundResource((R.drawable.bianbian_c1));
				bian_01.setBackgroundResource((R.drawable.bianbian_c1));
				bian_05.setBackgroundResource((R.drawable.bianbian_c1));
				bian_06.setBackgroundResource((R.drawable.bianbian_c1));
				bian_07.setBackgroundResource((R.drawable.bianbian_c1));
				bian_08.setBackgroundResource((R.drawable.bianbian_c1));
				bian_09.setBackgroundResource((R.drawable.bianbian_c1));
				bian_10.setBackgroundResource((R.drawable.bianbian_c1));
				bian_11.setBackgroundResource((R.drawable.bianbian_c1));
				bian_12.setBackgroundResource((R.drawable.bianbian_c1));
				BIANSTYLE = 4;
			}
		});
		bian_05.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bian_05.setBackgroundResource((R.drawable.bianbian_c2));
				bian_02.setBackgroundResource((R.drawable.bianbian_c1));
				bian_03.setBackgroundResource((R.drawable.bianbian_c1));
				bian_04.setBackgroundResource((R.drawable.bianbian_c1));
				bian_01.setBackgroundResource((R.drawable.bianbian_c1));
				bian_06.setBackgroundResource((R.drawable.bianbian_c1));
				bian_07.setBackgroundResource((R.drawable.bianbian_c1));
				bian_08.setBackgroundResource((R.drawable.bianbian_c1));
				bian_09.setBackgroundResource((R.drawable.bianbian_c1));
				bian_10.setBackgroundResource((R.drawable.bianbian_c1));
				bian_11.setBackgroundResource((R.drawable.bianbian_c1));
				bian_12.setBackgroundResource((R.drawable.bianbian_c1));
				BIANSTYLE = 5;
			}
		});
		bian_06.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bian_06.setBackgroundResource((R.drawable.bianbian_c2));
				bian_02.setBackgroundResource((R.drawable.bianbian_c1));
				bian_03.setBackgroundResource((R.drawable.bianbian_c1));
				bian_04.setBackgroundResource((R.drawable.bianbian_c1));
				bian_05.setBackgroundResource((R.drawable.bianbian_c1));
				bian_01.setBackgroundResource((R.drawable.bianbian_c1));
				bian_07.setBackgroundResource((R.drawable.bianbian_c1));
				bian_08.setBackgroundResource((R.drawable.bianbian_c1));
				bian_09.setBackgroundResource((R.drawable.bianbian_c1));
				bian_10.setBackgroundResource((R.drawable.bianbian_c1));
				bian_11.setBackgroundResource((R.drawable.bianbian_c1));
				bian_12.setBackgroundResource((R.drawable.bianbian_c1));
				BIANSTYLE = 6;
			}
		});
		bian_07.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bian_07.setBackgroundResource((R.drawable.bianbian_c2));
				bian_02.setBackgroundResource((R.drawable.bianbian_c1));
				bian_03.setBackgroundResource((R.drawable.bianbian_c1));
				bian_04.setBackgroundResource((R.drawable.bianbian_c1));
				bian_05.setBackgroundResource((R.drawable.bianbian_c1));
				bian_06.setBackgroundResource((R.drawable.bianbian_c1));
				bian_01.setBackgroundResource((R.drawable.bianbian_c1));
				bian_08.setBackgroundResource((R.drawable.bianbian_c1));
				bian_09.setBackgroundResource((R.drawable.bianbian_c1));
				bian_10.setBackgroundResource((R.drawable.bianbian_c1));
				bian_11.setBackgroundResource((R.drawable.bianbian_c1));
				bian_12.setBackgroundResource((R.drawable.bianbian_c1));
				BIANSTYLE = 7;
			}
		});
		bian_08.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bian_08.setBackgroundResource((R.drawable.bianbian_c2));
				bian_02.setBackgroundResource((R.drawable.bianbian_c1));
				bian_03.setBackgroundResource((R.drawable.bianbian_c1));
				bian_04.setBackgroundResource((R.drawable.bianbian_c1));
				bian_05.setBackgroundResource((R.drawable.bianbian_c1));
				bian_06.setBackgroundResource((R.drawable.bianbian_c1));
				bian_07.setBackgroundResource((R.drawable.bianbian_c1));
				bian_01.setBackgroundResource((R.drawable.bianbian_c1));
				bian_09.setBackgroundResource((R.drawable.bianbian_c1));
				bian_10.setBackgroundResource((R.drawable.bianbian_c1));
				bian_11.setBackgroundResource((R.drawable.bianbian_c1));
				bian_12.setBackgroundResource((R.drawable.bianbian_c1));
				BIANSTYLE = 8;
			}
		});
		bian_09.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bian_09.setBackgroundResource((R.drawable.bianbian_c2));
				bian_02.setBackgroundResource((R.drawable.bianbian_c1));
				bian_03.setBackgroundResource((R.drawable.bianbian_c1));
				bian_04.setBackgroundResource((R.drawable.bianbian_c1));
				bian_05.setBackgroundResource((R.drawable.bianbian_c1));
				bian_06.setBackgroundResource((R.drawable.bianbian_c1));
				bian_07.setBackgroundResource((R.drawable.bianbian_c1));
				bian_08.setBackgroundResource((R.drawable.bianbian_c1));
				bian_01.setBackgroundResource((R.drawable.bianbian_c1));
				bian_10.setBackgroundResource((R.drawable.bianbian_c1));
				bian_11.setBackgroundResource((R.drawable.bianbian_c1));
				bian_12.setBackgroundResource((R.drawable.bianbian_c1));
				BIANSTYLE = 9;
			}
		});
		bian_10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bian_10.setBackgroundResource((R.drawable.bianbian_c2));
				bian_02.setBackgroundResource((R.drawable.bianbian_c1));
				bian_03.setBackgroundResource((R.drawable.bianbian_c1));
				bian_04.setBackgroundResource((R.drawable.bianbian_c1));
				bian_05.setBackgroundResource((R.drawable.bianbian_c1));
				bian_06.setBackgroundResource((R.drawable.bianbian_c1));
				bian_07.setBackgroundResource((R.drawable.bianbian_c1));
				bian_08.setBackgroundResource((R.drawable.bianbian_c1));
				bian_09.setBackgroundResource((R.drawable.bianbian_c1));
				bian_01.setBackgroundResource((R.drawable.bianbian_c1));
				bian_11.setBackgroundResource((R.drawable.bianbian_c1));
				bian_12.setBackgroundResource((R.drawable.bianbian_c1));
				BIANSTYLE = 10;
			}
		});
		bian_11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bian_11.setBackgroundResource((R.drawable.bianbian_c2));
				bian_02.setBackgroundResource((R.drawable.bianbian_c1));
				bian_03.setBackgroundResource((R.drawable.bianbian_c1));
				bian_04.setBackgroundResource((R.drawable.bianbian_c1));
				bian_05.setBackgroundResource((R.drawable.bianbian_c1));
				bian_06.setBackgroundResource((R.drawable.bianbian_c1));
				bian_07.setBackgroundResource((R.drawable.bianbian_c1));
				bian_08.setBackgroundResource((R.drawable.bianbian_c1));
				bian_09.setBackgroundResource((R.drawable.bianbian_c1));
				bian_10.setBackgroundResource((R.drawable.bianbian_c1));
				bian_01.setBackgroundResource((R.drawable.bianbian_c1));
				bian_12.setBackgroundResource((R.drawable.bianbian_c1));
				BIANSTYLE = 11;
			}
		});
		bian_12.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bian_12.setBackgroundResource((R.drawable.bianbian_c2));
				bian_02.setBackgroundResource((R.drawable.bianbian_c1));
				bian_03.setBackgroundResource((R.drawable.bianbian_c1));
				bian_04.setBackgroundResource((R.drawable.bianbian_c1));
				bian_05.setBackgroundResource((R.drawable.bianbian_c1));
				bian_06.setBackgroundResource((R.drawable.bianbian_c1));
				bian_07.setBackgroundResource((R.drawable.bianbian_c1));
				bian_08.setBackgroundResource((R.drawable.bianbian_c1));
				bian_09.setBackgroundResource((R.drawable.bianbian_c1));
				bian_10.setBackgroundResource((R.drawable.bianbian_c1));
				bian_11.setBackgroundResource((R.drawable.bianbian_c1));
				bian_01.setBackgroundResource((R.drawable.bianbian_c1));
				BIANSTYLE = 12;
			}
		});

		// Amount buttons behave the same way: the tapped one is highlighted and BIANLIANG becomes
		// its number, 1 to 3.
		bianliang_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bianliang_1.setBackgroundResource((R.drawable.bianliang_1));
				bianliang_2.setBackgroundResource((R.drawable.bianliang_2));
				bianliang_3.setBackgroundResource((R.drawable.bianliang_2));
				BIANLIANG = 1;
			}
		});
		bianliang_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bianliang_2.setBackgroundResource((R.drawable.bianliang_1));
				bianliang_1.setBackgroundResource((R.drawable.bianliang_2));
				bianliang_3.setBackgroundResource((R.drawable.bianliang_2));
				BIANLIANG = 2;
			}
		});
		bianliang_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bianliang_3.setBackgroundResource((R.drawable.bianliang_1));
				bianliang_2.setBackgroundResource((R.drawable.bianliang_2));
				bianliang_1.setBackgroundResource((R.drawable.bianliang_2));
				BIANLIANG = 3;
			}
		});

		// Color rows show the selection with a light blue background and a visible check image;
		// XUXUCOLOR records the choice from 1 to 4.
		xuxu_color1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				xuxu_color1.setBackgroundColor(Color.parseColor("#c5e5ff"));
				xuxu_color2.setBackgroundColor(Color.parseColor("#f5f5f5"));
				xuxu_color3.setBackgroundColor(Color.parseColor("#f5f5f5"));
				xuxu_color4.setBackgroundColor(Color.parseColor("#f5f5f5"));

				queren_1.setVisibility(View.VISIBLE);
				queren_2.setVisibility(View.INVISIBLE);
				queren_3.setVisibility(View.INVISIBLE);
				queren_4.setVisibility(View.INVISIBLE);

				XUXUCOLOR = 1;
			}
		});
		xuxu_color2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				xuxu_color2.setBackgroundColor(Color.parseColor("#c5e5ff"));
				xuxu_color1.setBackgroundColor(Color.parseColor("#f5f5f5"));
				xuxu_color3.setBackgroundColor(Color.parseColor("#f5f5f5"));
				xuxu_color4.setBackgroundColor(Color.parseColor("#f5f5f5"));

				queren_2.setVisibility(View.VISIBLE);
				queren_1.setVisibility(View.INVISIBLE);
				queren_3.setVisibility(View.INVISIBLE);
				queren_4.setVisibility(View.INVISIBLE);

				XUXUCOLOR = 2;
			}
		});
		xuxu_color3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				xuxu_color3.setBackgroundColor(Color.parseColor("#c5e5ff"));
				xuxu_color2.setBackgroundColor(Color.parseColor("#f5f5f5"));
				xuxu_color1.setBackgroundColor(Color.parseColor("#f5f5f5"));
				xuxu_color4.setBackgroundColor(Color.parseColor("#f5f5f5"));

				queren_3.setVisibility(View.VISIBLE);
				queren_2.setVisibility(View.INVISIBLE);
				queren_1.setVisibility(View.INVISIBLE);
				queren_4.setVisibility(View.INVISIBLE);

				XUXUCOLOR = 3;
			}
		});
		xuxu_color4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				xuxu_color4.setBackgroundColor(Color.parseColor("#c5e5ff"));
				xuxu_color2.setBackgroundColor(Color.parseColor("#f5f5f5"));
				xuxu_color3.setBackgroundColor(Color.parseColor("#f5f5f5"));
				xuxu_color1.setBackgroundColor(Color.parseColor("#f5f5f5"));

				queren_4.setVisibility(View.VISIBLE);
				queren_2.setVisibility(View.INVISIBLE);
				queren_3.setVisibility(View.INVISIBLE);
				queren_1.setVisibility(View.INVISIBLE);

				XUXUCOLOR = 4;
			}
		});

		// Replaces the edited entry with a fresh record that keeps its times, sets is_fat from
		// isXuxu and clears the other fields. It uploads either a wet event or a bowel event with
		// style and amount. Then it marks the entry as edited, which switches its list icon, and
		// saves the whole list.
		ble_quedingle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pos < 10) {
					xuxuList.remove(pos);
					xuxuList.add(
							pos,
							new XuXuInfos().new XuxuInfoBle(xuxuInfoBle.fat_time,
									xuxuInfoBle.fat_time2, "", "", "", "", isXuxu+""));
				}
				if (isXuxu==0) {
					updata("1","1","");
				}else {
					updata("2",BIANSTYLE+"",BIANLIANG+"");
				}
				// This runs even when pos is 10 or more. In that case get throws if the list holds
				// 10 or fewer entries.
				xuxuList.get(pos).is_used = "1";
				String result = list2Json(xuxuList);
				SharedPreferencesUitls.saveString(getApplicationContext(),
						"blexuxulishi", result);
				xxInfo.notifyDataSetChanged();
				mypDialog.dismiss();
			}
		});
		ble_xuxu_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isXuxu = 0;
				xuxuCheck();
			}
		});

		ble_bianbian_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isXuxu = 1;
				bianbiancheck();
			}
		});
		// The adapter is created here, after the alarm and edit handlers have been set up, so
		// those handlers only call notifyDataSetChanged once initView has run.
		xxInfo = new XxInfo();
		ble_xx_listview = (ListView) findViewById(R.id.ble_xx_listview);
		iv_sleep_big = (ImageView) findViewById(R.id.iv_sleep_big);
		ll_sleep = (RelativeLayout) findViewById(R.id.ll_sleep);
		rl_jump_sleep_big = (RelativeLayout) findViewById(R.id.rl_jump_sleep_big);
		tv_battey = (TextView) findViewById(R.id.tv_battey);
		iv_sleep_postures = (ImageView) findViewById(R.id.iv_sleep_postures);
		sleepTag = SharedPreferencesUitls.getString(getApplicationContext(),
				"zwhSleepTag", "");
		String zwhBatteryCount = SharedPreferencesUitls.getString(
				getApplicationContext(), "zwhBatteryCount", "-1");
		// The value is saved as a decimal string by the receiver. The default "-1" takes the first
		// branch and leaves the label blank.
		int BatteryCount = Integer.parseInt(zwhBatteryCount);
		if (BatteryCount < 0) {
			tv_battey.setText("");
		} else if (BatteryCount <= 20) {
			tv_battey.setText(BatteryCount + "%");
			tv_battey.setTextColor(Color.parseColor("#e60200"));
		} else {
			tv_battey.setText(BatteryCount + "%");
			tv_battey.setTextColor(Color.parseColor("#ffffff"));
		}

		if (!"".equals(sleepTag)) {
			rl_jump_sleep_big.setVisibility(View.VISIBLE);
		}
		// Restores the last posture saved by the receiver. Each tag sets the label, rating and
		// images that the receiver sets when it detects that posture. Tag "2" uses an animation
		// resource and starts it.
		if (sleepTag.equals("1")) {
			tv_shuizi.setText("帝王睡");
			show_rating_bar.setRating(5f);
			iv_sleep_postures.setBackgroundResource(R.drawable.zwh_sleep_lie);
			iv_sleep_big.setBackgroundResource(R.drawable.zwh_sleep_lie_big);
		} else if (sleepTag.equals("2")) {
			tv_shuizi.setText("趴趴睡");
			show_rating_bar.setRating(2f);
			iv_sleep_postures.setBackgroundResource(R.drawable.zwh_sleep_pazhe);
			iv_sleep_big.setBackgroundResource(R.anim.zwh_sleep_pazhe_anim);
			startAnimation(true);
		} else if (sleepTag.equals("3")) {
			tv_shuizi.setText("坐坐乐");
			show_rating_bar.setRating(5f);
			iv_sleep_postures.setBackgroundResource(R.drawable.zwh_sleep_sit);
			iv_sleep_big.setBackgroundResource(R.drawable.zwh_sleep_sit_big);
		} else if (sleepTag.equals("4")) {
			tv_shuizi.setText("左扭扭");
			show_rating_bar.setRating(4f);
			iv_sleep_postures.setBackgroundResource(R.drawable.zwh_sleep_left);
			iv_sleep_big.setBackgroundResource(R.drawable.zwh_sleep_left_big);
		} else if (sleepTag.equals("5")) {
			tv_shuizi.setText("右扭扭");
			show_rating_bar.setRating(4f);
			iv_sleep_postures.setBackgroundResource(R.drawable.zwh_sleep_right);
			iv_sleep_big.setBackgroundResource(R.drawable.zwh_sleep_right_big);
		}
		ble_xx_listview.setAdapter(xxInfo);
		// Opens the edit dialog in the mode of the tapped entry ("0" means wet, anything else
		// means bowel) and remembers the position for the confirm button.
		ble_xx_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				xuxuInfoBle = xuxuList.get(position);
				if ("0".equals(xuxuInfoBle.is_fat)) {
					isXuxu = 0;
					xuxuCheck();
				} else {
					isXuxu = 1;
					bianbiancheck();
				}
				pos = position;
				mypDialog.show();
			}
		});

		// Toggles between the posture label and the temperature with sleep details. With no
		// recorded posture it always falls back to the label view.
		rl_jump_sleep_big.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("".equals(sleepTag)||tag) {
					ll_sleep.setVisibility(View.GONE);
					tv_temp.setVisibility(View.GONE);
					tv_shuizi.setVisibility(View.VISIBLE);
					tag = false;
				} else {
					ll_sleep.setVisibility(View.VISIBLE);
					tv_temp.setVisibility(View.VISIBLE);
					tv_shuizi.setVisibility(View.GONE);
					tag = true;
				}
			}
		});
		ll_sleep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_sleep.setVisibility(View.GONE);
				tv_temp.setVisibility(View.GONE);
				tv_shuizi.setVisibility(View.VISIBLE);
				tag = false;
			}
		});
	}

	// 图片动画
	private void startAnimation(boolean start) {
		// The cast requires the current background to be an animation; it is only called right
		// after the animated resource has been set. The start or stop is posted so it runs after
		// the view is attached.
		final AnimationDrawable animationDrawable = (AnimationDrawable) iv_sleep_big
				.getBackground();
		iv_sleep_big.post(new Runnable() {
			@Override
			public void run() {
				if (start) {
					animationDrawable.start();
				} else {
					animationDrawable.stop();
				}
			}
		});
	}

	/**
	 * Switches the edit dialog to the bowel panel and swaps both images to show which mode is
	 * active.
	 */
	private void bianbiancheck() {
		ble_xuxu_iv.setImageResource((R.drawable.ble_xuxu_02));
		ble_bianbian_iv.setImageResource((R.drawable.ble_bianbian_01));
		bianbian_select2.setVisibility(View.VISIBLE);
		bianbian_select1.setVisibility(View.GONE);
	}

	/**
	 * Switches the edit dialog back to the wet panel, the reverse of bianbiancheck.
	 */
	private void xuxuCheck() {
		ble_xuxu_iv.setImageResource((R.drawable.ble_xuxu_01));
		ble_bianbian_iv.setImageResource((R.drawable.ble_bianbian_02));
		bianbian_select1.setVisibility(View.VISIBLE);
		bianbian_select2.setVisibility(View.GONE);
	}

	private int[] temStatus;
	/**
	 * Returns 43 background images ordered by whole degrees, indexed as (int)(temp − 5) by
	 * onCreate and setValue.
	 */
	private int[] getTemStatus() {
		int [] temS={
				R.drawable.at_ble_bg1,R.drawable.at_ble_bg2,R.drawable.at_ble_bg3,R.drawable.at_ble_bg4,R.drawable.at_ble_bg5,
				R.drawable.at_ble_bg6,R.drawable.at_ble_bg7,R.drawable.at_ble_bg8,R.drawable.at_ble_bg9,R.drawable.at_ble_bg10,
				R.drawable.at_ble_bg11,R.drawable.at_ble_bg12,R.drawable.at_ble_bg13,R.drawable.at_ble_bg14,R.drawable.at_ble_bg15,
				R.drawable.at_ble_bg16,R.drawable.at_ble_bg17,R.drawable.at_ble_bg18,R.drawable.at_ble_bg19,R.drawable.at_ble_bg20,
				R.drawable.at_ble_bg21,R.drawable.at_ble_bg22,R.drawable.at_ble_bg23,R.drawable.at_ble_bg24,R.drawable.at_ble_bg25,
				R.drawable.at_ble_bg26,R.drawable.at_ble_bg27,R.drawable.at_ble_bg28,R.drawable.at_ble_bg29,R.drawable.at_ble_bg30,
				R.drawable.at_ble_bg31,R.drawable.at_ble_bg32,R.drawable.at_ble_bg33,R.drawable.at_ble_bg34,R.drawable.at_ble_bg35,
				R.drawable.at_ble_bg36,R.drawable.at_ble_bg37,R.drawable.at_ble_bg38,R.drawable.at_ble_bg39,R.drawable.at_ble_bg40,
				R.drawable.at_ble_bg41,R.drawable.at_ble_bg42,R.drawable.at_ble_bg43};
		return temS;
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			String mDeviceName = intent
					.getStringExtra("asww.xuxubao.action.EXTRA_DEVICE_NAME");
			String mDeviceAddress = intent
					.getStringExtra("asww.xuxubao.action.EXTRA_DEVICE_ADDRESS");
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// Reads the current state from the adapter rather than from the intent extra.
				// States other than on and off, such as the turning states, only print a message.
				switch (mBtAdapter.getState()) {
				case BluetoothAdapter.STATE_ON:
					if (adress != null && !"".equals(adress)) {
						ble_xx_listview.setVisibility(View.VISIBLE);
						ble_scanning.setVisibility(View.INVISIBLE);
						rl_jump_sleep_big.setVisibility(View.VISIBLE);
					} else {
						ble_xx_listview.setVisibility(View.INVISIBLE);
						ble_scanning.setVisibility(View.VISIBLE);
						rl_jump_sleep_big.setVisibility(View.GONE);
					}
					ble_off.setVisibility(View.INVISIBLE);
					break;
				case BluetoothAdapter.STATE_OFF:
					ble_off.setVisibility(View.VISIBLE);
					ble_xx_listview.setVisibility(View.INVISIBLE);
					ble_scanning.setVisibility(View.INVISIBLE);
					rl_jump_sleep_big.setVisibility(View.GONE);
					break;
				default:
					System.out
							.println("BleHomeActivity.BroadcastReceiver----Fragment1---Action STATE CHANGED not processed ");
					break;
				}

			} else if ("com.garnerex.ble.common.ACTION_GATT_CONNECTED".equals(action)) {
				int status = intent.getIntExtra("com.garnerex.ble.common.EXTRA_STATUS",
						BluetoothGatt.GATT_FAILURE);
			} else if ("com.garnerex.ble.common.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				int status = intent.getIntExtra("com.garnerex.ble.common.EXTRA_STATUS",
						BluetoothGatt.GATT_FAILURE);
				if (status != BluetoothGatt.GATT_SUCCESS) {
					System.out
							.println("BleHomeActivity.BroadcastReceiver---Disconnect failed. Status: "+ status);
				}
			} else if ("com.garnerex.ble.common.ACTION_DATA_NOTIFY".equals(action)) {
				// A notify means data is arriving, so the history list replaces the scanning and
				// "no BLE" views before the payload is parsed.
				no_ble_true.setVisibility(View.INVISIBLE);
				ble_xx_listview.setVisibility(View.VISIBLE);
				ble_scanning.setVisibility(View.INVISIBLE);
				byte[] data = intent.getByteArrayExtra("com.garnerex.ble.common.EXTRA_DATA");
				setValue(data);
				// The status extra is mapped to a connection text; the value 7 has its own text,
				// and unknown values fall through to the last label.
				int netmode = intent.getIntExtra("com.garnerex.ble.common.EXTRA_STATUS", -1);
				if (netmode == BluetoothGatt.GATT_SUCCESS) {
					connectStatus = "连接成功";
				} else if (netmode == BluetoothGatt.GATT_FAILURE) {
					connectStatus = "连接失败";
				} else if (netmode == 7) {
					connectStatus = "连接断开";
				} else {
					connectStatus = "正在连接";
				}
			} else if ("com.xuxubao.ACTION_STARTWARNING".equals(action)) {
				String BleDAta = intent.getStringExtra("BleDAta");
				if ("ISXUXU".equals(BleDAta)) {
					System.out.println("BluetoothLeService.ACTION_STARTWARNING  ISXUXU ");
					mDialg.show();
				} else if ("HTEM".equals(BleDAta)) {
					mDialg2.show();
				}
			} else if ("com.xuxubao.ACTION_STARTWARNING_PASHUI".equals(action)) {
				// Checked so that repeated prone-sleep broadcasts do not stack calls on an already
				// visible dialog.
				if (!mDialg1.isShowing()) {
					mDialg1.show();
					System.out.println("趴趴睡提请走了没");
				}
			}
			if ("com.garnerex.ble.common.ACTION_DATA_READ".equals(action)) {
				byte[] value = intent.getByteArrayExtra("com.garnerex.ble.common.EXTRA_DATA");
				// Payload layout as read here: byte 0 battery, byte 1 stored as age but not used,
				// bytes 2–4 the x, y, z values. Shorter arrays are ignored.
				if (value != null && value.length >= 5) {
					// Bytes are signed, so values above 127 read as negative. The label turns red
					// at 10 or below, a different cutoff from the 20 that initView uses for the
					// saved value.
					int battetyCount = value[0];
					int age = value[1];
					if (battetyCount <= 10) {
						tv_battey.setText(battetyCount + "%");
						tv_battey.setTextColor(Color.parseColor("#e60200"));
					} else {
						tv_battey.setText(battetyCount + "%");
						tv_battey.setTextColor(Color.parseColor("#74c62b"));
					}
					SharedPreferencesUitls.saveString(getApplicationContext(),"zwhBatteryCount", battetyCount + "");
					double x = value[2];
					double y = value[3];
					double z = value[4];
					// The posture panel is shown whenever all three values are non-zero, even if
					// no posture below matches.
					if (x != 0 && y != 0 && z != 0) {
						 rl_jump_sleep_big.setVisibility(View.VISIBLE);
					}
					// Posture is checked in order, z first and then y or x with z between −2 and
					// 1, so the first rule that matches wins. Example: x=3, y=−4, z=0 gives tag
					// "3" because the y rule is tested before the x rule. Each match saves its
					// tag, which initView reads to restore the view.
					if (z == 3 || z == 4) {
						rl_jump_sleep_big.setVisibility(View.VISIBLE);
						iv_sleep_postures.setBackgroundResource(R.drawable.zwh_sleep_lie);
						iv_sleep_big.setBackgroundResource(R.drawable.zwh_sleep_lie_big);
						show_rating_bar.setRating(5f);
						tv_shuizi.setText("帝王睡");
						sleepTag = "1";
						SharedPreferencesUitls.saveString(getApplicationContext(), "zwhSleepTag", sleepTag);
					} else if (z == -5 || z == -4) {
						ll_sleep.setVisibility(View.VISIBLE);
						tv_temp.setVisibility(View.VISIBLE);
						tv_shuizi.setVisibility(View.GONE);
						rl_jump_sleep_big.setVisibility(View.VISIBLE);
						iv_sleep_postures.setBackgroundResource(R.drawable.zwh_sleep_pazhe);
						show_rating_bar.setRating(2f);
						tv_shuizi.setText("趴趴睡");
						sleepTag = "2";
						iv_sleep_big.setBackgroundResource(R.anim.zwh_sleep_pazhe_anim);
						startAnimation(true);
						SharedPreferencesUitls.saveString(getApplicationContext(), "zwhSleepTag", sleepTag);
					} else if ((y == -5 || y == -4)&& (z == -2  || z == -1 || z == 0 || z == 1 )) {
						sleepTag = "3";
						rl_jump_sleep_big.setVisibility(View.VISIBLE);
						show_rating_bar.setRating(5f);
						tv_shuizi.setText("坐坐乐");
						SharedPreferencesUitls.saveString(getApplicationContext(), "zwhSleepTag", sleepTag);
						iv_sleep_postures.setBackgroundResource(R.drawable.zwh_sleep_sit);
						iv_sleep_big.setBackgroundResource(R.drawable.zwh_sleep_sit_big);
					} else if ((x == 3 || x == 4) && (z == -2  || z == -1 || z == 0 || z == 1 )) {
						rl_jump_sleep_big.setVisibility(View.VISIBLE);
						sleepTag = "4";
						show_rating_bar.setRating(4f);
						tv_shuizi.setText("左扭扭");
						SharedPreferencesUitls.saveString(getApplicationContext(), "zwhSleepTag", sleepTag);
						iv_sleep_postures.setBackgroundResource(R.drawable.zwh_sleep_left);
						iv_sleep_big.setBackgroundResource(R.drawable.zwh_sleep_left_big);
					} else if ((x == -5 || x == -4) && (z == -2  || z == -1 || z == 0 || z == 1 )) {
						rl_jump_sleep_big.setVisibility(View.VISIBLE);
						sleepTag = "5";
						show_rating_bar.setRating(4f);
						tv_shuizi.setText("右扭扭");
						SharedPreferencesUitls.saveString(getApplicationContext(), "zwhSleepTag", sleepTag);
						iv_sleep_postures.setBackgroundResource(R.drawable.zwh_sleep_right);
						iv_sleep_big.setBackgroundResource(R.drawable.zwh_sleep_right_big);
					}
					// Always true inside this block because length was already checked to be at
					// least 5; it only logs the five bytes.
					if (value != null && value.length > 4) {
						System.out
								.println("value坐标value[0]=" + value[0]
										+ "value[1]=" + value[1] + "value[2]="
										+ value[2] + "value[3]=" + value[3]
										+ "value[4]=" + value[4]);
					}
				}
			}
		}
	};

	/**
	 * Decodes a temperature notify. Bytes 0 and 1 form a big-endian value in tenths of a degree,
	 * with byte 0 kept signed. Example: 0x01, 0x6C gives 256 + 108 = 364, which is 36.4, and 37.6
	 * after the default offset. The raw value is saved so that onCreate and the mode picker can
	 * recompute it with a different offset.
	 */
	public void setValue(byte[] value) {
		lastValue = value;

		if (value != null && value.length >= 3) {
			Log.e("睡姿标记位", "value的长度" + value.length);
			int v = value[0] * 256 + (value[1] & 0xff);
			float mbodyTemp = v / 10f;
			int urineStatus = value[2] & 0xff;
			Log.e("urineStatus", urineStatus + "");
			// Bits of byte 2, most significant first; substring(4, 7) takes bits 3, 2 and 1.
			// Example: 0x0A gives "00001010" and then "101". Both results are only logged.
			String xuxu = byteToBit(value[2]);
			Log.e("嘘嘘和睡姿标记位", xuxu);
			String xuxuV = xuxu.substring(4, 7);
			Log.e("睡姿标记位2", xuxuV);
			String currentTime = getCurrentTime();
			// Same banding as in onCreate, but applied to the freshly compensated value.
			int si=(int) (COMPENSATETEMP+mbodyTemp-5f);
			if (change_tem_status!=null) {
				if (si<=5) {
					change_tem_status.setBackgroundResource(temStatus[0]);
				}else if (si>=temStatus.length-1) {
					change_tem_status.setBackgroundResource(temStatus[42]);
				}else {
					change_tem_status.setBackgroundResource(temStatus[si]);
				}
			}
			SharedPreferencesUitls.savefloat(getApplicationContext(),
					"bodyTemp", mbodyTemp);
			SharedPreferencesUitls.saveString(getApplicationContext(),
					"currentTime", currentTime);
			bodyTemp=COMPENSATETEMP+mbodyTemp;
			temp_show.setText(bodyTemp+"");
			tv_temp.setText(bodyTemp+"");
			showTempStatus(bodyTemp);
		}

	}

	/**
	 * Each shift masks one bit, so sign extension of negative bytes does not matter. Example: −1
	 * gives "11111111".
	 */
	public String byteToBit(byte b) {
		return "" + (byte) ((b >> 7) & 0x1) + (byte) ((b >> 6) & 0x1)
				+ (byte) ((b >> 5) & 0x1) + (byte) ((b >> 4) & 0x1)
				+ (byte) ((b >> 3) & 0x1) + (byte) ((b >> 2) & 0x1)
				+ (byte) ((b >> 1) & 0x1) + (byte) ((b >> 0) & 0x1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 移除handler的回调的任务
		if (listHandler != null && showListR != null) {
			listHandler.removeCallbacks(showListR);
		}
		// Pairs with registerReceiver in onCreate. Unregistering a receiver that was not
		// registered throws, so the two must stay matched.
		unregisterReceiver(mReceiver);
	}

	/**
	 * Wall-clock timestamp in local time, stored as fat_time and saved with each temperature
	 * reading.
	 */
	public String getCurrentTime() {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间

		return formatter.format(curDate);

	}

	public class Myholder {
		public ImageView is_fat1, beizhu_icon;
	}

	private class TempHodler {
		public TextView tv_quanzi_detail;
	}

	/**
	 * Rows of the temperature mode picker, one per temDatelist entry, showing its name. getItem
	 * returns the position, not the entry.
	 */
	class TempModelAdapter extends BaseAdapter {
		private TempHodler tempHodler;
		View view;

		@Override
		public int getCount() {
			return temDatelist.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Holder pattern: a recycled row already carries its TempHodler as a tag, so only new
			// rows are inflated.
			if (convertView == null) {
				tempHodler = new TempHodler();
				view = View.inflate(getApplicationContext(),
						R.layout.zwh_quanzi_dialog_item2, null);
				tempHodler.tv_quanzi_detail = (TextView) view
						.findViewById(R.id.tv_quanzi_detail);
				view.setTag(tempHodler);
			} else {
				view = convertView;
				tempHodler = (TempHodler) view.getTag();
			}
			tempHodler.tv_quanzi_detail.setText(temDatelist.get(position).name);
			return view;
		}
	}

	/**
	 * Rows of the event history, backed directly by xuxuList, so any change to the list needs
	 * notifyDataSetChanged. getItem and getItemId return placeholders because click handling
	 * indexes xuxuList by position itself.
	 */
	private class XxInfo extends BaseAdapter {
		private Myholder myholder;
		private View view;

		@Override
		public int getCount() {
			return xuxuList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			XuXuInfos.XuxuInfoBle xuxuInfoBle = xuxuList.get(position);
			if (convertView == null) {
				view = View.inflate(getApplicationContext(),
						R.layout.lv_item_ble, null);
				myholder = new Myholder();
				myholder.is_fat1 = (ImageView) view.findViewById(R.id.is_fat1);
				view.setTag(myholder);
			} else {
				view = convertView;
				myholder = (Myholder) view.getTag();
			}
			// Only is_fat1 is cached in the holder. The other three views are looked up on every
			// call, which still works for recycled rows.
			ImageView beizhu_icon = (ImageView) view
					.findViewById(R.id.beizhu_icon);
			TextView xuxushijian = (TextView) view
					.findViewById(R.id.xuxushijian);
			TextView xuxu_type = (TextView) view
					.findViewById(R.id.xuxu_type);
			if ("0".equals(xuxuInfoBle.is_fat)) {
				myholder.is_fat1.setImageResource(R.drawable.xx_left);
				xuxu_type.setText("嘘嘘");
			} else {
				myholder.is_fat1.setImageResource(R.drawable.bb_left);
				xuxu_type.setText("便便");
			}
			// Entries confirmed through the edit dialog carry is_used "1" and show the edited
			// icon.
			if ("1".equals(xuxuInfoBle.is_used)) {
				beizhu_icon.setImageResource(R.drawable.ble_contents_edit_true);
			} else {
				beizhu_icon.setImageResource(R.drawable.ble_contents_edit);
			}
			// fat_time2 is in minutes since the epoch, as is getCurrentTime2, so the relative text
			// is computed in minutes.
			xuxushijian.setText(getConTime(xuxuInfoBle.fat_time2));
			return view;
		}
	}

	/**
	 * Writes the same field names that GsonUtils reads back into XuXuInfos.XuxuInfoBle. The array
	 * is wrapped under "xuxuList" so prosseceBleresult can parse it as an XuXuInfos. A failed put
	 * leaves that object partly filled but still adds it.
	 */
	public String list2Json(List<XuXuInfos.XuxuInfoBle> list) {
		JSONArray xxInfoList = new JSONArray();
		for (XuXuInfos.XuxuInfoBle info : list) {
			JSONObject xxInfo = new JSONObject();
			try {
				xxInfo.put("bianstyle", info.bianstyle);
				xxInfo.put("bianliang", info.bianliang);
				xxInfo.put("biancolor", info.biancolor);
				xxInfo.put("fat_time", info.fat_time);
				xxInfo.put("fat_time2", info.fat_time2);
				xxInfo.put("is_fat", info.is_fat);
				xxInfo.put("is_used", info.is_used);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			xxInfoList.put(xxInfo);
		}
		return "{\"xuxuList\":" + xxInfoList.toString() + "}";
	}

	/**
	 * The age is in minutes. Below 0 shows nothing, 0 shows the "just now" text, and below 60
	 * shows minutes. Below 3600 it shows hours and leftover minutes: 90 gives 1 hour 30 minutes.
	 * Below 86400 it shows days from (cc/60)/24: 1500 gives 25 hours, so 1 day. Larger ages are
	 * divided further into months or years by the same chain.
	 */
	public String getConTime(long time) {
		long cc = getCurrentTime2() - time;
		String s = "";
		if (cc < 0) {
			s = "";
		} else if (cc < 1) {
			s = "刚刚";
		} else if (cc < 60) {
			s = cc + "分钟前";
		} else if (cc < 3600) {
			int t = (int) (cc / 60);
			int s1 = (int) (cc % 60);
			if (cc % 60 == 0) {
				s = t + "小时前";
			} else {
				s = t + "小时" + s1 + "分钟前";
			}
		} else if (cc < 60 * 60 * 24) {
			int t = (int) (cc / 60);
			int d = t / 24;
			s = d + "天前";
		} else if (cc < 60 * 60 * 24 * 30) {
			int t = (int) (cc / 60);
			int d = t / 24;
			int m = d / 30;
			s = m + "个月前";
		} else {
			int t = (int) (cc / 60);
			int d = t / 24;
			int y = d / 365;
			s = y + "年以前";
		}
		return s;
	}

	// 获取转变成分钟的时间
	public long getCurrentTime2() {
		// Minutes since the epoch. The division keeps the value well inside int range before it is
		// widened back to long.
		Date curDate = new Date(System.currentTimeMillis());
		return (int) (curDate.getTime() / 60000);
	}

	/**
	 * Uploads one event on a new thread. The GET URL is built from the saved phone number, the
	 * send endpoint and the three arguments: type "1" or "2", the category, and the amount, which
	 * is empty for wet events. The response is only printed, and a failure shows a short toast.
	 */
	public void updata(final String type, final String cateid,
			final String wet) {
				new Thread(new Runnable() {
				@Override
				public void run() {
					String updata = MyHttpUtils.updateUrl(
							MyHttpConfig.HttpGet,SharedPreferencesUitls.getString(getApplicationContext(), "PhoneNumber", ""),
							"", MyHttpConfig.sendbabyxuxu, type,
							cateid, wet);
					HttpUtils httpUtils = new HttpUtils();
					System.out.println("updata         " + updata);
					httpUtils.send(HttpRequest.HttpMethod.GET, updata, null,
							new RequestCallBack<String>() {
								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									String result = responseInfo.result;
									System.out.println("updata  result " + result);
								}

								@Override
								public void onFailure(HttpException error, String msg) {
									Toast.makeText(getApplicationContext(), "网络拥挤", Toast.LENGTH_SHORT).show();
								}
							});

				}
			}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1023 is the code used for the enable-Bluetooth request. A broadcast asks the BLE side to
		// start connecting whatever the user chose.
		if (requestCode == 1023) {
			Intent startScanAction = new Intent("com.garnerex.ble.STARTCONNECTDEVICE");
			sendBroadcast(startScanAction);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The phone number saved at login is shown as the device label; without one, a login
		// prompt is shown.
		if (snnum != null && !"".equals(snnum)) {
			sn_num.setText(snnum);
		} else {
			sn_num.setText("登录后查看");
		}
		// A launch with PaShui "001" opens the prone-sleep alarm. The extra is removed so that a
		// later onStart does not show it again.
		String paShui = getIntent().getStringExtra("PaShui");
		if ("001".equals(paShui)) {
			mDialg1.show();
		}
		getIntent().removeExtra("PaShui");
	}
}
