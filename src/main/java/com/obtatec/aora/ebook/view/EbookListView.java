/*
 * Extends ListView so that removing the load-more footer, which happens once the last page has
 * loaded, swaps in a centered end-of-list text footer. That footer is built once and reused for
 * later removals.
 */
package com.obtatec.aora.ebook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 应用内通用ListView。加载更多控件被移除（已加载到最后一页）时，在列表底部显示“已全部加载”。
 */
public class EbookListView extends ListView {

	/** 列表到底的提示footer，第一次到底时创建 */
	public View loadEndViewLayout = null;

	public EbookListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean removeFooterView(View v) {
		boolean removed = super.removeFooterView(v);
		// Only a LoadMoreView that was actually attached triggers this. Removing the end footer
		// itself is excluded, so it never re-adds itself.
		if (removed && v != loadEndViewLayout && v instanceof LoadMoreView) {
			if (loadEndViewLayout == null) {
				TextView endView = new TextView(getContext());
				endView.setText("已全部加载");
				endView.setGravity(Gravity.CENTER);
				// Converts 10 dp to pixels; for example, density 2.0 gives 20 px.
				int padding = (int) (10 * getResources().getDisplayMetrics().density);
				endView.setPadding(0, padding, 0, padding);
				endView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				loadEndViewLayout = endView;
			}
			// Null data and isSelectable false keep the footer from being clicked or selected.
			addFooterView(loadEndViewLayout, null, false);
		}
		return removed;
	}
}
