/*
 * Shows a report for one device on three swipeable pages, taking the device id from the launching
 * intent's "device_id" extra. Three pagers built with that id sit in one list that the adapter
 * shares, and the adapter adds and removes each pager's root view as the ViewPager asks. A swipe,
 * or a tap on one of three tab labels, selects a page; the page listener then highlights that
 * tab's label and line and calls the pager's initData to load its content. The first page is
 * loaded directly after the adapter is set, because it is shown without a selection event.
 */
package asww.xuxubao.count;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import asww.xuxubao.R;

import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MyXuXuBaoReportActivity extends Activity {
	private ImageButton ib_back;
	private LinearLayout ll_back;
	private ViewPager vp_xuxubao_report;
	private String device_id;
	private TextView tv_line1;
	private TextView tv_line2;
	private TextView tv_line3;
	private TextView tv_xuxu;
	private TextView tv_temp;
	private TextView tv_expert_contant;
	/**
	 * Tab underlines, parallel by index to the labels in list2 and to pagers, so entry i of each
	 * belongs to page i. onPageSelected loops over list1's size while indexing list2, so both
	 * lists must stay the same length.
	 */
	private ArrayList<TextView> list1;
	private ArrayList<TextView> list2;
	/**
	 * Index of the last selected page. Its start value of 0 decides both the first page shown and
	 * the direct first load in initData.
	 */
	private int mCurrentPosition=0;
	private ArrayList<BasePager> pagers;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zwh_myxuxubao_report_activity);
		// initView must run first: it reads device_id and builds the lists and pagers that
		// initData fills and uses.
		initView();
		initData();
		click();
		
	}
	
	//处理点击事件
	private void click() {
		ll_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MyXuXuBaoReportActivity.this.finish();
			}
		});
		
		ib_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MyXuXuBaoReportActivity.this.finish();
			}
		});
		
		// Tab labels map to page indices 0, 1 and 2, matching the order in which initData adds the
		// pagers; the resulting selection runs the page listener, which highlights and loads that
		// page.
		tv_xuxu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				vp_xuxubao_report.setCurrentItem(0);
			}
		});
		
		tv_temp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				vp_xuxubao_report.setCurrentItem(1);
				
			}
		});
		
		tv_expert_contant.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				vp_xuxubao_report.setCurrentItem(2);
			}

			
		});

		
		
		
	}

	//初始化数据
	private void initData() {
		
		pagers.add(new MyXuXuBaoReportXuxu(getApplicationContext(),device_id));
		pagers.add(new MyXuXuBaoReportTemp(getApplicationContext(),device_id));
		pagers.add(new MyXuXuBaoReportExpertContant(getApplicationContext(),device_id));
		vp_xuxubao_report.setAdapter(new ViewPagerAdapter(pagers));
		vp_xuxubao_report.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// For example, position 1 makes tv_line2 visible and colours tv_temp #24a6d7,
				// while the other two lines are hidden and their labels turn #787878.
				for(int i = 0;i<list1.size();i++){
					if(i == position){
						list1.get(i).setVisibility(View.VISIBLE);
						list2.get(i).setTextColor(Color.parseColor("#24a6d7"));
					}else{
						list1.get(i).setVisibility(View.INVISIBLE);
						list2.get(i).setTextColor(Color.parseColor("#787878"));
					}
				}
				mCurrentPosition = position;
				System.out.println("__________________"+(mCurrentPosition));
				// Runs on every selection, so returning to a page loads its content again.
				pagers.get(mCurrentPosition).initData();
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		vp_xuxubao_report.setCurrentItem(mCurrentPosition);
		System.out.println("*****************************"+(mCurrentPosition));
		
		// Page 0 is already current, so the setCurrentItem call above reports no selection and the
		// listener never loads it; this call does.
		if(mCurrentPosition == 0){
			pagers.get(mCurrentPosition).initData();
		}
		
	}

	


	private void initView() {
		device_id =getIntent().getStringExtra("device_id");
		ib_back = (ImageButton)findViewById(R.id.ib_back);
		ll_back = (LinearLayout)findViewById(R.id.ll_back);
		tv_line1 = (TextView) findViewById(R.id.tv_line1);
		tv_line2 = (TextView) findViewById(R.id.tv_line2);
		tv_line3 = (TextView) findViewById(R.id.tv_line3);
		tv_xuxu = (TextView) findViewById(R.id.tv_xuxu);
		tv_temp = (TextView) findViewById(R.id.tv_temp);
		tv_expert_contant = (TextView) findViewById(R.id.tv_expert_contant);
		list1 = new ArrayList<TextView>();
		list2 = new ArrayList<TextView>();
		pagers = new ArrayList<BasePager>();
		list1.add(tv_line1);
		list1.add(tv_line2);
		list1.add(tv_line3);
		
		list2.add(tv_xuxu);
		list2.add(tv_temp);
		list2.add(tv_expert_contant);
		vp_xuxubao_report = (ViewPager)findViewById(R.id.vp_xuxubao_report);
	}
	
	
	/**
	 * Each page's key object is the pager's root view itself, so isViewFromObject is an identity
	 * test and both destroyItem and instantiateItem work on that same view.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		private List<BasePager> pagers;

		public ViewPagerAdapter(List<BasePager> pagers) {
			this.pagers = pagers;
		}

		@Override
		public int getCount() {
			return pagers.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pagers.get(position).getRootView());
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pagers.get(position).getRootView());
			LogUtils.i("初始化");
			return pagers.get(position).getRootView();
		}

	}
}
