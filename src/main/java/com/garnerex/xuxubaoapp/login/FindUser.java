package com.garnerex.xuxubaoapp.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import asww.httpconfig.MyHttpConfig;
import asww.httpconfig.MyHttpUtils;
import asww.utils.Md5Utils;
import asww.utils.TitleBuilder;
import asww.xuxubao.R;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码：发送验证码(findpasswordssms)，再用验证码设置新密码(findpasswordconfirm)，成功后回到登录。
 */
public class FindUser extends Activity {

	private EditText find_et_phone, find_et_code, find_et_pass;
	private Button find_bt_code, find_bt_confirm;
	private HttpUtils httpUtils;
	private String deviceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.find_user);
		new TitleBuilder(FindUser.this).setTitleText("找回密码").setLeftImage(R.drawable.back).setLeftOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = telManager.getDeviceId();
		if (deviceId == null || "".equals(deviceId)) {
			deviceId = "can't_find_deviceId";
		}
		httpUtils = new HttpUtils(10000);
		find_et_phone = (EditText) findViewById(R.id.find_et_phone);
		find_et_code = (EditText) findViewById(R.id.find_et_code);
		find_et_pass = (EditText) findViewById(R.id.find_et_pass);
		find_bt_code = (Button) findViewById(R.id.find_bt_code);
		find_bt_confirm = (Button) findViewById(R.id.find_bt_confirm);
		initListener();
	}

	private void initListener() {
		find_bt_code.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = find_et_phone.getText().toString();
				if ("".equals(phone)) {
					showToast("手机号不能为空");
					return;
				}
				String url = MyHttpUtils.getDataByUrl(MyHttpConfig.HttpGet, phone, "", deviceId, "", MyHttpConfig.findpasswordssms, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
				httpUtils.send(HttpRequest.HttpMethod.GET, url, null, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							showToast(jsonObject.getString("message"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						showToast("网络拥挤");
					}
				});
			}
		});
		find_bt_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = find_et_phone.getText().toString();
				String code = find_et_code.getText().toString();
				String pass = find_et_pass.getText().toString();
				if ("".equals(phone)) {
					showToast("手机号不能为空");
				} else if ("".equals(code)) {
					showToast("验证码不能为空");
				} else if ("".equals(pass)) {
					showToast("密码不能为空");
				} else {
					String url = MyHttpUtils.getDataByUrl(MyHttpConfig.HttpGet, phone, code, deviceId, "", MyHttpConfig.findpasswordconfirm, Md5Utils.Md5(pass), "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
					httpUtils.send(HttpRequest.HttpMethod.GET, url, null, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								showToast(jsonObject.getString("message"));
								if ("1".equals(jsonObject.getString("result"))) {
									startActivity(new Intent(getApplicationContext(), XuxubaoLogin.class));
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							showToast("网络拥挤");
						}
					});
				}
			}
		});
	}

	private void showToast(String msg) {
		Toast tost = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
		tost.setGravity(Gravity.TOP, 0, 200);
		tost.show();
	}
}
