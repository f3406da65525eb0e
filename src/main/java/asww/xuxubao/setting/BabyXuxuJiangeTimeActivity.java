/*
 * Lists eleven fixed reminder intervals and marks the stored choice with a check image. The label
 * array and the millisecond array are parallel: a tapped row's index selects both the saved
 * position and the saved duration, so the two must keep the same length and order.
 */
package asww.xuxubao.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import asww.utils.SharedPreferencesUitls;
import asww.utils.TitleBuilder;
import asww.xuxubao.R;

/**
 * Picks the reminder interval. It saves both the row index and its millisecond value, broadcasts
 * "com.garnerex.SetXuxuTime", then closes.
 */
public class BabyXuxuJiangeTimeActivity extends Activity {

	private ListView lv_sleep_time_set;
	private MyAdapter adapter;
	/**
	 * Index of the checked row; with nothing saved it defaults to 3, the "10分钟" row.
	 */
	private int babyXuxuPosition;
	String[] babyXuxuTime = { "0分钟", "1分钟", "5分钟", "10分钟", "30分钟", "1小时",
			"2小时", "3小时", "4小时", "5小时", "6小时" };
	/**
	 * Each entry is the matching label in milliseconds; for example index 4, "30分钟", is 30 * 60 *
	 * 1000 = 1,800,000.
	 */
	Long[] babyXuxuTime1 = { 0L, 60 * 1000L, 5 * 60 * 1000L, 10 * 60 * 1000L, 30 * 60 * 1000L,
			60 * 60 * 1000L, 2 * 60 * 60 * 1000L, 3 * 60 * 60 * 1000L,
			4 * 60 * 60 * 1000L, 5 * 60 * 60 * 1000L, 6 * 60 * 60 * 1000L };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sleep_time_activity);
		
		initView();
		initClick();
	}

	private void initView() {
		babyXuxuPosition = SharedPreferencesUitls.getInt(getApplicationContext(),
				"BabyXuxuJiangePosition", 3);
		new TitleBuilder(this).setTitleText("嘘嘘时间设置").setLeftImage(R.drawable.back)
				.setLeftOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		lv_sleep_time_set = (ListView) findViewById(R.id.lv_sleep_time_set);
		adapter = new MyAdapter();
		lv_sleep_time_set.setAdapter(adapter);
	}

	private void initClick() {
		lv_sleep_time_set.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping "2小时" (position 6) saves 6 under BabyXuxuJiangePosition and 2 * 60 * 60
				// * 1000 = 7,200,000 under BabyXuxuJiangeMillstime.
				SharedPreferencesUitls.saveInt(getApplicationContext(), "BabyXuxuJiangePosition",
						position);
				SharedPreferencesUitls.saveLong(getApplicationContext(),
						"BabyXuxuJiangeMillstime", babyXuxuTime1[position]);
				babyXuxuPosition = position;
				adapter.notifyDataSetChanged();
				// The broadcast goes out only after both values have been saved, and the screen
				// then closes.
				Intent intent = new Intent("com.garnerex.SetXuxuTime");
				sendBroadcast(intent);
				finish();
			}
		});
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return babyXuxuTime.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, so only the row matching babyXuxuPosition gets
			// the check background; all others start without it.
			View view = View.inflate(getApplicationContext(),
					R.layout.sleep_time_activity_item, null);
			TextView tv_sleeptime = (TextView) view
					.findViewById(R.id.tv_sleeptime);
			ImageView iv_select = (ImageView) view.findViewById(R.id.iv_select);

			tv_sleeptime.setText(babyXuxuTime[position]);
			if (babyXuxuPosition == position) {
				iv_select.setBackgroundResource(R.drawable.zwh_comment_true);
			}
			return view;
		}
	}
}
