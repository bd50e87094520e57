/*
 * Lays a flat list of books out as a grid inside a ListView, where each list row is a horizontal
 * LinearLayout holding `columns` cells. getView inflates a row once, builds one ViewHolder per
 * column from the subclass's getItemView, and keeps the group in the row's tag for reuse. Full
 * rows are filled by setInfo, while the short last row goes through setLastRowInfo, which hides
 * the empty cells. For download updates it overrides the base lookup: it turns a book's index into
 * a visible row and column and hands that cell's view to the subclass's setDownloadItemInfo.
 */
package com.obtatec.aora.ebook.gui.download;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.module.EbookInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class BucketListAdapter extends DownloadBaseAdapter{
	
	/**
	 * getList reads this only when a row is first built, so recycled rows keep the cell count they
	 * were built with.
	 */
	protected int columns = 3;
	/**
	 * Width 0 with weight 1, set in the constructor, gives every cell in a row an equal share of
	 * the width.
	 */
	protected LinearLayout.LayoutParams params;
	protected ViewHolderGroup holderGroup = null;
	protected int rows = 0;
	protected int space = 10;
	protected List<ViewHolderGroup> holderGroupsLists = null;
	/**
	 * Book index i sits in row i / columns and cell i % columns.
	 */
	protected ArrayList<EbookInfo> elements;
	protected Context ctx;

	
	public BucketListAdapter(Context context, ArrayList<EbookInfo> itemInfos, ListView listView) {
		super(context, itemInfos,listView);
		setElements(itemInfos);
		this.ctx = context;
        rows = getCount();
		params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
	}



	
	public int getColumns() {
		return columns;
	}
	
	public void setColumns(int columns) {
		this.columns = columns;
	}
	
	protected List<EbookInfo> getElements() {
		return elements;
	}
	
	/**
	 * Only recomputes rows; it does not call notifyDataSetChanged, so callers trigger the redraw
	 * themselves.
	 */
	public void setElements(ArrayList<EbookInfo> elements) {
		this.elements = elements;
		rows = getCount();
	}

	/**
	 * Overrides the base count of books, so positions in this adapter are rows: the ceiling of
	 * size / columns. Example: 7 books in 3 columns give 7 % 3 = 1, so 7 / 3 + 1 = 3 rows; 6 books
	 * give 2 rows, and 2 books give 1.
	 */
	@Override
	public int getCount() {
		if(elements.size() == 0){
			return 0;
		}else{
			return elements.size()<=columns ? 1 : (elements.size()%columns == 0? elements.size()/columns : elements.size()/columns + 1) ;
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		rows = getCount();
		ViewHolderGroup holderGroup = null;

		if (convertView == null) {
            convertView = View.inflate(ctx, R.layout.double_view_bg, null);
        	holderGroup = new ViewHolderGroup(convertView);
        	// getList already builds `columns` cells and stores them; setList stores that same
        	// list again.
        	holderGroup.setList(holderGroup.getList());
            convertView.setTag(holderGroup);

		}else{
			holderGroup  = (ViewHolderGroup) convertView.getTag();
		}
        // When the books fill the rows exactly, every row is full; otherwise only the final row,
        // at rows - 1, is partial and needs cells hidden.
        if(elements.size()%columns == 0){
        	holderGroup.setInfo(position);
        }else{
	        if( position != rows -1){
	        	holderGroup.setInfo(position);
	        }else{
		        holderGroup.setLastRowInfo(position);
	        }
        }

		return convertView;
	}
	
	protected DisplayMetrics getScreen(){
		return context.getResources().getDisplayMetrics();
	}
	protected abstract View getItemView();
	protected abstract void setItemInfo(int position,EbookInfo itemInfo,View view) ;
	protected abstract Object getItemViewHolder();
	protected abstract void setDownloadItemInfo(DownloadInfo info,View view);
	
	
	
	/**
	 * Hook for subclasses to clear a cell as it is hidden; it does nothing here.
	 */
	protected void setViewInVisibility(View holderView) {}

	/**
	 * One cell of a row: it holds the subclass's item view, that view's child holder and the
	 * package name of the book shown.
	 */
	public class ViewHolder {
		
		public View baseView;
		public LinearLayout layout;
		public Object  childViewHolder;
		public String key;
		public int index = 0;
		
		
		
		public ViewHolder(LinearLayout layout, int index) {
			this.layout = layout;
			this.index = index;
			
			// Cells are added in column order, so the layout's child index equals index, which
			// matchViewToRefreshData relies on.
			baseView = getItemView();
			baseView.setLayoutParams(params);
			layout.addView(baseView);
			childViewHolder = getItemViewHolder();
		}
		 
		
		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}


		public void setInfo(int position,EbookInfo info) {
			setKey(info.getPackageName());
			// The tag carries the child holder so that setItemInfo, and later setDownloadItemInfo,
			// can reach it from the view.
			baseView.setTag(childViewHolder);
			setItemInfo(position,info, baseView);
		}

		/**
		 * Acts only when the column count is odd and above one. It replaces the adapter's shared
		 * params with a width of screen width / columns and a height of 100, so cells built
		 * afterwards get them too. Example: with 3 columns, middleColumn is 1, so cell 0 is
		 * right-aligned, cell 1 centred and cell 2 left at the default.
		 */
		public void setItemLayoutParams(){
			if (columns % 2 != 0) {
				if(columns> 1){
					int viewBackgroundHeight = 100;
					int middleColumn = (columns - 1)/2;
					params = new LinearLayout.LayoutParams(getScreen().widthPixels/columns, viewBackgroundHeight);
					
					if(index < middleColumn){
						setItemLayoutParams(baseView, Gravity.RIGHT);
					}else if (index == middleColumn) {
						setItemLayoutParams(baseView, Gravity.CENTER_HORIZONTAL);
					}else{
						setItemLayoutParams(baseView, Gravity.NO_GRAVITY);
					}
					baseView.setLayoutParams(params);
				}
			}
		}

		private void setItemLayoutParams(View baseView, int gravity) {
			if (baseView instanceof  RelativeLayout) {
				RelativeLayout aLayout = (RelativeLayout)baseView;
				aLayout.setGravity(gravity);
			}else if (baseView instanceof  LinearLayout) {
				LinearLayout aLayout = (LinearLayout)baseView;
				aLayout.setGravity(gravity);
			}
		}
		
		public void setVisibility(boolean isVisibility){
			if(isVisibility){
				baseView.setVisibility(View.VISIBLE);
			}else{
				baseView.setVisibility(View.INVISIBLE);
				setViewInVisibility(baseView);
			}
		}

	}

	public final class ViewHolderGroup {
		public View baseView;
		public LinearLayout layout;
		public List<BucketListAdapter.ViewHolder>  list;

		public ViewHolderGroup(View baseView) {
			this.baseView = baseView;
            layout = (LinearLayout) baseView.findViewById(R.id.doubleHorizontalLayout);
		}
		
		public List<BucketListAdapter.ViewHolder> getList() {
			list = new ArrayList<BucketListAdapter.ViewHolder>();
			for (int j = 0;j< columns; j++) {
				ViewHolder aHolderd = new ViewHolder(layout, j);
				list.add(aHolderd);
			}
			return list;
		}
		
		/**
		 * Fills only the first size % columns cells, at book index columns * position + i.
		 * Example: 7 books in 3 columns at position 2 give last = 1, so cell 0 shows book 6, start
		 * becomes 1, and cells 1 and 2 are hidden. Every cell is made visible first so that a
		 * recycled row shows again.
		 */
		public void setLastRowInfo(int position) {
			List<ViewHolder> holderList = list;
			int last = elements.size()%columns;
			int start = 0;
		    for (int i = 0; i < last; i++) {
				ViewHolder aViewHolder = holderList.get(i);
				int resultPosition = columns*position + i;
				aViewHolder.setInfo(resultPosition,elements.get(resultPosition));		
				start = i + 1;
		    }
		    int end = columns;
		    
			
			if(last  != 0){
				for (int i = 0; i < columns; i++) {
					holderList.get(i).setVisibility(true);
				}
			    for (int i = start; i < end; i++) {
			    	holderList.get(i).setVisibility(false);
				}
			 }
		}
		
		public void setList(List<ViewHolder> list) {
			this.list = list;
		}

		/**
		 * With one column, each cell shows the book at position. Otherwise cell i shows book
		 * columns * position + i and is made visible again, in case the row was recycled from a
		 * short last row.
		 */
		public void setInfo(int position) {
			List<ViewHolder> holderList = list;
			if(holderList == null || holderList.size() == 0)
				return;
			int i = 0;
			for (ViewHolder aViewHolder : holderList) {

				if (getColumns() == 1) {
					aViewHolder.setInfo(position, elements.get(position));

				} else {
					int resultPosition = columns * position + i;
					aViewHolder.setInfo(resultPosition, elements.get(resultPosition));
					holderList.get(i).setVisibility(true);
				}
				i++;
			}
		}
	 }
	
     /**
      * Scans the book indices of the visible rows, from the first visible row to the last; header
      * views take list positions before the rows. Indices past the end clamp to the last book.
      * The matched row must lie in the visible range or null is returned.
      */
     @Override
     protected View matchViewToRefreshData(DownloadInfo downloadInfo){
    	 if(downloadInfo == null)
    		 return null;
    	 // These are book indices: the first book of the first visible row, and one past the last
    	 // book of the last visible row. Example: with 1 header, visible rows 2 to 4 and 3
    	 // columns, the values are 3 and 12, so books 3 to 11 are scanned.
    	 int firstPosition = (listView.getFirstVisiblePosition() - listView.getHeaderViewsCount())*columns;
    	 int lastPosition = (listView.getLastVisiblePosition() - listView.getHeaderViewsCount() + 1)*columns;
    	 int i = firstPosition;
    	 int rightIndex = -1;
    	 int nowIndex = 0;
    	 if(elements.size() == 0){
    		 return null;
    	 }
         // This runs on a background thread, so it scans a shallow copy of elements taken here.
         List<EbookInfo> list = (List<EbookInfo>) elements.clone();

         if (list == null || list.size() == 0) return null;
    	 while(i < lastPosition){
    		 nowIndex = i;
    		 if(i >= list.size() -1){
    			 nowIndex = list.size() -1;
    		 }
    		 // While a header is visible, the start index is negative, so it is raised to 0.
    		 if(nowIndex < 0){
    			nowIndex = 0; 
    		 }
    		 if(list.get(nowIndex) ==  null){
    			 return null;
    		 }

    		 if (list.get(nowIndex).getPackageName() == null) {
    		    return null;
             }
    		 if(downloadInfo.getPackageName().equals(list.get(nowIndex).getPackageName())){
    			 // The match's row is nowIndex / columns; rightIndex is set only when that row
    			 // lies between the first and last visible rows, counted without headers.
    			 int fist = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
    			 int last = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();
    			 int position = nowIndex/columns;
    			 for (int j = fist; j <= last; j++) {
    				if(j == position){
    					rightIndex = j;
    					break;
    				}
				}
    			 break;
    		 }
    		 i++;
    	 }  
    	 if(rightIndex == -1 ){
    		 return null;
    	 }
         // The header count is added back to get a list position, and the first visible position
         // is subtracted to get the child index.
         int index = rightIndex + listView.getHeaderViewsCount();
         int first = listView.getFirstVisiblePosition();
         View view = listView.getChildAt(index - first);
         if (view == null) return null;
         ViewHolderGroup vg = (ViewHolderGroup) view.getTag();
         if (vg == null) return null;
         // the item's view inside the row, by its column
         return vg.layout.getChildAt(nowIndex%columns); 
     }
     
     /**
      * Runs on the handler's thread with the cell view found above, whose tag is the child holder
      * set in ViewHolder.setInfo.
      */
     @Override
     protected void refreshData(final DownloadInfo downloadinfo, final View view) {
    	setDownloadItemInfo(downloadinfo, view);
 	 }
}
