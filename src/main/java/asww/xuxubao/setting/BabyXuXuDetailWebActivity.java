/*
 * Shows a single message page in a WebView. The title bar's back arrow finishes the activity, and
 * the page address comes from the starting intent.
 */
package asww.xuxubao.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import asww.utils.TitleBuilder;
import asww.xuxubao.R;

/**
 * 消息详情：加载 extra "url" 的页面，页内链接仍在本 WebView 中打开。
 */
public class BabyXuXuDetailWebActivity extends Activity {

	private WebView wv_baby_xuxu_detail;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_xuxu_detail_web_activity);
		new TitleBuilder(this).setTitleText("消息详情").setLeftImage(R.drawable.back)
				.setLeftOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		wv_baby_xuxu_detail = (WebView) findViewById(R.id.wv_baby_xuxu_detail);
		wv_baby_xuxu_detail.getSettings().setJavaScriptEnabled(true);
		// Without a WebViewClient, link clicks would be handed to an outside browser; a plain
		// client keeps them here.
		wv_baby_xuxu_detail.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		// With no url extra, the screen shows only the title bar and an empty WebView.
		if (url != null && !"".equals(url)) {
			wv_baby_xuxu_detail.loadUrl(url);
		}
	}
}
