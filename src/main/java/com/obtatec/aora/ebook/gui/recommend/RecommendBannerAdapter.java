/*
 * Adapts a list of BannerInfo into recommend_banner views, each showing the banner image over a
 * background view and, when getShowImage returns false, the book name. A new view's children are
 * cached in a ViewHolder set as its tag. The icon's own tag holds the background view, so the
 * single anonymous ImageLoadingListener can hide it while loading and show it after a bitmap
 * arrives. One DisplayImageOptions instance, built in the constructor, is reused for every banner.
 */
package com.obtatec.aora.ebook.gui.recommend;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.control.ImageLoaderManager;
import com.obtatec.aora.ebook.module.BannerInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class RecommendBannerAdapter extends BaseAdapter {
	private Context mcontext;
	private List<BannerInfo> bannerinfos;

	public RecommendBannerAdapter(Context mcontext, List<BannerInfo> bannerinfos) {
		this.mcontext = mcontext;
		this.bannerinfos = bannerinfos;
		imageLoader = ImageLoaderManager.getInstance();
		// Built once here instead of per getView call.
		options = this.getImageLoaderOptions();
	}

	protected ImageLoaderManager imageLoader = null;
	protected DisplayImageOptions options = null;

	/**
	 * Only the reference changes; the caller must notify the adapter for the view to update.
	 */
	public void setBannerinfos(List<BannerInfo> bannerinfos) {
		this.bannerinfos = bannerinfos;
	}

	public List<BannerInfo> getBannerinfos() {
		return bannerinfos;
	}

	@Override
	public int getCount() {
		return bannerinfos.size();
	}

	@Override
	public Object getItem(int position) {
		return bannerinfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.recommend_banner, null);
			holder = new ViewHolder();
			holder.banner_Name = (TextView) convertView.findViewById(R.id.recommend_banner_name);
			holder.banner_Icon = (ImageView) convertView.findViewById(R.id.recommend_banner_Icon);
			holder.banner_Iconbg = (ImageView) convertView.findViewById(R.id.recommend_banner_bg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Re-set on every bind so the listener's view.getTag() reaches this row's background even
		// for a recycled view.
		holder.banner_Icon.setTag(holder.banner_Iconbg);
		imageLoader.displayImage(bannerinfos.get(position).getIconUrl(), holder.banner_Icon, options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				((ImageView) view.getTag()).setVisibility(View.GONE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// A null bitmap leaves the background hidden from onLoadingStarted.
				if (loadedImage != null) {
					((ImageView) view.getTag()).setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		// When getShowImage returns true the name is hidden; otherwise it is shown with the
		// banner's book name.
		if (imageLoader.getShowImage()) {
			holder.banner_Name.setVisibility(View.GONE);
		} else {
			holder.banner_Name.setVisibility(View.VISIBLE);
			holder.banner_Name.setText(bannerinfos.get(position).getBookName());
		}
		return convertView;
	}

	public class ViewHolder {
		TextView banner_Name;
		ImageView banner_Icon;
		ImageView banner_Iconbg;
	}

	public DisplayImageOptions getImageLoaderOptions() {
		// The same banner_default drawable serves as placeholder, empty-URI image and failure
		// image. Loaded images are cached in memory and on disk.
		return new DisplayImageOptions.Builder().showStubImage(R.drawable.banner_default)
				.showImageForEmptyUri(R.drawable.banner_default).showImageOnFail(R.drawable.banner_default).cacheInMemory().cacheOnDisc().build();
	}
}
