/*
 * Shows up to four recently read books as covers lined up from the right, inside a horizontally
 * centered row at the bottom of a background. setInfo inflates one item per book, sizes the row to
 * fit them and starts an asynchronous cover load for each. A shared loading listener swaps the
 * name label for a shadow once a cover arrives. Tapping a cover or its shadow opens that book
 * through EbookSoftManager.
 */
package com.obtatec.aora.ebook.gui.bookshelf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.control.EbookSoftManager;
import com.obtatec.aora.ebook.control.ImageLoaderManager;
import com.obtatec.aora.ebook.module.EbookInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class LastReadBooksLayout extends RelativeLayout implements OnClickListener{

	private RelativeLayout lastBooksLayout;
	private RelativeLayout rowRelativeLayout;
	/**
	 * Item width and height are in dp, and margin is the gap between items, also in dp.
	 */
	private float width = 64.5f;
	private int height = 90;
	private int margin = 6;
	private float scale;
	private Context context;
	private ImageLoaderManager imageLoaderManager;
	private DownloadManager downloadManager;
	
	/**
	 * Missing, empty and failed URLs all show the default cover; loaded images are cached in
	 * memory and on disk.
	 */
	private DisplayImageOptions ebookOptions = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.bookshelf_defult)
	.showImageForEmptyUri(R.drawable.bookshelf_defult).showImageOnFail(R.drawable.bookshelf_defult)
	.cacheInMemory().cacheOnDisc().build();
	
	private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // view is the cover ImageView, and its parent is the inflated item holding the shadow
            // and the name. Until a cover loads, the name stays visible as a fallback; on failure
            // nothing changes.
            if (loadedImage != null) {
                ((View)view.getParent()).findViewById(R.id.bookIconImageViewShadow).setVisibility(View.VISIBLE);
                ((View)view.getParent()).findViewById(R.id.bookName).setVisibility(View.GONE);
            } 
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };
	
	public LastReadBooksLayout(Context context) {
		super(context);
		initlayout(context);
	}

	public LastReadBooksLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initlayout(context);
	}

	public LastReadBooksLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initlayout(context);
	}
	
	private void initlayout(Context context) {
		this.context = context;
		downloadManager = DownloadManager.shareInstance();
		this.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_near_bg));
		rowRelativeLayout = new RelativeLayout(context);
		lastBooksLayout = new RelativeLayout(context);
		// Keeps the row horizontally centered and at the bottom of this layout.
		setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		LayoutParams reLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		scale = context.getResources().getDisplayMetrics().density; 
		lastBooksLayout.setLayoutParams(reLayoutParams);

		imageLoaderManager = ImageLoaderManager.getInstance();
		
		rowRelativeLayout.addView(lastBooksLayout);
		addView(rowRelativeLayout);
	}

	public void setInfo(List<EbookInfo> list) {

		// A null list leaves the current covers in place.
		if (list != null) {
			lastBooksLayout.removeAllViews();
			int count;
			if (list.size() >= 4) {
				count = 4;
			} else {
				count = list.size();
			}
			LayoutParams rowReLayoutParams = new LayoutParams(
					(int) (64.5 * scale + 0.5)* count + (count -1) * (int) (margin * scale + 0.5f), LayoutParams.WRAP_CONTENT);
			rowRelativeLayout.setLayoutParams(rowReLayoutParams);
			for (int i = 0; i < count; i++) {

				View view = View.inflate(context, R.layout.lastread_item, null);
				ImageView imgView = (ImageView) view.findViewById(R.id.bookIconImageView);

				// items are placed from the right edge leftwards
				RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(
						(int) (width * scale + 0.5f), (int) (height * scale + 0.5f));
				viewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				// Item i is pushed left by i steps of item width plus gap. At density 2 each step
				// is (int)(141.5) = 141 px, equal to 129 + 12, matching the spacing used for the
				// row width.
				viewParams.rightMargin = (int) ((width + margin) * scale + 0.5f) * i;
				
				imgView.setBackgroundResource(R.drawable.bookshelf_defult);
				// Both the cover and the shadow carry the EbookInfo as their tag, so onClick gets
				// the book whichever one was tapped.
				imgView.setTag(list.get(i));
				imgView.setClickable(true);
				imgView.setOnClickListener(this);
				
				ImageView shadowView = (ImageView)view.findViewById(R.id.bookIconImageViewShadow);
				shadowView.setBackgroundResource(R.drawable.bookshelf_shadow);
				shadowView.setClickable(true);
				shadowView.setTag(list.get(i));
				shadowView.setOnClickListener(this);
				// Stays hidden until onLoadingComplete reports a loaded cover.
				shadowView.setVisibility(View.GONE);
				
				TextView name = (TextView) view.findViewById(R.id.bookName);
				name.setText(list.get(i).getAppName());
				name.setGravity(Gravity.CENTER);
				name.setSingleLine(true);
				name.setEllipsize(TextUtils.TruncateAt.END);
				name.setTextColor(Color.parseColor("#454545"));
				
				view.setLayoutParams(viewParams);
				lastBooksLayout.addView(view);
				
				// The icon URL comes from the download record when one exists for the package,
				// otherwise from the EbookSoftManager icon map. A package missing from that map
				// yields a null URL, which shows the default cover.
				DownloadInfo downloadInfo = downloadManager.queryDownload(list.get(i).getPackageName());
				if(downloadInfo !=null){
					imageLoaderManager.displayImage(downloadInfo.getIconUrl(), 
							imgView, 
							ebookOptions, imageLoadingListener);
				}else{
					
					imageLoaderManager.displayImage(EbookSoftManager.getInstance().getSoftwaresIconUrlMap().get(list.get(i).getPackageName()),
							imgView, 
							ebookOptions, imageLoadingListener);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The tag set in setInfo supplies the book, so every view using this listener must carry
		// an EbookInfo tag.
		EbookSoftManager.getInstance().openEbook(((EbookInfo)v.getTag()).getPackageName(),
				context);
	}
}
