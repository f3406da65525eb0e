/*
 * Lets the user pick one of six minute values for one of two timers. The sleeptype extra decides
 * which preference key is read and written, and the list checks the row for the saved value. A tap
 * saves the new value, broadcasts the change and closes the screen. initView sets key and
 * sleepTime, which both the adapter and the click handler read, so it must run before initClick.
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
 * Picks the sleep-posture time (sleeptype "1", saved as "sleeptime") or the prone time (sleeptype
 * "2", saved as "pazhetime"), broadcasts "com.garnerex.threshold" so the service writes the mode
 * again, then closes.
 */
public class SleepTimeActivity extends Activity {

	private ListView lv_sleep_time_set;
	private MyAdapter adapter;
	/**
	 * The value last read or chosen; the adapter compares it with sleepTimeValue to place the
	 * check mark.
	 */
	private int sleepTime;
	/**
	 * The preference key for the chosen timer, set once in initView.
	 */
	private String key;
	/**
	 * The labels and sleepTimeValue must stay index-aligned. The saved value (not the row) is
	 * stored, and it must fit four bits: BluetoothLeService.writeModleDate packs
	 * pazhetime << 4 + sleeptime into one byte.
	 */
	String[] sleepTimeText = { "1分钟", "2分钟", "3分钟", "5分钟", "10分钟", "15分钟" };
	int[] sleepTimeValue = { 1, 2, 3, 5, 10, 15 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sleep_time_activity);

		initView();
		initClick();
	}

	private void initView() {
		String sleeptype = getIntent().getStringExtra("sleeptype");
		String title;
		// Only the exact string "2" selects the prone timer; null or any other value falls to the
		// sleep-posture timer.
		if ("2".equals(sleeptype)) {
			key = "pazhetime";
			title = "趴睡时间设置";
		} else {
			key = "sleeptime";
			title = "睡姿时间设置";
		}
		// The default of 1 checks the first row when nothing is saved; a saved value not in
		// sleepTimeValue checks no row.
		sleepTime = SharedPreferencesUitls.getInt(getApplicationContext(), key, 1);
		new TitleBuilder(this).setTitleText(title).setLeftImage(R.drawable.back)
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
				// position indexes both arrays, so the value is stored rather than the row number:
				// row 3 saves 5.
				sleepTime = sleepTimeValue[position];
				SharedPreferencesUitls.saveInt(getApplicationContext(), key, sleepTime);
				adapter.notifyDataSetChanged();
				// Sent after the value is saved, so the service reads the new choice.
				Intent intent = new Intent("com.garnerex.threshold");
				sendBroadcast(intent);
				finish();
			}
		});
	}

	/**
	 * Reads the outer arrays and sleepTime directly, so the row count follows sleepTimeText and
	 * the check follows the current field.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return sleepTimeText.length;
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
			// Each call inflates a fresh row, so a check mark from an earlier row can never carry
			// over; this is why the branch below needs no else.
			View view = View.inflate(getApplicationContext(),
					R.layout.sleep_time_activity_item, null);
			TextView tv_sleeptime = (TextView) view
					.findViewById(R.id.tv_sleeptime);
			ImageView iv_select = (ImageView) view.findViewById(R.id.iv_select);

			tv_sleeptime.setText(sleepTimeText[position]);
			// Only the row holding the saved value gets the check mark.
			if (sleepTimeValue[position] == sleepTime) {
				iv_select.setBackgroundResource(R.drawable.zwh_comment_true);
			}
			return view;
		}
	}
}
