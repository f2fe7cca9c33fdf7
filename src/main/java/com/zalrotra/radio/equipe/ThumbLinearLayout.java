package com.zalrotra.radio.equipe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A team thumb that PageViewAdapter scales while the pager scrolls.
 */
public class ThumbLinearLayout extends LinearLayout {

	public ThumbLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScaleBoth(float scale) {
		setScaleX(scale);
		setScaleY(scale);
	}
}
