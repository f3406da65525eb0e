package com.garnerex.xuxubaoapp.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import asww.utils.GsonUtils;
import asww.utils.TitleBuilder;
import asww.xuxubao.R;

import com.garnerex.xuxubaoapp.bean.CityInfoBean;

/**
 * 城市选择：extra "result" 是 xty.cityget.get 的结果，按省份列出城市；
 * 点中城市后以 14909 返回 groupPosition、childPosition。
 */
public class CityChoise extends Activity {

	private ExpandableListView elv_city;
	private CityInfoBean cityInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.city_choise);
		new TitleBuilder(CityChoise.this).setTitleText("选择城市").setLeftImage(R.drawable.back).setLeftOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String result = getIntent().getStringExtra("result");
		if (result != null && !"".equals(result)) {
			cityInfo = GsonUtils.json2Bean(result, CityInfoBean.class);
		}
		elv_city = (ExpandableListView) findViewById(R.id.elv_city);
		elv_city.setAdapter(new CityAdapter());
		elv_city.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Intent intent = new Intent();
				intent.putExtra("groupPosition", groupPosition);
				intent.putExtra("childPosition", childPosition);
				setResult(14909, intent);
				finish();
				return true;
			}
		});
	}

	class CityAdapter extends BaseExpandableListAdapter {
		@Override
		public int getGroupCount() {
			if (cityInfo == null || cityInfo.dataList == null) {
				return 0;
			}
			return cityInfo.dataList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			if (cityInfo.dataList.get(groupPosition).city_list == null) {
				return 0;
			}
			return cityInfo.dataList.get(groupPosition).city_list.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return cityInfo.dataList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return cityInfo.dataList.get(groupPosition).city_list.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = View.inflate(CityChoise.this,
					android.R.layout.simple_expandable_list_item_1, null);
			TextView text1 = (TextView) view.findViewById(android.R.id.text1);
			text1.setText(cityInfo.dataList.get(groupPosition).province_name);
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View view = View.inflate(CityChoise.this,
					android.R.layout.simple_list_item_1, null);
			TextView text1 = (TextView) view.findViewById(android.R.id.text1);
			text1.setText(cityInfo.dataList.get(groupPosition).city_list.get(childPosition).city_name);
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
