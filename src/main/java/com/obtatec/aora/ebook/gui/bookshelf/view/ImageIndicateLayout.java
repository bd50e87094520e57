/*
 * Draws one dot per page in a horizontal row and highlights the dot for the current page.
 */
package com.obtatec.aora.ebook.gui.bookshelf.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obtatec.aora.ebook.R;

public class ImageIndicateLayout extends LinearLayout {
	
	private Context mContext;
	private int count = 0;
	/**
	 * -1 means no dot is highlighted.
	 */
	private int curPosition = -1;
	
	public ImageIndicateLayout(Context context) {
		super(context);
		init(context);
	}
	
	public ImageIndicateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context){
		setOrientation(HORIZONTAL);
		mContext = context;
	}
	
	/**
	 * Rebuilds all the dots, none highlighted. The padding is 15 px, not dp.
	 */
	public void setViewCount(int count){
		removeAllViews();
		this.count = count;
		curPosition = -1;
		for (int i = 0; i < count; i++) {
			ImageView img = new ImageView(mContext);
			img.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			img.setImageResource(R.drawable.book_strip);
			img.setPadding(15, 0, 0, 0);
			addView(img);
		}
	}
	
	public void setCurView(final int position){
		// The change runs 300 ms later from this view's message queue, so a call made right after
		// setViewCount finds the new dots in place.
		postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// count is checked when the task runs, not when it is posted, so a position beyond
				// the dots existing at that time is dropped. Only the previously highlighted dot
				// is reset before the new one is marked.
				if(position < count){
					if(curPosition != -1){
						((ImageView)getChildAt(curPosition)).setImageResource(R.drawable.book_strip);
					}
					((ImageView)getChildAt(position)).setImageResource(R.drawable.book_strip_select);
					
					curPosition = position;
				}
			}
		}, 300);
	}
}
