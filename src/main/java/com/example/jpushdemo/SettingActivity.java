/*
 * Push-notification settings screen with four switches bound to the preferences dynamic_status,
 * boo_status, support_status and comment_status, where "1" means on and "0" means off. Each switch
 * change is stored locally at once. The save button sends all four values, with the stored device
 * id and user id, to the server in a GET request and closes the screen. A server result of "1"
 * writes the values again, and a failed request is retried after a delay, at most three times per
 * screen instance.
 */
package com.example.jpushdemo;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import asww.httpconfig.MyHttpConfig;
import asww.httpconfig.MyHttpUtils;
import asww.utils.SharedPreferencesUitls;
import asww.xuxubao.R;

import cn.jpush.android.api.InstrumentedActivity;

import com.fancyy.switchview.SwitchView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends InstrumentedActivity implements
		OnClickListener {

	private SwitchView iv_chengzhangdetail, iv_xuxu, iv_dianzan, iv_pinglun;
	/**
	 * All four flags default to "1", so a key that was never stored shows its switch as on.
	 */
	private String boo_status = "1";
	private String comment_status = "1";
	private String support_status = "1";
	private String dynamic_status = "1";
	private TextView tuisongbaocun;
	/**
	 * Read once in onCreate and "" when no user id is stored; it is sent to the server as it is.
	 */
	private String muser_id;
	/**
	 * Created while the activity is built on the main thread, so retries posted here run saveData
	 * on the main thread, and that call starts a new worker thread.
	 */
	private Handler mhandler = new Handler();
	/**
	 * Counts down over all retries of this screen instance and is never reset, so three failures
	 * in total use it up, even across several saves.
	 */
	private int retryCount = 3;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_pushset);
		// These reads must come before init(), because init() sets each switch from these fields.
		muser_id = SharedPreferencesUitls.getString(getApplicationContext(),
				"muser_id", "");
		boo_status = SharedPreferencesUitls.getString(getApplicationContext(),
				"boo_status", "1");
		comment_status = SharedPreferencesUitls.getString(
				getApplicationContext(), "comment_status", "1");
		dynamic_status = SharedPreferencesUitls.getString(
				getApplicationContext(), "dynamic_status", "1");
		support_status = SharedPreferencesUitls.getString(
				getApplicationContext(), "support_status", "1");
		init();
		initListener();
	}

	@Override
	public void onStart() {
		super.onStart();
		initData();
	}

	private void init() {
		LinearLayout cz_detail_bt_back = (LinearLayout) findViewById(R.id.cz_setpush_bt_back);
		cz_detail_bt_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		iv_chengzhangdetail = (SwitchView) findViewById(R.id.iv_chengzhangdetail);
		iv_xuxu = (SwitchView) findViewById(R.id.iv_xuxu);
		iv_dianzan = (SwitchView) findViewById(R.id.iv_dianzan);// 宝宝点赞推送
		iv_pinglun = (SwitchView) findViewById(R.id.iv_pinglun);// 宝宝评论推送

		// Any stored value other than "1" shows the switch as off.
		if ("1".equals(dynamic_status)) {
			iv_chengzhangdetail.setSwitchStatus(true);
		} else {
			iv_chengzhangdetail.setSwitchStatus(false);
		}
		iv_chengzhangdetail
				.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
					private boolean flag_zhannei;

					@Override
					public void onSwitchChanged(boolean open) {
						if (open) {
							dynamic_status = "1";
						} else {
							dynamic_status = "0";
						}
						// Saved locally on every toggle, so the local setting changes even if the
						// user leaves without pressing save; only the save button tells the
						// server.
						SharedPreferencesUitls.saveString(
								getApplicationContext(), "dynamic_status",
								dynamic_status);
					}
				});

		if ("1".equals(boo_status)) {
			iv_xuxu.setSwitchStatus(true);
		} else {
			iv_xuxu.setSwitchStatus(false);
		}
		iv_xuxu.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
			private boolean flag_zhannei;

			@Override
			public void onSwitchChanged(boolean open) {
				if (open) {
					boo_status = "1";
				} else {
					boo_status = "0";
				}
				SharedPreferencesUitls.saveString(getApplicationContext(),
						"boo_status", boo_status);
			}
		});

		if ("1".equals(support_status)) {
			iv_dianzan.setSwitchStatus(true);
		} else {
			iv_dianzan.setSwitchStatus(false);
		}
		iv_dianzan
				.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
					private boolean flag_zhannei;

					@Override
					public void onSwitchChanged(boolean open) {
						if (open) {
							support_status = "1";
						} else {
							support_status = "0";
						}
						SharedPreferencesUitls.saveString(
								getApplicationContext(), "support_status",
								support_status);
					}
				});

		if ("1".equals(comment_status)) {
			iv_pinglun.setSwitchStatus(true);
		} else {
			iv_pinglun.setSwitchStatus(false);
		}
		iv_pinglun
				.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
					private boolean flag_zhannei;

					@Override
					public void onSwitchChanged(boolean open) {
						if (open) {
							comment_status = "1";
						} else {
							comment_status = "0";
						}
						SharedPreferencesUitls.saveString(
								getApplicationContext(), "comment_status",
								comment_status);
					}
				});

		tuisongbaocun = (TextView) findViewById(R.id.tuisongbaocun);
	}

	private void initListener() {
		tuisongbaocun.setOnClickListener(this);
	}

	private void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tuisongbaocun:
			// finish() runs right away, so the request and any retries keep running after the
			// screen closes; their callbacks use the application context.
			saveData();
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen without calling the server; toggled switches are already stored
		// locally.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void saveData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpUtils httpUtils = new HttpUtils(2000);
				// If no "deviceId" has been stored, the fixed fallback "4545" is sent instead. The
				// four flags are read from the fields when the request is built.
				httpUtils.send(
						HttpRequest.HttpMethod.GET,
						MyHttpUtils.controlPushDate(MyHttpConfig.HttpGet,
								MyHttpConfig.jpushsetup,
								SharedPreferencesUitls.getString(
										getApplicationContext(), "deviceId",
										"4545"), muser_id, dynamic_status,
								boo_status, support_status, comment_status),
						null, new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String detailResult = responseInfo.result;
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(detailResult);
									String msg1 = jsonObject
											.getString("message");
									String msg2 = jsonObject.getString("result");
									System.out.println(detailResult);
									// Only a result of "1" goes on to the saves below; any other
									// value returns. A JSONException skips this check and also
									// reaches the saves.
									if ("1".equals(msg2)) {
									} else {
										return;
									}
								} catch (JSONException e) {
								}
								// Writes the field values as they are when the callback runs; the
								// switch listeners have already stored the same values.
								SharedPreferencesUitls.saveString(
										getApplicationContext(), "boo_status",
										boo_status);
								SharedPreferencesUitls.saveString(
										getApplicationContext(),
										"comment_status", comment_status);
								SharedPreferencesUitls.saveString(
										getApplicationContext(),
										"dynamic_status", dynamic_status);
								SharedPreferencesUitls.saveString(
										getApplicationContext(),
										"support_status", support_status);
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// 失败后2秒重试，最多3次
								if (retryCount-- > 0) {
									mhandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											saveData();
										}
									}, 2000);
								}
							}

						});
			}
		}).start();
	}

}
