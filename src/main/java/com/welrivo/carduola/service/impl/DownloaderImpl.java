package com.welrivo.carduola.service.impl;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.welrivo.carduola.common.Config;
import com.welrivo.carduola.service.IDownloader;

import org.android.framework.cache.IDownloaderCallback;
import org.android.framework.cache.ImageDownloader;

/**
 * The app's downloader: picks the HD or the low URL by the HD setting and hands the callback
 * true when the HD image was asked for.
 */
public final class DownloaderImpl extends ImageDownloader implements IDownloader {
	private volatile boolean mHD = true;

	@Override
	public void setDownloadHDImage(boolean hd) {
		mHD = hd;
	}

	@Override
	public void onStart() {
		initCacheDir(Config.getContext());
		super.onStart();
	}

	@Override
	public void downloadBitmap(String url, ImageView view) {
		download(url, mHD, null, view, 0, null, null, false);
	}

	@Override
	public void downloadBitmap(String hdUrl, String lowUrl, ImageView view) {
		downloadBitmap(hdUrl, lowUrl, null, view, 0, null, null, false);
	}

	@Override
	public void downloadBitmap(String hdUrl, String lowUrl, ImageView view, int defaultRes) {
		downloadBitmap(hdUrl, lowUrl, null, view, defaultRes, null, null, false);
	}

	@Override
	public void downloadBitmap(String hdUrl, String lowUrl, ImageView view, Bitmap defaultBitmap) {
		downloadBitmap(hdUrl, lowUrl, null, view, 0, defaultBitmap, null, false);
	}

	@Override
	public void downloadBitmap(String hdUrl, String lowUrl, ImageView view, int defaultRes,
			boolean reload) {
		downloadBitmap(hdUrl, lowUrl, null, view, defaultRes, null, null, reload);
	}

	@Override
	public void downloadBitmap(String hdUrl, String lowUrl, Object tag, ImageView view,
			Bitmap defaultBitmap, IDownloaderCallback callback) {
		downloadBitmap(hdUrl, lowUrl, tag, view, 0, defaultBitmap, callback, false);
	}

	@Override
	public void downloadBitmap(String hdUrl, String lowUrl, Object tag, ImageView view,
			int defaultRes, IDownloaderCallback callback, boolean reload) {
		downloadBitmap(hdUrl, lowUrl, tag, view, defaultRes, null, callback, reload);
	}

	private void downloadBitmap(String hdUrl, String lowUrl, Object tag, ImageView view,
			int defaultRes, Bitmap defaultBitmap, IDownloaderCallback callback, boolean reload) {
		boolean hd = mHD;
		download(hd ? hdUrl : lowUrl, hd, tag, view, defaultRes, defaultBitmap, callback, reload);
	}
}
