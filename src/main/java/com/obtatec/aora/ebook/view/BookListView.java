/*
 * Keeps a horizontally scrolling book list usable inside a vertical ScrollView. Each gesture's
 * movement is measured from its ACTION_DOWN point, and once a move leans sideways, the ScrollView
 * set through setParentview is told not to intercept the gesture.
 */
package com.obtatec.aora.ebook.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvotra.base.util.DLog;

public class BookListView extends HorizontalListView{
	private ScrollView parentView;
	/**
	 * Position of the last ACTION_DOWN; every later event in the same gesture is compared against
	 * it.
	 */
	float oldX = 0;
	float oldY = 0;
	
	public BookListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = new TextView(context);
		view.setBackgroundResource(Color.parseColor("#00000000"));
		android.widget.AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 31);
		view.setLayoutParams(layoutParams); 
	}
	
	public void setParentview(ScrollView scrollview) {
		parentView = scrollview;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			oldX = ev.getX();
			oldY = ev.getY();
		} else {
			float newX = ev.getX();
			float newY = ev.getY();
			boolean isHorizontal;
			// The test is strictly greater, so an exact diagonal move such as dx 10 and dy 10
			// counts as vertical and the parent may still scroll.
			if ((Math.abs(newX - oldX) > Math.abs(newY - oldY))) {
				isHorizontal = true;
			} else {
				isHorizontal = false;
			}
			DLog.d("denglh", "是否为左右滑动：" + isHorizontal);
			if (isHorizontal) {
				if (parentView != null) {
					parentView.requestDisallowInterceptTouchEvent(true);
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
