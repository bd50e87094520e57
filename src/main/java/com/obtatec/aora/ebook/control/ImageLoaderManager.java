/*
 * Wraps the global Universal Image Loader. init configures its memory and disk caches once, and
 * the displayImage overloads then forward to it. getImageLoaderOptions supplies shared book-cover
 * options: the default book drawable is shown while loading, for an empty URI and on failure, and
 * images are cached in memory and on disk. getShowImage tells callers whether init has already
 * run.
 */
package com.obtatec.aora.ebook.control;

import android.content.Context;
import android.widget.ImageView;

import com.obtatec.aora.ebook.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * 图片加载，使用全局的ImageLoader
 */
public class ImageLoaderManager {
	private static ImageLoaderManager instance;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.book_default).showImageForEmptyUri(R.drawable.book_default)
			.showImageOnFail(R.drawable.book_default).cacheInMemory().cacheOnDisc().build();

	private ImageLoaderManager() {
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized ImageLoaderManager getInstance() {
		if (instance == null) {
			instance = new ImageLoaderManager();
		}
		return instance;
	}

	/** 配置内存缓存与SD卡缓存 */
	public void init(Context context) {
		// Thread priority is NORM_PRIORITY - 2, which is 3, below normal. The memory cache is 2 MB
		// and the disk cache 50 MB, with cache files named by the MD5 of the URL.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCacheSize(2 * 1024 * 1024)
				.discCacheSize(50 * 1024 * 1024)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.build();
		ImageLoader.getInstance().init(config);
	}

	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(uri, imageView, options);
	}

	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options,
			ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(uri, imageView, options, listener);
	}

	/** 书籍图标的默认配置 */
	public DisplayImageOptions getImageLoaderOptions() {
		return options;
	}

	/** 图片加载已配置好时显示图片 */
	public boolean getShowImage() {
		return ImageLoader.getInstance().isInited();
	}
}
