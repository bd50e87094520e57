/*
 * Runs a keyword search and shows the matching books in a paged list that loads more entries as
 * the user scrolls to its end. onCreate reads the query and action from the arguments and requests
 * the first page at offset 0. initData fetches pages of LOAD_SERACH_DATA_COUNT entries through
 * SearchResultNet, and refreshView binds the first page or appends later pages to ebookInfos. The
 * loadingData and loadingDataEnd flags gate loadMoreData, so only one page request runs at a time
 * and none runs after a short page. startSearch reruns the first-page load for a new keyword.
 */
package com.obtatec.aora.ebook.gui.search;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenvotra.base.util.DLog;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.control.DataCollectManager;
import com.obtatec.aora.ebook.gui.details.DetailsActivity;
import com.obtatec.aora.ebook.gui.main.EbookBaseFragment;
import com.obtatec.aora.ebook.module.EbookInfo;
import com.obtatec.aora.ebook.net.SearchResultNet;
import com.obtatec.aora.ebook.view.EbookListView;
import com.obtatec.aora.ebook.view.EbookListViewAdapter;
import com.obtatec.aora.ebook.view.LoadMoreScrollListener;
import com.obtatec.aora.ebook.view.LoadMoreView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SearchResultFragment extends EbookBaseFragment{
	
	private static final String TAG = "SearchResultFragment";
	private final int LOAD_DATA = 0;
	private final int LOAD_MORE_SEARCH_RESULT_DATA = 1;
	/**
	 * Page size; a page shorter than this is taken as the last one.
	 */
	private final int LOAD_SERACH_DATA_COUNT = 30;
	private ArrayList<EbookInfo> ebookInfos;
	private ArrayList<EbookInfo> loadMoreInfos;
	private LoadMoreView loadMoreView = null;
	private EbookListView listView;
	private EbookListViewAdapter softListAdapter;
	
	/** 搜索关键字 */
	private String queryString = "";
	/** 数据采集各搜索入口的type */
	private String action = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		queryString = getArguments().getString("QUERYSTRING");
		action = getArguments().getString(DataCollectManager.DATACOLLECT_ACTION);
		
		ebookInfos = new ArrayList<EbookInfo>();
		doLoadData(LOAD_DATA, 0);
	}
	
	@Override
	protected void initView(RelativeLayout parentView) {
		
		setTitleBarViewVisibility(false);		
		setCenterView(R.layout.softlist_layout);
		listView = (EbookListView) parentView.findViewById(R.id.ebook_listview);
		
		softListAdapter = new EbookListViewAdapter(getActivity(), ebookInfos, listView);
		softListAdapter.setAction(action);
		
		loadMoreView = new LoadMoreView(getActivity()) {
			
			@Override
			public void tryAgain() {
				loadMoreData();
			}
		};
		listView.setOnScrollListener(new LoadMoreScrollListener(ImageLoader.getInstance(), true, true, new LoadMoreScrollListener.setOnScrollToEndListener() {
			
			@Override
			public void loadMoreWhenScrollToEnd() {
				loadMoreData();
			}
		}));
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With an empty result list there is no book to open for any clicked position.
				if(ebookInfos.size() == 0){
					return;
				}
				EbookInfo ebookInfo = ebookInfos.get(position);
				DetailsActivity.startEbookDetail(getActivity(), ebookInfo, action);
			}

		});
	}

	@Override
	protected boolean initData(Integer... loadType) {
		
		boolean result = true;
		
		switch (loadType[0]) {
		case LOAD_DATA:
			// Replaces the list field with the fetched page; a null result marks failure, so
			// refreshView shows the error view and loadMoreData stays disabled.
			ebookInfos = SearchResultNet.getSearchResultList(queryString, loadType[1], LOAD_SERACH_DATA_COUNT);
			if(ebookInfos==null){
				result = false;
			}
			break;
		case LOAD_MORE_SEARCH_RESULT_DATA:
			if (loadMoreInfos!=null) {
				loadMoreInfos.clear();
				loadMoreInfos = null;
			}
			
			// The offset in loadType[1] is the number of books already shown, e.g. 30 after one
			// full page, so the request continues where the list ends.
			loadMoreInfos = SearchResultNet.getSearchResultList(queryString, loadType[1], LOAD_SERACH_DATA_COUNT);
			if(loadMoreInfos==null){
				result = false;
			}
			else if(loadMoreInfos.size()==0){
				result = true;
			}
			
			break;
		}
		
		return result;
	}

	@Override
	protected void refreshView(boolean loadsucess, Integer... loadType) {
		
		switch (loadType[0]) {
		case LOAD_DATA:
			if (loadsucess){
				loadingDataEnd = false;
				if(ebookInfos.size() != 0){
					softListAdapter.setQueryString(queryString);
					softListAdapter.setEbookInfos(ebookInfos);
				} else {
					softListAdapter.setEbookInfos(ebookInfos);
					softListAdapter.setQueryString(queryString);
					Toast.makeText(getActivity(), "无搜索结果", Toast.LENGTH_SHORT).show();
				}
				// The footer is added only once and before setAdapter; it is removed below when
				// the first page is short, e.g. 12 results out of 30, which ends paging.
				if(listView.getFooterViewsCount() == 0){
					listView.addFooterView(loadMoreView, null, false);
				}
				listView.setAdapter(softListAdapter);
				if (ebookInfos.size() < LOAD_SERACH_DATA_COUNT) {
					loadingDataEnd = true;
					listView.removeFooterView(loadMoreView);
					softListAdapter.notifyDataSetChanged();
				}		
				// 数据采集：起始查询数目=0
				DataCollectManager.addRecord(action, "keywords", queryString, "pageset", "0");
				DLog.v("DATACOLLECT_ACTION", "ACTION = "+action);
			}else{
				showErrorView();
			}
			break;
		case LOAD_MORE_SEARCH_RESULT_DATA:
			if (loadsucess) {	
				if(loadMoreInfos.size() != 0){
					ebookInfos.addAll(loadMoreInfos);
					if(listView.getFooterViewsCount() == 0){
						listView.addFooterView(loadMoreView, null, false);
					}
					softListAdapter.notifyDataSetChanged();
					DLog.d("devuser", "LoadMoreAsyncTask loadingData end"+loadMoreInfos.size());
				}
				// A page shorter than 30, including an empty one, ends paging: e.g. a second page
				// of 12 brings the list to 42 books and removes the footer.
				if (loadMoreInfos.size() < LOAD_SERACH_DATA_COUNT ) {
					loadingDataEnd = true;
					listView.removeFooterView(loadMoreView);
					softListAdapter.notifyDataSetChanged();
				}
			} else {
				// On failure the footer shows its try-again button, and loadMoreData will not
				// start while that button is shown.
				loadMoreView.showTryAgainButton(true);
			}
			// Cleared after both success and failure, so the next scroll to the end or retry can
			// send a request again.
			loadingData = false;
			break;
		}
	}
	
	/** 加载更多 */
	private void loadMoreData(){
		// Skips the request while a page is loading, after paging has ended, or while the
		// try-again button is showing; the offset sent is the number of books already in the list.
		if (ebookInfos!=null && loadingData==false && loadingDataEnd==false && loadMoreView.isShowTryAgain()==false) {
			loadingData = true;
			// 数据采集：起始查询数目为已加载的数量
			DataCollectManager.addRecord(action, "keywords", queryString, "pageset", ebookInfos.size()+"");
			doLoadData(LOAD_MORE_SEARCH_RESULT_DATA, ebookInfos.size());
		}
	}
	
	@Override
	protected void tryAgain() {

		DLog.v(TAG, "tryAgain");
		doLoadData(LOAD_DATA, 0);
	}
	
	@Override
	public void onDestroy() {
		// The adapter is created only in initView, so it is null if that never ran.
		if(softListAdapter != null){
			softListAdapter.unregisterListener();
		}
		super.onDestroy();
	}
	
	@Override
	protected void setDataAgain() {
		// 假如已经加载出数据了，就不用再重新加载了。
		if(ebookInfos != null && ebookInfos.size() != 0){
			// Rebinds the list that is already loaded instead of fetching it again.
			softListAdapter.setEbookInfos(ebookInfos);
			// 如果没有加载结束，加上一个加载更多控件
			if(!loadingDataEnd){
				listView.addFooterView(loadMoreView, null, false);
			}
			listView.setAdapter(softListAdapter);
		} else {
			showErrorView();
		}		
	}
	
	/** 根据数据流重新进行搜索 */
	public void startSearch(String queryString, String action){
		this.action = action;
		// action is stored before this check, so a repeated keyword still updates the action field
		// but starts no new load.
		if(this.queryString.equals(queryString)){
			Toast.makeText(getActivity(), "相同关键字无需重新搜索", Toast.LENGTH_SHORT).show();
			return;
		}
		loadingView.setVisibility(View.VISIBLE);
		this.queryString = queryString;
		// Drops the list's end-of-results footer before the first page for the new keyword is
		// loaded.
		if(listView.loadEndViewLayout != null){
			listView.removeFooterView(listView.loadEndViewLayout);
		}
		if(softListAdapter != null){
			softListAdapter.setAction(action);
		}
		doLoadData(LOAD_DATA, 0);
	}
}
