package com.garnerex.xuxubaoapp.login;

import android.app.Activity;
import android.content.Context;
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
import asww.utils.SharedPreferencesUitls;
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
 * 注册：发送验证码(confirmregister)，校验验证码(validatephone)后创建帐号(rregister)；
 * 成功后像登录一样保存用户信息并返回 778899。
 */
public class RegistUser extends Activity {

	private EditText regist_et_phone, regist_et_code, regist_et_pass;
	private Button regist_bt_code, regist_bt_regist;
	private HttpUtils httpUtils;
	private String deviceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.regist_user);
		new TitleBuilder(RegistUser.this).setTitleText("注册").setLeftImage(R.drawable.back).setLeftOnClickListener(new OnClickListener() {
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
		regist_et_phone = (EditText) findViewById(R.id.regist_et_phone);
		regist_et_code = (EditText) findViewById(R.id.regist_et_code);
		regist_et_pass = (EditText) findViewById(R.id.regist_et_pass);
		regist_bt_code = (Button) findViewById(R.id.regist_bt_code);
		regist_bt_regist = (Button) findViewById(R.id.regist_bt_regist);
		initListener();
	}

	private void initListener() {
		regist_bt_code.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = regist_et_phone.getText().toString();
				if ("".equals(phone)) {
					showToast("手机号不能为空");
					return;
				}
				String url = MyHttpUtils.getDataByUrl(MyHttpConfig.HttpGet, phone, "", deviceId, "", MyHttpConfig.confirmregister, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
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
		regist_bt_regist.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String phone = regist_et_phone.getText().toString();
				final String code = regist_et_code.getText().toString();
				final String pass = regist_et_pass.getText().toString();
				if ("".equals(phone)) {
					showToast("手机号不能为空");
				} else if ("".equals(code)) {
					showToast("验证码不能为空");
				} else if ("".equals(pass)) {
					showToast("密码不能为空");
				} else {
					// 先校验验证码，通过后再注册
					String url = MyHttpUtils.getDataByUrl(MyHttpConfig.HttpGet, phone, code, deviceId, "", MyHttpConfig.validatephone, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
					httpUtils.send(HttpRequest.HttpMethod.GET, url, null, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								if ("1".equals(jsonObject.getString("result"))) {
									regist(phone, code, pass);
								} else {
									showToast(jsonObject.getString("message"));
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

	private void regist(String phone, String code, String pass) {
		String url = MyHttpUtils.getDataByUrl(MyHttpConfig.HttpGet, phone, code, deviceId, "", MyHttpConfig.rregister, Md5Utils.Md5(pass), "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
		httpUtils.send(HttpRequest.HttpMethod.GET, url, null, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					showToast(jsonObject.getString("message"));
					if ("1".equals(jsonObject.getString("result"))) {
						Context context = getApplicationContext();
						SharedPreferencesUitls.saveString(context, "deviceId", deviceId);
						SharedPreferencesUitls.saveString(context, "PhoneNumber", jsonObject.optString("phone"));
						SharedPreferencesUitls.saveString(context, "HDNowresult", "");
						SharedPreferencesUitls.saveString(context, "xhresult1", "");
						SharedPreferencesUitls.saveString(context, "result3", "");
						SharedPreferencesUitls.saveString(context, "xhresult8", "");
						SharedPreferencesUitls.saveString(context, "xhresult5", "");
						SharedPreferencesUitls.saveString(context, "birthday", jsonObject.optString("birthday"));
						SharedPreferencesUitls.saveString(context, "faceUrl", jsonObject.optString("face"));
						SharedPreferencesUitls.saveString(context, "username", jsonObject.optString("username"));
						SharedPreferencesUitls.saveString(context, "nickname", jsonObject.optString("nickname"));
						SharedPreferencesUitls.saveString(context, "sex", jsonObject.optString("sex"));
						SharedPreferencesUitls.saveString(context, "muser_id", jsonObject.optString("user_id"));
						setResult(778899);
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

	private void showToast(String msg) {
		Toast tost = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
		tost.setGravity(Gravity.TOP, 0, 200);
		tost.show();
	}
}
