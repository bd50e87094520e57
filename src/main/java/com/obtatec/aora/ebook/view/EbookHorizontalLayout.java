/*
 * A horizontally scrolling strip of book cards with a loading spinner, meant to sit inside a
 * vertical ScrollView. setinitDate stores that ScrollView and an action tag. setHorizontalData
 * then inflates one card per EbookInfo and swaps the cards into the inner HorizontalScrollView. A
 * tap on a card opens its details with the stored action. A gesture that moves more sideways than
 * vertically stops the parent ScrollView from intercepting it.
 */
package com.obtatec.aora.ebook.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.control.ImageLoaderManager;
import com.obtatec.aora.ebook.gui.details.DetailsActivity;
import com.obtatec.aora.ebook.module.EbookInfo;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class EbookHorizontalLayout extends RelativeLayout implements OnClickListener{
	
	private HorizontalScrollView horizontalScrollView;
	private ImageLoaderManager imageLoaderManager;
	/**
	 * Public so callers can show the spinner again before a reload; setHorizontalData hides it on
	 * every call.
	 */
	public ProgressBar progressBar;
	
	private Context context;
	
	private ScrollView parentView;
	
	/**
	 * Passed to DetailsActivity on every card click; it stays empty until setinitDate runs.
	 */
	private String action = "";
	
	
	float oldX = 0;
	float oldY = 0;
	public EbookHorizontalLayout(Context context) {
		super(context);
		this.context = context;
		init(context);
	}

	public EbookHorizontalLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(context);
	}

	public EbookHorizontalLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init(context);
	}
	
	 /**
	  * Distance is measured from the ACTION_DOWN point, and a tie counts as vertical. Only clearly
	  * sideways drags keep the parent ScrollView from taking over the gesture.
	  */
	 @Override
	 public boolean dispatchTouchEvent(MotionEvent ev) {
		 if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			 oldX = ev.getX();
			 oldY = ev.getY();
		 } else {
			 float newX = ev.getX();
			 float newY = ev.getY();
			 boolean isHorizontal;
			 if ((Math.abs(newX - oldX) > Math.abs(newY - oldY))) {
				 isHorizontal = true;
			 } else {
				 isHorizontal = false;
			 }
			 if (isHorizontal) {
				 if (parentView != null) {
					 parentView.requestDisallowInterceptTouchEvent(true);
				 }
			 }
		 }
		 return super.dispatchTouchEvent(ev);
	 }
	
	/**
	 * Inflates horizontal_layout without a root and adds it as the only child, then finds the
	 * scroll container and spinner inside it.
	 */
	private void init(Context context){
		View horizontalLayout = View.inflate(context, R.layout.horizontal_layout, null);
		addView(horizontalLayout);
		horizontalScrollView = (HorizontalScrollView) this.findViewById(R.id.maylike_horizontalScrollView);
		imageLoaderManager = ImageLoaderManager.getInstance();
		progressBar = (ProgressBar) findViewById(R.id.maylike_progressBar);
		isInEditMode();
	}
	
	public void setinitDate(ScrollView scrollview , String action) {
		this.parentView = scrollview;
		this.action = action;
	}
	
	public void setHorizontalData(Context context,List<EbookInfo> bookInfos){
		progressBar.setVisibility(View.GONE);
		// A null or empty list hides the spinner but leaves any cards from a previous call in
		// place.
		if (bookInfos == null || bookInfos.size() == 0) {
			return ;
		}
		int size = bookInfos.size();
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);

		int itemViewWidth = (int) context.getResources().getDimension(R.dimen.dip87);
		int itemLeftMargin = (int) context.getResources().getDimension(R.dimen.dip5);
		for (int i = 0; i < size; i++) {
			View view = View.inflate(context, R.layout.horizontal_child_view, null);
			final ImageView bookIcon = (ImageView) view.findViewById(R.id.horizontal_book_icon);
			final ImageView bookIconbg = (ImageView) view.findViewById(R.id.horizontal_book_iconbg);
			ImageView bookSerial = (ImageView) view.findViewById(R.id.horizontal_book_serial);
			TextView bookName = (TextView) view.findViewById(R.id.horizontal_book_name);
			TextView bookAuthor = (TextView) view.findViewById(R.id.horizontal_book_anthor);
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemViewWidth,LinearLayout.LayoutParams.MATCH_PARENT);
			// Outer cards get the wider dip22 margin on their outside edge, and inner gaps use
			// dip5. A one-item list hits both branches and gets dip22 on the left and the right.
			if (i == 0) {
				layoutParams.leftMargin = (int) context.getResources().getDimension(R.dimen.dip22);
			} else{
				layoutParams.leftMargin = itemLeftMargin;
			}
			if (i == size - 1) {
				layoutParams.rightMargin = (int) context.getResources().getDimension(R.dimen.dip22);
			}
			
			view.setLayoutParams(layoutParams);
			
			// The icon background is hidden when loading starts and shown again only when a bitmap
			// arrives, so a failed or cancelled load leaves it hidden.
			imageLoaderManager.displayImage(bookInfos.get(i).getIconUrl(), bookIcon, imageLoaderManager.getImageLoaderOptions(), new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					bookIconbg.setVisibility(View.GONE);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
					if (loadedImage != null) {
						bookIconbg.setVisibility(View.VISIBLE);
					}
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
			if (bookInfos.get(i).isSerialize()) {
				bookSerial.setVisibility(View.VISIBLE);
			}
			bookName.setText(bookInfos.get(i).getName());
			bookAuthor.setText(bookInfos.get(i).getAuthor());
			// onClick reads this EbookInfo tag back, so every card must carry its info.
			view.setTag(bookInfos.get(i));
			view.setOnClickListener(this);
			linearLayout.addView(view);
		}
		
		// Clearing first makes repeated calls replace the cards instead of stacking rows, since a
		// HorizontalScrollView holds a single child.
		horizontalScrollView.removeAllViews();
		horizontalScrollView.addView(linearLayout);
	}

	@Override
	public void onClick(View v) {
		EbookInfo info = (EbookInfo) v.getTag();
		DetailsActivity.startEbookDetail(context, info,action);
	}
}
