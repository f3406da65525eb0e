/*
 * Login screen. It builds a GET login URL from the account, an MD5 of the password, the device id,
 * the Build product name and the app version, and shows a modal progress dialog with a 10-second
 * fallback that shows a toast and closes the dialog. When the server returns result "1", it stores
 * the profile fields in preferences, clears several cached keys, sets result code 778899 and
 * finishes. It also links to password recovery and to registration, and passes registration's
 * result codes back to the caller.
 */
package com.garnerex.xuxubaoapp.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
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

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class XuxubaoLogin extends Activity {

	private EditText login_et_zhanghao,login_et_pass;
	private Button login_find_pas,login_creat_user;
	private ImageButton login_bt_layout;
	private HttpUtils httpUtils;
	private String deviceId, mmType, deviceName;
	private Dialog mypDialog;
	/**
	 * hand and runnable form the request timeout: the runnable is posted before each request and
	 * removed in both callbacks.
	 */
	private Handler hand;
	private Runnable runnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xuxubao_login_home);
		new TitleBuilder(XuxubaoLogin.this).setTitleText("登录").setLeftImage(R.drawable.back).setLeftOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		/*---获取设备号---*/
		TelephonyManager telManager=(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the READ_PHONE_STATE permission; a null or empty id is replaced by a
		// fixed placeholder, which is then sent in the URL and stored on login.
		deviceId=telManager.getDeviceId();
		if(deviceId==null || "".equals(deviceId)){
			deviceId="can't_find_deviceId";
		}
		mmType=getIntent().getStringExtra("mmType");
		/*      初始化http实例         */
		httpUtils=new HttpUtils(10000);
		deviceName=getDeviceName();
		mypDialog=new Dialog(XuxubaoLogin.this,R.style.add_dialog);
		mypDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mypDialog.getWindow().setContentView(R.layout.progress_bg2);
		// The dialog cannot be cancelled by the user; only the timeout runnable or a request
		// callback closes it.
		mypDialog.setCancelable(false);
		// 请求超时时提示并关闭进度框
		runnable= new Runnable() {
			@Override
			public void run() {
				Toast tost=Toast.makeText(getApplicationContext(), "网络拥挤", Toast.LENGTH_SHORT);
				tost.setGravity(Gravity.TOP, 0, 200);
				tost.show();
				mypDialog.dismiss();
			}
		};
		hand=new Handler();
		initView();
		initListener();
	}

	private void initView() {
		RelativeLayout rootWindow=(RelativeLayout) findViewById(R.id.rootWindow);
		// Tapping the background hides the soft keyboard.
		rootWindow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
			}
		});
		login_et_zhanghao=(EditText) findViewById(R.id.login_et_zhanghao);
		login_et_pass=(EditText) findViewById(R.id.login_et_pass);
		login_find_pas=(Button) findViewById(R.id.login_find_pas);
		login_creat_user=(Button) findViewById(R.id.login_creat_user);
		login_bt_layout=(ImageButton) findViewById(R.id.login_bt_layout);
	}

	private void initListener() {
		login_bt_layout.setOnClickListener(new OnClickListener() {
			private String zhanghao,mima,url;
			@Override
			public void onClick(View v) {
				zhanghao=login_et_zhanghao.getText().toString();
				mima=login_et_pass.getText().toString();
				// Only empty input is rejected; an account or password made only of spaces is
				// sent.
				if("".equals(zhanghao)){
					Toast tost=Toast.makeText(getApplicationContext(), "帐号不能为空", Toast.LENGTH_SHORT);
					tost.setGravity(Gravity.TOP, 0, 200);
					tost.show();
				}else{
					if("".equals(mima)){
						Toast tost=Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT);
						tost.setGravity(Gravity.TOP, 0, 200);
						tost.show();
					}else{
						// The password goes into the URL only as Md5Utils.Md5 of the text; the
						// account is passed twice and several parameters are empty strings.
						url=MyHttpUtils.getLoginByUrl(MyHttpConfig.HttpGet, deviceId, "", MyHttpConfig.login, deviceName, zhanghao, Md5Utils.Md5(mima), "", "", zhanghao,getVersionName());
						// The timeout is posted before the dialog is shown and the request is
						// sent, so the timer covers the whole request.
						hand.postDelayed(runnable, 10000);
						mypDialog.show();
						httpUtils.send(HttpRequest.HttpMethod.GET, url, null, new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								// The timeout is removed first so its toast cannot appear after a
								// real response.
								hand.removeCallbacks(runnable);
								mypDialog.dismiss();
								String result=responseInfo.result;
								System.out.println("result"+result);
								try {
									JSONObject jsonObject=new JSONObject(result);
									String msg1=jsonObject.getString("message");
									String msg2=jsonObject.getString("result");
									// The server message is shown whether or not login succeeded.
									Toast tost=Toast.makeText(getApplicationContext(), msg1, Toast.LENGTH_SHORT);
									tost.setGravity(Gravity.TOP, 0, 200);
									tost.show();
									System.out.println("result"+result);
									if("1".equals(msg2)){
										// The result is set before user_id is read, so a response
										// without user_id still returns 778899 while getString
										// throws and none of the fields below are saved.
										setResult(778899);
										String PhoneNumber =jsonObject.optString("phone");
										String birthday = jsonObject.optString("birthday");
										String faceUrl = jsonObject.optString("face");
										String user_id = jsonObject.getString("user_id");
										String username = jsonObject.optString("username");
										String score = jsonObject.optString("score");//积分
										String nickname = jsonObject.optString("nickname");//昵称
										String sex = jsonObject.optString("sex");//性别
										/*imei号：onCreate 中已取得，取不到时为默认值*/
										SharedPreferencesUitls.saveString(getApplication(), "deviceId", deviceId);
										SharedPreferencesUitls.saveString(getApplicationContext(),"PhoneNumber", PhoneNumber);
										// These cached keys are reset to empty strings on every
										// successful login.
										SharedPreferencesUitls.saveString(getApplicationContext(), "HDNowresult", "");
										SharedPreferencesUitls.saveString(getApplicationContext(), "xhresult1", "");
										SharedPreferencesUitls.saveString(getApplicationContext(), "result3", "");
										SharedPreferencesUitls.saveString(getApplicationContext(), "xhresult8", "");
										SharedPreferencesUitls.saveString(getApplicationContext(), "xhresult5", "");
										SharedPreferencesUitls.saveString(getApplicationContext(), "birthday", birthday);
										SharedPreferencesUitls.saveString(getApplicationContext(), "faceUrl", faceUrl);
										SharedPreferencesUitls.saveString(getApplicationContext(), "username", username);
										SharedPreferencesUitls.saveString(getApplicationContext(), "nickname", nickname);
										SharedPreferencesUitls.saveString(getApplicationContext(), "sex", sex);
										SharedPreferencesUitls.saveString(getApplicationContext(), "muser_id", user_id);
										// Both branches finish, so mmType does not change the
										// outcome.
										if("1".equals(mmType)){
											finish();
										}else{
											finish();
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
									// A response that is not valid JSON shows the same toast as a
									// network failure.
									Toast tost=Toast.makeText(getApplicationContext(), "网络拥挤", Toast.LENGTH_SHORT);
									tost.setGravity(Gravity.TOP, 0, 200);
									tost.show();
								}
							}
							@Override
							public void onFailure(HttpException error, String msg) {
								hand.removeCallbacks(runnable);
								mypDialog.dismiss();
								Toast tost=Toast.makeText(getApplicationContext(), "网络拥挤", Toast.LENGTH_SHORT);
								tost.setGravity(Gravity.TOP, 0, 200);
								tost.show();
							}
						});
					}
				}
			}
		});
		login_find_pas.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getApplicationContext(),FindUser.class);
				startActivity(intent);
				// This screen finishes, so leaving the recovery screen does not return here.
				finish();
			}
		});
		login_creat_user.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getApplicationContext(),RegistUser.class);
				// The request code is ignored in onActivityResult; only the result code matters.
				startActivityForResult(intent,200);
			}
		});

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards registration's result code 778899 or 77889900 to this screen's caller and
		// closes; any other code keeps the login screen open.
		if (resultCode==778899) {
			setResult(778899);
			finish();
		} else if (resultCode==77889900) {
			setResult(77889900);
			finish();
		}
	}
	/**
	 * 获取手机型号
	 */
	public String getDeviceName() {
		// Scans Build's declared fields for one named PRODUCT, ignoring case, and reads it as a
		// static field with get(null). Errors, including a null value at toString, are swallowed
		// per field, and "未知型号" is returned if nothing matches.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);	//设置些属性是可以访问的	
				if("PRODUCT".equalsIgnoreCase(field.getName())) {
					return field.get(null).toString();
				}
			} catch (Exception e) {
			}
		}
		return "未知型号";
	}
	/**
	 * 获取版本号
	 */
	public String getVersionName(){
		// Stays "" when the package lookup fails, and that empty value is sent in the login URL.
		String versionName="";
		PackageManager pm=getPackageManager();
		try {
			PackageInfo packageInfo=pm.getPackageInfo(getPackageName(), 0);
			versionName=packageInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
