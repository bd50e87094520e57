/*
 * Shows a paged ranking list of ebooks inside a tab. Data is fetched in pages of 30 from RankNet,
 * each page starting at the number of books already held. initData and refreshView both switch on
 * loadStage[0], the stage constant, and read loadStage[1] as the fetch offset, matching the pairs
 * this class passes to doLoadData. The flags loadingData and loadingDataEnd keep load-more
 * requests from overlapping or running past the end. The LoadMoreView footer is shown only while
 * more pages may exist. Tapping a row opens the detail screen with the same action code used for
 * statistics.
 */
package com.obtatec.aora.ebook.gui.rank;

import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.zenvotra.base.util.DLog;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.control.DataCollectManager;
import com.obtatec.aora.ebook.gui.details.DetailsActivity;
import com.obtatec.aora.ebook.gui.main.BaseTabFragment;
import com.obtatec.aora.ebook.module.EbookInfo;
import com.obtatec.aora.ebook.net.RankNet;
import com.obtatec.aora.ebook.view.EbookListView;
import com.obtatec.aora.ebook.view.LoadMoreScrollListener;
import com.obtatec.aora.ebook.view.LoadMoreView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RankFragment extends BaseTabFragment {
	private EbookListView listView;
	/**
	 * Replaced by the first page on an initial load, then grown in place by load-more pages. The
	 * adapter holds this same list, so addAll is what the list shows after notifyDataSetChanged.
	 */
	private ArrayList<EbookInfo> ebookInfos = new ArrayList<EbookInfo>();// 本次加载数据
	private EbookRankListViewAdapter softListAdapter;
	private ArrayList<EbookInfo> loadMoreInfos;// 上拉加载更多的信息
	private LoadMoreView loadMoreView = null;// 正在加载更多
	private final int LOAD_DATA = 0;// 初始化加载数据
	private final int LOAD_MORE_DATA = 1;// 正在加载更多
	/**
	 * A page shorter than this marks the end; for example, a first page of 12 rows sets
	 * loadingDataEnd and drops the footer.
	 */
	private final int LOAD_DATA_COUNT = 30;// 每次加载的条数
	/**
	 * Sent to DataCollectManager and to the adapter as its download-statistics prefix, and passed
	 * on to the detail screen.
	 */
	private String action = "93";// 来源行为

	@Override
	protected void loadData() {
		// 初始化加载
		doLoadData(LOAD_DATA, 0);
	}

	@Override
	protected boolean initData(Integer... loadStage) {
		boolean initState = true;
		switch (loadStage[0]) {
		case LOAD_DATA:
			// A null result means the fetch failed; an empty list still counts as success and
			// shows an empty list.
			ebookInfos = RankNet.getRankList(loadStage[1], LOAD_DATA_COUNT);// 初始化加载数据
			if (ebookInfos == null) {
				initState = false;
			}
			break;
		case LOAD_MORE_DATA:
			// 实现上拉加载
			if (loadMoreInfos != null) {
				loadMoreInfos.clear();
				loadMoreInfos = null;
			}
			// Fetches from the current size, so with 30 books held the request covers offsets 30
			// onward.
			loadMoreInfos = RankNet.getRankList(loadStage[1], LOAD_DATA_COUNT);// 加载更多数据
			if (loadMoreInfos == null) {
				initState = false;
			} else if (loadMoreInfos.size() == 0) {// 表示没有更多数据了
				initState = true;
			}
			break;
		default:
			break;
		}

		return initState;
	}

	@Override
	protected void refreshView(boolean initSuccess, Integer... loadStage) {
		switch (loadStage[0]) {
		case LOAD_DATA:// 初始化加载
			if (initSuccess) {
				// Cleared on each successful first load, so a retry after reaching the end can
				// page again.
				loadingDataEnd = false;// 表示还有更多数据可加载
				if (ebookInfos.size() != 0) {
					softListAdapter.setEbookInfos(ebookInfos);
				} else {
					softListAdapter.setEbookInfos(ebookInfos);

				}
				// The footer is added before setAdapter and only if absent, so repeated loads
				// never stack a second footer.
				if (listView.getFooterViewsCount() == 0) {
					listView.addFooterView(loadMoreView, null, false);
				}
				listView.setAdapter(softListAdapter);

				if (ebookInfos.size() < LOAD_DATA_COUNT) {
					// 表示初始化加载完了，而且都没有填充list页面,所以不加载更多了
					loadingDataEnd = true;// 表示加载完了
					listView.removeFooterView(loadMoreView);
					softListAdapter.notifyDataSetChanged();
				}
			} else {
				// 当初始化加载数据失败后，无法实现加载更多
				showErrorView();
			}
			break;
		case LOAD_MORE_DATA:
			if (initSuccess) {
				// An empty page appends nothing but still reaches the short-page check below,
				// which ends paging.
				if (loadMoreInfos.size() != 0) {
					ebookInfos.addAll(loadMoreInfos);
					if (listView.getFooterViewsCount() == 0) {
						listView.addFooterView(loadMoreView, null, false);
					}
					softListAdapter.notifyDataSetChanged();
					DLog.d("dev1", "LoadMoreAsyncTask loadingData end" + loadMoreInfos.size());
				}
				// A short page such as 7 rows is treated as the last one, so the footer is removed
				// and no further requests are made.
				if (loadMoreInfos.size() < LOAD_DATA_COUNT) {
					// 做加载更多没有数据的处理
					loadingDataEnd = true;
					listView.removeFooterView(loadMoreView);
					softListAdapter.notifyDataSetChanged();
				}
			} else {
				// 显示出加载更多的失败提示语以及点击重新加载
				loadMoreView.showTryAgainButton(true);
			}
			// Cleared after success and failure alike, so the next scroll to the end or retry can
			// request again.
			loadingData = false;// 表示加载完了
			break;
		default:
			break;
		}
	}

	@Override
	protected void tryAgain() {
		// 出错重试
		doLoadData(LOAD_DATA, 0);
	}

	@Override
	protected void initView(RelativeLayout viewGroup) {
		DataCollectManager.addRecord(action);
		setCenterView(R.layout.rank_softlist_layout);
		listView = (EbookListView) viewGroup.findViewById(R.id.rank_listview);
		listView.setDivider(null);
		listView.setHeaderDividersEnabled(false);
		// The adapter is built over the current list reference; refreshView later hands it the
		// fetched list through setEbookInfos.
		softListAdapter = new EbookRankListViewAdapter(getActivity(), ebookInfos, listView);
		softListAdapter.setAction(action);
		// Tapping the footer's retry goes through loadMoreData, so it obeys the same guards as
		// scrolling.
		loadMoreView = new LoadMoreView(getActivity()) {
			@Override
			public void tryAgain() {
				// 加载更多
				loadMoreData();
			}

		};
		loadMoreView.setDividerVisible(false);
		// Scrolling to the end asks for the next page; the two true flags and the ImageLoader are
		// passed as is.
		listView.setOnScrollListener(new LoadMoreScrollListener(ImageLoader.getInstance(), true, true, new LoadMoreScrollListener.setOnScrollToEndListener() {

			@Override
			public void loadMoreWhenScrollToEnd() {
				// 上滑操作实现加载更多
				loadMoreData();
			}
		}));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The empty check guards against a tap before any data arrives. The footer was
				// added as not selectable, so taps on it do not reach this listener.
				if (ebookInfos.size() != 0) {
					EbookInfo info = ebookInfos.get(position);
					DetailsActivity.startEbookDetail(getActivity(), info, action);
				}
			}
		});
	}

	@Override
	protected void setDataAgain() {
		// With no data left to redisplay, the error view is shown instead of an empty list.
		if (ebookInfos == null || ebookInfos.size() == 0) {
			showErrorView();
			return;
		}
		softListAdapter.setEbookInfos(ebookInfos);
		// The footer is re-added only while more pages may exist, and before setAdapter.
		if (!loadingDataEnd) {
			listView.addFooterView(loadMoreView, null, false);
		}
		listView.setAdapter(softListAdapter);
	}

	@Override
	public void onDestroy() {
		if (softListAdapter != null) {
			// Lets the adapter drop the download listener it registered.
			softListAdapter.unregisterListener();
		}
		super.onDestroy();
	}

	/**
	 * 加载更多数据
	 */
	private void loadMoreData() {
		// Skips the request while one is in flight, after the last page, or while the footer shows
		// its retry state. In that state a footer tap goes through tryAgain.
		if (ebookInfos != null && !loadingData && !loadingDataEnd && !loadMoreView.isShowTryAgain()) {
			loadingData = true;
			// Records the offset being requested, for example "30" after the first full page.
			DataCollectManager.addRecord(action, "pageset", ebookInfos.size() + "");// 添加加载更多的统计
			doLoadData(LOAD_MORE_DATA, ebookInfos.size());
		}
	}
}
