/*
 * A RelativeLayout that fills itself from slide_layout_view when constructed. Its touch dispatch
 * only calls the superclass.
 */
package com.elvatix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.elvatix.glaryutilities.R;

public class SlideMenuLayoutView extends RelativeLayout {

	public SlideMenuLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.slide_layout_view, this);
	}

	/**
	 * This override just delegates, so touches are routed as in a plain RelativeLayout.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

}
