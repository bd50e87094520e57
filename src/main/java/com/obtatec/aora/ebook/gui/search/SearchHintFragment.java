/*
 * Shows the search hint list using the adapter passed to the constructor, and narrows it to the
 * typed text through refreshData. Picking a word hides the keyboard and passes the word to the
 * host activity through SearchResultInterface, which onAttach requires. A fragment built with the
 * no-argument constructor has no adapter, so clicks and filtering do nothing.
 */
package com.obtatec.aora.ebook.gui.search;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.gui.main.EbookBaseFragment;
import com.obtatec.aora.ebook.view.EbookListView;

/**
 * 
 * 搜索提示Fragment，adapter为提示的适配器，自动过滤输入内容关键字
 *
 */
public class SearchHintFragment extends EbookBaseFragment {

	private EbookListView listView;
	private SearchHintAdapter adapter;
	private SearchResultInterface searchResultInterface;

	/**
	 * Used when the system recreates the fragment; it has no adapter then.
	 */
	public SearchHintFragment() {
		super();
	}

	/**
	 * The same adapter is set on the list in refreshView.
	 */
	public SearchHintFragment(SearchHintAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails at once when the host does not implement SearchResultInterface.
		try {
			searchResultInterface = (SearchResultInterface) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement SearchResultInterface");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doLoadData();
	}
	
	@Override
	protected void initView(RelativeLayout view) {
		setCenterView(R.layout.softlist_layout);
		listView = (EbookListView) view.findViewById(R.id.ebook_listview);
		titleBarView.setVisibility(View.GONE);

		listView.setDivider(getResources().getDrawable(R.drawable.search_line));
		listView.setDividerHeight(2);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With no adapter, clicks are ignored.
				if (adapter != null ) {
					SearchActivity.hideSoftInput(getActivity());
					searchResultInterface.showResult(adapter.getItem(position));
				}
			}
		});
	}

	@Override
	protected boolean initData(Integer... params) {
		// Nothing to fetch, because the adapter already holds the words.
		return true;
	}

	@Override
	protected void refreshView(boolean dataSuccess, Integer... params) {
		listView.setAdapter(adapter);
	}

	/**
	 * 刷新数据（重新过滤）
	 * 
	 * @param key
	 */
	public void refreshData(String key) {
		// Android's Filter runs asynchronously and publishes the matching words to the adapter.
		if (adapter != null) {
			adapter.getFilter().filter(key);
		}
	}

	@Override
	protected void setDataAgain() {
		
	}
}
