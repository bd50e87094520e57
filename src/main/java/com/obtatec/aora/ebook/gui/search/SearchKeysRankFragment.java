/*
 * Fetches a ranked list of search keywords and lays them out as a grid of buttons, two per row.
 * onCreate starts the LOAD_KEY_RANK load, and initData fetches the list through SearchKeysRankNet,
 * reporting success only for a non-empty list. refreshView then either builds the buttons with
 * setInfo or shows the error view. Each button carries its keyword as a tag, and a tap passes that
 * keyword to the host activity through SearchResultInterface. setDataAgain and tryAgain repeat the
 * same load.
 */
package com.obtatec.aora.ebook.gui.search;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.gui.main.EbookBaseFragment;
import com.obtatec.aora.ebook.net.SearchKeysRankNet;

import java.util.List;

public class SearchKeysRankFragment extends EbookBaseFragment {
	
	public static String TAG = "SearchKeysRankFragment";
	private final int LOAD_KEY_RANK = 0;
	private List<String> dataList;
	private SearchResultInterface searchResultInterface = null;
	private LinearLayout keyLinearLayout = null;
	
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
		doLoadData(LOAD_KEY_RANK);
	}

	@Override
	protected void initView(RelativeLayout parentView) {
		
		setCenterView(R.layout.search_key_rank_layout);
		keyLinearLayout = (LinearLayout) parentView.findViewById(R.id.keyLinearLayout);
		titleBarView.setVisibility(View.GONE);
		
	}

	@Override
	protected boolean initData(Integer... loadtype) {
		
		boolean initResult = false;
		
		switch (loadtype[0]) {
		case LOAD_KEY_RANK:
			dataList = SearchKeysRankNet.getSearchRankList();
			// A null list and an empty list both count as failure, so refreshView shows the error
			// view instead of an empty grid.
			if (dataList!=null && dataList.size() !=0) {
				initResult = true;
			}
			break;			
		}
		
		return initResult;
	}
	
	@Override
	protected void refreshView(boolean loadsucess, Integer... loadtype) {
		
		switch (loadtype[0]) {
		case LOAD_KEY_RANK:			
			if (loadsucess) {
				setInfo();
			} else {
				showErrorView();
			}			
			break;		
		}
		
	}
	
	private void setInfo()
	{
		if (dataList.size() != 0)
		{
			// Zero width with weight 1 splits each row equally between its buttons, so a lone
			// button in the last row spans the full width; the height converts 36.6 dp to pixels
			// and rounds, e.g. at density 2 it is (int)(73.2 + 0.5) = 73.
			LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(0, (int)(36.6f*getResources().getDisplayMetrics().density+0.5f));
			mLayoutParams.weight = 1;
			
			// The row count is the key count divided by two, rounded up: for 5 keys excess is 1
			// and rowCount is 3, with the last row holding only index 4.
			int excess = dataList.size() % 2;
			int rowCount = 0;
			
			if (excess == 0)
			{
				rowCount = (dataList.size()) / 2;
			}
			else 
			{
				rowCount = (dataList.size()) / 2 + 1;
			}
			
			for (int i = 0; i < rowCount; i++) {
				
				LinearLayout rowLinearLayout = new LinearLayout(getActivity());
				rowLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
				
				// Only the last row of an odd-sized list takes this branch; every other row holds
				// indexes i*2 and i*2+1.
				if (i == rowCount - 1 && excess != 0) {
					
					for (int m = 0; m < excess; m++) {
						
						Button keyButton = new Button(getActivity());
						keyButton.setSingleLine();
						keyButton.setText(dataList.get(i*2+m).trim());
						keyButton.setEllipsize(TextUtils.TruncateAt.END);
						keyButton.setOnClickListener(onKeyButtonClickListener);	
						// The tag keeps the untrimmed keyword, so a click searches for the keyword
						// as received while the label shows the trimmed text.
						keyButton.setTag(dataList.get(i*2+m));
						keyButton.setLayoutParams(mLayoutParams);
						
						keyButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_key_selector));
						
						rowLinearLayout.addView(keyButton);
					}
					
				}
				else {
					
					for (int m = 0; m < 2; m++) {
						
						Button keyButton = new Button(getActivity());
						keyButton.setSingleLine();
						keyButton.setText(dataList.get(i*2+m).trim());
						keyButton.setEllipsize(TextUtils.TruncateAt.END);
						keyButton.setOnClickListener(onKeyButtonClickListener);	
						keyButton.setTag(dataList.get(i*2+m));
						keyButton.setLayoutParams(mLayoutParams);
						
						keyButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_key_selector));
						
						rowLinearLayout.addView(keyButton);
					}
					
				}
				
				keyLinearLayout.addView(rowLinearLayout);
			}
			
		}
	}
	
	private View.OnClickListener onKeyButtonClickListener = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {							
			String keyString = (String)v.getTag();
			SearchActivity.hideSoftInput(getActivity());
			searchResultInterface.showResult(keyString);
		}
	};
	
	@Override
	protected void setDataAgain() {
		doLoadData(LOAD_KEY_RANK);
	}
	
	@Override
	protected void tryAgain() {
		doLoadData(LOAD_KEY_RANK);
	}

}
