/*
 * Base activity that wraps each screen in one shared layout with a title bar, a loading panel, an
 * error panel and a center content area. onCreate inflates that layout and finds the four areas.
 * It then calls the subclass's initCenterView, which fills the center through setCenterView.
 * doLoadData runs initData on a background thread. On the main thread it then hides the loading
 * panel (when loading once) and passes the result to refreshView, unless the activity was
 * destroyed meanwhile. The error panel is built once, and its retry area either shows the loading
 * panel and calls tryAgain, or opens a network error dialog.
 */
package com.obtatec.aora.ebook.gui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvotra.base.util.DLog;
import com.zenvotra.base.util.NetUtil;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.view.EbookTitleView;
import com.obtatec.aora.ebook.view.NetErrorDialogActivity;

public abstract  class EbookBaseActivity extends Activity {
    private static final String TAG = "EbookBaseActivity";
    protected View errorView = null;
    protected EbookTitleView titleBarView = null;
    protected RelativeLayout loadingView = null;
    protected RelativeLayout errorViewLayout = null;
    protected RelativeLayout centerViewLayout = null;
    /**
     * Set in onDestroy and read in onPostExecute, so a load that finishes after destruction does
     * not touch views or call refreshView.
     */
    private boolean isDestory = false;
    protected boolean isLoadDataOnce = true;
    /**
     * True while initData runs on the background thread; cleared on the main thread in
     * onPostExecute.
     */
    protected boolean loadingData = false;
    protected boolean loadingDataEnd = false;

    /**是否只加载一次数据
     * @param isLoadDataOnce 当为false时，doLoadData完成后不会隐藏loadingView
     * */
    public void setLoadDataOnce(boolean isLoadDataOnce){
        this.isLoadDataOnce = isLoadDataOnce;
    }

    @Override
    protected void onDestroy() {
        isDestory = true;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
    }

    /** 第一步*/
    private void initLayout() {
        this.setContentView(R.layout.fragment_base_main);
        titleBarView=(EbookTitleView)findViewById(R.id.baseEbooktitleview);

        loadingView=(RelativeLayout)findViewById(R.id.baseLoadingView);

        errorViewLayout=(RelativeLayout)findViewById(R.id.baseErrorView);
        centerViewLayout=(RelativeLayout)this.findViewById(R.id.baseCenterView);

        // Runs after centerViewLayout has been found, so subclasses may call setCenterView here.
        // Any setCenterView call made before onCreate would hit a null centerViewLayout.
        initCenterView();//设置中间内容
    }

    protected abstract void initCenterView();//第二步

    protected void setCenterView(int layoutId){
        // Inflating with a null root drops the layout's own root parameters, so the next overload
        // supplies MATCH_PARENT for both sizes.
        View view = View.inflate(this, layoutId, null);
        setCenterView(view);
    }

    protected void setCenterView(View view){
        setCenterView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected void setCenterView(View view,ViewGroup.LayoutParams params){
        // Each call adds another child and nothing is removed, so repeated calls stack content
        // views.
        centerViewLayout.addView(view, params);
    }

    protected void setTitleBarViewVisibility(boolean isVisibility) {
        if (titleBarView != null) {
            if (isVisibility) {
                titleBarView.setVisibility(View.VISIBLE);
            } else {
                titleBarView.setVisibility(View.GONE);
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected AsyncTask<Integer, Void, Boolean> doLoadData(Integer... params) {
        // A new task is created per call and returned so the caller keeps a handle to it.
        AsyncTask<Integer, Void, Boolean> task = new AsyncTask<Integer, Void, Boolean>() {
            Integer[] params;

            @Override
            protected Boolean doInBackground(Integer... params) {
                DLog.i(TAG, "MarketBaseActivity,doLoadData(),doInBackground() run!!!");
                // The arguments are kept on the task so onPostExecute can hand the same values to
                // refreshView.
                this.params = params;
                loadingData = true;
                return initData(params);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                DLog.i(TAG, "MarketBaseActivity,doLoadData(),onPostExecute() run!!!");
                loadingData = false;
                if (isDestory == false) {
                    // With isLoadDataOnce false the loading panel stays visible after the load,
                    // and the subclass must hide it in refreshView.
                    if (loadingView != null  && isLoadDataOnce == true) {
                        loadingView.setVisibility(View.GONE);
                    }
                    refreshView(result, this.params);
                }

            }
        };
        task.execute(params);
        return task;
    }

    protected abstract boolean initData(Integer... params);

    protected abstract void refreshView(boolean result, Integer... params);

    /**
     *	显示错误面板
     */
    protected void showErrorView() {
        showErrorView(R.drawable.net_error, "网络不给力，请稍后刷新", true);
    }

    /**
     * 显示错误面板
     * @param resId 图片id
     * @param text 提示文字
     * @param isShowRetryButton : 是否显示，点击刷新界面后是显示一个loadingview，还是显示一个刷新按钮
     */
    protected void showErrorView(int resId, String text,
                                 boolean isShowRetryButton) {
        // The error view is built only on the first call. Later calls just make the layout visible
        // again, so their image, text and retry flag are ignored.
        if (errorView == null) {
            errorView = getErrorView(resId, text, isShowRetryButton);
            errorViewLayout.setVisibility(View.VISIBLE);
            // The loading panel is hidden only on this first call; later calls leave it as it is.
            loadingView.setVisibility(View.GONE);//第一次进来的时候，默认为loadingview
            errorViewLayout.addView(errorView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            errorViewLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void getEmptyView(int resId, String text,
                                boolean isShowRetryButton){

    }

    /**
     * 显示错误面板
     * @param resId 图片id
     * @param text 提示文字
     * @param isShowRetryButton : 是否显示，点击刷新界面后是显示一个loadingview，还是显示一个刷新按钮
     * @return
     */
    protected View getErrorView(final int resId, String text,
                                final boolean isShowRetryButton) {
        View view = View.inflate(this, R.layout.show_error, null);
        ImageView img = (ImageView) view.findViewById(R.id.show_error_img);
        TextView textView = (TextView) view.findViewById(R.id.show_error_text);
        Button retryButton = (Button) view
                .findViewById(R.id.show_error_retry);
        RelativeLayout retry = (RelativeLayout) view.findViewById(R.id.retry_layout);
        // Clicks are handled on the whole retry area. With no network, the dialog opens only for
        // the net_error image; any other image does nothing. With a network and retry allowed, the
        // loading panel replaces the error panel before tryAgain runs. With retry not allowed, the
        // click does nothing.
        retry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetUtil.isNetworkAvailable(getBaseContext()) == false) {
                    if(resId == R.drawable.net_error){
                        showNetErrorDialog();
                    }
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
     * Does nothing here, so a retry only swaps the panels unless a subclass overrides this to
     * reload.
     */
    protected void tryAgain(){

    }

    private void showNetErrorDialog(){
        Intent intent = new Intent();
        intent.setClass(getBaseContext(),NetErrorDialogActivity.class);
        // The activity is started from the base context rather than an Activity, and Android
        // requires FLAG_ACTIVITY_NEW_TASK for that.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getBaseContext().startActivity(intent);
    }
}
