/*
 * Lists seven ringtone names, marks and animates the stored choice, and plays a preview when a row
 * is tapped. A tap saves the row index, redraws the list so the mark moves, and swaps the single
 * MediaPlayer for a new one built from ExampleApplication.chooseMusic with that index. The player
 * is released before each replacement and again in onDestroy.
 */
package asww.xuxubao.setting;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import asww.utils.SharedPreferencesUitls;
import asww.utils.TitleBuilder;
import asww.xuxubao.R;

import com.example.jpushdemo.ExampleApplication;

import java.io.IOException;

public class BellSetActivity extends Activity {

	private ListView lv_bell_set;
	private MyAdapter adapter;
	/**
	 * Index of the marked ringtone; with nothing saved it defaults to 4, "warning-two".
	 */
	private int bellPosition;
	/**
	 * A row's index is what chooseMusic receives, so the order of these names has to agree with
	 * the sounds it returns for 0 to 6.
	 */
	String[] bell = { "宝宝的承诺", "宝宝哭了", "宝宝笑了", "warning", "warning-two", "五指歌",
			"小白兔" };
	/**
	 * Null until the first tap; afterwards holds the one preview player this screen keeps.
	 */
	private MediaPlayer mediaPlayer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bell_set_activity);

		initView();
		initClick();
	}

	private void initView() {
		bellPosition = SharedPreferencesUitls.getInt(getApplicationContext(), "bellPosition", 4);
		new TitleBuilder(this).setTitleText("铃声设置").setLeftImage(R.drawable.back)
				.setLeftOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		lv_bell_set = (ListView) findViewById(R.id.lv_bell_set);
		adapter = new MyAdapter();
		lv_bell_set.setAdapter(adapter);
	}

	private void initClick() {
		lv_bell_set.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The choice is saved and the mark redrawn before any sound work starts.
				SharedPreferencesUitls.saveInt(getApplicationContext(), "bellPosition",
						position);
				bellPosition = position;
				adapter.notifyDataSetChanged();

				// The old player is stopped and released, whether or not its preview has ended. It
				// is then replaced by a new one for the tapped row.
				if (mediaPlayer != null) {
					mediaPlayer.stop();
					mediaPlayer.release();
				}
				// The new player comes from MediaPlayer.create with the tapped index's sound;
				// exceptions from prepare are only printed, and start is still called afterwards.
				mediaPlayer = MediaPlayer.create(getApplicationContext(),
						ExampleApplication.chooseMusic(position));
				try {
					mediaPlayer.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mediaPlayer.start();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// On exit, the preview is stopped and released, whether or not it has ended.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return bell.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Uses the same row layout as the interval screen and inflates a fresh row each call; the
		 * marked row gets the check background and replays select_anim every time it is drawn, as
		 * after each tap's notifyDataSetChanged.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(getApplicationContext(),
					R.layout.sleep_time_activity_item, null);
			TextView tv_sleeptime = (TextView) view
					.findViewById(R.id.tv_sleeptime);
			ImageView iv_select = (ImageView) view.findViewById(R.id.iv_select);

			tv_sleeptime.setText(bell[position]);
			if (bellPosition == position) {
				iv_select.setBackgroundResource(R.drawable.zwh_comment_true);
                //加载动画
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.select_anim);
                //使用ImageView显示动画
                iv_select.startAnimation(animation);
			}
			return view;
		}
	}
}
