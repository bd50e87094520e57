/*
 * Shows a paged list of ebooks for one classification passed in the launching intent, fetching 30
 * at a time from ClassificationNet and growing the list when the user scrolls to its end. The base
 * activity's data hooks carry the flow: doLoadData passes a load type and an offset, initData
 * fetches for that call, and refreshView applies the result to the list and its load-more footer.
 * A second title bar slides up or down on swipes and flings, driven by a GestureDetector and two
 * TranslateAnimations whose end callback flips isShowTitle. loadingData and loadingDataEnd gate
 * load-more requests so none starts while one is pending or after the last page.
 */
package com.obtatec.aora.ebook.gui.classification;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.zenvotra.base.util.DLog;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.control.DataCollectManager;
import com.obtatec.aora.ebook.gui.details.DetailsActivity;
import com.obtatec.aora.ebook.gui.main.EbookBaseActivity;
import com.obtatec.aora.ebook.gui.rank.EbookRankListViewAdapter;
import com.obtatec.aora.ebook.module.ClassificationInfo;
import com.obtatec.aora.ebook.module.EbookInfo;
import com.obtatec.aora.ebook.net.ClassificationNet;
import com.obtatec.aora.ebook.view.EbookListView;
import com.obtatec.aora.ebook.view.EbookTitleView;
import com.obtatec.aora.ebook.view.LoadMoreScrollListener;
import com.obtatec.aora.ebook.view.LoadMoreView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ClassificationDetailActivity extends EbookBaseActivity implements Animation.AnimationListener{
	private ClassificationInfo info;
	private ArrayList<EbookInfo> ebookInfos = new ArrayList<EbookInfo>();
	private EbookListView listView;
	private EbookRankListViewAdapter softListAdapter;
	private LoadMoreView loadMoreView = null;
	private ArrayList<EbookInfo> loadMoreInfos;
	private String action;
	private final int LOAD_DATA = 0;
	private final int LOAD_MORE_DATA = 1;
	/**
	 * Page size; any page shorter than this marks the end of the list.
	 */
	private final int LOAD_DATA_COUNT = 30;
	public static final String KEY_CLASSIFICATION_INFO="classificationinfo";
	/**
	 * Each instance has its own, with itself as their listener.
	 */
	public TranslateAnimation headerHideAnim;
	public TranslateAnimation headerShowAnim;
	int titleH = 0;
	long animTime=100;
	View headview;
	EbookTitleView thisTitle;
	boolean isShowTitle=true;
	GestureDetector gd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        action = DataCollectManager.getAction(this, DataCollectManager.ACTION_SORT_BOOK);
		Intent intent = getIntent();
		// The launching intent must carry this extra, since initCenterView and initData read
		// info.name and info.id without a null check.
		if(intent.hasExtra(KEY_CLASSIFICATION_INFO)){
			this.info=(ClassificationInfo)intent.getSerializableExtra(KEY_CLASSIFICATION_INFO);
		}
		super.onCreate(savedInstanceState);
		// The first page starts at offset 0.
		doLoadData(LOAD_DATA, 0);
	}
	
    @Override
    protected void tryAgain() {
    	// Retries the first page from offset 0, as onCreate does.
    	doLoadData(LOAD_DATA, 0);
    }

	@Override
	protected void initCenterView() {
		setCenterView(R.layout.class_detail_layout);
		titleBarView.setTextGravityLeft();
		titleBarView.setBackViewVisibility();
		if(info.name!=null){
			titleBarView.setTitle(info.name);
		}else{
			titleBarView.setTitle("分类");
		}
		listView = (EbookListView)findViewById(R.id.ebook_listview);
		listView.setDivider(null);
		softListAdapter = new EbookRankListViewAdapter(this, ebookInfos, listView);
		softListAdapter.setAction(action);
		// The footer's retry goes through loadMoreData, so it obeys the same loading guards.
		loadMoreView = new LoadMoreView(this) {
			
			@Override
			public void tryAgain() {
				loadMoreData();
				
			}
		};
		listView.setOnScrollListener(new LoadMoreScrollListener(
				ImageLoader.getInstance(), true, true,
				endListener) {
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				// Back at the top of the list: bring the title bar back
				if (firstVisibleItem == 0) {
					View first = listView.getChildAt(0);
					if (first != null) {
						// A top offset of 0 means the list rests at its very top, not just that
						// row 0 is partly visible.
						int offSetY = first.getTop();
						if (offSetY == 0) {
							showTitle(-30f, false);
						}
					}
				}
			}
		});
		// The inherited title bar is hidden and the layout's own title view (thisTitle) is the one
		// that slides; the blank header of the title bar's height keeps the first row from
		// starting under it.
		titleBarView.setVisibility(View.GONE);
		titleH=getResources().getDimensionPixelSize(R.dimen.main_titlebar_height);
		headview = new View(this);
		headview.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, titleH));
		listView.addHeaderView(headview,null,false);
		// Offsets are in whole own heights: hide moves from 0 to -1 (fully above its slot), show
		// from -1 back to 0, and fillAfter holds the end position until onAnimationEnd sets the
		// visibility.
		headerHideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
     		   Animation.RELATIVE_TO_SELF, 0,
     		  Animation.RELATIVE_TO_SELF, -1);
		headerHideAnim.setDuration(animTime);
		headerHideAnim.setInterpolator(this,android.R.anim.linear_interpolator);
		headerHideAnim.setFillAfter(true);
		headerHideAnim.setAnimationListener(this);

		headerShowAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
     		   Animation.RELATIVE_TO_SELF, -1,
     		  Animation.RELATIVE_TO_SELF, 0);
		headerShowAnim.setDuration(animTime);
		headerShowAnim.setInterpolator(this,android.R.anim.linear_interpolator);
		headerShowAnim.setFillAfter(true);
		headerShowAnim.setAnimationListener(this);
		
		thisTitle=(EbookTitleView)findViewById(R.id.title);
		thisTitle.setTextGravityLeft();
		thisTitle.setBackViewVisibility();
		if(info.name!=null){
			thisTitle.setTitle(info.name);
		}else{
			thisTitle.setTitle("");
		}
		thisTitle.setBackViewVisibility();
		
		gd=new GestureDetector(gestureListener);
		listView.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the list still scroll and take clicks; the detector only
				// watches the events.
				gd.onTouchEvent(event);
				return false;
			}
			
		});
		
		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (ebookInfos.size() != 0) {
					// Position 0 is the blank header view, so list position 1 maps to ebookInfos
					// index 0.
					EbookInfo info = ebookInfos.get(position-1);
					DetailsActivity.startEbookDetail(ClassificationDetailActivity.this, info, action);
				}
			}
		});
	}

	@Override
	protected boolean initData(Integer... param) {
		// param[0] is the load type, param[1] the offset into the classification's book list.
		int loadType = param[0];
		boolean isSuccess = true;
		switch (loadType) {
			case LOAD_DATA:
				// A first load replaces ebookInfos with a new list, so refreshView hands it to the
				// adapter again; null means the request failed.
				ebookInfos = ClassificationNet.getClassificationDetail(info.id,
						param[1], LOAD_DATA_COUNT);
		        // The page record is written whether or not the fetch succeeded.
		        DataCollectManager.addRecord(action, "pageset", param[1]+"", "vid", info.id);
				isSuccess = ebookInfos != null;
				break;
			case LOAD_MORE_DATA:
				if(loadMoreInfos!=null){
					loadMoreInfos.clear();
					loadMoreInfos = null;
				}
				loadMoreInfos = ClassificationNet.getClassificationDetail(info.id,
						param[1], LOAD_DATA_COUNT);
		        DataCollectManager.addRecord(action, "pageset", param[1]+"", "vid", info.id);
				if (loadMoreInfos == null) {
					isSuccess = false;
					break;
				}
				// An empty page still counts as success; refreshView then treats it as the last
				// page.
				isSuccess = loadMoreInfos.size() == 0 ? true : isSuccess;
				break;
			default:
				break;
		}
		return isSuccess;
	}

	@Override
	protected void refreshView(boolean flag, Integer... param) {
		int loadType = param[0];
		switch (loadType) {
			case LOAD_DATA:
				if (flag) {
					// Resets the end flag so a first load or retry can page again.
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
					// For example, 30 books keep the footer for paging, while 12 books mean there
					// is no next page, so the footer is removed.
					if (ebookInfos.size() < LOAD_DATA_COUNT) {
						loadingDataEnd = true;
						listView.removeFooterView(loadMoreView);
						softListAdapter.notifyDataSetChanged();
					}
				}else{
					showErrorView();
				}
				break;
			case LOAD_MORE_DATA:
				if (flag) {
					// Example: with 30 shown and a next page of 12, the list grows to 42, then the
					// short page ends paging and drops the footer.
					if(loadMoreInfos.size() != 0){
						ebookInfos.addAll(loadMoreInfos);
						if (listView.getFooterViewsCount() == 0) {
							listView.addFooterView(loadMoreView,null,false);
						}
						softListAdapter.notifyDataSetChanged();
						DLog.d("denglh", "LoadMoreAsyncTask loadingData end"+loadMoreInfos.size());
					}
					if (loadMoreInfos.size() < LOAD_DATA_COUNT) {
						loadingDataEnd = true;
						listView.removeFooterView(loadMoreView);
						softListAdapter.notifyDataSetChanged();
					}
				}else{
					// A failed page shows the footer's retry button, which also blocks
					// loadMoreData while it is shown.
					loadMoreView.showTryAgainButton(true);
				}
				// Cleared on both success and failure so the next scroll to the end can request
				// again.
				loadingData = false;
				break;
			default:
				break;
		}
		
	}

    final float scrollScale = 0.3f;
	private void showTitle(float distanceY, boolean isFling) {
		// isShowTitle only changes in onAnimationEnd, so these checks see the state left by the
		// last finished animation.
		if(!isShowTitle){
			thisTitle.setVisibility(View.VISIBLE);
			thisTitle.startAnimation(headerShowAnim);
		}
	}

	private void hideTitle(float distanceY, boolean isFling) {
		if(isShowTitle){
			if (thisTitle.getVisibility() == View.VISIBLE) {
				thisTitle.startAnimation(headerHideAnim);
			}
		}
	}
	
	 private void loadMoreData() {
			if (ebookInfos != null) {
				// loadingData is set before the request so repeated scroll-to-end callbacks during
				// a fetch start no second one; the offset is the count already loaded, e.g. 30
				// after the first page.
				if (!loadingData && !loadingDataEnd && !loadMoreView.isShowTryAgain()) {
					loadingData = true;
					doLoadData(LOAD_MORE_DATA, ebookInfos.size());
				}
			}
	}
	 
	 
	 GestureDetector.SimpleOnGestureListener gestureListener=new GestureDetector.SimpleOnGestureListener(){

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,float distanceX, float distanceY) {
			// distanceY is the previous minus the current position, so a positive value means the
			// finger moved up; steps outside 20 to 200 pixels in either direction change nothing.
			if(distanceY>20&&distanceY<200){
				hideTitle(distanceY, false);
			}else if(distanceY<-(20)&&distanceY>-(200)){
				showTitle(distanceY,false);
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
			// velocityY is positive when the finger moves down; flings faster than 2000 pixels per
			// second downward show the title, upward ones hide it.
			if(velocityY>2000){
				showTitle(velocityY, true);
			}else if(velocityY<-2000){
				hideTitle(velocityY, true);
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}
		
		 
	 };
	LoadMoreScrollListener.setOnScrollToEndListener endListener = new LoadMoreScrollListener.setOnScrollToEndListener() {

		@Override
		public void loadMoreWhenScrollToEnd() {
			loadMoreData();
		}
	};
	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	@Override
	public void onAnimationEnd(Animation animation) {
		// Compared by identity because both animations share this listener; clearAnimation drops
		// the filled-after transform once the visibility holds the result.
		if(animation==headerHideAnim){
			thisTitle.setVisibility(View.GONE);
			thisTitle.clearAnimation();
			isShowTitle=false;
		}else if(animation==headerShowAnim){
			thisTitle.setVisibility(View.VISIBLE);
			thisTitle.clearAnimation();
			isShowTitle=true;
		}
	}
	

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

    @Override
    protected void onDestroy() {
        // Unregisters the adapter's listener before the base class tears down.
        softListAdapter.unregisterListener();
        super.onDestroy();
    }
    
}
