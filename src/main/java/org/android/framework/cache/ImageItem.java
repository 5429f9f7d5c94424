package org.android.framework.cache;

import android.widget.ImageView;

/**
 * One image request: the URL fetched, the view it is shown in and the caller's tag and callback.
 */
public final class ImageItem {
	final String url;
	final boolean hd;
	final Object tag;
	final ImageView view;
	final IDownloaderCallback callback;

	ImageItem(String url, boolean hd, Object tag, ImageView view,
			IDownloaderCallback callback) {
		this.url = url;
		this.hd = hd;
		this.tag = tag;
		this.view = view;
		this.callback = callback;
	}

	public Object getTag() {
		return tag;
	}
}
