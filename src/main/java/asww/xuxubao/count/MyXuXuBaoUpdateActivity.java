/*
 * Edits one paired device's serial, nickname and app-message setting, all prefilled from intent
 * extras, and sends them to the server as a single GET request. onCreate reads the phone's
 * identifier and the stored user id, then runs initView, click and initData in that order, so the
 * listeners and the prefilled switch find their views already bound. Saving builds the request URL
 * on a new thread and hands it to uploadFile. Its callback closes the progress dialog and then
 * either returns result code 108 and finishes, or shows the server's message. The is_email and
 * is_message values are forwarded as received, and only tagApp can change here.
 */
package asww.xuxubao.count;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改之后提交数据
 *  device_id是sn
 *  sn是后输入的sn
 *  name是新昵称
 *  is_app_message
 *  is_email
 *  end_time
 *  is_message
 */
public class MyXuXuBaoUpdateActivity extends Activity {
	protected static final int DEFAULTDATESELECTOR_ID = 0;
	private ImageButton ib_back;
	private LinearLayout ll_back;
	private Button bt_bangding;
	private EditText et_sn;
	private EditText et_name;
	private String device_id;
	private String aliase;
	private String tagApp;
	private String tagEmail;
	private String tagZhannei;
	private String muser_id;
	private String sn;
	protected String name;
	private String end_time;
	/**
	 * Phone identifier from TelephonyManager, sent with each save. It is separate from device_id,
	 * which is the device serial passed in the intent.
	 */
	private String deviceId;
	private  Dialog mypDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zwh_my_xuxubao_update);
		//设置手机标识
		TelephonyManager telManager  = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		deviceId = telManager.getDeviceId();
		// Only an empty identifier is replaced with a placeholder label; otherwise the value is
		// sent as returned.
		if("".equals(deviceId)){
			deviceId = "can't_find_deviceId";
		}
		muser_id = SharedPreferencesUitls.getString(getApplicationContext(), "muser_id", "");
		initView();
		click();
		initData();
		
	}

	private void initView() {
		// A single progress dialog serves every save: it is shown on click and dismissed on the
		// empty-nickname path and on every response branch in uploadFile.
		mypDialog = new Dialog(this,R.style.add_dialog);
		mypDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mypDialog.getWindow().setContentView(R.layout.progress_bg2);
		
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ll_back = (LinearLayout)findViewById(R.id.ll_back);
		bt_bangding = (Button) findViewById(R.id.bt_bangding);
		bt_bangding.setText("保存");
		et_sn = (EditText) findViewById(R.id.et_sn);
		et_name = (EditText) findViewById(R.id.et_name);
		iv_app_pc_kaiguan = (SwitchView) findViewById(R.id.iv_app_pc_kaiguan);
	}

	private boolean flag_app = false;
	private boolean flag_email = false;
	private boolean flag_zhannei = false;
	private SwitchView iv_app_pc_kaiguan;
	
	private void initData() {
		Intent intent = getIntent();
		device_id = intent.getStringExtra("device_id");
		aliase = intent.getStringExtra("aliase");
		tagApp = intent.getStringExtra("is_app_message");
		tagEmail = intent.getStringExtra("is_email");
		end_time= intent.getStringExtra("end_time");
		tagZhannei = intent.getStringExtra("is_message");
		
		et_sn.setText(device_id);
		et_name.setText(aliase);
		
		// For example, is_app_message "1" turns the switch on, while "0", any other value or a
		// missing extra turns it off. tagApp keeps the received value until the user flips the
		// switch.
		if("1".equals(tagApp)){
			iv_app_pc_kaiguan.setSwitchStatus(true);
			flag_app = false;
		}else{
			iv_app_pc_kaiguan.setSwitchStatus(false);
			flag_app = true;
		}
	}
	
	private void click() {
		ll_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MyXuXuBaoUpdateActivity.this.finish();
			}
		});
		
		ib_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MyXuXuBaoUpdateActivity.this.finish();
			}
		});
		
		bt_bangding.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mypDialog.show();
				// These are read into fields on the UI thread before the worker starts, because
				// the Runnable builds the URL from these fields.
				sn = et_sn.getText().toString();
				name = et_name.getText().toString();
				System.out.println("啊啊啊啊啊啊啊"+name);
				
				
				// Only the nickname is checked, so an empty serial is still sent.
				if(!"".equals(name)){
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The arguments are the phone identifier, an action name, the user id,
							// the serial, the nickname and the three tag values, followed by three
							// empty strings.
							String actionUrl = ZwhHttpUtils.getDataByUrl1(deviceId,"xty.updateudeviceasso.get",muser_id,sn,name,tagApp,tagEmail,tagZhannei,"","","");
							System.out.println("zenjainmi"+actionUrl);
							uploadFile(actionUrl);
						}
					}).start();
				}else{
					mypDialog.dismiss();
					Toast.makeText(getApplicationContext(), "宝宝昵称不能为空", Toast.LENGTH_SHORT).show();
					}
			}
		});
		

		// On sets tagApp to "1" and off sets it to "0"; the next save sends that value.
		iv_app_pc_kaiguan.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(boolean is_open) {
                    if (is_open == true) {
                        //开启
                    	tagApp = "1";
                    } else {
                        //关闭
                    	tagApp = "0";
                    }
            }
        });
		
	}
	
	
	//GET提交
		public void uploadFile(String path) {
			// Each save creates a new HttpUtils and sends a GET with no extra parameters, so
			// everything the server receives is already in the URL.
			HttpUtils httpUtils = new HttpUtils(); 
			httpUtils.send(HttpRequest.HttpMethod.GET, path, null, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String msg) {
							System.out.println("失败了");
							bt_bangding.setClickable(true);
							mypDialog.dismiss();
							
						}

						@Override
						public void onSuccess(ResponseInfo<String> resp) {
							String result = resp.result;
							System.out.println("成功了");
							bt_bangding.setClickable(true);
							
							try {
								// A body that is not JSON, or that lacks either key, ends in the
								// catch: it is logged and the progress dialog closes.
								JSONObject jsonObject = new JSONObject(result);
								String msg1 = jsonObject.getString("message");
								String msg2 = jsonObject.getString("result");
								
								// Only a result of "1" counts as success: the activity returns
								// code 108 to its caller and closes. Any other result keeps this
								// screen open and shows the server message.
								if("1".equals(msg2)){
									mypDialog.dismiss();
									Toast.makeText(getApplicationContext(), "嘘嘘宝信息修改成功", Toast.LENGTH_SHORT).show();
									setResult(108);
									finish();
								}else{
									mypDialog.dismiss();
									Toast.makeText(getApplicationContext(), msg1, Toast.LENGTH_SHORT).show();
								}
								System.out.println("msg1------+++++++"+msg1+"msg2--------+++++++++++"+msg2);
											
							} catch (JSONException e) {
								e.printStackTrace();
								mypDialog.dismiss();
							}
							}
						
					});
		}

}
