/*
 * Shows the saved search-history strings as a list and lets the user pick one or clear them all.
 * onCreate starts the load, and initData reads the list from CacheDataManager under
 * HISTORY_KEY_FILE. refreshView then binds that list to a SearchHistoryAdapter, whose item clicks
 * pass the chosen string to the host activity through SearchResultInterface. The footer's clear
 * action empties the list and writes it back. refreshDada re-reads the cached list and shows the
 * list view again.
 */
package com.obtatec.aora.ebook.gui.search;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.control.CacheDataManager;
import com.obtatec.aora.ebook.gui.main.EbookBaseFragment;
import com.obtatec.aora.ebook.view.EbookListView;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryFragment extends EbookBaseFragment{
	
	private SearchHistoryAdapter adapter;
	private EbookListView listView;
	private List<String> data;
	private SearchResultInterface searchResultInterface;
	private CacheDataManager cacheDataManager;
	/**
	 * Cache key used by the initial load, the clear action and refreshDada, so all three read or
	 * write the same stored list.
	 */
	private final String HISTORY_KEY_FILE = "history_key_file";
	private View footerView;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// 在onAttach()方法里面得到宿主activity的引用
		// 同时检测宿主activity是否实现了该Callbacks接口，如果没有，则会抛出异常
		try {
			searchResultInterface = (SearchResultInterface)activity;
		}
		catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + "must implement SearchResultInterface");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cacheDataManager = CacheDataManager.getInstance();
		doLoadData();
	}

	@Override
	protected void initView(RelativeLayout parentView) {
		setCenterView(R.layout.softlist_layout);
		
		listView = (EbookListView) parentView.findViewById(R.id.ebook_listview);
		titleBarView.setVisibility(View.GONE);
		listView.setDivider(getResources().getDrawable(R.drawable.search_line));
		listView.setDividerHeight(2);
		
		footerView = View.inflate(getActivity(), R.layout.search_clear_history_lay, null);
		RelativeLayout clearLay = (RelativeLayout) footerView.findViewById(R.id.clear_lay);
		clearLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears, in place, the list the adapter already holds and saves the empty list,
				// so the next read from the cache also comes back empty; hiding the list view
				// below also hides the footer that holds this clear option.
				data.clear();
				cacheDataManager.saveCachDataToFile(getActivity(), HISTORY_KEY_FILE, data);
				adapter.setHisArrays(data);
				adapter.notifyDataSetChanged();
				listView.setVisibility(View.GONE);
			}
		});
		listView.addFooterView(footerView);
	}

	@Override
	protected boolean initData(Integer... loadType) {
		// Always reports success; before the first search the cache has no list, so the page starts empty.
		data = (List<String>) cacheDataManager.getCacheDataToFile(getActivity(), HISTORY_KEY_FILE);
		if (data == null) {
			data = new ArrayList<String>();
		}
		return true;
	}
	
	@Override
	protected void refreshView(boolean loadSuccess, Integer... loadType) {
		if(loadSuccess){
			adapter = new SearchHistoryAdapter(data, getActivity());
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					SearchActivity.hideSoftInput(getActivity());
					// Reads the data field at click time, so after refreshDada replaces that list
					// a click still maps its position onto the reloaded list.
					searchResultInterface.showResult(data.get(position));
				}
			});
		}
	}
	


	@Override
	protected void setDataAgain() {
	}
	
	public void refreshDada(){
		// Does nothing until refreshView has created the adapter after a load.
		if(adapter != null){
			data = (List<String>) cacheDataManager.getCacheDataToFile(getActivity(), HISTORY_KEY_FILE);
			listView.setVisibility(View.VISIBLE);
			adapter.setHisArrays(data);
			adapter.notifyDataSetChanged();
		}
	}

}
