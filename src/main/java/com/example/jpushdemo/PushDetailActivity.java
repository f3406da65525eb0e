/*
 * Shows a web page that a push notification points to. It reads the push extras JSON from the
 * "bundle" intent extra and takes its "url" field, then loads it in a WebView only if its scheme
 * is http or https. Every later navigation passes the same scheme check, and Back steps through
 * the WebView history before leaving the screen.
 */
package com.example.jpushdemo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import asww.xuxubao.R;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;

public class PushDetailActivity extends Activity {

	private WebView push_web;
	private String data = null;
	private JSONObject jsonObject;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pushdetail);

		push_web = (WebView) findViewById(R.id.push_web);
		push_web.getSettings().setJavaScriptEnabled(true);// 可用JS
		push_web.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 优先本地缓存
		// Blocks file access, so a page cannot read local files even with JavaScript enabled.
		push_web.getSettings().setAllowFileAccess(false);
		Intent intent = getIntent();
		if (null != intent) {
			Bundle bundle = getIntent().getBundleExtra("bundle");
			if (null != bundle) {
				data = bundle.getString(JPushInterface.EXTRA_EXTRA);
				if (null != data && !"".equals(data)) {
					try {
						// getString throws JSONException when "url" is missing; the catch below
						// swallows it and the page stays blank.
						jsonObject = new JSONObject(data);
						String url = jsonObject.getString("url");
						if (null != url && !"".equals(url) && isWebUrl(url)) {
							push_web.loadUrl(url);
							// Because this returns true for every request, the WebView never
							// navigates by itself; links that are not http or https are dropped
							// without a message.
							push_web.setWebViewClient(new WebViewClient(){ 
								@Override
								public boolean shouldOverrideUrlLoading(WebView view, String url) { 
									if (isWebUrl(url)) {
										view.loadUrl(url);
									}
									return true;
								}  
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url.trim()).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isBack = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back first steps back through pages opened inside the WebView; the system
				// handles Back only when there is no history left.
				if (push_web.canGoBack()) {
					push_web.goBack();
					isBack = true;
				} else {
					isBack = super.onKeyDown(keyCode, event);
				}
				break;
			}
		} else {
			isBack = super.onKeyDown(keyCode, event);
		}
		return isBack;
	}
}
