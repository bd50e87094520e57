/*
 * Shows a paged list of ebooks for the list id passed in the intent, 30 books per page.
 * initCenterView reads the intent extras and builds the adapter, a footer view with a retry
 * action, a scroll listener that calls loadMoreData at the end of the list, and a click handler
 * that opens the details screen. initData fetches a page into ebookInfos for the first load or
 * into loadMoreInfos for later pages. refreshView then hands the data to the adapter and adds or
 * removes the footer. The inherited loadingData and loadingDataEnd flags gate loadMoreData, so
 * only one page request runs at a time and none runs after a short page.
 */
package com.obtatec.aora.ebook.gui.recommendlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zenvotra.base.util.DLog;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.control.DataCollectManager;
import com.obtatec.aora.ebook.gui.details.DetailsActivity;
import com.obtatec.aora.ebook.gui.main.EbookBaseActivity;
import com.obtatec.aora.ebook.module.EbookInfo;
import com.obtatec.aora.ebook.net.RecommendListNet;
import com.obtatec.aora.ebook.view.EbookListView;
import com.obtatec.aora.ebook.view.EbookListViewAdapter;
import com.obtatec.aora.ebook.view.LoadMoreScrollListener;
import com.obtatec.aora.ebook.view.LoadMoreView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RecommendListActivity extends EbookBaseActivity {

	private EbookListView listView;
	/**
	 * Data shown by the adapter: the first load replaces it wholesale, and each later page grows
	 * it.
	 */
	private ArrayList<EbookInfo> ebookInfos;
	/**
	 * Holds only the latest extra page fetched, kept apart from ebookInfos until refreshView
	 * appends it.
	 */
	private ArrayList<EbookInfo> loadMoreInfos;
	private LoadMoreView loadMoreView = null;
	private int listId;
	private final int LOAD_DATA = 0;
	private final int LOAD_MORE_DATA = 1;
	/**
	 * Page size; any page shorter than this marks the end of the list.
	 */
	private final int LOAD_DATA_COUNT = 30;
	private EbookListViewAdapter softListAdapter;
	private String action = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The first page is requested from offset 0.
		doLoadData(LOAD_DATA, 0);
	}
	
	@Override
	protected void initCenterView() {
		Intent intent = getIntent();
		listId = intent.getIntExtra("LIST_ID", 0);
		String listName = intent.getStringExtra("LIST_NAME");
		action = DataCollectManager.getAction(this,"");
		DLog.i("denglh", "推荐列表ACTION："+action);
		setCenterView(R.layout.softlist_layout);
		titleBarView.setTitle(listName);
		titleBarView.setTextGravityLeft();
		titleBarView.setBackViewVisibility();
		listView = (EbookListView) findViewById(R.id.ebook_listview);
		ebookInfos = new ArrayList<EbookInfo>();
		softListAdapter = new EbookListViewAdapter(this,ebookInfos,listView);
		softListAdapter.setAction(action);
		// Footer shown while more pages may exist; its retry action runs loadMoreData again.
		loadMoreView = new LoadMoreView(this) {
			@Override
			public void tryAgain() {
				loadMoreData();
			}
		};
		
		listView.setOnScrollListener(new LoadMoreScrollListener(ImageLoader
				.getInstance(), true, true,
				new LoadMoreScrollListener.setOnScrollToEndListener() {
					@Override
					public void loadMoreWhenScrollToEnd() {
						loadMoreData();
					}
				}));
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignores clicks while the list is still empty.
				if (ebookInfos.size() != 0) {
					EbookInfo info = ebookInfos.get(position);
					DetailsActivity.startEbookDetail(RecommendListActivity.this,info,action);
				}
			}
		});
	}

	@Override
	protected boolean initData(Integer... params) {
		boolean isSuccess = true;
		switch (params[0]) {
		case LOAD_DATA:
			ebookInfos = RecommendListNet.getRecommendList(listId, params[1], LOAD_DATA_COUNT);
			if (ebookInfos == null) {
				isSuccess = false;
			}
			break;
		case LOAD_MORE_DATA:
			if (loadMoreInfos != null) {
				loadMoreInfos.clear();
				loadMoreInfos = null;
			}
			loadMoreInfos = RecommendListNet.getRecommendList(listId, params[1], LOAD_DATA_COUNT);
			if (loadMoreInfos == null) {// 验证是否加载更多数据
				isSuccess = false;
			} else {
				if (loadMoreInfos.size() == 0) {
					isSuccess = true;
				}
			}
			break;
		default:
			break;
		}
		return isSuccess;
	}

	@Override
	protected void refreshView(boolean dataSuccess, Integer... params) {
		switch (params[0]) {
		case LOAD_DATA:
			if (dataSuccess) {
				// Resets the end flag so that a reload after an earlier end can page again.
				loadingDataEnd = false;
				if (ebookInfos.size() != 0) {
					softListAdapter.setEbookInfos(ebookInfos);
				} else {
					softListAdapter.setEbookInfos(ebookInfos);
				}
				// Adds the footer only when absent, so a reload does not stack a second one.
				if (listView.getFooterViewsCount() == 0) {
					listView.addFooterView(loadMoreView, null, false);
				}
				listView.setAdapter(softListAdapter);
				// Example: a first page of 18 books is below 30, so paging stops and the footer is
				// removed.
				if (ebookInfos.size() < LOAD_DATA_COUNT) {
					loadingDataEnd = true;
					listView.removeFooterView(loadMoreView);
					softListAdapter.notifyDataSetChanged();
				}
				// 数据统计
				DataCollectManager.addRecord(action, "pageset", "0");
				DLog.i("DATACOLLECT_ACTION", "ACTION = " + action);
			} else {
				showErrorView();
			}
			break;
		case LOAD_MORE_DATA:
			if (dataSuccess) {
				// Example: with 30 books shown, the request started at offset 30; if it returns
				// 12, they are appended, and because 12 < 30 paging ends below. An empty page also
				// ends paging.
				if (loadMoreInfos.size() != 0) {
					ebookInfos.addAll(loadMoreInfos);
					if (listView.getFooterViewsCount() == 0) {
						listView.addFooterView(loadMoreView, null, false);
					}
					softListAdapter.notifyDataSetChanged();
					DLog.d("denglh", "LoadMoreAsyncTask loadingData end"
							+ loadMoreInfos.size());
				}
				if (loadMoreInfos.size() < LOAD_DATA_COUNT) {
					loadingDataEnd = true;
					listView.removeFooterView(loadMoreView);
					softListAdapter.notifyDataSetChanged();
				}
			} else {
				// On failure the footer shows its retry button, and loadMoreData will not run
				// while that button is visible.
				loadMoreView.showTryAgainButton(true);
			}
			// Cleared after success or failure so the next scroll-to-end or retry can request
			// again.
			loadingData = false;
			break;
		default:
			break;
		}
	}

	@Override
	protected void tryAgain() {
		DLog.v("RecommendListActivity", "tryAgain");
		doLoadData(LOAD_DATA, 0);
	}
	
	/**
	 * Runs only when data exists, no page is in flight, the end has not been reached and retry is
	 * not showing. The in-flight flag is set before the request so repeated scroll callbacks do
	 * not start duplicates. The current size is both the recorded page statistic and the next
	 * offset.
	 */
	private void loadMoreData() {
		if (ebookInfos != null && !loadingData && !loadingDataEnd
				&& !loadMoreView.isShowTryAgain()) {
			loadingData = true;
			DataCollectManager.addRecord(action, "pageset",
					ebookInfos.size()+"");
			doLoadData(LOAD_MORE_DATA, ebookInfos.size());
		}
	}
}
