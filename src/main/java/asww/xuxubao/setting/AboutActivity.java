/*
 * Opens one of four fixed web pages inside a WebView with JavaScript and script-opened windows
 * enabled. The "type" string extra picks both the title text and the page address, and the title
 * bar's back image finishes the activity.
 */
package asww.xuxubao.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import asww.utils.TitleBuilder;
import asww.xuxubao.R;

/**
 * class name：  AboutActivity
 * <br> class describe：关于我们，连接相关web页面
 * <br> Activity type str：1品牌信息[Brand]  2产品信息[ProductInfo]  3关于我们[About]  4联系我们[Contact]
 */
public class AboutActivity extends Activity {

    private WebView webView;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);

        webView = (WebView) findViewById(R.id.about_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        Intent intent = getIntent();
        // The switch below needs a non-null type; any value other than "1" to "4" matches no case
        // and leaves url null.
        final String type = intent.getStringExtra("type");
        TitleBuilder titleBuilder = new TitleBuilder(AboutActivity.this);
        titleBuilder.setLeftImage(R.drawable.back)
                .setLeftOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        switch (type){
            case "1" :
                titleBuilder.setTitleText("品牌信息");
                url = "http://www.sample-vendor.example/appwap.php?m=Brand";
                break;
            case "2" :
                titleBuilder.setTitleText("产品信息");
                url = "http://www.sample-vendor.example/appwap.php?m=ProductInfo";
                break;
            case "3" :
                titleBuilder.setTitleText("关于我们");
                url = "http://www.sample-vendor.example/appwap.php?m=About";
                break;
            case "4" :
                titleBuilder.setTitleText("联系我们");
                url = "http://www.sample-vendor.example/appwap.php?m=Contact";
                break;
        }
        // With an unmatched type, url is still null: "".equals(null) is false, so the url != null
        // test decides and loadUrl is skipped, and no setTitleText call has been made either.
        if(!"".equals(url) && url != null) {
            webView.loadUrl(url);
        }
    }
}
