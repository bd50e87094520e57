/*
 * Binds EbookInfo entries to recycled list rows, each with a cover, name, author, intro, serial
 * flag and a DownloadButton wired to a DownloadOnClickListener. getView fills a row from scratch
 * on every call. refreshData updates only the download state of an existing row when the base
 * adapter reports a change. Names can be highlighted where they match a search query. The action,
 * vid and query string set through the setters shape the listener and the highlighting.
 */
package com.obtatec.aora.ebook.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.control.DataCollectManager;
import com.obtatec.aora.ebook.gui.download.DownloadBaseAdapter;
import com.obtatec.aora.ebook.gui.download.DownloadOnClickListener;
import com.obtatec.aora.ebook.module.EbookInfo;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EbookListViewAdapter extends DownloadBaseAdapter {
	String action;
	ListView listView;
	/**
	 * An empty query means names are shown as plain text; any other value turns on highlighting.
	 */
	String queryString = "";
	int vid = -1;
	
	public EbookListViewAdapter(Context context,ArrayList<EbookInfo> ebookInfos,ListView appListView) {
		super(context, ebookInfos, appListView);
		listView = appListView;
	}
	
	public void setEbookInfos(ArrayList<EbookInfo> ebookInfos) {
		this.ebookInfos = ebookInfos;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
	
	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}

	/**
	 * Stored in each row's tag so recycled rows skip the id lookups. The listener is created once
	 * per row and reused for whatever book the row shows later.
	 */
	private class ViewHolder {
		public ImageView icon;
		public ImageView serialIcon;
		public ImageView iconBg;
		public TextView name;
		public TextView author;
		public TextView intro;
		public DownloadButton downloadButton;
		public DownloadOnClickListener listener;

		public ViewHolder(View baseView) {
			init(baseView);
		}

		private void init(View baseView) {
			icon = (ImageView) baseView.findViewById(R.id.book_icon);
			serialIcon = (ImageView) baseView.findViewById(R.id.serial_flag_img);
			iconBg = (ImageView) baseView.findViewById(R.id.icon_bg);
			name = (TextView) baseView.findViewById(R.id.book_name);
			author = (TextView) baseView.findViewById(R.id.book_author);
			intro = (TextView) baseView.findViewById(R.id.book_intro);
			downloadButton = (DownloadButton) baseView
					.findViewById(R.id.download_btn);
			listener = new DownloadOnClickListener(context);
			// The vid is copied here when a row is first built, so setVid only reaches rows
			// created after it is called.
			listener.setVid(vid);
		}
	}
	
	
	public void setVid(int vid) {
		this.vid = vid;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EbookInfo ebookInfo = ebookInfos.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.list_item_adapter, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
			// The click listener is attached once per new row; the per-book data inside it is
			// swapped on each bind below.
			viewHolder.downloadButton.setOnClickListener(viewHolder.listener);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 开始设置ListView每个item的内容
		viewHolder.downloadButton.setInfo(ebookInfo.getPackageName());
		viewHolder.listener.setDownloadListenerInfo(ebookInfo, action+"-"+DataCollectManager.ACTION_DOWNLOAD);
		// Reset because a recycled row may still show the previous book's icon background; the
		// image listener turns it back on when a bitmap loads.
		viewHolder.iconBg.setVisibility(View.GONE);
		imageLoader.displayImage(ebookInfo.getIconUrl(), viewHolder.icon,
				options, imageLoadingListener);
		viewHolder.listener.setAnimationViewInfo(ebookInfo.getIconUrl(), viewHolder.icon);
		if("".equals(queryString)) {
			viewHolder.name.setText(ebookInfo.getName());
		} else {
			viewHolder.name.setText(formatHtmlString(ebookInfo.getName(), queryString));
		}
		viewHolder.author.setText(ebookInfo.getAuthor());
		viewHolder.intro.setText(ebookInfo.getIntro());
		if (ebookInfo.isSerialize()) {
			viewHolder.serialIcon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.serialIcon.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	@Override
	protected void refreshData(DownloadInfo info, View view) {
		ViewHolder viewHolder=(ViewHolder)view.getTag();
		if(viewHolder!=null){
			viewHolder.downloadButton.setInfo(info.getPackageName());
			viewHolder.listener.setDownloadListenerInfo(info);
		}
	}
	
	/**
	 * Shared by all rows. It finds icon_bg through the icon's parent, so the row layout needs both
	 * views under the same parent.
	 */
	private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			((View) view.getParent()).findViewById(R.id.icon_bg).setVisibility(View.GONE);
		}
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}
		@Override
		public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
			if(loadedImage!=null){
				((View) view.getParent()).findViewById(R.id.icon_bg).setVisibility(View.VISIBLE);
			}
		}
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};
	
	/**
	 * Wraps only the first case-sensitive occurrence of the query in red font tags, then parses
	 * the whole string as HTML. For example, the name Deep Sea with the query Sea becomes Deep
	 * <font color="#FF0000">Sea</font>.
	 */
	public Spanned formatHtmlString(String html, String queryString) {
		// the query is matched and inserted literally, not as a regex
		html = html.replaceFirst(Pattern.quote(queryString), Matcher.quoteReplacement("<font color=\"#FF0000\">"
				+ queryString + "</font>"));
		return Html.fromHtml(html);
	}

}
