/*
 * Binds a device by its serial or phone number and a display name, with a switch for app
 * notifications. The bind button checks that both fields are non-empty, shows a progress dialog,
 * and from a new thread builds the request URL from the stored user id, the phone's device id and
 * the notification flags, then calls uploadFile. A reply with result "1" sets result code 108 and
 * closes the screen; other replies show the server message in an alert.
 */
package asww.xuxubao.count;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import asww.httpconfig.ZwhHttpUtils;
import asww.utils.SharedPreferencesUitls;
import asww.xuxubao.R;

import com.fancyy.switchview.SwitchView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 关注（绑定）嘘嘘宝设备
 */
public class MyXuXuBaoBindActivity extends Activity {
	
	protected static final int DEFAULTDATESELECTOR_ID = 0;
	
	private ImageButton ib_back;
	private LinearLayout ll_back;
	private Button bt_bangding;
	private EditText et_sn;
	
	private Dialog mypDialog;
	private SwitchView iv_app_pc_kaiguan;
	/**
	 * App-notification flag sent with the bind request: "1" when the switch is on, "0" when it is
	 * off. It starts at "1" to match the switch being set on in click.
	 */
	protected String tagApp = "1";
	private String sn, name;
	private String muser_id;
	private Handler hand;
	private String offtime;
	/**
	 * Sent with the bind request alongside tagEmail; both start at "1".
	 */
	private String tagZhannei = "1";
	private String tagEmail = "1";
	private EditText et_name;
	private TextView tv_sn;
	private String bindtype;
	private String deviceId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zwh_my_xuxubao_bangding);
		TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		deviceId = telManager.getDeviceId();
		// Fallback marker used when the phone returns no identifier, the same as in CountFragment.
		if (deviceId == null || "".equals(deviceId)) {
			deviceId = "can't_find_deviceId";
		}
		// Empty when no user is stored; the bind request is still sent, with an empty user id.
		muser_id = SharedPreferencesUitls.getString(
				getApplicationContext(), "muser_id", "");		
		Intent intent = getIntent();
		bindtype = intent.getStringExtra("bindtype");
		initView();
		click();
	}

	private void initView() {
		// Progress dialog shown while the bind request runs; the reply handlers close it.
		mypDialog = new Dialog(MyXuXuBaoBindActivity.this, R.style.add_dialog);
		mypDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = mypDialog.getWindow();
		hand = new Handler();
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		bt_bangding = (Button) findViewById(R.id.bt_bangding);
		tv_sn = (TextView)findViewById(R.id.tv_sn);
		et_sn = (EditText) findViewById(R.id.et_sn);
		// The same field accepts either a serial number or a phone number.
		et_sn.setHint("请输入SN号或手机号");
		et_name = (EditText)findViewById(R.id.et_name);
		// 第一步: 获取当前日期
		Calendar ca = Calendar.getInstance();
		ca.setTime(new Date()); //当前时间加上一年
		ca.add(Calendar.YEAR, 1);
		Date date = ca.getTime();
		SimpleDateFormat sDateFormat    =   new    SimpleDateFormat("yyyy-MM-dd");
		String date1 = sDateFormat.format(date);  
		iv_app_pc_kaiguan  = (SwitchView) findViewById(R.id.iv_app_pc_kaiguan);
	}

	private void click() {
		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
	

		bt_bangding.setOnClickListener(new View.OnClickListener() {
						
			@Override
			public void onClick(View v) {
				sn = et_sn.getText().toString();
				System.out.println("+++++++++++++++++" + sn);
				name = et_name.getText().toString();
				System.out.println("+++++++++++++++++" + name);
				// Both fields must be non-empty; input made only of spaces still passes this
				// check.
				if (!sn.equals("") && !name.equals("")) {
					mypDialog.show();
					// 开启新的线程
						new Thread(new Runnable() {
						public void run() {
									// Built off the UI thread. The end-time argument is a fixed
									// literal, not taken from the input.
									String			actionUrl = ZwhHttpUtils.getDataByUrl1(deviceId,
													"xty.bindingdevice.get",
													muser_id, sn, name,
													tagApp, tagEmail, tagZhannei,
													"2015-03-18", "", "");
									System.out.println("a啊啊啊啊啊啊啊"+actionUrl);
									// uploadFile is called from this worker thread, which is why
									// it posts its button change to the UI thread.
									uploadFile(actionUrl);
						}
					}).start();
				} else {
					Toast.makeText(getApplicationContext(), "关注的信息内容不能为空！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

			// APP提醒
				iv_app_pc_kaiguan.setSwitchStatus(true);
				// Keeps tagApp in step with the switch: on gives "1" and off gives "0".
				iv_app_pc_kaiguan.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {

					private boolean flag_app;

					@Override
					public void onSwitchChanged(boolean open) {
						 if(open){ 
							flag_app  = false; 
							tagApp = "1";
						}else{
							flag_app  = true; 
							tagApp = "0";
						}
						
					}
				});
			
	}
	
	
	/***
	 * 向服务器发送绑定请求
	 */
	public void uploadFile(final String path) {
		
		// Disabling the button blocks a second bind tap while this request is pending.
		runOnUiThread(new Runnable() {
			
			public void run() {
				bt_bangding.setEnabled(false);
				
			}
		});
		
		HttpUtils httpUtils = new HttpUtils(3000);
		 httpUtils.send(HttpRequest.HttpMethod.GET, path, null, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				System.out.println("失败了");
				runOnUiThread(new Runnable() {
					
					public void run() {
						bt_bangding.setEnabled(true);
					}
				});
				// On network failure the button is re-enabled, the progress dialog closes and the
				// screen closes without setting a result.
				mypDialog.dismiss();
				finish();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> resp) {
				String result = resp.result;
				System.out.println("成功了");
				runOnUiThread(new Runnable() {
					
					public void run() {
						bt_bangding.setEnabled(true);
					}
				});
				try {
				// getString throws when "message" or "result" is missing. The catch then closes
				// the dialog and leaves the screen open.
				JSONObject jsonObject = new JSONObject(result);
				String msg1 = jsonObject.getString("message");
				String msg2 = jsonObject.getString("result");
				if("1".equals(msg2)){
					Toast.makeText(getApplicationContext(),
							"关注嘘嘘宝成功", Toast.LENGTH_SHORT).show();
					mypDialog.dismiss();
					// Result code 108 tells the caller that the bind succeeded; CountFragment
					// reloads its list on any returned result.
					MyXuXuBaoBindActivity.this.setResult(108);
					MyXuXuBaoBindActivity.this.finish();
				}else if (!isFinishing()) {
					// On any other result, the server message is shown and the screen stays open
					// so the user can retry. A screen the user has already left shows nothing.
					new AlertDialog.Builder(MyXuXuBaoBindActivity.this)
					.setTitle("嘘嘘宝提示 ！")
					.setMessage(msg1)
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						// The progress dialog stays up behind the alert until the user confirms.
						public void onClick(DialogInterface dialoginterface, int i) {
						mypDialog.dismiss();
						}
						}).show();
				}
				// Printed only when both keys were read without an exception.
				System.out.println("msg1------+++++++"+msg1 + "msg2--------+++++++++++" +msg2);
				} catch (JSONException e) {
					e.printStackTrace();
					mypDialog.dismiss();
				}			
			}
		});
	}
}
