/*
 * A thin AutoCompleteTextView subclass that adds a fixed height value and a settable
 * DropDownListener callback. The three constructors pass their arguments straight to the base
 * view, so it can be built in code or inflated from XML like a stock AutoCompleteTextView.
 */
package com.obtatec.aora.ebook.gui.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class MarketAutoCompleteTextView extends AutoCompleteTextView {
	public final int dropDownHeight = 280;
    public DropDownListener listener = null;
    /***
     * 下拉时候，高度监听
     *
     */
    
    public interface DropDownListener {
    	void setDropDownHeight(boolean topdown);
    }
    
    /**
     * Replaces any listener set before; passing null clears it.
     */
    public void setDropDownListener(DropDownListener l) {
    	this.listener = l;
    }
    
	public MarketAutoCompleteTextView(Context context) {
		super(context);
	}
	
	public MarketAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MarketAutoCompleteTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
}
