/*
 * Builds the recommend tab: a banner grid above three horizontal ebook rows, filled first from the
 * on-disk cache and then from the network. loadData starts a cache read. Its refreshView case
 * shows whatever was cached and then requests the main lists and the banners, and each request
 * code is handled by a matching case in initData and in refreshView. Successful network results
 * are written back to the cache. The has-data flags decide whether a failure shows the error view
 * or stays hidden behind data already on screen.
 */
package com.obtatec.aora.ebook.gui.recommend;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvotra.base.util.DLog;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.control.CacheDataManager;
import com.obtatec.aora.ebook.control.DataCollectManager;
import com.obtatec.aora.ebook.gui.details.DetailsActivity;
import com.obtatec.aora.ebook.gui.main.BaseTabFragment;
import com.obtatec.aora.ebook.gui.recommendlist.RecommendListActivity;
import com.obtatec.aora.ebook.module.BannerInfo;
import com.obtatec.aora.ebook.module.EbookInfo;
import com.obtatec.aora.ebook.net.RecommendBannerNet;
import com.obtatec.aora.ebook.net.RecommendNet;
import com.obtatec.aora.ebook.view.EbookHorizontalLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecommendFragment extends BaseTabFragment implements
		View.OnClickListener {

	private static final String TAG = "RecommendFragment";

	/**
	 * Request codes passed to doLoadData; initData and refreshView both switch on params[0] with
	 * these values.
	 */
	private static final int LOAD_BANNER_DATA = 0;
	private static final int LOAD_MAIN_DATA = 1;
	private static final int LOAD_CACHE_DATA = 2;

	/** 三个伪标题包含布局 */
	private ScrollView parentView;
	/** 广告 */
	private GridView bannerView;
	/** 标题部分数据,类型+详情页 */
	private EbookHorizontalLayout recomendView, newestView, freepayView;
	/** 更多榜单 */
	private TextView moreRecommend, moreNewest, moreFreepay;

	/** 广告条数据 */
	private List<BannerInfo> bannerInfos;
	/** 三个榜单总数据，key:value(类型:数据) */
	private Map<String, List<EbookInfo>> ebookInfos;
	/** 三个榜单独立数据 */
	private List<EbookInfo> recommendInfos, newestInfos, freepayInfos;

	/** 广告适配器 */
	private RecommendBannerAdapter bannerAdapter;

	/** 数据采集ACTION */
	private String action = "91";

	/**
	 * Filled only by the LOAD_CACHE_DATA case of initData and displayed by the matching
	 * refreshView branch.
	 */
	private List<BannerInfo> bannercacheInfos;
	private Map<String, List<EbookInfo>> ebookcacheInfos;
	/**
	 * File keys under which CacheDataManager saves and reads the recommend map and the banner
	 * list.
	 */
	private final String RECOMMEND_DATA = "recommend_data";
	private final String BANNERE_DATA = "banner_Data";
	/**
	 * Both recommend flags start from the cache result, and hasRecommendDada also turns true once
	 * network lists are shown; while it is true, a failed banner load shows no error view.
	 * hasCacheBannerDada is only ever set to true, on a non-empty banner cache.
	 */
	private boolean hasCacheRecommnedDada = false;
	private boolean hasRecommendDada = false;
	private boolean hasCacheBannerDada = false;
	private CacheDataManager cacheDataManager;

	@Override
	protected void loadData() {
		// Replaces the default "91" before the first load; the cache read then triggers both
		// network loads.
		action = DataCollectManager.getAction(getActivity(), action);
		DLog.i("ebookdev", "推荐ACTION：" + action);
		doLoadData(LOAD_CACHE_DATA);
	}

	@Override
	protected void initView(RelativeLayout parent) {
		setCenterView(R.layout.recommend);

		parentView = (ScrollView) parent.findViewById(R.id.parentview);

		bannerView = (GridView) parent.findViewById(R.id.recommend_banner_gv);
		bannerView.setSelector(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));

		recomendView = (EbookHorizontalLayout) parent.findViewById(R.id.tuijian);
		newestView = (EbookHorizontalLayout) parent.findViewById(R.id.newest);
		freepayView = (EbookHorizontalLayout) parent.findViewById(R.id.freepay);
		
		moreRecommend = (TextView) parent.findViewById(R.id.tuijian_more);
		moreNewest = (TextView) parent.findViewById(R.id.newest_more);
		moreFreepay = (TextView) parent.findViewById(R.id.freepay_more);
		
		// Each row gets the scroll view and its own action tag, e.g. "91-1701" when action is
		// "91", and its progress bar is hidden from the start.
		recomendView.setinitDate(parentView,action+"-1701");
		newestView.setinitDate(parentView,action+"-1801");
		freepayView.setinitDate(parentView,action+"-1901");
		recomendView.progressBar.setVisibility(View.GONE);
		newestView.progressBar.setVisibility(View.GONE);
		freepayView.progressBar.setVisibility(View.GONE);

		moreRecommend.setOnClickListener(this);
		moreNewest.setOnClickListener(this);
		moreFreepay.setOnClickListener(this);

		bannerInfos = new ArrayList<BannerInfo>();
		bannerAdapter = new RecommendBannerAdapter(getActivity(), bannerInfos);
		bannerView.setAdapter(bannerAdapter);
		bannerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				// Reads the adapter's current list rather than bannerInfos, because the list on
				// screen may be the cached one or a padded one.
				List<BannerInfo> infos = bannerAdapter.getBannerinfos();
				if (infos == null || infos.size() == 0) {
					return;
				}
				BannerInfo info = infos.get(pos);
				// Type 0 opens the book's details, 1 opens SpecialActivity with the subject id and
				// description, 2 opens EbookWebActivity with the url and vId; any other type, such
				// as the 100 used by padding entries, does nothing.
				if (info.getType() == 0) {// 单书，跳转到详情页
					DetailsActivity.startEbookDetail(getActivity(),
							info.toEbookInfo(), DataCollectManager.ACTION_BANNER);
				} else if (info.getType() == 1) {// 专题类型
					Intent intent = new Intent(getActivity(),
							SpecialActivity.class);
					intent.putExtra("SPECIAL_ID", info.getSubjectId());
					intent.putExtra("SPECIAL_NAME", info.getDescription());
					intent.putExtra(DataCollectManager.DATACOLLECT_ACTION, DataCollectManager.ACTION_BANNER);
					startActivity(intent);

				} else if (info.getType() == 2) {// 活动类型，跳转到web页面
					Intent intent = new Intent(getActivity(),
							EbookWebActivity.class);
					intent.putExtra("skipUrl", info.getWebUrl());
					intent.putExtra("vId", info.getvId());
					intent.putExtra(DataCollectManager.DATACOLLECT_ACTION,
							DataCollectManager.ACTION_BANNER);
					startActivity(intent);
				}
			}
		});
		cacheDataManager = CacheDataManager.getInstance();
	}

	@Override
	protected boolean initData(Integer... params) {
		boolean loadDataSuccess = true;
		if (params.length >= 0) {
			switch (params[0]) {
			case LOAD_BANNER_DATA:
				// A null or empty result counts as a failure, so refreshView takes its error or
				// fallback path.
				bannerInfos = RecommendBannerNet.getRecommendBanner();
				if (bannerInfos == null || bannerInfos.size() == 0) {
					loadDataSuccess = false;

				}
				break;
			case LOAD_MAIN_DATA:
				ebookInfos = RecommendNet.getRecommend();
				if (ebookInfos == null || ebookInfos.isEmpty()) {
					loadDataSuccess = false;

				}
				break;
			case LOAD_CACHE_DATA:
				loadDataSuccess = true;
				// Success here depends only on the recommend cache; a missing banner cache just
				// leaves hasCacheBannerDada false. The result goes into both recommend flags so
				// later network failures know whether cached lists are already showing.
				long time =System.currentTimeMillis();
				bannercacheInfos = (List<BannerInfo>) cacheDataManager
						.getCacheDataToFile(getActivity(), BANNERE_DATA);
				ebookcacheInfos = (Map<String, List<EbookInfo>>) cacheDataManager
						.getCacheDataToFile(getActivity(), RECOMMEND_DATA);
				if (ebookcacheInfos == null) {
					DLog.d(TAG, "没有缓存推荐数据");
					loadDataSuccess = false;
				}else if(ebookcacheInfos.size() == 0){
					loadDataSuccess = false;
					DLog.d(TAG, "没有缓存推荐数据");
				}else{
					DLog.d(TAG, "有缓存推荐数据");
				}
				if (bannercacheInfos != null && bannercacheInfos.size() != 0) {
					hasCacheBannerDada = true;
					DLog.d(TAG, "有缓存广告数据");
				} 
				hasCacheRecommnedDada =loadDataSuccess;
				hasRecommendDada = loadDataSuccess;
				DLog.i("ebookdev", (System.currentTimeMillis() - time)+"读取缓存数据时间");
				break;
			}
		}
		return loadDataSuccess;
	}

	@Override
	protected void refreshView(boolean loadSuccess, Integer... params) {
		if (params.length >= 0) {
			switch (params[0]) {
			case LOAD_BANNER_DATA:
				if (loadSuccess) {
					// With no recommend lists shown yet, the loading view is made visible even
					// though banners arrived.
					if (!hasRecommendDada) {
						loadingView.setVisibility(View.VISIBLE);
					}
					// The new banner list is saved to the cache and then displayed; setBannerData
					// pads it in place to at least four entries.
					boolean isSaveBannerData = cacheDataManager
							.saveCachDataToFile(getActivity(), BANNERE_DATA,
									bannerInfos);
					DLog.i("ebookdev", "广告缓存数据" + isSaveBannerData);
					setBannerData(bannerInfos);
				} else {
					// Without recommend data the page shows the error view. With it, cached
					// banners stay, or if there were none the null or empty result goes to
					// setBannerData, which shows four blank placeholders.
					if (!hasRecommendDada) {
						showErrorView();
					} else {
						if (!hasCacheBannerDada) {
							setBannerData(bannerInfos);
						}
					}
				}
				break;
			case LOAD_MAIN_DATA:
				// A record is added and an upload started on every main load, whether it succeeded
				// or not.
				DataCollectManager.addRecord(action);
				DataCollectManager.startUpload();
				if (loadSuccess) {
					boolean isSaveRecomendData = cacheDataManager
							.saveCachDataToFile(getActivity(), RECOMMEND_DATA,
									ebookInfos);
					DLog.i("ebookdev", "推荐缓存数据" + isSaveRecomendData);
					hasRecommendDada = true;
					setRecommendData(ebookInfos);
				} else {
					// When cached lists are already displayed, a failed network load changes
					// nothing on screen.
					if (!hasCacheRecommnedDada) {
						DLog.d(TAG, "加载推荐数据失败");
						showErrorView();
					}
				}
				break;
			case LOAD_CACHE_DATA:
				// Cached data hides the loading view and is shown at once; with no cache the
				// loading view stays up. Either way both network loads follow, main lists first.
				if (loadSuccess) {
					loadingView.setVisibility(View.GONE);
					setRecommendData(ebookcacheInfos);
					setBannerData(bannercacheInfos);
				} else {
					loadingView.setVisibility(View.VISIBLE);
				}
				doLoadData(LOAD_MAIN_DATA);
				doLoadData(LOAD_BANNER_DATA);
				break;
			}

		}
	}

	/**
	 * Pads the list to at least four entries with type 100 placeholders that have an empty icon
	 * and name; e.g. one banner gets three blanks, and null becomes four blanks. Entries are added
	 * in place to the list passed in, which is then handed to the adapter.
	 */
	private void setBannerData(List<BannerInfo> bInfos) {
		if (bInfos == null) {
			bInfos = new ArrayList<BannerInfo>();
		}
		// 不足4个广告时用空白项补齐
		if (bInfos.size() < 4) {
			int size = 4 - bInfos.size();
			for (int i = 0; i < size; i++) {
				BannerInfo info = new BannerInfo();
				info.setType(100);
				info.setIconUrl("");
				info.setBookName("");
				bInfos.add(info);
			}
		}
		bannerAdapter.setBannerinfos(bInfos);
		bannerAdapter.notifyDataSetChanged();
	}

	/**
	 * Splits the map by its three keys into the three rows, and a missing key passes null to that
	 * row. The map must be non-null, which holds because callers reach here only after a
	 * successful load.
	 */
	private void setRecommendData(Map<String, List<EbookInfo>> mInfos) {
		long time = System.currentTimeMillis();
		recommendInfos = mInfos.get("RECOMMEND");
		newestInfos = mInfos.get("NEWEST");
		freepayInfos = mInfos.get("FERRPAY");
		recomendView.setHorizontalData(getActivity(), recommendInfos);
		newestView.setHorizontalData(getActivity(), newestInfos);
		freepayView.setHorizontalData(getActivity(), freepayInfos);
		DLog.d("ebookdev", "设置推荐数据时间：" + (System.currentTimeMillis() - time));
	}

	@Override
	protected void setDataAgain() {
		doLoadData(LOAD_MAIN_DATA);
	}

	@Override
	protected void tryAgain() {
		DLog.v(TAG, "tryAgain");
		doLoadData(LOAD_MAIN_DATA);
		doLoadData(LOAD_BANNER_DATA);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getActivity(), RecommendListActivity.class);
		if (v.getId() == R.id.tuijian_more) {
			intent.putExtra("LIST_ID", 1);
			intent.putExtra(DataCollectManager.DATACOLLECT_ACTION,
					"91-17");
			intent.putExtra("LIST_NAME",
					getResources().getString(R.string.edit_recommend));
		} else if (v.getId() == R.id.newest_more) {
			intent.putExtra("LIST_ID", 2);
			intent.putExtra(DataCollectManager.DATACOLLECT_ACTION,
					"91-18");
			intent.putExtra("LIST_NAME",
					getResources().getString(R.string.newest_putaway));
		} else if (v.getId() == R.id.freepay_more) {
			intent.putExtra("LIST_ID", 3);
			intent.putExtra(DataCollectManager.DATACOLLECT_ACTION,
					"91-19");
			intent.putExtra("LIST_NAME",
					getResources().getString(R.string.freepay_time));
		}
		startActivity(intent);
	}

}
