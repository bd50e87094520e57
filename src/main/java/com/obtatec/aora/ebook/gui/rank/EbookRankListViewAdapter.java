/*
 * Binds each ranked ebook to a recycled row of rank_list_item_adapter, showing its icon, name,
 * author, intro and a serial flag, and wiring a per-row download button. Each row's ViewHolder,
 * kept as the row's tag, owns one DownloadOnClickListener that is re-pointed at the current book
 * on every bind. The inherited refreshData uses that same tag to update a row's button and
 * listener from a DownloadInfo. A shared image listener hides the row's icon background while an
 * icon loads and shows it again once a bitmap arrives.
 */
package com.obtatec.aora.ebook.gui.rank;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.obtatec.aora.ebook.view.DownloadButton;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class EbookRankListViewAdapter extends DownloadBaseAdapter {
	ListView listView;

	public EbookRankListViewAdapter(Context context, ArrayList<EbookInfo> ebookInfos, ListView listView) {
		super(context, ebookInfos, listView);
		this.listView = listView;
	}

	/**
	 * Only the reference is swapped; callers must call notifyDataSetChanged or reset the adapter
	 * for the list to redraw.
	 */
	public void setEbookInfos(ArrayList<EbookInfo> ebookInfos) {
		this.ebookInfos = ebookInfos;
	}

	/**
	 * Joined with DataCollectManager.ACTION_DOWNLOAD as action + "-" + ACTION_DOWNLOAD when each
	 * row is bound. If setAction is never called, the prefix is the text "null".
	 */
	String action;// 来源行为

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EbookInfo bookInfo = ebookInfos.get(position);
		ViewHolder holder = null;
		// A new row gets its holder and attaches the listener to the button once. Recycled rows
		// reuse both, so the per-book state below is reset on every bind.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.rank_list_item_adapter, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
			holder.downloadButton.setOnClickListener(holder.listener);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.downloadButton.setInfo(bookInfo.getPackageName());
		holder.listener.setDownloadListenerInfo(bookInfo, action + "-" + DataCollectManager.ACTION_DOWNLOAD);// 设置下载监听
		// A vId of -1 skips setVid.
		if (bookInfo.getvId() != -1) {
			holder.listener.setVid(bookInfo.getvId());
		}
		// Hidden before each load so a recycled row does not show the background before its new
		// icon is ready; imageLoadingListener makes it visible when a bitmap arrives.
		holder.iconBg.setVisibility(View.GONE);
		imageLoader.displayImage(bookInfo.getIconUrl(), holder.icon, options, imageLoadingListener);
		// Gives the listener the same URL and view used for display, so the click animation works
		// from the icon just shown.
		holder.listener.setAnimationViewInfo(bookInfo.getIconUrl(), holder.icon);
		holder.name.setText(bookInfo.getName());
		holder.author.setText(bookInfo.getAuthor());
		holder.intro.setText(bookInfo.getIntro());

		if (bookInfo.isSerialize()) {
			holder.serialIcon.setVisibility(View.VISIBLE);
		} else {
			holder.serialIcon.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Caches the row's child views so getView looks each one up only once per inflated row.
	 */
	private class ViewHolder {
		private ImageView icon;
		private ImageView serialIcon;
		private ImageView iconBg;
		private TextView name;
		private TextView author;
		private TextView intro;
		private DownloadButton downloadButton;
		private DownloadOnClickListener listener;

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
			downloadButton = (DownloadButton) baseView.findViewById(R.id.download_btn);
			// Each holder gets its own listener, because one shared instance would carry the last
			// bound book to every row.
			listener = new DownloadOnClickListener(context);
		}
	}

	@Override
	protected void refreshData(DownloadInfo info, View view) {
		// The tag is the ViewHolder set in getView. A view without one is skipped rather than cast
		// to a null holder.
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder != null) {
			holder.downloadButton.setInfo(info.getPackageName());
			holder.listener.setDownloadListenerInfo(info);
		}
	}

	/**
	 * Reaches icon_bg through the icon's parent, so icon_bg must be a sibling of book_icon in the
	 * row layout.
	 */
	private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			ImageView iconBg = (ImageView) ((View) view.getParent()).findViewById(R.id.icon_bg);
			iconBg.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
			// A null bitmap leaves the background hidden, as set when loading started.
			if (bitmap != null) {
				ImageView iconBg = (ImageView) ((View) view.getParent()).findViewById(R.id.icon_bg);
				iconBg.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};

}
