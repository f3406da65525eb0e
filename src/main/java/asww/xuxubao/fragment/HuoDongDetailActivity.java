/*
 * Shows the detail page of one activity: onCreate gathers the stored user id, an hour-level
 * timestamp, a device id and the "activityid" intent extra, then getHttpData fetches the detail
 * JSON on a worker thread. A response whose "result" is 1 goes through setData, which copies the
 * bean's fields and calls initDate to load the share_url page in the WebView, signed when a user
 * is logged in. The handler is the one place that switches between the loading, content and
 * load-fail views. It gets code 1 after the page finishes and code 2 on any failure.
 */
package asww.xuxubao.fragment;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import asww.httpconfig.MyGetDataHttpUtils;
import asww.utils.GsonUtils;
import asww.utils.SharedPreferencesUitls;
import asww.utils.TitleBuilder;
import asww.xuxubao.R;

import com.garnerex.xuxubaoapp.bean.HuoDongDetailInfo;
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

public class HuoDongDetailActivity extends Activity {

    private FrameLayout Loading;
    private RelativeLayout loadFail;
    private RelativeLayout Content;
    private HuoDongDetailInfo huoDongDetailInfo;
    private HuoDongDetailInfo.DetailInfo detailInfo;
    private WebView webView;
    private String user_id;
    private String timestamp;
    private String HDDetailUrl;
    private String detailUrl;
    private String activityid;
    private String deviceId;
    private String detail_img;
    private String activity_summary;
    private String activity_title;
    private String shareUrl;
    /**
     * Message code 1 makes the handler swap the loading view for the content view, and code 2 on
     * the next line swaps it for the failure view. The two values only need to differ.
     */
    private final int STOP_ROTATION_MSG = 1;
    private final int WARM_ROTATION_MSG = 2;
    private String method;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.huodong_detail_activity);
        user_id = SharedPreferencesUitls
                .getString(getApplicationContext(), "muser_id", "");
        Date curDate = Calendar.getInstance().getTime();
        SimpleDateFormat fomat = new SimpleDateFormat(
                "yyyyMMddhh");
        // The hh pattern is the 12-hour clock, so the value is year, month, day and an hour from
        // 01 to 12; 3 o'clock in the afternoon ends in "03". The value changes once an hour.
        timestamp = fomat.format(curDate);

        TitleBuilder TB = new TitleBuilder(this);
        TB.setTitleText("活动详情").setLeftImage(R.drawable.back).setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        initView();
        TelephonyManager telManager = (TelephonyManager)
                (getSystemService(TELEPHONY_SERVICE));
        // Any exception from the telephony lookup, such as a SecurityException when the permission
        // is missing, sends control to the stored fallback below.
        try {
            deviceId = telManager.getDeviceId();
        } catch (Exception e) {
            // HomeActivity stores ANDROID_ID under "deviceId" when the telephony id can't be read.
            deviceId = SharedPreferencesUitls.getString(getApplicationContext(), "deviceId", "");
        }
        // An empty string from either source is replaced by a fixed marker before it goes into the
        // detail request.
        if ("".equals(deviceId)) {
            deviceId = "can't_find_deviceId";
        }
        // Must be set before getHttpData runs, because the worker thread reads activityid and
        // deviceId when it builds the request URL.
        activityid = getIntent().getStringExtra("activityid");
        getHttpData();

    }

    private void showShare() {
        System.out.println("！！！！！！！！！！！分享啦！！！！！！！！！！！！！");
    }

    private void initView() {
        webView = (WebView) findViewById(R.id.huodong_detail_webView);
        Content = (RelativeLayout) findViewById(R.id.HD_detail_content);
        Loading = (FrameLayout) findViewById(R.id.HD_detail_Loading);
        loadFail = (RelativeLayout) findViewById(R.id.huodong_detail_load_fail);
    }

    private void initDate() {
        webView.getSettings().setJavaScriptEnabled(true);
        if (webView != null) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Waits one second after the page reports finished, then sends code 1 through
                    // the class handler so the view swap runs on the main thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = handler.obtainMessage(STOP_ROTATION_MSG);
                            handler.sendMessage(msg);
                        }
                    }, 1000);
                }
            });
            // When logged in, sign, uid and timestamp are appended to share_url. For example,
            // "...?id=5" with user 42 becomes "...?id=5&sign=<sign>&uid=42&timestamp=<timestamp>".
            // The leading "&" relies on share_url already having a query string. Without a user
            // id, the bare URL loads.
            if (!"".equals(user_id) && user_id != null) {
                String sign = MyGetDataHttpUtils.SignData(user_id);
                loadUrl(detailUrl + "&sign=" + sign + "&uid=" + user_id + "&timestamp=" + timestamp);
                System.out.println(" 加载地址和加密 " + detailUrl + "&sign=" + sign + "&uid=" + user_id + "&timestamp=" + timestamp);
            } else {
                System.out.println(" 加载  没登录没加密 " + detailUrl);
                loadUrl(detailUrl);
            }
        }
    }

    public void getHttpData() {
        method = "xty.activitydetail.get";
        // Network work runs off the main thread. Every call, including retries from the failure
        // view, starts a new thread and sends a new request.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HDDetailUrl = MyGetDataHttpUtils.getHuoDongDetailByUrl(method, deviceId, activityid,user_id);
                System.out.println("HDDetailUrl=" + HDDetailUrl);
                HttpUtils httpUtils = new HttpUtils();
                httpUtils.send(HttpRequest.HttpMethod.GET,
                        HDDetailUrl, null,
                        new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                String result = responseInfo.result;
                                System.out.println("huodongDetail result =" + result);
                                try {
                                    JSONObject object = new JSONObject(result);
                                    int res = object.getInt("result");
                                    System.out.println("  huodongDetail 判断是否成功 res =" + res);
                                    // Only result 1 counts as success. Any other code, or JSON
                                    // without an int "result" (which throws), goes to onFailure
                                    // with null arguments, so every path ends at the same retry
                                    // view.
                                    if (res == 1) {
                                        setData(result);
                                    } else {
                                        onFailure(null, null);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    onFailure(null, null);
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                                Message msg = handler.obtainMessage(WARM_ROTATION_MSG);
                                handler.sendMessage(msg);
                                // Tapping the failure view hides it, shows the loading view again
                                // and repeats the whole fetch. Each failure reinstalls the same
                                // listener.
                                loadFail.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadFail.setVisibility(View.GONE);
                                        Loading.setVisibility(View.VISIBLE);
                                        getHttpData();
                                    }
                                });
                            }
                        });
            }
        }).start();
    }

    private void setData(String result) {
        if (result != null && !"".equals(result)) {
            huoDongDetailInfo = GsonUtils.json2Bean(result, HuoDongDetailInfo.class);
            if (huoDongDetailInfo != null && !"".equals(huoDongDetailInfo)) {
                detailInfo = huoDongDetailInfo.apiInfo;
            } else {
                Log.e("HuoDongDetailActivity", "json 解析  错误   :  10001");
            }
            if (detailInfo != null && !"".equals(detailInfo)) {
                // share_url is used both as the page to load and as the share link.
                detailUrl = detailInfo.share_url;
                detail_img = detailInfo.img;
                activity_summary = detailInfo.activity_summary;
                activity_title = detailInfo.activity_title;
                shareUrl = detailInfo.share_url;

            } else {
                Log.e("HuoDongDetailActivity", "json 解析  错误  :  10002");
            }
            initDate();
        }
    }

    public void loadUrl(String url) {
        // Does nothing until initView has found the WebView.
        if (webView != null) {
            webView.loadUrl(url);
            webView.reload();
        }
    }

    /***监听加载并跟新界面
     *
     */
    Handler handler = new Handler() {
        // The handler is created during construction on the main thread, so its default
        // constructor binds it to the main looper. Messages from the worker thread or the delayed
        // runnable are handled there.
        public void handleMessage(Message msg) {
            if (msg.what == STOP_ROTATION_MSG) {
                Loading.setVisibility(View.GONE);
                Content.setVisibility(View.VISIBLE);
            } else if (msg.what == WARM_ROTATION_MSG) {
                Loading.setVisibility(View.GONE);

                loadFail.setVisibility(View.VISIBLE);

            }
        }
    };

    /**
     * Returns true only when a ConnectivityManager and an active network both exist and that
     * network reports itself available; otherwise it returns false.
     */
    public boolean checkNetworkState() {
        boolean flag = false;
//得到网络连接信息
        ConnectivityManager manager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
//去进行判断网络是否连接
        if (manager != null && manager.getActiveNetworkInfo() != null) {
            flag = manager.getActiveNetworkInfo().isAvailable();
        }
        return flag;
    }
}
