/*
 * Shows every adapter item as a child view in a single row from the left edge. setAdapter builds
 * all children at once and asks for a layout, and onLayout then measures each child and moves an x
 * offset along by its width. Selection is not tracked: getSelectedView gives null and setSelection
 * does nothing.
 */
package com.obtatec.aora.ebook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表：adapter的子项从左到右排列
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		removeAllViewsInLayout();
		// Children are made once here with no recycled views. The adapter is not observed, so data
		// changes appear only after setAdapter is called again. A null adapter leaves no children.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			addViewInLayout(adapter.getView(i, null, this), i, generateDefaultLayoutParams(), true);
		}
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Width is left open (UNSPECIFIED, size 0), so each child takes its natural width,
			// while height is capped at this view's height.
			child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.AT_MOST));
			// Example: children 100 and 150 wide go at x 0–100 and 100–250, both at the top.
			// Children past the right edge are still laid out.
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}
}
