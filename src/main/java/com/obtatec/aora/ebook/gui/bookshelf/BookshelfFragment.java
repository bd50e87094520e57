/*
 * Builds the bookshelf list from download tasks and installed books, then adds serial data and
 * icon URLs fetched over the network. Work is requested by id through doLoadData, and initData and
 * refreshView both switch on the same three ids. An INIT_EBOOKS refresh copies the freshly built
 * nowList into list, the adapter's backing list, then requests serial data every time and icon
 * URLs only on the first pass. Download changes reported by the adapter rebuild the list from
 * scratch.
 */
package com.obtatec.aora.ebook.gui.bookshelf;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.control.EbookSoftManager;
import com.obtatec.aora.ebook.gui.bookshelf.view.LastReadBooksLayout;
import com.obtatec.aora.ebook.gui.download.DownloadBaseAdapter;
import com.obtatec.aora.ebook.gui.main.BaseTabFragment;
import com.obtatec.aora.ebook.gui.main.MainTabActivity;
import com.obtatec.aora.ebook.module.EbookInfo;
import com.obtatec.aora.ebook.net.BooksSerialNet;
import com.obtatec.aora.ebook.net.GetIconUrlNet;
import com.obtatec.aora.ebook.view.EbookListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BookshelfFragment extends BaseTabFragment implements
		DownloadBaseAdapter.AddOrDeleteDownloadInfoListener, ShelfAdapter.OnCountChangeListener {
	private DownloadManager downloadManager;
	private EbookSoftManager softManager;
	private EbookListView ebookListView;
	/**
	 * Shared with the adapter; nowList is built separately in initData and only copied into list
	 * in refreshView, so the adapter is not shown a partly built list.
	 */
	private ArrayList<EbookInfo> list;
	private ArrayList<EbookInfo> nowList;
	private ShelfAdapter adapter;
	private final int GET_SETRIAL_BOOKS = 1;
	private LastReadBooksLayout lastReadBooksLayout;
	private final int INIT_EBOOKS = 0;
	private final int INIT_EBOOKS_ICON_URL = 2;
	private boolean getIconUrl = false;
	/**
	 * Public and static, holding the result of the last GET_SETRIAL_BOOKS lookup; null until one
	 * has run.
	 */
	public static List<String> seriaBooksList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = new ArrayList<EbookInfo>();
		nowList = new ArrayList<EbookInfo>();
		downloadManager = DownloadManager.shareInstance();
		softManager = EbookSoftManager.getInstance();
		setLoadDataOnce(false);
	}

	@Override
	protected void loadData() {
		doLoadData(INIT_EBOOKS);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The header exists only after initView; refreshing it on resume picks up books read since
		// the screen was last shown.
		if (lastReadBooksLayout != null) {
			lastReadBooksLayout.setInfo(EbookSoftManager.getInstance()
					.getLastReadBookInfos());
		}
	}

	@Override
	protected void initView(RelativeLayout view) {
		setCenterView(R.layout.bookshelf_main);
		titleBarView.setAboutViewVisibility();
		ebookListView = (EbookListView) view
				.findViewById(R.id.bookshelfListView);
		// The adapter gets the same list object that refreshView later clears and refills.
		adapter = new ShelfAdapter(getActivity(), list, ebookListView);
		adapter.setUpdateProgress(true);
		lastReadBooksLayout = new LastReadBooksLayout(getActivity());
		// The header is added before setAdapter, which ListView requires on older Android
		// versions.
		ebookListView.addHeaderView(lastReadBooksLayout);
		ebookListView.setAdapter(adapter);
		ebookListView.setSelector(new ColorDrawable());
		ebookListView.setDivider(null);
	}

	@Override
	protected boolean initData(Integer... params) {
		boolean isSuccess = false;
		switch (params[0]) {
		case INIT_EBOOKS:
			nowList.clear();
			List<DownloadInfo> downloadInfos = downloadManager.getAllTaskInfo();
			// Walks download tasks from last to first, so the last task returned appears at the
			// top; each entry keeps its DownloadInfo and is flagged installed when its package is
			// in the installed map.
			for (int i = downloadInfos.size() - 1; i >= 0; i--) {
				DownloadInfo downloadInfo = downloadInfos.get(i);
				EbookInfo ebookInfo = EbookInfo
						.downloadInfoToEbookInfo(downloadInfo);
				nowList.add(ebookInfo);
				ebookInfo.setDownloadInfo(downloadInfo);
				if (softManager.getSoftwaresMap().containsKey(
						ebookInfo.getPackageName())) {
					ebookInfo.setInstall(true);
				}
			}
			// Iterates a shallow copy of the installed map; installed books with no download
			// record are appended after the download entries.
			HashMap<String, EbookInfo> installedMap = (HashMap<String, EbookInfo>) softManager
					.getSoftwaresMap().clone();
			if (installedMap.size() != 0) {
				for (Object object : installedMap.keySet()) {
					if (downloadManager.queryDownload(installedMap.get(object)
							.getPackageName()) == null) {
						nowList.add(installedMap.get(object));
					}
				}
			}
			// A trailing entry with an empty package name is always appended, so the adapter gets
			// at least one row.
			EbookInfo add = new EbookInfo();
			add.setPackageName("");
			nowList.add(add);
			if (nowList.size() != 0) {
				isSuccess = true;
			} else {
				isSuccess = false;
			}
			break;

		case GET_SETRIAL_BOOKS:
			List<String> packageNames = new ArrayList<String>();
			// Package names come from list, which the INIT_EBOOKS refresh has just filled, so the
			// lookup matches what is displayed, including the trailing entry's empty name.
			List<EbookInfo> ebookInfos = (List<EbookInfo>) list
					.clone();
			for (EbookInfo ebookInfo : ebookInfos) {
				packageNames.add(ebookInfo.getPackageName());
			}
			seriaBooksList = BooksSerialNet.getSerialList(packageNames);
			if (seriaBooksList != null && seriaBooksList.size() != 0) {
				isSuccess = true;
			}
			break;

		case INIT_EBOOKS_ICON_URL:
			List<String> iconList = new ArrayList<String>();
			HashMap<String, EbookInfo> iconInstalledMap = (HashMap<String, EbookInfo>) softManager
					.getSoftwaresMap().clone();
			Iterator iterator = iconInstalledMap.keySet().iterator();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				EbookInfo ebookInfo = iconInstalledMap.get(key);
				iconList.add(ebookInfo.getPackageName());
			}
			HashMap<String, String> iconHashMap = GetIconUrlNet
					.getIconurlMap(iconList);
			if (iconHashMap.size() != 0) {
				isSuccess = true;
			} else {
				isSuccess = false;
			}
			// An empty reply leaves the manager's earlier icon map in place.
			if (isSuccess) {
				softManager.setSoftwaresIconUrlMap(iconHashMap);
			}
			break;
		}
		return isSuccess;
	}

	@Override
	protected void refreshView(boolean initSuccess, Integer... params) {
		switch (params[0]) {
		case INIT_EBOOKS:
			loadingView.setVisibility(View.GONE);
			adapter.setAddOrDeleteDownloadInfoListener(this);
			list.clear();
			list.addAll(nowList);
			adapter.setElements(list);
			lastReadBooksLayout.setInfo(EbookSoftManager.getInstance()
					.getLastReadBookInfos());
			adapter.notifyDataSetChanged();
			adapter.setCountChangerListern(this);
			if (!initSuccess) {
				showErrorView();
			}
			// The flag limits the icon lookup to one request per fragment instance, while the
			// serial lookup below repeats after every rebuild.
			if (getIconUrl == false) {
				doLoadData(INIT_EBOOKS_ICON_URL);
				getIconUrl = true;
			}
			doLoadData(GET_SETRIAL_BOOKS);
			break;
		case GET_SETRIAL_BOOKS:
			if (initSuccess && adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;
		case INIT_EBOOKS_ICON_URL:
			if (initSuccess && adapter != null) {
				lastReadBooksLayout.setInfo(EbookSoftManager.getInstance()
						.getLastReadBookInfos());
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	protected void setDataAgain() {
	}

	@Override
	public void countToZero() {
	}

	@Override
	public void addorDeleteDownloadInfo() {
		errorViewLayout.setVisibility(View.GONE);
		doLoadData(INIT_EBOOKS);
	}
	
	@Override
	protected void tryAgain() {
		super.tryAgain();
	}
	
	@Override
	protected View getErrorView(int resId, String text, boolean isShowRetryButton) {
		super.getErrorView(resId, text, isShowRetryButton);
		// The view built by super is not returned; this empty-shelf view is. Tapping it checks the
		// recommend tab, so the host activity must be a MainTabActivity or the cast fails.
		View view = View.inflate(getActivity(), R.layout.show_empty_book_view, null);
		view.setClickable(true);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainTabActivity mainTabActivity = (MainTabActivity) getActivity();
				mainTabActivity.recommendButton.setChecked(true);
			}
		});
		return view;
	}

}
