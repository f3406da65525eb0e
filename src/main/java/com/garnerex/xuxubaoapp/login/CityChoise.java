/*
 * Turns the JSON in the intent into a two-level list. Each province becomes a group and its cities
 * become children, all bound to stock text views through the single key "name". A tap returns only
 * indices, so the caller must map them back onto the same JSON it passed in.
 */
package com.garnerex.xuxubaoapp.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import asww.utils.GsonUtils;
import asww.utils.TitleBuilder;
import asww.xuxubao.R;

import com.garnerex.xuxubaoapp.bean.CityInfoBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 城市选择：extra "result" 是 xty.cityget.get 的结果，按省份列出城市；
 * 点中城市后以 14909 返回 groupPosition、childPosition。
 */
public class CityChoise extends Activity {

	private ExpandableListView elv_city;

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
		// The two lists are built in step: cities.get(i) holds the children of provinces.get(i),
		// as SimpleExpandableListAdapter requires.
		List<Map<String, String>> provinces = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> cities = new ArrayList<List<Map<String, String>>>();
		String result = getIntent().getStringExtra("result");
		// With no result extra, both lists stay empty and the screen shows no groups.
		if (result != null && !"".equals(result)) {
			// Malformed JSON throws JsonSyntaxException here and the activity fails to start; a
			// missing dataList or city_list throws NullPointerException.
			for (CityInfoBean.Province province : GsonUtils.json2Bean(result, CityInfoBean.class).dataList) {
				// An immutable single-entry map is enough, because the adapter only reads "name".
				provinces.add(Collections.singletonMap("name", province.province_name));
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				for (CityInfoBean.City city : province.city_list) {
					list.add(Collections.singletonMap("name", city.city_name));
				}
				cities.add(list);
			}
		}
		String[] from = { "name" };
		int[] to = { android.R.id.text1 };
		elv_city = (ExpandableListView) findViewById(R.id.elv_city);
		elv_city.setAdapter(new SimpleExpandableListAdapter(this, provinces,
				android.R.layout.simple_expandable_list_item_1, from, to, cities,
				android.R.layout.simple_list_item_1, from, to));
		elv_city.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Intent intent = new Intent();
				intent.putExtra("groupPosition", groupPosition);
				intent.putExtra("childPosition", childPosition);
				// The indices are positions in dataList and its city_list: group 2, child 0 is the
				// first city of the third province.
				setResult(14909, intent);
				finish();
				// Returning true marks the click as handled.
				return true;
			}
		});
	}
}
