/*
 * Callback for image downloads that receives progress chunks and can return a replacement bitmap.
 */
package org.android.framework.cache;

import android.graphics.Bitmap;

public interface IDownloaderCallback {
	void downloadProgress(ImageItem item, int total, int current, byte[] data,
			int len);

	/**
	 * The isFromCache flag tells the implementation where the bitmap came from.
	 */
	Bitmap handleBitmap(ImageItem item, Bitmap bitmap, boolean isFromCache);

}
