/*
 * Small working replacement for the SwitchView widget (com.fancyy.switchview), which no registry
 * serves: a two-state switch usable in layouts. A tap toggles it and tells the listener;
 * setSwitchStatus sets the state without telling it. On: green track, knob right; off: grey, knob left.
 */
package com.fancyy.switchview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SwitchView extends View {

	public interface OnSwitchChangeListener {
		void onSwitchChanged(boolean open);
	}

	private static final int COLOR_ON = Color.rgb(0x4c, 0xd9, 0x64);
	private static final int COLOR_OFF = Color.rgb(0xcc, 0xcc, 0xcc);

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();
	private boolean opened;
	private OnSwitchChangeListener listener;

	public SwitchView(Context context) {
		this(context, null);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setSwitchStatus(boolean open) {
		opened = open;
		invalidate();
	}

	public void setOnSwitchChangeListener(OnSwitchChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			float x = event.getX();
			float y = event.getY();
			if (x >= 0 && y >= 0 && x <= getWidth() && y <= getHeight()) {
				performClick();
			}
		}
		return true;
	}

	@Override
	public boolean performClick() {
		opened = !opened;
		invalidate();
		if (listener != null) {
			listener.onSwitchChanged(opened);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int w = resolveSize((int) (50 * density + 0.5f), widthMeasureSpec);
		int h = resolveSize((int) (30 * density + 0.5f), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		if (right <= left || bottom <= top) {
			return;
		}
		float h = bottom - top;
		float radius = h / 2f;
		track.set(left, top, right, bottom);
		paint.setColor(opened ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(track, radius, radius, paint);
		float inset = Math.max(1f, h / 15f);
		float knobRadius = radius - inset;
		float cx = opened ? right - radius : left + radius;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, top + radius, knobRadius, paint);
	}
}
