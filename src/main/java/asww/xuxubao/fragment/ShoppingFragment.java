/*
 * Hosts the mall page in a WebView. onCreateView inflates the layout, looks up the views and loads
 * a fixed URL with JavaScript on and cache-first loading. When a page finishes, a message posted
 * three seconds later hides the loading overlay through the fragment's handler. goBack lets the
 * hosting screen step back through the WebView history before it handles the back press itself.
 */
package asww.xuxubao.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import asww.xuxubao.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class ShoppingFragment extends Fragment {

    private String url;
    private View view;
    private WebView webView;
    private String uri;
    private String user_id;

    private String timestamp;
    private RelativeLayout shopping_Loading ;
    private RelativeLayout shopping_load_fail ;
    private PullToRefreshListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // initView must run before initDate, because initDate uses the webView field that initView
        // sets.
        view = View.inflate(getActivity(), R.layout.shopping_fragment, null);
        initView(view);
        url = "http://www.mall-host.example/appwap.php?m=Sell";
        initDate(url);
        System.out.println("Shopping  url="+url);
        return view;
    }

    private void initView(View view) {
        webView = (WebView) view.findViewById(R.id.shopping_webView);
        shopping_Loading = (RelativeLayout)view.findViewById(R.id.shopping_Loading);

        shopping_load_fail = (RelativeLayout)view.findViewById(R.id.shopping_load_fail);
    }

    private void initDate(String url) {

        webView.getSettings().setJavaScriptEnabled(true);
        // 优先使用本地缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        if (webView != null) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // The overlay stays up for three seconds after each page finishes.
                    // onPageFinished fires on every navigation, so the message can arrive again
                    // after the overlay is already gone; that only sets GONE a second time.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = handler.obtainMessage(STOP_ROTATION_MSG);
                            handler.sendMessage(msg);
                        }
                    }, 3000);
                }
            });
            loadUrl(url);
        }
    }


    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
            webView.reload();
        }
    }


    /**
     * Returns true when it moved back one page, telling the caller the back press was consumed.
     * Returns false on the first page so the caller can run its default action.
     */
    public boolean goBack(){
        if (webView.canGoBack()){
            webView.goBack();
            return true;
        }else {
            return false;
        }
    }

    /**
     * The only message code handled below; any other what value is ignored.
     */
    private final int STOP_ROTATION_MSG = 1;
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == STOP_ROTATION_MSG) {
                shopping_Loading.setVisibility(View.GONE);
            }
        }
    };

}
