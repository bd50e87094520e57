/*
 * A reusable title bar that inflates title_layout into itself and wires its three icons. About and
 * search each start their own activity, and back finishes the hosting activity. The public setters
 * change the title text, its alignment and which icons show.
 */
package com.obtatec.aora.ebook.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.gui.about.EbookAboutActivity;
import com.obtatec.aora.ebook.gui.search.SearchActivity;

public class EbookTitleView extends RelativeLayout{
	private View contentView;
	private TextView titleView;
	private ImageView backView;
	private ImageView aboutView;
	private ImageView searchView;
	
	public EbookTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public EbookTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public EbookTitleView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Passing this view as the inflate root attaches the layout to it, so contentView is this view
	 * and the lookups search the inflated children.
	 */
	private void init(final Context context) {
		contentView = View.inflate(context, R.layout.title_layout, this);
		titleView = (TextView) contentView.findViewById(R.id.title_textview);
		backView = (ImageView) contentView.findViewById(R.id.title_back_img);
		searchView = (ImageView) contentView.findViewById(R.id.title_search_img);
		aboutView = (ImageView) contentView.findViewById(R.id.title_about);
		aboutView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,EbookAboutActivity.class);
				context.startActivity(intent);
			}
		});
		// The back handler casts the context to Activity, so this bar needs an Activity context.
		backView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ((Activity) context).finish();
            }
        });
		searchView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,SearchActivity.class);
				context.startActivity(intent);
			}
		});
	}
	
	public void setTitle(String title){
		titleView.setText(title);
	}
	
	public void setTextGravityLeft(){
		titleView.setGravity(Gravity.LEFT);
	}
	
	/**
	 * These setters only show their icon; nothing here hides back or about again.
	 */
	public void setBackViewVisibility(){
		backView.setVisibility(View.VISIBLE);
	}
	public void setAboutViewVisibility(){
		aboutView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * INVISIBLE keeps the icon's space in the layout, so the title and other icons do not shift.
	 */
	public void hideSearchView() {
		searchView.setVisibility(View.INVISIBLE);
	}
}
