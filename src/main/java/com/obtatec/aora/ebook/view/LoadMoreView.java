/*
 * A footer row for paged lists that swaps between a spinning loading row and a retry button, with
 * an optional bottom spacer and divider. showTryAgainButton switches between the two and records
 * which one is up. The retry button checks the network first. If the network is available, it goes
 * back to loading and calls tryAgain, an empty public hook.
 */
package com.obtatec.aora.ebook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.util.Util;

/**
 * Load More View: a list footer that shows either the spinning loading row or the retry button,
 * never both.
 */
public class LoadMoreView extends RelativeLayout {
    private Button tryAgainButton = null;
    private LinearLayout loadingView = null;
    private ImageView progressbarImageView = null;
    private View bottomEmptyView = null;
    private View dividerView = null;
    /**
     * Mirrors which of the two states is showing; showTryAgainButton keeps it in step with the
     * views.
     */
    private boolean isShowTryAgain = false;

    public LoadMoreView(Context context) {
        super(context);
        initLayout(context);
    }

    public LoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public LoadMoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    public boolean isShowTryAgain() {
        return isShowTryAgain;
    }

    /**
     * Sets only the flag and leaves the visible views as they are; showTryAgainButton changes
     * both.
     */
    public void setShowTryAgain(boolean isShowTryAgain) {
        this.isShowTryAgain = isShowTryAgain;
    }

    /**
     * Runs only from the constructors.
     */
    private void initLayout(final Context context) {
        View loadMoreView = View.inflate(context, R.layout.load_more_layout, null);
        tryAgainButton = (Button) loadMoreView.findViewById(R.id.tryAgagin);
        loadingView = (LinearLayout) loadMoreView.findViewById(R.id.loadingMore);
        progressbarImageView = (ImageView) loadMoreView.findViewById(R.id.progressBarImg);
        bottomEmptyView = loadMoreView.findViewById(R.id.bottom_empty_view);
        dividerView = loadMoreView.findViewById(R.id.more_view_divider);
        Animation animation = AnimationUtils.loadAnimation(context,
                R.anim.loadmore_animate);
        // The spinner animation is started once here and is not restarted when showTryAgainButton
        // brings the loading row back.
        progressbarImageView.startAnimation(animation);
        addView(loadMoreView);
        setGravity(Gravity.CENTER);
        // The footer starts in the loading state.
        showTryAgainButton(false);
        tryAgainButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a network, a dialog is shown and the retry button stays visible, so the
                // user can tap again later.
                if (!DownloadManager.shareInstance().isbNetworkValid()) {
                    Util.showNetErrorDialog(context);
                } else {
                    showTryAgainButton(false);
                    tryAgain();
                }
            }
        });
    }

    public void showTryAgainButton(boolean isShow) {
        if (isShow) {
            loadingView.setVisibility(View.GONE);
            tryAgainButton.setVisibility(View.VISIBLE);
            isShowTryAgain = true;
        } else {
            loadingView.setVisibility(View.VISIBLE);
            tryAgainButton.setVisibility(View.GONE);
            isShowTryAgain = false;
        }
    }

    /**
     * Empty hook called after the retry button switches back to loading; override it to start the
     * reload.
     */
    public void tryAgain() {
    }
    
    /**
     * The spacer and divider are independent of the loading and retry state.
     */
    public void setBottomEmptyViewVisible(boolean isShow){
    	if(isShow){    		
    		bottomEmptyView.setVisibility(View.VISIBLE);
    	}else {
    		bottomEmptyView.setVisibility(View.GONE);
    	}
    }
    
    public void setDividerVisible(boolean isShow){
    	if(isShow){
    		dividerView.setVisibility(View.VISIBLE);
    	}else {
    		dividerView.setVisibility(View.GONE);
    	}
    }

}
