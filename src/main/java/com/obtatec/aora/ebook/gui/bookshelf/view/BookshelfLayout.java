/*
 * Presents books as swipeable pages of up to six item views each, with a dot indicator. initLayout
 * connects a ViewPager to an adapter that shares mListViews, and makes page selections move the
 * indicator highlight. setInfo rebuilds that shared list and the indicator, then notifies the
 * adapter.
 */
package com.obtatec.aora.ebook.gui.bookshelf.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.gui.bookshelf.BookViewPagerAdapter;
import com.obtatec.aora.ebook.module.EbookInfo;

import java.util.ArrayList;
import java.util.List;

public class BookshelfLayout extends RelativeLayout {
	
	private ImageIndicateLayout mImageIndicateLayout;
	private Context mContext;
	private ViewPager mViewPager;
	private BookViewPagerAdapter mAdapter;
	private List<View> mListViews;
	/**
	 * Items per page; since each page wraps after every three children, six items fill two rows.
	 */
	private int mCount = 6;
	
	public BookshelfLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout(context);
	}

	public BookshelfLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}

	public BookshelfLayout(Context context) {
		super(context);
		initLayout(context);
	}

	private void initLayout(Context context) {
		mContext = context;
		View view = inflate(context, R.layout.bookshelf_layout, null);
		addView(view);
		
		mListViews = new ArrayList<View>();
		mViewPager = (ViewPager)findViewById(R.id.bookViewpager);
		mAdapter = new BookViewPagerAdapter(mListViews);
		mViewPager.setAdapter(mAdapter);
		
		mImageIndicateLayout = (ImageIndicateLayout)findViewById(R.id.bookViewpagerIndicate);
		// Starts with no dots, because the list is still empty.
		mImageIndicateLayout.setViewCount(mListViews.size());
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mImageIndicateLayout.setCurView(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                
            }
        });
	}
	
	public void setInfo(List<EbookInfo> list){
		
		int pageCount = 0;
		int remainder = 0;
		
		// Ceiling division. 14 books give 14 / 6 = 2 full pages plus one partial page, so three
		// pages with remainder 2. 12 books give exactly two full pages with remainder 0. An empty
		// list gives no pages.
		if(list.size() % mCount == 0){
			pageCount = list.size() / mCount;
		}else{
			pageCount = list.size() / mCount + 1;
			remainder = list.size() % mCount;
		}
		
		mListViews.clear();
		mImageIndicateLayout.setViewCount(pageCount);
		mImageIndicateLayout.setCurView(0);
		
		// Only the list's size is read here; each page receives newly created item views, and no
		// book data is set on them.
		for (int i = 0; i < pageCount; i++) {
			
			BookAutoLineFeedLayout bookAutoLineFeedLayout = new BookAutoLineFeedLayout(mContext);
			bookAutoLineFeedLayout.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
			
			// the last page holds only the remaining items
			if(pageCount - 1 == i && remainder != 0){
				for (int j = 0; j < remainder; j++) {
					BookItemLayout bookItemLayout = new BookItemLayout(mContext);
					bookAutoLineFeedLayout.addView(bookItemLayout);
				}
			}else{
				for (int j = 0; j < mCount; j++) {
					BookItemLayout bookItemLayout = new BookItemLayout(mContext);
					bookAutoLineFeedLayout.addView(bookItemLayout);
				}
			}
			
			mListViews.add(bookAutoLineFeedLayout);
		}
		
		// mListViews is the same list the adapter was built with. Notify so the pager replaces the
		// old pages with the new ones.
		mAdapter.setmListViews(mListViews);
		mAdapter.notifyDataSetChanged();
		
	}
	
}
