/*
 * A test adapter that shows each row's position in a bookshelf_item layout. When refreshData is
 * called with a row view, it shows "name--percent" for that download instead. The list and the
 * ListView are passed to DownloadBaseAdapter and also kept here, and getCount reads the list.
 */
package com.obtatec.aora.ebook.gui.download;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.module.EbookInfo;

import java.util.ArrayList;

public class TestListAdapter extends DownloadBaseAdapter
{
	
	ArrayList<EbookInfo> ebookInfos;
	ListView listView;
	public TestListAdapter(Context context, ArrayList<EbookInfo> infos,ListView listView)
	{
		super(context, infos, listView);
		this.ebookInfos = infos;
		this.listView = listView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		
		// Rows are recycled: a new row stores its ViewHolder as the tag, so a recycled convertView
		// can reuse its TextView.
		ViewHolder holder = null;
		if (convertView == null)
		{
			RelativeLayout layout = (RelativeLayout) View.inflate(context,R.layout.bookshelf_item, null);
			holder = new ViewHolder(layout);
			layout.setTag(holder);
			convertView = layout;
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView.setText(position+"");
		return convertView;
	}
	
	/**
	 * The view passed in must be a row built by getView so that its tag is a ViewHolder; otherwise
	 * only a toast is shown.
	 */
	protected void refreshData(DownloadInfo info, View view)
	{
	    ViewHolder viewHolder = (ViewHolder) view.getTag();
	    if(viewHolder!=null){
	    	viewHolder.textView.setText(info.getName()+"--"+info.getPercent());
	    }else{
	    	Toast.makeText(context, "viewHolder = null", Toast.LENGTH_SHORT).show();
	    }
	}
		
	@Override
	public int getCount()
	{
		return ebookInfos == null ? 0 : ebookInfos.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position itself, not the EbookInfo at that position.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public class ViewHolder
	{
		TextView textView;//下载进度
			
		public ViewHolder(View baseView)
		{
			init(baseView);
		}

		private void init(View baseView)
		{
			textView = (TextView) baseView.findViewById(R.id.downloadPresentText);
		}

	}

}
