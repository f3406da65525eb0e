/*
 * One report page whose WebView loads the URL that getDataByUrlTemp builds from the stored user id
 * and the device id held as titleId. initView prepares that URL and inflates the view with its
 * overlay visible. initData, run by the report activity on selection, enables JavaScript, installs
 * a client that hides the overlay when loading finishes, and then loads the URL.
 */
package asww.xuxubao.count;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import asww.httpconfig.ZwhHttpUtils;
import asww.utils.SharedPreferencesUitls;
import asww.xuxubao.R;

public class MyXuXuBaoReportTemp extends BasePager{

	private View view;
	private WebView wv_content_detail;
	private String path;
	private String muser_id;
	private RelativeLayout rl_rota;
	
	public MyXuXuBaoReportTemp(Context ct, String titleId) {
		super(ct, titleId);
	}

	@Override
	public View initView() {
		// An empty string is used when no user id is stored.
		muser_id = SharedPreferencesUitls.getString(ct, "muser_id", "");
		
		path = ZwhHttpUtils.getDataByUrlTemp(muser_id, titleId);
		
		System.out.println("________________________________"+path);
			view = View.inflate(ct, R.layout.zwh_news_myxuxubao_detail, null);
			wv_content_detail = (WebView) view.findViewById(R.id.wv_content_detail);
			rl_rota = (RelativeLayout) view.findViewById(R.id.rl_rota);
			rl_rota.setVisibility(View.VISIBLE);
		
		return view;
	}

	@Override
	public void initData() {
		wv_content_detail.getSettings().setJavaScriptEnabled(true);
		if(wv_content_detail!=null){
			wv_content_detail.setWebViewClient(new WebViewClient(){
				@Override
				public void onPageFinished(WebView view, String url) {
					rl_rota.setVisibility(View.INVISIBLE);
				}
			});
			loadUrl(path);
		}
	}

	
	/**
	 * Makes the overlay visible for each load until the client from initData hides it again.
	 */
	public void loadUrl(String path){
		if(wv_content_detail!=null){
			wv_content_detail.loadUrl(path);
			rl_rota.setVisibility(View.VISIBLE);
			wv_content_detail.reload();
		}
	}
	

}
