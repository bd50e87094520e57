/*
 * A layout that carries a single ImageView, loaded with the ebook icon through ImageLoaderManager
 * and placed at a given window point. startAnimation re-places the icon and flies it toward the
 * bottom-right of the screen with DownloadAnimation. Screen width and height are read once in the
 * constructor for that distance. The layout records when it is attached to or detached from a
 * window, so code removing it later can skip a detached layout.
 */
package com.obtatec.aora.ebook.gui.download.view;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.control.ImageLoaderManager;

public class DownloadAnimationLayout extends RelativeLayout {
	private ImageView animationView;
	private RelativeLayout.LayoutParams params = null;
	private ImageLoaderManager imageLoaderManager;
	private int animationViewHeight, animationViewWidth;
	/**
	 * Set by the attach and detach callbacks; callers read it through isDetached.
	 */
	private boolean isDetached = false;
	private Point point;
   private String iconUrl;
   private int width,height;
	public DownloadAnimationLayout(Context context, Point point, String iconUrl) {
		super(context);
		this.point = point;
		this.iconUrl = iconUrl;
		initLayout(context);
		width = context.getResources().getDisplayMetrics().widthPixels;
		height = context.getResources().getDisplayMetrics().heightPixels;
	}
	public boolean isDetached(){
		return isDetached;
	}
	@Override
	protected void onDetachedFromWindow(){
		isDetached = true;
		super.onDetachedFromWindow();
	}
	@Override
	protected void onAttachedToWindow(){
		isDetached = false;		
		super.onAttachedToWindow();
	}
	
	private void initLayout(Context context) {
		animationViewWidth = (int)context.getResources().getDimension(R.dimen.download_animation_img_width);
		animationViewHeight = (int) context.getResources().getDimension(R.dimen.download_animation_img_height);
		imageLoaderManager = ImageLoaderManager.getInstance();
		animationView = new ImageView(context);
		setInfo(context, iconUrl,point);
		addView(animationView);
	}
	
	private void setInfo(Context context,String iconUrl,Point point){
		params = new RelativeLayout.LayoutParams(animationViewWidth, animationViewHeight);
		params.leftMargin = point.x;
		// Centres the icon vertically on the point: with point.y 300 and an icon 60 pixels high,
		// the top margin is 270.
		params.topMargin = point.y-animationViewHeight/2;
		animationView.setLayoutParams(params);	
		imageLoaderManager.displayImage(iconUrl, animationView, imageLoaderManager.getImageLoaderOptions());
	}
	public void startAnimation(Context context,String iconUrl,Point point){
		// setInfo is repeated because a reused layout may receive a new point and URL.
		setInfo(context, iconUrl, point);
		setVisibility(View.VISIBLE);	
		// With a screen 1080 by 1920, point (100, 300) and a 60-pixel-wide icon, the icon moves
		// 920 pixels across and 1620 pixels down.
		DownloadAnimation myAnimation = new DownloadAnimation(width-point.x-animationViewWidth,height - point.y);
		animationView.setAnimation(myAnimation);
		animationView.startAnimation(myAnimation);
	}
}
