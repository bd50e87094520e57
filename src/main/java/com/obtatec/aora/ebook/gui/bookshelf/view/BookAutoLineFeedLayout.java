/*
 * Arranges its children in a grid of three per row and sizes itself to fit them. onMeasure
 * measures each child at its own preferred size and works out the child's rectangle. It stores
 * that rectangle in map, keyed by the child's index as a string. onLayout then places each child
 * from that map, so a measure pass must come before layout for every index. The row and column
 * gaps are pixel values, converted from dp once at construction.
 */
package com.obtatec.aora.ebook.gui.bookshelf.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zenvotra.base.util.DLog;

import java.util.HashMap;
import java.util.Map;

public class BookAutoLineFeedLayout extends ViewGroup {
    private float horizontalSpace = 0;
    /**
     * Given in dp and turned into pixels by init.
     */
    private float verticalSpace = 13.3f;
    private int right;
    /**
     * Maps a child index, as a string, to the rectangle computed in the latest measure pass;
     * entries are overwritten, never cleared.
     */
    private Map<String, Position> map; 
    
    public BookAutoLineFeedLayout(Context context) {
        super(context);
        init(context);
    }
    
    public BookAutoLineFeedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public BookAutoLineFeedLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    public float getHorizontalSpace() {
        return horizontalSpace;
    }
    
    /**
     * Takes pixels: unlike the constructor defaults, a value set here is not passed through
     * dip2px.
     */
    public void setHorizontalSpace(float horizontalSpace) {
        this.horizontalSpace = horizontalSpace;
    }
    
    public float getVerticalSpace() {
        return verticalSpace;
    }
    
    public void setVerticalSpace(float verticalSpace) {
        this.verticalSpace = verticalSpace;
    }
    
    private void init(Context context){
        horizontalSpace = dip2px(context, horizontalSpace);
        verticalSpace = dip2px(context, verticalSpace);
        map = new HashMap<String, BookAutoLineFeedLayout.Position>();
        right = getResources().getDisplayMetrics().widthPixels;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int lengthX = 0;
        int lengthY = 0;
        int row = 0;

        boolean columnFirst = true;
        boolean rowFirst = true;

        int mTotalHeight = 0;
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        
        if(widthMode == MeasureSpec.EXACTLY){
            right = widthSize;
        }
        
        int count = getChildCount();
        for (int index = 0; index < count; index++) {
            View child = getChildAt(index);
            // Two zero specs mean UNSPECIFIED with size 0, so each child reports its own preferred
            // size whatever this layout's width is.
            child.measure(0, 0);

            Position position = new Position();
            
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            if(columnFirst){
                lengthY = height;
            }else{
                lengthY = (int) (row*(height + verticalSpace) + height);
            }
            
            if(rowFirst){
                lengthX += width;
                rowFirst = false;
            }else{
                lengthX += width + horizontalSpace;
            }

            //换行
            if(index % 3 == 0 && index !=0){
            	// Resets x so the first child of the new row has left 0.
            	lengthX = width;
                row ++;
                lengthY = (int) (row*(height + verticalSpace) + height);

                columnFirst = false;
            }
            
            position.left = lengthX - width;
            position.right = lengthX;
            position.top = lengthY - height;
            position.bottom = lengthY;
            
            // The reported height is the bottom of the last child, or 0 when there are no
            // children.
            mTotalHeight = position.bottom;

            map.put(index + "", position);
        }
        
        // The width is always the spec size, whatever its mode.
        setMeasuredDimension(widthSize, heightMode == MeasureSpec.EXACTLY ? heightSize
                : mTotalHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            Position pos = map.get(i+"");
            // A missing entry means the child was not seen in the last measure pass; it is logged
            // and left unplaced.
            if(pos!=null){
                child.layout(pos.left, pos.top, pos.right, pos.bottom);
            }else{
                DLog.i("MyLayout", "error");
            }
        }
    }
    
    private class Position{
        int left;
        int right;
        int top;
        int bottom;
    }
    
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 13.3 dp at density 1.5 gives
        // 19.95 + 0.5 = 20.45, so 20 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
