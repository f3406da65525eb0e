/*
 * Abstract page that builds its view once, during construction, and hands it out through
 * getRootView.
 */
package asww.xuxubao.count;

import android.content.Context;
import android.view.View;

public abstract class BasePager {

	/**
	 * 上下文
	 */
	public Context ct;
	/***
	 * 标题
	 */
	public String titleId;
	/**
	 * 视图对象实例
	 */
	private View view;

	public BasePager(Context ct, String titleId) {
		super();
		this.ct = ct;
		this.titleId = titleId;
		// initView runs inside this constructor, so subclass field initializers have not run yet
		// when it is called.
		view = initView();

	}

	public abstract View initView();
	public abstract void initData();
	public View getRootView(){
		return view;
	}
}
