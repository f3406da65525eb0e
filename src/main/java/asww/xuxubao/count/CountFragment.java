/*
 * Shows the user's list of bound devices and lets the user open, edit, unbind or add one. On view
 * creation it reads the stored user id and a phone-derived device id, builds the list URL,
 * requests the list when a user id exists, and replays the last cached reply. getHttpData fetches
 * the list. A reply with result "1" goes to ProcessData, which refills data1 and refreshes the
 * adapter, and is saved under "countbaby". A long press stores the chosen device's fields in
 * shared fields that the update and delete buttons read later. Returning from any launched screen
 * reloads the list when a user id is stored.
 */
package asww.xuxubao.count;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import asww.httpconfig.ZwhHttpUtils;
import asww.utils.GsonUtils;
import asww.utils.MyListView;
import asww.utils.SharedPreferencesUitls;
import asww.utils.ZwhHttpValueUtils;
import asww.xuxubao.R;

import com.garnerex.xuxubaoapp.bean.MyXuXuBaoInfo;
import com.garnerex.xuxubaoapp.login.XuxubaoLogin;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CountFragment extends Fragment {
	public CountFragment() {
		super();
	}

	private RelativeLayout add_device;
	private MyDeviceAdapter myDeviceAdapter;
	/**
	 * Rows shown by the adapter. ProcessData clears and refills this same list object, so the
	 * adapter never needs rebinding for new data.
	 */
	private List<MyXuXuBaoInfo.BindInfo> data1;
	private MyListView my_device;
	private LinearLayout ll_myxuxubao;
	private Button bt_update,bt_delete,bt_quxiao;
	private String path;
	/**
	 * Last parsed server list. myGetGsonValue replaces it only for a non-empty reply, so an empty
	 * reply leaves the previous list here.
	 */
	private List<MyXuXuBaoInfo.BindInfo> dataList1;
	/**
	 * Phone identifier sent with every request. It falls back to a fixed marker string when the
	 * telephony service returns null or empty.
	 */
	private String deviceId;
	public static final String SHOW_DATA = "com.garnerex.xuxubao.SHOW_DATA";
	/**
	 * 登录成功后返回的user_id
	 */
	private String muser_id;
	/**
	 * Together with aliase, is_app_message, is_email, is_message and end_time, this holds the row
	 * that was long-pressed most recently; bt_update and bt_delete read these values.
	 */
	private String device_id;
	private Dialog dialogLoad;
	private RelativeLayout content_bg;
	private View mainView;
	private String aliase;
	private String is_app_message;
	private String is_email;
	private String is_message;
	private String end_time;
	private ImageView ll_login_bt;
	private boolean mBleSupported;


	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mainView = View.inflate(getActivity(), R.layout.ble_scan_view, null);
		// An empty string means no user is stored, and each list request below is skipped in that
		// case.
		muser_id = SharedPreferencesUitls.getString(getActivity(),"muser_id", "");
		TelephonyManager telManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = telManager.getDeviceId();
		if (deviceId == null || "".equals(deviceId)) {
			deviceId = "can't_find_deviceId";
		}
		path = ZwhHttpUtils.getDataByUrl(1, 1000, deviceId,"",muser_id, "xty.userdevice.get", "" ,"");
		
		// The dialog must exist before getHttpData, which shows it straight away.
		initDialogLoad();
		// 已登录时才请求设备列表
		if(!"".equals(muser_id)){
		getHttpData(path);
		}
		// Must exist before initView builds the adapter and before ProcessData runs.
		data1=new ArrayList<MyXuXuBaoInfo.BindInfo>();
		// 初始化widget对象 和 listener
		initView();
		initListener();
		// Local copy re-read from preferences; it shadows the field for the rest of this method.
		String muser_id = SharedPreferencesUitls.getString(getActivity(), "muser_id", "");
		// With no stored user the login screen opens under request code 1209, and onActivityResult
		// loads the list if a user id is stored afterwards.
		if (muser_id == null || "".equalsIgnoreCase(muser_id)) {
			Intent intent = new Intent(getActivity(),XuxubaoLogin.class);
			startActivityForResult(intent, 1209);
		} 
		if (!"".equals(muser_id)){
			String path = ZwhHttpUtils.getDataByUrl(1, 1000, deviceId,"", muser_id,"xty.userdevice.get", "" ,"");
			getHttpData(path);
		}
		// 之前缓存的数据, 上一次设备返回的数据
		String cacheresult = SharedPreferencesUitls.getString(getActivity(),"countbaby", "");
		// Replaying the cache fills the list before any network reply arrives; ProcessData also
		// dismisses the loading dialog.
		if (cacheresult != null && !"".equals(cacheresult)) {
			ProcessData(cacheresult);
		}
		return mainView;
	}
	
	// 1 - 从GET请求得到数据
		public void getHttpData(final String path) {
			// The loading dialog is dismissed by ProcessData on result "1" and by the callbacks on
			// any other answer or a failure. A fragment that has left its activity ignores the answer.
			dialogLoad.show();	
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					HttpUtils  httpUtils = new HttpUtils(ZwhHttpValueUtils.HTTP_VALUES);
					httpUtils.send(HttpRequest.HttpMethod.GET, path, null,
							new RequestCallBack<String>() {
						private String msg;
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (getActivity() == null) {
								return;
							}
							String result = responseInfo.result;
							System.out.println(result);
									// If the body is not JSON or lacks "result", msg stays null,
									// so the else branch only closes the dialog.
									try {
										JSONObject jsonObject;
										jsonObject = new JSONObject(result);
										msg = jsonObject.getString("result");
										} catch (JSONException e) {
										e.printStackTrace();
										}
									if ("1".equals(msg)) {
									ProcessData(result);
									// Only replies with result "1" are cached, so the replay in
									// onCreateView shows the last such list.
									SharedPreferencesUitls.saveString(getActivity(), "countbaby",result);
									}else {
									dialogLoad.dismiss();
									}
								
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							if (getActivity() == null) {
								return;
							}
							dialogLoad.dismiss();
							Toast.makeText(getActivity(), "网络拥挤", Toast.LENGTH_SHORT).show();
							}
					});
				}
			}).start();
		}
		
		/**
		 * Rebuilds the rows from a raw reply: parse it, copy the rows into data1, toggle the
		 * empty-state background, then notify the adapter.
		 */
		private void ProcessData(String result){
			dialogLoad.dismiss();
			data1.clear();
			myGetGsonValue(result);
			if (dataList1 != null) {
				for (int i = 0; i < dataList1.size(); i++) {
					data1.add(dataList1.get(i));
				}
			}
			// The empty background shows only when data1 is empty and mBleSupported is false; for
			// example, 0 devices gives VISIBLE and 2 devices gives INVISIBLE.
			if(!mBleSupported&&data1.size()==0){
				content_bg.setVisibility(View.VISIBLE);
			}else {	
				content_bg.setVisibility(View.INVISIBLE);
			}
			myDeviceAdapter.notifyDataSetChanged();
		}
		
		/***
		 * Gson解析数据
		 * @param result
		 */
		private void myGetGsonValue(String result){
			if(result!= null && !"".equals(result)){
				MyXuXuBaoInfo myXuXuBaoInfo =GsonUtils.json2Bean(result, MyXuXuBaoInfo.class);
				dataList1 = myXuXuBaoInfo.dataList;
			}			
		}
		
		/***
		 * 初始化控件
		 */
		private void initView(){
			content_bg = (RelativeLayout)mainView.findViewById(R.id.content_bg);
			ll_myxuxubao = (LinearLayout)mainView.findViewById(R.id.ll_myxuxubao);
			ll_login_bt = (ImageView)mainView.findViewById(R.id.ll_login_bt);
			add_device = (RelativeLayout) mainView.findViewById(R.id.add_device);
			/***
			 * adapter
			 */
 			myDeviceAdapter = new MyDeviceAdapter();
 			my_device = (MyListView)mainView.findViewById(R.id.my_device);
 			// The adapter reads data1 directly, so later changes appear only after
 			// notifyDataSetChanged.
 			my_device.setAdapter(myDeviceAdapter);
 			bt_update = (Button) mainView.findViewById(R.id.bt_update);
 			bt_delete = (Button) mainView.findViewById(R.id.bt_delete);
 			bt_quxiao = (Button) mainView.findViewById(R.id.bt_quxiao);
		}
		
		public Handler mhand = new Handler();
		
		/**
		 * getItem and getItemId carry no data, so the click handlers index data1 by position
		 * instead.
		 */
		private class MyDeviceAdapter extends BaseAdapter{
			/**
			 * The holder, view and row item are fields that each getView call overwrites; they
			 * carry no state between calls.
			 */
			private viewHolder viewHolder;
			private View view;
			private MyXuXuBaoInfo.BindInfo bindInfo;

			@Override
			public int getCount() {
				return data1.size();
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
			public View getView(final int position, View convertView, ViewGroup parent) {
				bindInfo = data1.get(position);
				// A row is inflated only when no recycled view is given. On reuse, the holder
				// stored as the tag avoids another findViewById.
				if(convertView==null){
					viewHolder = new viewHolder();
					view = View.inflate(getActivity(), R.layout.device_item_info1, null);
					viewHolder.device_name2 = (TextView) view.findViewById(R.id.device_name);
					view.setTag(viewHolder);
				}else{
					view = convertView;
					viewHolder = (viewHolder) view.getTag();
				}
				viewHolder.device_name2.setText(bindInfo.aliase);
				return view;
			}
			
		}
		
		public class viewHolder{
			public TextView device_name2;
		}
		
		private void initDialogLoad() {
			// Loading dialog shared by every list load; touching outside it does not close it.
			dialogLoad = new Dialog(getActivity(), R.style.depart_dialog);
			dialogLoad.setCanceledOnTouchOutside(false);
			dialogLoad.getWindow().setContentView(R.layout.progress_bg2);
		}
		
		/***
		 * 初始化监听事件
		 */
		private void initListener(){
			/***
			 * 登录按钮
			 */
			ll_login_bt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),XuxubaoLogin.class);
					// Uses the same request code as the automatic login prompt; onActivityResult
					// reloads the list whatever the code.
					startActivityForResult(intent, 1209);
				}
			});
			/***
			 * 添加设备按钮
			 */
			add_device.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Re-read on every tap so a login done since creation is seen. Without a user
					// the login screen opens (129); otherwise the bind screen opens (106).
					muser_id = SharedPreferencesUitls.getString(getActivity(), "muser_id", "");
					if("".equals(muser_id)){
						Intent intent = new Intent(getActivity(), XuxubaoLogin.class);
						startActivityForResult(intent, 129);
					}else{
						Intent intent = new Intent(getActivity(),MyXuXuBaoBindActivity.class);
						startActivityForResult(intent	, 106);
					}
				}
			});
			
			my_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Rows map one-to-one to data1 positions, so the position picks the device id
					// to pass on.
					device_id = data1.get(position).device_id;
					Intent intent = new Intent(getActivity(),MyXuXuBaoReportActivity.class);
					intent.putExtra("device_id", device_id);
					startActivity(intent);
					// Also closes the action panel in case a long press left it open.
					ll_myxuxubao.setVisibility(View.GONE);
				}
			});
			
			my_device.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				private int currentPosition;
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					System.out.println("position"+position);
					// Copies the row's fields into fragment fields so the panel buttons can use
					// them after this callback returns.
					currentPosition = position;
					device_id = data1.get(currentPosition).device_id;
					aliase = data1.get(currentPosition).aliase;
					is_app_message = data1.get(currentPosition).is_app_message;
					is_email = data1.get(currentPosition).is_email;
					is_message = data1.get(currentPosition).is_message;
					end_time = data1.get(currentPosition).end_time;
					ll_myxuxubao.setVisibility(View.VISIBLE);
					// Returning true consumes the long press, so the plain click handler does not
					// also fire.
					return true;
				}
			});
			
			/***
			 * 修改button的点击事件
			 */
			bt_update.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							MyXuXuBaoUpdateActivity.class);
					// Sends the stored values of the long-pressed device. Request code 106 leads
					// to a reload in onActivityResult.
					intent.putExtra("device_id", device_id);
					intent.putExtra("aliase", aliase);
					intent.putExtra("is_app_message", is_app_message);
					intent.putExtra("is_email", is_email);
					intent.putExtra("end_time", end_time);
					intent.putExtra("is_message", is_message);
					startActivityForResult(intent,
							106);
					ll_myxuxubao.setVisibility(View.GONE);
				}
			});
			bt_delete.setOnClickListener(new View.OnClickListener() {
				private String path1;
				@Override
				public void onClick(View v) {
					// 解除绑定的请求地址
					path1 = ZwhHttpUtils.getDataByUrl1(deviceId,"xty.unbundlingdevice.get",muser_id, device_id,"", "", "", "", "", "","");
					ll_myxuxubao.setVisibility(View.GONE);
					new AlertDialog.Builder(getActivity())
							.setTitle("嘘嘘宝提示 ！")
							.setMessage("确定删除当前绑定的嘘嘘宝设备？")
							.setPositiveButton("确认",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialoginterface,
												int i) {
											// Only the confirm button sends the unbind request;
											// cancel just closes the dialog.
											uploadFile(path1);
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialoginterface,
												int i) {
										}
									}).show();
		
		
				}
			});
			bt_quxiao.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					ll_myxuxubao.setVisibility(View.GONE);
				}
			});

		}
	
	/***
	 * 向服务器发送数据
	 * @param path
	 */
	public void uploadFile(final String path) {
		// Uses default client settings, unlike getHttpData, which passes
		// ZwhHttpValueUtils.HTTP_VALUES.
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, path, null, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				System.out.println("失败了");
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "网络拥挤", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> resp) {
				// A fragment that has left its activity ignores the answer.
				if (getActivity() == null) {
					return;
				}
				String result = resp.result;
				System.out.println("成功了");
				try {
				JSONObject jsonObject = new JSONObject(result);
				// getString throws when either key is missing, and the catch then skips any UI
				// change.
				String msg1 = jsonObject.getString("message");
				String msg2 = jsonObject.getString("result");
				// Result "1" reloads the list, "0" shows the server message, and any other value
				// does nothing.
				if("1".equals(msg2)){
					String path = ZwhHttpUtils.getDataByUrl(1, 1000, deviceId,"", muser_id, "xty.userdevice.get", "" ,"");	
					// initView sets a new adapter on the same list view. The views it finds are
					// the same objects, so the listeners from initListener stay attached.
					initView();
					getHttpData(path);
				}else if("0".equals(msg2)){
					Toast.makeText(getActivity(), msg1, Toast.LENGTH_SHORT).show();
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				}
		});
	}
	
	/**
	 * Runs for every request code and result code. The field muser_id is refreshed, and when it is
	 * non-empty the list reloads.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
		muser_id = SharedPreferencesUitls.getString(getActivity(),"muser_id", "");
		if (!"".equals(muser_id)){
		String path = ZwhHttpUtils.getDataByUrl(1, 1000, deviceId,"", muser_id,"xty.userdevice.get", "" ,"");
		getHttpData(path);
		}
}

	public static final int CONNECTFAILUETIME = 10;
}
