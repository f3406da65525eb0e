/*
 * Small working replacement for android.support.percent.PercentLinearLayout, which no served
 * artifact holds (percent:28.0.0 has PercentFrameLayout/PercentRelativeLayout only): a LinearLayout
 * whose children's percent attributes are applied by the served PercentLayoutHelper.
 */
package android.support.percent;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PercentLinearLayout extends LinearLayout {

	private final PercentLayoutHelper helper = new PercentLayoutHelper(this);

	public PercentLinearLayout(Context context) {
		super(context);
	}

	public PercentLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		helper.adjustChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (helper.handleMeasuredStateTooSmall()) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		helper.restoreOriginalParams();
	}

	public static class LayoutParams extends LinearLayout.LayoutParams
			implements PercentLayoutHelper.PercentLayoutParams {

		private PercentLayoutHelper.PercentLayoutInfo percentInfo;

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			percentInfo = PercentLayoutHelper.getPercentLayoutInfo(c, attrs);
		}

		@Override
		public PercentLayoutHelper.PercentLayoutInfo getPercentLayoutInfo() {
			if (percentInfo == null) {
				percentInfo = new PercentLayoutHelper.PercentLayoutInfo();
			}
			return percentInfo;
		}

		@Override
		protected void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {
			PercentLayoutHelper.fetchWidthAndHeight(this, a, widthAttr, heightAttr);
		}
	}
}
