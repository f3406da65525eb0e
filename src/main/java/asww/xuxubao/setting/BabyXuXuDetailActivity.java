/*
 * Shows the server's push message log for the stored user and device as a pull-to-refresh list,
 * fetched ten entries per page. The first page is requested from onCreate. Pulling down clears the
 * rows and asks for page 1 again, while pulling up asks for the next page until the page number
 * reaches the response's size. getHttpData runs each GET, and a response whose result is "1" goes
 * to ProcessData, which appends its messages to dataList1, the list MyAdapter draws. FinishRefresh
 * ends each pull animation about a second later, and tapping a row opens a page or the report
 * screen according to its type.
 */
package asww.xuxubao.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import asww.httpconfig.ZwhHttpUtils;
import asww.utils.GsonUtils;
import asww.utils.SharedPreferencesUitls;
import asww.utils.TitleBuilder;
import asww.utils.ZwhCheckNetworkStateUtils;
import asww.xuxubao.R;
import asww.xuxubao.count.MyXuXuBaoReportActivity;

import com.garnerex.xuxubaoapp.bean.PushMessage;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BabyXuXuDetailActivity extends Activity {

	/**
	 * dataList holds only the latest page's messages; dataList1 collects every page received since
	 * the last pull-down and is the list MyAdapter reads and clicks index into.
	 */
	private List<PushMessage.Message> dataList;
	private List<PushMessage.Message> dataList1;
	/**
	 * Latest parsed response, replaced on each page; pull-up reads its size as the page limit and
	 * asks for nothing while it is null.
	 */
	private PushMessage pushMessage;
	/**
	 * Written by the refresh handlers just before FinishRefresh starts, and read in its
	 * onPostExecute to decide on the no-more-data toast.
	 */
	private boolean noMoreData;
	/**
	 * The page last asked for; each new screen starts from page 1.
	 */
	private int page = 1;
	/**
	 * Sent as the page size in every request, from the first load, pull-down and pull-up alike.
	 */
	private static int pagesized = 10;
	private PullToRefreshListView lv_baby_list;
	/**
	 * Request address for the first load in initData; pull-up overwrites it for later pages, while
	 * pull-down builds its own local copy.
	 */
	private String path;
	private String userid;
	private String deviceid;
	private RelativeLayout rl_rota;
	private RelativeLayout rl_nodata;
	private MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_xuxu_detai_activity);

		new TitleBuilder(this).setTitleText("消息列表")
				.setLeftImage(R.drawable.back)
				.setLeftOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		initView();
		initClick();
		initData();
	}

	private void initView() {
		userid = SharedPreferencesUitls.getString(getApplicationContext(),
				"muser_id", "");
		deviceid = SharedPreferencesUitls.getString(getApplicationContext(),
				"deviceId", "");
		dataList = new ArrayList<PushMessage.Message>();
		dataList1 = new ArrayList<PushMessage.Message>();

		path = ZwhHttpUtils.getDataByUrlBabyExpert(page, pagesized, deviceid,
				userid, "xty.getpushlog.get");

		lv_baby_list = (PullToRefreshListView) findViewById(R.id.lv_baby_list);
		rl_rota = (RelativeLayout) findViewById(R.id.rl_rota);
		rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);

		// BOTH lets the list raise both pull directions, which reach onPullDownToRefresh and
		// onPullUpToRefresh below.
		lv_baby_list.setMode(PullToRefreshBase.Mode.BOTH);

		adapter = new MyAdapter();
		lv_baby_list.setAdapter(adapter);
		adapter.notifyDataSetChanged();

	}

	private void initClick() {
		lv_baby_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

		lv_baby_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				if (ZwhCheckNetworkStateUtils
						.getCheckNetworkState(getApplicationContext())) {
					noMoreData = false;
					page = 1;
					// Rows are cleared before page 1 is requested, so the reply starts a fresh
					// list instead of being appended after older pages; notifying at once empties
					// the screen while the request runs.
					dataList1.clear();
					adapter.notifyDataSetChanged();
					String path = ZwhHttpUtils.getDataByUrlBabyExpert(page,
							pagesized, deviceid, userid,
							"xty.getpushlog.get");
					System.out.println("____________" + path);

					getHttpData(path);

					// FinishRefresh ends the pull animation after its one-second pause whether or
					// not the response has arrived yet.
					new FinishRefresh().execute();
				} else {
					Toast.makeText(getApplicationContext(), "网络无连接",
							Toast.LENGTH_SHORT).show();
					// Without a network the flag is cleared so that FinishRefresh only stops the
					// animation and shows no no-more-data toast.
					noMoreData = false;
					new FinishRefresh().execute();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				if (ZwhCheckNetworkStateUtils
						.getCheckNetworkState(getApplicationContext())) {
					// The response's size field is read as the last page number. For example, size
					// "3" allows pages 1, 2 and 3, and the next pull-up only sets noMoreData, as it does
					// while no page has been received.
					if (pushMessage != null && page < Integer.parseInt(pushMessage.size)) {
						noMoreData = false;
						page++;
						path = ZwhHttpUtils.getDataByUrlBabyExpert(page,
								pagesized, deviceid, userid, "xty.getpushlog.get");
						getHttpData(path);
					} else {
						// Reached on the last page or before any response has been parsed;
						// FinishRefresh then shows the no-more-data toast.
						noMoreData = true;
					}
					new FinishRefresh().execute();
				} else {
					Toast.makeText(getApplicationContext(), "网络无连接",
							Toast.LENGTH_SHORT).show();
					noMoreData = false;
					new FinishRefresh().execute();
				}
			}
		});

		lv_baby_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private Intent intent;

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Click positions run one ahead of dataList1 indexes, so tapping position 1 reads
				// the first message.
				String type = dataList1.get(position - 1).type;
				// Types "1" and "2" pass the message's url to BabyXuXuDetailWebActivity, "3" opens
				// MyXuXuBaoReportActivity with no extras, and any other type does nothing.
				switch (type) {
				case "1":
					intent = new Intent(getApplicationContext(),
							BabyXuXuDetailWebActivity.class);
					intent.putExtra("url", dataList1.get(position-1).url);
					startActivity(intent);
					break;
				case "2":
					intent = new Intent(getApplicationContext(),
							BabyXuXuDetailWebActivity.class);
					intent.putExtra("url", dataList1.get(position-1).url);
					startActivity(intent);
					break;
				case "3":
					intent = new Intent(getApplicationContext(),
							MyXuXuBaoReportActivity.class);
					startActivity(intent);
					break;

				default:
					break;
				}
			}
		});
	}

	private void initData() {
		if (ZwhCheckNetworkStateUtils
				.getCheckNetworkState(getApplicationContext())) {
			getHttpData(path);
		} else {
			Toast.makeText(getApplicationContext(), "网络无连接",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The request is sent from a new thread. Any answer or failure hides the loading layout; a
	 * failure says so.
	 */
	private void getHttpData(final String path) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.send(HttpRequest.HttpMethod.GET, path,
						new RequestCallBack<String>() {
							private String msg1;

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								// rl_rota is the loading layout; it is hidden on failure as well
								// as on success, so it does not stay up after an answer.
								rl_rota.setVisibility(View.GONE);
								Toast.makeText(getApplicationContext(), "网络拥挤",
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								String result = responseInfo.result;
								System.out.println(result);
								rl_rota.setVisibility(View.GONE);
								try {
									JSONObject jsonObject = new JSONObject(
											result);
									// getString throws JSONException when "result" or "message" is
									// absent, so such a reply is only printed; with both present,
									// only result "1" reaches ProcessData.
									msg1 = jsonObject.getString("result");
									jsonObject.getString("message");
									if ("1".equals(msg1)) {
										// The whole raw response string is passed on and parsed
										// again there with Gson.
										ProcessData(result);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			}
		}).start();
	}

	/**
	 * Appends one page to dataList1. A null or empty result is skipped, and an empty accumulated
	 * list shows rl_nodata and hides the list; a non-empty one shows the list again.
	 */
	private void ProcessData(String result) {
		if (result != null && !"".equals(result)) {
			// pushMessage is replaced on every page, so the limit used by pull-up follows the
			// latest response.
			pushMessage = GsonUtils.json2Bean(result, PushMessage.class);
			dataList = pushMessage.dataList;
			// Pages accumulate: after pages 1 and 2 with ten messages each, dataList1 holds 20
			// rows, the first ten from page 1.
			dataList1.addAll(dataList);
			if (dataList1.size() == 0) {
				rl_nodata.setVisibility(View.VISIBLE);
				lv_baby_list.setVisibility(View.GONE);
			} else {
				rl_nodata.setVisibility(View.GONE);
				lv_baby_list.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Waits one second on a background thread, then on the UI thread may show the no-more-data
	 * toast and calls onRefreshComplete, which ends the pull animation started by the gesture.
	 */
	class FinishRefresh extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (noMoreData) {
				Toast.makeText(getApplicationContext(), "没有更多数据",
						Toast.LENGTH_SHORT).show();
			}

			if (lv_baby_list != null) {
				lv_baby_list.onRefreshComplete();
			}
		}
	}

	/**
	 * Draws dataList1 and must be notified after each change to it; every getView call inflates a
	 * new row and ignores convertView.
	 */
	class MyAdapter extends BaseAdapter {

		private TextView tv_time;
		private TextView tv_title;
		private View view;

		@Override
		public int getCount() {
			return dataList1.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns the position itself, not a message; clicks read dataList1 directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			view = View.inflate(getApplicationContext(),
					R.layout.baby_xuxu_detail_activity_item, null);
			tv_time = (TextView) view.findViewById(R.id.tv_time);
			tv_title = (TextView) view.findViewById(R.id.tv_title);

			tv_title.setText(dataList1.get(position).title);
			tv_time.setText(dataList1.get(position).add_time);

			return view;
		}
	}
}
