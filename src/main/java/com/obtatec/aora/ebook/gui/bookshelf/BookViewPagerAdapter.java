/*
 * Feeds a ViewPager from a list of ready-made page Views. A page is attached when the pager asks
 * for it and detached when it leaves range, and the View itself is the key the pager tracks.
 */
package com.obtatec.aora.ebook.gui.bookshelf;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 书架分页的ViewPager适配器，每页为一个View
 */
public class BookViewPagerAdapter extends PagerAdapter {

	private List<View> mListViews;

	public BookViewPagerAdapter(List<View> mListViews) {
		this.mListViews = mListViews;
	}

	public void setmListViews(List<View> mListViews) {
		this.mListViews = mListViews;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the page View itself as its
		// key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same View object is added each time its page is shown, so it must not already have a
		// parent; removing it in destroyItem keeps that true.
		View view = mListViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
