/*
 * Inflates the bookshelf_item layout into itself and keeps a reference to its cover image view for
 * callers.
 */
package com.obtatec.aora.ebook.gui.bookshelf.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtatec.aora.ebook.R;

public class BookItemLayout extends RelativeLayout {
    public ImageView iconImageView;
    public TextView bookNameTextView;

	public BookItemLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout(context);
	}

	public BookItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}

	public BookItemLayout(Context context) {
		super(context);
		initLayout(context);
	}

	private void initLayout(Context context) {
		View view= View.inflate(context, R.layout.bookshelf_item, null);
        addView(view);
		// The lookup must come after addView, since findViewById only searches views already
		// attached beneath this layout.
		iconImageView = (ImageView) findViewById(R.id.bookIconImageView);
	}
	
}
