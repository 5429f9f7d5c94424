package com.welrivo.carduola.service;

import android.graphics.Bitmap;
import android.widget.ImageView;

import org.android.framework.cache.IDownloaderCallback;
import org.android.framework.cache.ImageDownloader;

/**
 * Image loading for the screens. Where a request gives an HD and a low URL, the HD setting picks
 * one. The int/Bitmap argument is the default image shown until the download lands; reload skips
 * the caches.
 */
public interface IDownloader {
	void setDownloadHDImage(boolean hd);

	void setState(ImageDownloader.State state);

	void downloadBitmap(String url, ImageView view);

	void downloadBitmap(String hdUrl, String lowUrl, ImageView view);

	void downloadBitmap(String hdUrl, String lowUrl, ImageView view, int defaultRes);

	void downloadBitmap(String hdUrl, String lowUrl, ImageView view, Bitmap defaultBitmap);

	void downloadBitmap(String hdUrl, String lowUrl, ImageView view, int defaultRes, boolean reload);

	void downloadBitmap(String hdUrl, String lowUrl, Object tag, ImageView view,
			Bitmap defaultBitmap, IDownloaderCallback callback);

	void downloadBitmap(String hdUrl, String lowUrl, Object tag, ImageView view,
			int defaultRes, IDownloaderCallback callback, boolean reload);

	/** Loads on the calling thread (not the main one); null when it fails. */
	Bitmap getMyBitmap(String url);

	/** The cached file of url, or null when it is not on disk. */
	String getDiskPath(String url);

	void onStart();

	void onPause();

	void onResume();

	void onReset();

	void onDestory();
}
