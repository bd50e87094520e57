/*
 * Builds each fragment's view from the shared base layout. onCreateView inflates the title bar,
 * loading, error and center areas and lets initView fill them. After a completed load it hides the
 * loading panel and calls setDataAgain, so the view is refilled from data kept in fields. onCreate
 * sets isOnCreateFinish, which BaseTabFragment polls before loading. doLoadData runs initData in
 * the background, then on the main thread marks the data loaded, hides the loading and error
 * panels (when loading once) and calls refreshView. It skips all of this once the fragment is
 * detached. getErrorView builds error panels whose retry area shows the loading panel and calls
 * tryAgain.
 */
package com.obtatec.aora.ebook.gui.main;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvotra.base.util.DLog;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.util.Util;
import com.obtatec.aora.ebook.view.EbookTitleView;

/**
 * baseFragment，对创建view的一个封装<br>
 * 主要封装创建错误面板、loading面板、内容面板<br>
 * <li>setCenterView: 设置内容面板
 * <li>doLoadData ：  异步加载数据，并自动刷新界面
 */
public abstract class EbookBaseFragment extends Fragment {

    private static final String TAG = "EbookBaseFragment";
    protected View errorView = null;

    public RelativeLayout baseView=null;

    protected EbookTitleView titleBarView = null;
    protected RelativeLayout loadingView = null;
    protected RelativeLayout errorViewLayout = null;
    protected RelativeLayout centerViewLayout = null;
    protected boolean loadingData = false;
    protected boolean loadingDataEnd = false;
    /**是否已经加载过数据；如果加载过，在切换窗体时，下次创建contentView时不再显示loadView*/
    protected boolean hadLoadData = false;
    //是否仅加载一次数据
    protected boolean isLoadDataOnce = true;
    //onCreate是否完成；如果完成则可以调用loadData方法，否则需要调用startLoadData，延迟加载
    protected boolean isOnCreateFinish = false;

    /**
     * 是否只加载一次数据
     * @param isLoadDataOnce 当为false时，doLoadData完成后不会隐藏loadingView和错误面板
     */
    public void setLoadDataOnce(boolean isLoadDataOnce) {
        this.isLoadDataOnce = isLoadDataOnce;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance survives activity recreation, so hadLoadData and subclass data
        // fields persist while onCreateView builds a fresh view.
        setRetainInstance(true);
        isOnCreateFinish = true;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        RelativeLayout layout = null;
        // With no container, no view is built and null is returned; the view fields keep their
        // earlier values, or null on the first call.
        if(container != null) {
            // Each call inflates a new base layout and repoints every view field at it, so views
            // from an earlier onCreateView are no longer referenced here.
            baseView = (RelativeLayout) inflater.inflate(R.layout.fragment_base_main, null);
            titleBarView = (EbookTitleView) baseView.findViewById(R.id.baseEbooktitleview);

            loadingView = (RelativeLayout) baseView.findViewById(R.id.baseLoadingView);

            errorViewLayout = (RelativeLayout) baseView.findViewById(R.id.baseErrorView);
            centerViewLayout = (RelativeLayout) baseView.findViewById(R.id.baseCenterView);

            initView(baseView);
            if (hadLoadData) {//当加载过一次数据后，不再显示loadview
                loadingView.setVisibility(View.GONE);
                // Called after initView, so the subclass's views already exist when old data is
                // set back into them.
                setDataAgain();
            }
            DLog.d(TAG, "hadLoadData  = " + hadLoadData);
            layout = baseView;
        }
        return layout;
    }

    /**
     * 当需要重新设置contentView时（包括第一次设置和加载过一次数据，再次进入contentview），调用此方法，把之前数据再次设置到当前contentView<br>
     * @see #hadLoadData
     */
    protected abstract void setDataAgain();

    /** 在创建界面时，初始化对应登陆界面的内容取值，并去设置值
     * @param baseView
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     * */
    protected abstract void initView(RelativeLayout baseView);

    protected void setCenterView(int layoutId){
        View view = View.inflate(getActivity(), layoutId, null);
        setCenterView(view);
    }

    protected void setCenterView(View view){
        setCenterView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected void setCenterView(View view,ViewGroup.LayoutParams params){
        centerViewLayout.addView(view, params);
    }


	protected void setTitleBarViewVisibility(boolean isVisibility) {
		if (titleBarView != null && isVisibility == false) {
			titleBarView.setVisibility(View.GONE);
		} else if (titleBarView != null) {
			titleBarView.setVisibility(View.VISIBLE);
		}
	}

    /**
     * @param params : 对应initData(Integer... params),refreshView(boolean result, Integer... params)中的params
     * @return
     */
    @SuppressWarnings({ "unchecked"})
    protected AsyncTask<Integer, Void, Boolean> doLoadData(Integer... params) {
        DLog.d(TAG, "doLoadData  ---getActivity =" + getActivity());
        AsyncTask<Integer, Void, Boolean> task = new AsyncTask<Integer, Void, Boolean>() {
            Integer[] params;

            @Override
            protected Boolean doInBackground(Integer... params) {
                DLog.i(TAG, "BaseFragment,doLoadData(),doInBackground() run!!!");
                this.params=params;
                loadingData = true;
                return initData(params);

            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                DLog.i(TAG, "BaseFragment,doLoadData(),onPostExecute() run!!!");
                loadingData = false;
                // A null activity means the fragment is detached. The result is dropped,
                // hadLoadData is left unchanged and no view is touched.
                if (getActivity() == null) {
                    DLog.i(TAG, "getActivity = null");
                    return;
                }else{
                    // 每次点击刷新按钮或进入新界面，都会刷新数据

                    if(isLoadDataOnce == true){
                        // Set whether initData returned true or false, so any completed load makes
                        // the next onCreateView skip the loading panel and call setDataAgain.
                        hadLoadData = true;
                    }
                    if (loadingView != null  && isLoadDataOnce == true) {
                        loadingView.setVisibility(View.GONE);
                    }
                    if (errorViewLayout != null  && isLoadDataOnce == true) {
                        errorViewLayout.setVisibility(View.GONE);
                    }
                    // 刷新数据
                    refreshView(result,this.params);
                }
            }
        };
        task.execute(params);
        return task;
    }


	/**
	 * 初始化网络数据<br>
	 * 方法里面进行耗时操作<br>
	 * 另外，方法结束后表示网络加载过程结束<br>
	 * @param params: 同doLoadData(Integer... params)中的params
	 * @return 是否加载成功
	 * <li>如果返回true,则在refreshView中加载对应数据
	 */
	protected abstract boolean initData(Integer... params);
	/**
	 *	加载完网络数据后，对界面进行设置<br>
	 *	由于是在doInBackground()执行完毕后才执行的，所以，可以不用判断网络
	 * @param params: 同doLoadData(Integer... params)中的params
	 */
	protected abstract void refreshView(boolean result,Integer... params);
	
	
	
	/**
	 *	显示错误面板
	 */
	protected void showErrorView() {
		showErrorView(R.drawable.net_error, "网络不给力,请点击屏幕", true);
	}

	/**
	 * 显示错误面板
	 * @param resId 图片id
	 * @param text 提示文字
	 * @param isShowRetryButton : 是否显示，点击刷新界面后是显示一个loadingview，还是显示一个刷新按钮
	 */
	protected void showErrorView(int resId, String text,
			boolean isShowRetryButton) {
		// Each call inflates a new error view and adds it over any earlier ones in
		// errorViewLayout. Unlike the first-call path in the activity base, the loading panel is
		// not hidden here.
		errorView = getErrorView(resId, text, isShowRetryButton);
		errorViewLayout.setVisibility(View.VISIBLE);
		errorViewLayout.addView(errorView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * 显示错误面板
	 * @param resId 图片id
	 * @param text 提示文字
	 * @param isShowRetryButton : 是否显示，点击刷新界面后是显示一个loadingview，还是显示一个刷新按钮
	 * @return
	 */
	protected View getErrorView(int resId, String text,
			final boolean isShowRetryButton) {
		View view = View.inflate(getActivity(), R.layout.show_error, null);
		ImageView img = (ImageView) view.findViewById(R.id.show_error_img);
		TextView textView = (TextView) view.findViewById(R.id.show_error_text);
		Button retryButton = (Button) view
				.findViewById(R.id.show_error_retry);
	     // replaceFirst wraps the whole label in a font tag, and Html.fromHtml renders it as the
	     // same text in that color.
	     retryButton.setText(Html.fromHtml("重新刷新!"
	    			.replaceFirst("重新刷新!", "<font color=\"#cc5531\">重新刷新!</font>")));
		RelativeLayout retry = (RelativeLayout)view.findViewById(R.id.retry_layout);
		retry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no valid network per DownloadManager, the network dialog opens whatever
				// image the panel shows. With a network, the click does anything only when retry
				// is allowed.
				if (DownloadManager.shareInstance().isbNetworkValid() == false) {
					Util.showNetErrorDialog(getActivity());
				} else if(isShowRetryButton){
					// 使用loadingview
					if (loadingView != null) {
						loadingView.setVisibility(View.VISIBLE);
						if (errorViewLayout != null) {
							errorViewLayout.setVisibility(View.GONE);
						}
					}
					tryAgain();
				}
			}
		});
		if (!isShowRetryButton) {
			retryButton.setVisibility(View.GONE);
		}
		img.setBackgroundResource(resId);
		textView.setText(text);
		return view;
	}
	
	/**
	 * No-op by default; a subclass overrides it to reload after the panels are swapped.
	 */
	protected void tryAgain(){
		
	}

}
