/*
 * Linear layout that measures itself as a square by passing its width spec as the height spec too.
 */
package com.valdenor.apps.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLayout extends LinearLayout {

	public SquareLayout(Context context) {
		super(context);
	}

	public SquareLayout(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height follows width: a width spec of EXACTLY 300 px gives a 300 by 300 layout, with
		// children measured to that height.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
