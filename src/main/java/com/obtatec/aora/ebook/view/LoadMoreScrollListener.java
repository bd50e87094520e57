/*
 * Keeps the image loader's pausing during scroll and fling, and adds an end check. Each scroll
 * event goes to the parent first, then the callback runs while the last item is visible.
 */
package com.obtatec.aora.ebook.view;

import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

/**
 * 列表滚动监听：滚动/快速滑动时暂停加载图片，滑到最后一项时通知加载更多
 */
public class LoadMoreScrollListener extends PauseOnScrollListener {

	public interface setOnScrollToEndListener {
		void loadMoreWhenScrollToEnd();
	}

	private setOnScrollToEndListener endListener;

	public LoadMoreScrollListener(ImageLoader imageLoader, boolean pauseOnScroll,
			boolean pauseOnFling, setOnScrollToEndListener endListener) {
		super(imageLoader, pauseOnScroll, pauseOnFling);
		this.endListener = endListener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// 最后一项（加载更多控件）已显示
		if (endListener != null && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// This fires on every scroll event while the end is shown (for example first 8 plus 3
			// visible is at least the total of 11), so the callback must tolerate repeats. The
			// total > 0 test stops an empty list (0 + 0 >= 0) from firing.
			endListener.loadMoreWhenScrollToEnd();
		}
	}
}
