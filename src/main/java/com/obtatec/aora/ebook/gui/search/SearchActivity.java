/*
 * Runs the search screen, which swaps four fragments (rank, history, hint and result) in one
 * container and tracks the visible one in nowShowFragment. A search can start from the keyboard
 * search key, the search button, or a picked hint through showResult. displaySearchResult adds the
 * key to a file-cached history list, then showResultPage saves it in preferences, fills the input
 * and shows or creates the result page. Text changes switch to the history page when the input is
 * empty, and to the filtered hint page when the user has typed text. Hint words load on an
 * AsyncTask, from the file cache or, once a week, from the network, and a second task run caches
 * the network result.
 */
package com.obtatec.aora.ebook.gui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotra.base.util.DLog;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.control.CacheDataManager;
import com.obtatec.aora.ebook.control.DataCollectManager;
import com.obtatec.aora.ebook.control.MarketPreferences;
import com.obtatec.aora.ebook.gui.main.EbookBaseFragment;
import com.obtatec.aora.ebook.gui.search.view.MarketAutoCompleteTextView;
import com.obtatec.aora.ebook.net.SearchHintNet;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索界面，显示搜索结果和关键字排名
 *
 */
public class SearchActivity extends FragmentActivity implements
		SearchResultInterface, View.OnClickListener, TextWatcher {
	private final String TAG = "SearchActivity";
	/**
	 * 604,800,000 ms, one week; the product stays below the int limit, so it is computed without
	 * overflow before widening to long.
	 */
	private static final long SEARCH_KEY_UPDATETIME = 24 * 7 * 60 * 60 * 1000;// 次数暂定为
																				// 一个星期

	public SearchHintAdapter hintAdapter;

	private FragmentManager fragmentManager;// fragment管理类

	public SearchKeysRankFragment rankFragment;// 排名页面
	
	private SearchResultFragment searchResultFragment;// 搜索结果页面
	
	public SearchHintFragment hintFragment;// 搜索提示

	public SearchHistoryFragment historyFragment;// 搜索历史页面

	/**
	 * setNowFragment hides this fragment before replacing the reference.
	 */
	public EbookBaseFragment nowShowFragment;// 现在正在活动的fragment

	private List<String> historyKeys;// 搜索历史关键字
	
	private List<String> hintTextList = null;
	
	private MarketAutoCompleteTextView textView;

	private MarketPreferences preferences;

	private CacheDataManager cacheDataManager;// 缓存数据管理类

	/**
	 * Task modes for loadHintData: read the file cache, fetch from the network, or write the
	 * fetched list back to the cache.
	 */
	private final int HAD_HINT_CACHE_DATA = 0;
	private final int NO_HINT_CACHE_DATA = 1;
	private final int CACHE_HINT_CACHE_DATA = 3;
	/**
	 * Set in onDestroy so that a hint task finishing late does not build an adapter.
	 */
	private boolean isDestory = false;

	private Button goBackBtn;

	private Button searchButton;
	
	private ImageButton cleanButton;// 清除文本编辑框里的内容

	/**
	 * True while the text comes from the user; false after a hint is picked, so the text set by
	 * showResultPage does not bring the hint page back.
	 */
	private boolean isInitiative = true;

	private final String HISTORY_KEY_FILE = "history_key_file";

	@Override
	public void onBackPressed() {
		// From any other page, back returns to the hidden rank page; back leaves the screen only
		// when the rank page is already showing or was never created.
		if (rankFragment != null && fragmentManager != null
				&& rankFragment.isHidden() && nowShowFragment != null) {
			setNowFragment(rankFragment);
			fragmentManager.beginTransaction().show(rankFragment)
					.commitAllowingStateLoss();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_main);

		initView();//初始化搜索首页
		searchHintTextThreadStart();//搜索文本联想词
	}

	@Override
	protected void onDestroy() {
		isDestory = true;
		super.onDestroy();
	}

	public void removeLastFragment(EbookBaseFragment fragment) {
		if (fragment != null && fragmentManager != null && fragment.isAdded()) {
			DLog.e("lung ", "removeLastFragment =" + fragment);
			fragmentManager.beginTransaction().remove(fragment)
					.commitAllowingStateLoss();
			
		}
	}

	/**
	 * Hides the current fragment and records the new one; callers show or add the new fragment
	 * themselves.
	 */
	public void setNowFragment(EbookBaseFragment fragment) {
		fragmentManager.beginTransaction().hide(nowShowFragment)
				.commitAllowingStateLoss();
		nowShowFragment = fragment;
	}

	/**
	 * A query from either intent extra opens results at once, logged as a guided search, and no
	 * rank page is created; otherwise the rank page is added as the first visible fragment.
	 */
	private void setShowItem() {
		Intent intent = this.getIntent();
		String queryString = intent.getStringExtra("key_value");
		if (queryString != null) {
			showResultPage(queryString, DataCollectManager.ACTION_GUIDE_SEARCH);
		} else {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				queryString = this.getIntent().getExtras()
						.getString("queryString");
				if (queryString != null) {
					showResultPage(queryString, DataCollectManager.ACTION_GUIDE_SEARCH);
					return;
				}
			}
			rankFragment = new SearchKeysRankFragment();
			fragmentManager.beginTransaction()
					.add(R.id.search_main_relativelayout, rankFragment)
					.commitAllowingStateLoss();
			nowShowFragment = rankFragment;
			
		}
	}

	/**
	 * 展示搜索结果
	 * 
	 * @param key
	 */
	private void showResultPage(String key, String action) {

		// 保存所查的搜索词到本地历史记录
		preferences.setSearchHistory(key);
		// Keeps an already-created history page in step with the preference just saved.
		if (historyFragment != null) {
			historyFragment.refreshDada();
		}
        // Setting the text fires onTextChanged, which may briefly switch pages before the result
        // page is shown below.
        textView.setText(key);
    	// 移动到EditText文本最后方
    	Selection.setSelection(textView.getText(), textView.getText().length());
		// 设置用于提示显示的起始字符数，负数表示已关闭此功能。默认为2。
		textView.setThreshold(key.length() + 1);
		
		// 从搜索页进入搜索结果页，无论界面是否创建，都重新搜索
		if (searchResultFragment != null) {
			// An existing result page is shown and asked to search again; a new one gets the key
			// and action as arguments instead.
			setNowFragment(searchResultFragment);
			fragmentManager.beginTransaction().show(searchResultFragment)
					.commitAllowingStateLoss();
			searchResultFragment.startSearch(key, action);
		} else {
		    searchResultFragment = new SearchResultFragment();
			Bundle args = new Bundle();
			args.putString("QUERYSTRING", key);
			args.putString(DataCollectManager.DATACOLLECT_ACTION, action);
			searchResultFragment.setArguments(args);
			fragmentManager
					.beginTransaction()
					.add(R.id.search_main_relativelayout,
							searchResultFragment).commitAllowingStateLoss();
			setNowFragment(searchResultFragment);
		}
	}

	/**
	 * 搜索页面初始化
	 */
	private void initView() {
		fragmentManager = getSupportFragmentManager();
		preferences = MarketPreferences.getInstance(this);
		cacheDataManager = CacheDataManager.getInstance();
		goBackBtn = (Button) findViewById(R.id.go_back_btn);
		searchButton = (Button) findViewById(R.id.search_go_btn);
		cleanButton = (ImageButton)findViewById(R.id.search_clear);
		textView = (MarketAutoCompleteTextView) findViewById(R.id.search_input);
		cleanButton.setOnClickListener(this);
		goBackBtn.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		textView.setOnClickListener(this);
		textView.setDropDownAnchor(R.id.search_input);
		textView.addTextChangedListener(this);
		textView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					isInitiative = true;
					// 执行搜索操作
					displaySearchResult(v.getText().toString(), DataCollectManager.ACTION_INITIATIVE_SEARCH);
				}
				return false;
			}
		});
		setShowItem();
	}

	@Override
	public void showResult(String key) {
		isInitiative = false;
		displaySearchResult(key, DataCollectManager.ACTION_GUIDE_SEARCH);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back_btn:
			// 当前正在显示搜索结果页面，并且存在排行页面,则回到排行页面显示
			if (rankFragment != null && fragmentManager != null
					&& rankFragment.isHidden() && nowShowFragment != null) {
				setNowFragment(rankFragment);
				fragmentManager.beginTransaction().show(rankFragment)
						.commitAllowingStateLoss();
			} else {
				hideSoftInput(this);
				finish();
			}
			 break;
		case R.id.search_go_btn:
			hideSoftInput(this);
			isInitiative = true;
			displaySearchResult(textView.getText().toString(), DataCollectManager.ACTION_INITIATIVE_SEARCH);
			break;
		case R.id.search_input:
			isInitiative = true;
			break;
		//点击时清楚输入的内容
		case R.id.search_clear:
			textView.setText("");
			break;
			default:
				break;
		}
	}
	
	
	/**
	 * 记录搜索历史并展示搜索结果
	 * 
	 * @param key
	 */
	private void displaySearchResult(String key, String action) {
		
		// Only the exact empty string is refused; whitespace-only text passes through.
		if(key.equals("")){
			Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
		}else{
			hideSoftInput(this);
			// The file-cached history gains the key only when absent, so each word appears once,
			// in insertion order.
			historyKeys = (List<String>) cacheDataManager.getCacheDataToFile(this, HISTORY_KEY_FILE);
			if (historyKeys == null) {
				historyKeys = new ArrayList<String>();
			}
			//不包括就保存
			if (!historyKeys.contains(key) ) {
				historyKeys.add(key);
				cacheDataManager.saveCachDataToFile(this, HISTORY_KEY_FILE, historyKeys);
			}
			// One more than the key length, so the text just set is too short to open the
			// drop-down by itself.
			textView.setThreshold(key.length() + 1);
			showResultPage(key, action);
		}
	}

	/**
	 * 判断时否从网络更新热搜词提示
	 */
	private void searchHintTextThreadStart() {
		// Example: a last update of 1,000,000,000 and a current time of 1,700,000,000 differ by
		// 700,000,000 ms, which is over a week, so hints come from the network; otherwise they
		// come from the file cache. Long.parseLong throws if the stored value is not numeric.
		long lastUpadeTime = Long.parseLong(preferences.getSearchKeyUpdate());
		long nowTime = System.currentTimeMillis();
		//先判断缓存时间
		if (nowTime - lastUpadeTime > SEARCH_KEY_UPDATETIME) {
			loadHintData(NO_HINT_CACHE_DATA);
			DLog.v("lung", "NO_HINT_CACHE_DATA");
		} else {
			loadHintData(HAD_HINT_CACHE_DATA);
			DLog.v("lung", "HAD_HINT_CACHE_DATA");
		}
	}

	/**
	 * The context must be an Activity because of the cast; nothing happens when no view has focus
	 * or the focused view has no window token.
	 */
	public static void hideSoftInput(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			View tmpView = ((Activity) context).getCurrentFocus();
			if (tmpView != null) {
				IBinder ib = tmpView.getWindowToken();
				if (ib != null)
					imm.hideSoftInputFromWindow(ib,
							InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	private void loadHintData(final int type) {
		AsyncTask<Integer, Void, Boolean> loadDataTask = new AsyncTask<Integer, Void, Boolean>() {
			// Keeps the arguments so that onPostExecute can branch on the same mode.
			Integer[] params;
			@SuppressWarnings({ "unchecked" })
			@Override
			protected Boolean doInBackground(Integer... params) {
				int type = params[0];
				boolean isSucess = true;
				this.params = params;
				switch (type) {
				case HAD_HINT_CACHE_DATA:
					// The file cache is keyed by TAG, the same key the cache mode writes.
					hintTextList = (List<String>) cacheDataManager.getCacheDataToFile(
							SearchActivity.this, TAG);
					break;
				case NO_HINT_CACHE_DATA:
					hintTextList = SearchHintNet.getSearchHintData();
					break;
				case CACHE_HINT_CACHE_DATA:
					// Writes the list fetched by the previous network run, held in the shared
					// hintTextList field, and stamps the time that searchHintTextThreadStart
					// compares.
					cacheDataManager.saveCachDataToFile(SearchActivity.this,
							TAG, hintTextList);// 缓存数据
					preferences.setSearchKeyUpdateTime(System
							.currentTimeMillis() + "");// 更新缓存时间
					break;
				default:
					break;
				}
				// Null or empty counts as failure, so no adapter is built and onTextChanged never
				// opens the hint page.
				if (hintTextList == null) {
					isSucess = false;
				} else if (hintTextList.size() == 0) {
					isSucess = false;
				}
				return isSucess;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result && !isDestory) {
					switch (params[0]) {
					case HAD_HINT_CACHE_DATA:
						hintAdapter = new SearchHintAdapter(
								SearchActivity.this, hintTextList);
						DLog.v("lung", "result length =" + hintTextList.size());
						break;
					case NO_HINT_CACHE_DATA:
						hintAdapter = new SearchHintAdapter(
								SearchActivity.this, hintTextList);
						DLog.v("lung", "result length =" + hintTextList.size());
						// Chains a second task that caches the fresh list; that mode has no case
						// here, so the chain ends there.
						loadHintData(CACHE_HINT_CACHE_DATA);
						break;
					default:
						break;
					}
				} else {
					DLog.v("lung", "result error ");
				}
			}
		};
		loadDataTask.execute(type);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Empty text switches to the history page. Non-empty text shows the clear button, and
		// shows the hint page filtered by the text only when the user typed it and hints are
		// loaded.
		if (textView.getText().toString().equals("")) {
			cleanButton.setVisibility(View.GONE);
			// 搜索内容为空，则更新历史搜索
			if (historyFragment != null) {
				setNowFragment(historyFragment);
				fragmentManager.beginTransaction().show(historyFragment)
						.commitAllowingStateLoss();
			} else {
				historyFragment = new SearchHistoryFragment();
				fragmentManager
						.beginTransaction()
						.add(R.id.search_main_relativelayout, historyFragment)
						.commitAllowingStateLoss();
				setNowFragment(historyFragment);
			}
		} else {
			cleanButton.setVisibility(View.VISIBLE);
			if(isInitiative && hintAdapter != null){
				// 搜索内容不为空，则显示搜索提示页面
				if (hintFragment != null) {
					setNowFragment(hintFragment);
					fragmentManager.beginTransaction().show(hintFragment)
							.commitAllowingStateLoss();
					hintFragment.refreshData(textView.getText().toString());
				} else {
					// The new fragment keeps this adapter for filtering and clicks.
					hintFragment = new SearchHintFragment(hintAdapter);
					fragmentManager
							.beginTransaction()
							.add(R.id.search_main_relativelayout, hintFragment)
							.commitAllowingStateLoss();
					hintFragment.refreshData(textView.getText().toString());

					setNowFragment(hintFragment);
				}
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

}
