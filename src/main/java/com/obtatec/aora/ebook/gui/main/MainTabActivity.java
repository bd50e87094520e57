/*
 * Hosts four tab fragments switched by a radio group in the bottom bar, starting on the recommend
 * tab. Each tab change calls changePage. A first visit adds the fragment and starts its data load,
 * a later visit shows the hidden fragment, and setNowFragment hides the one shown before. Back
 * must be pressed twice within 2000 ms to leave. The process is then killed if DownloadManager has
 * no tasks; otherwise only this activity finishes. An intent with the download manager action
 * selects the bookshelf tab.
 */
package com.obtatec.aora.ebook.gui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.zenvotra.base.util.DLog;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.gui.bookshelf.BookshelfFragment;
import com.obtatec.aora.ebook.gui.classification.ClassificationActivity;
import com.obtatec.aora.ebook.gui.rank.RankFragment;
import com.obtatec.aora.ebook.gui.recommend.RecommendFragment;

public class MainTabActivity extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener{
	private String TAG = "MainTabActivity";
	private FragmentManager mFragmentManager;
	public RadioGroup mTabRadioGroup;
	public RadioButton recommendButton;
	public RadioButton bookshelfButton;
	public LinearLayout bottomBar;
	/**
	 * Time of the last warning back press. Starting at 0 makes the first press always show the
	 * toast.
	 */
	private long exitTime = 0;
	private BaseTabFragment mNowShowFragment;
	private RecommendFragment recommendFragment;
	private RankFragment rankFragment;
	private BookshelfFragment bookshelfFragment;
	private ClassificationActivity classificationFragment;

	@Override
	public void onBackPressed() {

		// Example: a warning press at time t followed by a press at t+1500 gives 1500, which is
		// not over 2000, so the app leaves. A press at t+2500 shows the toast again and restarts
		// the window.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			// 后台有下载任务时，finish()不退出程序，否则直接退出程序
			if (DownloadManager.shareInstance().getAllTaskInfo().isEmpty()) {
				exit();
			} else {
				finish();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getAction() != null) {
			if (intent.getAction().equals("com.obtatec.aora.ebook.downloadManager")) {
				if (bookshelfFragment != null) {
					// Checking the button fires onCheckedChanged with radio0, which switches to
					// the bookshelf; if it is already checked, nothing changes.
					bookshelfButton.setChecked(true);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_main);
		init();
	}

	private void init() {
		mFragmentManager = getSupportFragmentManager();
		bottomBar = (LinearLayout) findViewById(R.id.bottombar);
		mTabRadioGroup = (RadioGroup) findViewById(R.id.tabGroup);
		recommendButton = (RadioButton) findViewById(R.id.radio1);
		bookshelfButton = (RadioButton) findViewById(R.id.radio0);
		
 		//创建Fragment对象.
		bookshelfFragment = new BookshelfFragment();
		recommendFragment = new RecommendFragment();
		rankFragment = new RankFragment();
		// ClassificationActivity is passed to changePage, so it is a BaseTabFragment subclass.
		classificationFragment = new ClassificationActivity();
		mTabRadioGroup.setOnCheckedChangeListener(this);
		changePage(recommendFragment);
	}

	public void changePage(BaseTabFragment nowFragment) {
		// Three cases: a fragment not yet added is added and loaded, an added but hidden one is
		// shown, and the currently visible one is left alone, so reselecting a tab does nothing.
		if (!nowFragment.isAdded()) {
			// 隐藏当前的fragment，add下一个到Activity中
			mFragmentManager.beginTransaction()
					.add(R.id.mainLayout, nowFragment)
					.commitAllowingStateLoss();
			// The commit runs asynchronously, so the fragment's onCreate may not have run yet;
			// startLoadData waits for it instead of loading at once.
			nowFragment.startLoadData();
			setNowFragment(nowFragment);
		} else if (nowFragment.isHidden()) {
			// 隐藏当前的fragment，显示下一个
			mFragmentManager.beginTransaction().show(nowFragment)
					.commitAllowingStateLoss();
			setNowFragment(nowFragment);
		}
	}

	public void setNowFragment(BaseTabFragment fragment) {
		// The previous fragment is hidden in its own transaction. In both calling branches it is a
		// different fragment from the one now being shown.
		if (mNowShowFragment != null) {
			mFragmentManager.beginTransaction()
            .hide(mNowShowFragment)
            .commitAllowingStateLoss();
		}
		this.mNowShowFragment = fragment;
	}
	
    @Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any running animation on the bottom bar is stopped, and the bar is forced visible before
        // each switch.
        bottomBar.clearAnimation();
        bottomBar.setVisibility(View.VISIBLE);
		switch (checkedId) {
		case R.id.radio0:
		    
           changePage(bookshelfFragment);
			break;
		case R.id.radio1:
			
			changePage(recommendFragment);
			break;
		case R.id.radio2:
			
	    	changePage(rankFragment);
			break;
		case R.id.radio3:
	    	
	    	changePage(classificationFragment);
	    	break;

		default:
			break;
		}
	}

    /**
     * Stops downloads, finishes the activity and kills the process. Each step has its own try, so
     * a failure in one still lets the later steps run.
     */
    private void exit() {
        DLog.e(TAG, "MainActivity@onOptionsItemSelected,id=Menu.FIRST");
        try {
            DownloadManager.shareInstance().destory();
        } catch (Exception e) {
            DLog.e(TAG, "MainActivity@DownloadManager.shareInstance().destory()#Exception="
                    + e);
        }
        try {
            // 结束当前activity
            finish();

        } catch (Exception e) {
            DLog.e(TAG, "MainActivity@finish()#Exception=" + e);
        }
        try {

            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } catch (Exception e) {
            DLog.e(TAG, "MainActivity@System.exit(0)#Exception=" + e);
        }
    
    }
}
