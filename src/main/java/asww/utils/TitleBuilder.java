/*
 * Wraps the four views of a shared title bar, which are found once in the constructor from a root
 * view, and offers chainable setters to fill them. Typical use is new
 * TitleBuilder(this).setTitleText(...).setLeftImage(...).setLeftOnClickListener(...) after
 * setContentView.
 */
package asww.utils;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import asww.xuxubao.R;

/**
 * Fills the included title_bar layout. Left/right images and the right text stay hidden until
 * they are set; every setter returns this, so calls can be chained.
 */
public class TitleBuilder {
	private ImageView iv_left;
	private TextView tv_title;
	private ImageView iv_right;
	private TextView tv_right;

	public TitleBuilder(Activity activity) {
		// The decor view is the window's root, so it contains the bar only after setContentView
		// has added the layout. If called earlier, the fields are null and every setter throws
		// NullPointerException.
		this(activity.getWindow().getDecorView());
	}

	public TitleBuilder(View view) {
		iv_left = (ImageView) view.findViewById(R.id.titlebar_iv_left);
		tv_title = (TextView) view.findViewById(R.id.titlebar_tv);
		iv_right = (ImageView) view.findViewById(R.id.titlebar_iv_right);
		// If the layout lacks one of these ids, that field is null and only the setters using it
		// throw.
		tv_right = (TextView) view.findViewById(R.id.titlebar_tv_right);
	}

	public TitleBuilder setTitleText(String text) {
		tv_title.setText(text);
		return this;
	}

	public TitleBuilder setLeftImage(int resId) {
		iv_left.setImageResource(resId);
		iv_left.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * Setting a listener does not show the image; setLeftImage does that.
	 */
	public TitleBuilder setLeftOnClickListener(OnClickListener listener) {
		iv_left.setOnClickListener(listener);
		return this;
	}

	public TitleBuilder setRightImage(int resId) {
		iv_right.setImageResource(resId);
		iv_right.setVisibility(View.VISIBLE);
		return this;
	}

	// The image and the text on the right share one listener.
	public TitleBuilder setRightOnClickListener(OnClickListener listener) {
		iv_right.setOnClickListener(listener);
		// Binding both views means a tap on either runs the same action, whichever one is visible.
		tv_right.setOnClickListener(listener);
		return this;
	}

	// Text with the drawable on its right, e.g. the city name with a drop-down arrow.
	public TitleBuilder setRightText(String text, int drawableRight) {
		tv_right.setText(text);
		// Only the right-hand drawable is set, and passing 0 clears any drawable there.
		tv_right.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRight, 0);
		tv_right.setVisibility(View.VISIBLE);
		return this;
	}
}
