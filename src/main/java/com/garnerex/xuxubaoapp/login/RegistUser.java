/*
 * Runs a phone-number flow in steps. The code button asks the server to send a code. The confirm
 * button sends the phone, code and hashed password to confirmMethod, and each successful reply
 * goes to succeeded; for registration, succeeded chains validatephone into rregister and then
 * stores the returned profile. Subclasses change only titleText, codeMethod, confirmMethod and
 * succeeded, so the checks and requests are shared. Replies arrive on callbacks, not in click
 * order.
 */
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
 * 成功后像登录一样保存用户信息并返回 778899。FindUser 用同一界面找回密码。
 */
public class RegistUser extends Activity {

	private EditText regist_et_phone, regist_et_code, regist_et_pass;
	private Button regist_bt_code;
	protected Button regist_bt_regist;
	private HttpUtils httpUtils;
	/**
	 * Sent as the "id" parameter on every request and saved after a successful registration.
	 */
	private String deviceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.regist_user);
		// titleText is a virtual call from onCreate, so a subclass override runs before the
		// subclass's own fields are set; FindUser's returns a constant.
		new TitleBuilder(this).setTitleText(titleText()).setLeftImage(R.drawable.back).setLeftOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the phone-state permission. A null or empty id is replaced by a fixed
		// marker so that "id" is still sent and signed.
		deviceId = telManager.getDeviceId();
		if (deviceId == null || "".equals(deviceId)) {
			deviceId = "can't_find_deviceId";
		}
		// 10000 is the connection timeout in milliseconds for every request from this screen.
		httpUtils = new HttpUtils(10000);
		regist_et_phone = (EditText) findViewById(R.id.regist_et_phone);
		regist_et_code = (EditText) findViewById(R.id.regist_et_code);
		regist_et_pass = (EditText) findViewById(R.id.regist_et_pass);
		regist_bt_code = (Button) findViewById(R.id.regist_bt_code);
		regist_bt_regist = (Button) findViewById(R.id.regist_bt_regist);
		initListener();
	}

	protected String titleText() {
		return "注册";
	}

	/** 发送验证码的接口 */
	protected String codeMethod() {
		return MyHttpConfig.confirmregister;
	}

	/** 填完验证码和密码后先调用的接口 */
	protected String confirmMethod() {
		return MyHttpConfig.validatephone;
	}

	private void initListener() {
		regist_bt_code.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only emptiness is checked; the number's format is left to the server.
				if ("".equals(regist_et_phone.getText().toString())) {
					showToast("手机号不能为空");
				} else {
					// The code request passes an empty password, which build drops from both the
					// sign and the URL.
					request(codeMethod(), "");
				}
			}
		});
		regist_bt_regist.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("".equals(regist_et_phone.getText().toString())) {
					showToast("手机号不能为空");
				} else if ("".equals(regist_et_code.getText().toString())) {
					showToast("验证码不能为空");
				} else if ("".equals(regist_et_pass.getText().toString())) {
					showToast("密码不能为空");
				} else {
					// The raw password is hashed before it is sent. The same hash is carried on to
					// rregister.
					request(confirmMethod(), Md5Utils.Md5(regist_et_pass.getText().toString()));
				}
			}
		});
	}

	/**
	 * 带上手机号、验证码和密码(md5)请求 method；显示服务器的提示，result 为 "1" 时交给 succeeded。
	 */
	protected void request(final String method, final String password) {
		// Arguments follow getDataByUrl's order: phone, code, deviceId, uid, method, password. uid
		// and the nineteen trailing parameters are empty and dropped.
		String url = MyHttpUtils.getDataByUrl(MyHttpConfig.HttpGet, regist_et_phone.getText().toString(), regist_et_code.getText().toString(), deviceId, "", method, password, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
		httpUtils.send(HttpRequest.HttpMethod.GET, url, null, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// A missing "message" throws before the toast and skips the success step. A
					// missing "result" shows the message but skips succeeded. In both cases only a
					// stack trace is printed.
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					showToast(jsonObject.getString("message"));
					// getString converts a numeric 1 to "1", so either JSON form passes.
					if ("1".equals(jsonObject.getString("result"))) {
						// method and password are captured finals, so succeeded knows which step
						// answered and can reuse the hash.
						succeeded(method, password, jsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Any network failure or timeout shows the same message, and nothing is retried.
				showToast("网络拥挤");
			}
		});
	}

	/**
	 * 验证码通过后注册；注册成功后保存登录信息。
	 */
	protected void succeeded(String method, String password, JSONObject jsonObject) {
		if (MyHttpConfig.validatephone.equals(method)) {
			// The second step reuses the same hash, but it reads the phone and code from the
			// fields again, so edits made in between are sent.
			request(MyHttpConfig.rregister, password);
		} else if (MyHttpConfig.rregister.equals(method)) {
			Context context = getApplicationContext();
			SharedPreferencesUitls.saveString(context, "deviceId", deviceId);
			// optString returns "" for a missing key, so an absent field overwrites any stored
			// value with an empty string.
			SharedPreferencesUitls.saveString(context, "PhoneNumber", jsonObject.optString("phone"));
			// These five keys are reset to empty for the new account.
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
			// Result code 778899 carries no data; the phone number and profile reach the caller
			// through the preferences saved above.
			setResult(778899);
			finish();
		}
	}

	private void showToast(String msg) {
		Toast tost = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
		// Shown 200 pixels below the top edge rather than in the default bottom position.
		tost.setGravity(Gravity.TOP, 0, 200);
		tost.show();
	}
}
