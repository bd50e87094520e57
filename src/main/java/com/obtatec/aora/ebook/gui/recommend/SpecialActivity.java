/*
 * Shows the ebooks of one special, whose id and name come from the launching intent, as a list
 * loaded in pages of LOAD_DATA_COUNT. onCreate requests the first page at offset 0. Scrolling to
 * the end, or retrying from the footer, calls loadMoreData, which requests the next page at an
 * offset equal to the number of books already listed. Each request code is handled by matching
 * cases in initData and refreshView. A page shorter than LOAD_DATA_COUNT marks the list as
 * complete and removes the footer.
 */
package com.obtatec.aora.ebook.gui.recommend;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zenvotra.base.util.DLog;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.control.DataCollectManager;
import com.obtatec.aora.ebook.gui.details.DetailsActivity;
import com.obtatec.aora.ebook.gui.main.EbookBaseActivity;
import com.obtatec.aora.ebook.module.EbookInfo;
import com.obtatec.aora.ebook.net.SpecialNet;
import com.obtatec.aora.ebook.view.EbookListView;
import com.obtatec.aora.ebook.view.EbookListViewAdapter;
import com.obtatec.aora.ebook.view.LoadMoreScrollListener;
import com.obtatec.aora.ebook.view.LoadMoreView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SpecialActivity extends EbookBaseActivity {
	private EbookListView listView;
    private ArrayList<EbookInfo> ebookInfos, loadMoreInfos;
    private EbookListViewAdapter softListAdapter; 
    private LoadMoreView loadMoreView = null;
    
	// 是跳转过来的 专题Id
	private String specialId,action;
	
	private final int LOAD_DATA = 0;
	private final int LOAD_MORE_DATA = 1;
	/**
	 * Page size; a page with fewer entries than this is taken as the last one.
	 */
	private final int LOAD_DATA_COUNT = 30;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doLoadData(LOAD_DATA, 0);
	}

	@Override
	protected void initCenterView() {
		specialId = getIntent().getStringExtra("SPECIAL_ID");
		String speciaName = getIntent().getStringExtra("SPECIAL_NAME");

		action = DataCollectManager.getAction(SpecialActivity.this,
				DataCollectManager.ACTION_SPECIAL);
		DLog.i("ebookdev", "专题ACTION：" + action);
		setCenterView(R.layout.softlist_layout);

		titleBarView.setTitle(speciaName);
		titleBarView.setTextGravityLeft();
		titleBarView.setBackViewVisibility();

		listView = (EbookListView) findViewById(R.id.ebook_listview);
		
		ebookInfos = new ArrayList<EbookInfo>();
		softListAdapter = new EbookListViewAdapter(this, ebookInfos,listView);
		softListAdapter.setAction(action);
		// SPECIAL_ID must be a numeric string, since Integer.parseInt throws on null or
		// non-digits, both here and on each item click.
		softListAdapter.setVid(Integer.parseInt(specialId));
		loadMoreView = new LoadMoreView(this) {
    		@Override
    		public void tryAgain() {
    			loadMoreData();
    		}
    	};
		listView.setOnScrollListener(new LoadMoreScrollListener(
				ImageLoader.getInstance(), true, true,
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
				if (ebookInfos.size() == 0) {
					return;
				}
				EbookInfo info = ebookInfos.get(position);
				// Tags the tapped book with the special id as its vId before opening its details.
				info.setvId(Integer.parseInt(specialId));
				DetailsActivity.startEbookDetail(SpecialActivity.this, info,action);
			}
		});
        	
	}


	@Override
	protected boolean initData(Integer... params) {
		boolean loadDataSuccess = true;
		switch (params[0]) {
		case LOAD_DATA:
			// Only a null list counts as failure; an empty one is a success and shows an empty
			// list.
			ebookInfos = SpecialNet.getSpecialList(specialId, params[1],LOAD_DATA_COUNT);
			if (ebookInfos == null) {
				loadDataSuccess = false;
			}
			break;
		case LOAD_MORE_DATA:
			// The previous page is dropped before fetching. An empty page is still a success, so
			// refreshView can mark the end.
			if (loadMoreInfos != null) {
				loadMoreInfos.clear();
                loadMoreInfos = null;
			}
			loadMoreInfos = SpecialNet.getSpecialList(specialId, params[1],LOAD_DATA_COUNT);
			if (loadMoreInfos == null) {
				loadDataSuccess = false;
			}else if (loadMoreInfos.size() == 0) {
				loadDataSuccess = true;
			}
			break;
		}
		return loadDataSuccess;
	}

	@Override
	protected void refreshView(boolean loadSuccess, Integer... params) {
		switch (params[0]) {
		case LOAD_DATA:
			if (loadSuccess) {
				// The first page replaces the adapter's list and reattaches the adapter, adding
				// the footer first if absent. E.g. 12 books, fewer than 30, set loadingDataEnd and
				// remove the footer at once.
				loadingDataEnd = false;
				if (ebookInfos.size() != 0) {
					softListAdapter.setEbookInfos(ebookInfos);
				}else{
					softListAdapter.setEbookInfos(ebookInfos);
				}
				
				if (listView.getFooterViewsCount() == 0) {
					listView.addFooterView(loadMoreView,null,false);
				}
				listView.setAdapter(softListAdapter);
				if(ebookInfos.size()<LOAD_DATA_COUNT){
					loadingDataEnd = true;
					listView.removeFooterView(loadMoreView);
					softListAdapter.notifyDataSetChanged();
				}
				DataCollectManager.addRecord(action, "pageset","0","vid",specialId);
			} else {
				showErrorView();
			}
			break;
		case LOAD_MORE_DATA:
			if (loadSuccess) {
				// Appends the page to the shared list; e.g. 30 listed plus a page of 12 gives 42,
				// and since 12 < 30 paging ends. A failed page shows the footer's try-again button
				// instead.
				if (loadMoreInfos.size() != 0) {
					ebookInfos.addAll(loadMoreInfos);
					if (listView.getFooterViewsCount() == 0) {
						listView.addFooterView(loadMoreView,null,false);
					}
					softListAdapter.notifyDataSetChanged();
					DLog.d("ebookdev", "LoadMoreAsyncTask loadingData end" + loadMoreInfos.size());
				}
				if(loadMoreInfos.size()<LOAD_DATA_COUNT){
					loadingDataEnd = true;
					listView.removeFooterView(loadMoreView);
					softListAdapter.notifyDataSetChanged();
				}
			} else {
				loadMoreView.showTryAgainButton(true);
			}
			// Cleared whether or not the page loaded, so loadMoreData can run again.
			loadingData = false;
			break;
		}
		
	}


	@Override
	protected void tryAgain() {
		DLog.v("SpecialActivity", "tryAgain");
		doLoadData(LOAD_DATA,0);
	}
	
	private void loadMoreData(){
		// Skips while a page is in flight, after the last page, or while the try-again button
		// shows. Otherwise it records the offset and requests the page that starts at the current
		// count.
		if (ebookInfos ==null) {
			return ;
		}
		if(!loadingData && !loadingDataEnd && !loadMoreView.isShowTryAgain()){
			loadingData = true;
			DataCollectManager.addRecord(action, "pageset",ebookInfos.size() + "");
			doLoadData(LOAD_MORE_DATA,ebookInfos.size());
		}
	}

}
