package org.android.framework.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images over HTTP on worker threads and keeps them in a memory cache and in files under
 * the app's cache dir. A view shows its default image until its bitmap arrives; the bitmap is
 * handed to the request's callback and set on the main thread, and only if the view has not been
 * given another request meanwhile.
 */
public class ImageDownloader {
	private static final String TAG = "ImageDownloader";
	private static final int THREADS = 3;

	public enum State {
		STATE_ON, STATE_PAUSE, STATE_OFF
	}

	private final Object mLock = new Object();
	private State mState = State.STATE_ON;
	private ExecutorService mExecutor;
	private volatile File mCacheDir;
	private final LruCache<String, Bitmap> mMemory = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** The request each view shows now. */
	private final WeakHashMap<ImageView, ImageItem> mBindings = new WeakHashMap<ImageView, ImageItem>();

	public void setState(State state) {
		synchronized (mLock) {
			mState = state;
			mLock.notifyAll();
		}
	}

	/**
	 * Switches downloads on again, after onPause or onDestory.
	 */
	public void onStart() {
		setState(State.STATE_ON);
	}

	/** Fetches not yet started wait until onResume or onStart. */
	public void onPause() {
		synchronized (mLock) {
			if (mState == State.STATE_ON) {
				mState = State.STATE_PAUSE;
			}
		}
	}

	public void onResume() {
		synchronized (mLock) {
			if (mState == State.STATE_PAUSE) {
				setState(State.STATE_ON);
			}
		}
	}

	/** Drops the bitmaps held in memory; files on disk stay. */
	public void onReset() {
		mMemory.evictAll();
	}

	/** Stops the workers and forgets every request and cached bitmap in memory. */
	public void onDestory() {
		synchronized (mLock) {
			setState(State.STATE_OFF);
			if (mExecutor != null) {
				mExecutor.shutdownNow();
				mExecutor = null;
			}
			mBindings.clear();
		}
		mMemory.evictAll();
	}

	/**
	 * Shows the cached bitmap at once, else the default (a resource when defRes is not 0, else
	 * defBitmap, else the view keeps what it shows) and fetches url on a worker. When reload is
	 * true the cached copies of url are dropped first.
	 */
	protected void download(String url, boolean hd, Object tag, ImageView view,
			int defRes, Bitmap defBitmap, IDownloaderCallback callback, boolean reload) {
		if (view == null) {
			return;
		}
		initCacheDir(view.getContext());
		final ImageItem item = new ImageItem(url, hd, tag, view, callback);
		synchronized (mLock) {
			mBindings.put(view, item);
		}
		if (url == null || url.length() == 0) {
			showDefault(view, defRes, defBitmap);
			return;
		}
		if (reload) {
			mMemory.remove(url);
			File file = diskFile(url);
			if (file != null) {
				file.delete();
			}
		}
		Bitmap cached = mMemory.get(url);
		if (cached != null) {
			show(item, cached);
			return;
		}
		showDefault(view, defRes, defBitmap);
		synchronized (mLock) {
			if (mState != State.STATE_OFF) {
				executor().execute(new Fetch(item));
			}
		}
	}

	/**
	 * Loads url from memory, disk or the network on the calling thread; null when it fails.
	 */
	public Bitmap getMyBitmap(String url) {
		return load(url, null);
	}

	/**
	 * The cache file of url, or null when it is not on disk.
	 */
	public String getDiskPath(String url) {
		File file = diskFile(url);
		return file != null && file.exists() ? file.getAbsolutePath() : null;
	}

	protected void initCacheDir(Context context) {
		if (mCacheDir == null && context != null && context.getCacheDir() != null) {
			File dir = new File(context.getCacheDir(), "images");
			dir.mkdirs();
			mCacheDir = dir;
		}
	}

	private ExecutorService executor() {
		if (mExecutor == null) {
			mExecutor = Executors.newFixedThreadPool(THREADS, new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, TAG);
					t.setDaemon(true);
					return t;
				}
			});
		}
		return mExecutor;
	}

	private final class Fetch implements Runnable {
		private final ImageItem item;

		Fetch(ImageItem item) {
			this.item = item;
		}

		@Override
		public void run() {
			try {
				synchronized (mLock) {
					while (mState == State.STATE_PAUSE) {
						mLock.wait();
					}
				}
				Bitmap bitmap = load(item.url, item);
				if (bitmap != null) {
					show(item, bitmap);
				}
			} catch (Exception e) {
				Log.w(TAG, "load failed: " + item.url + " " + e);
			}
		}
	}

	private Bitmap load(String url, ImageItem item) {
		if (url == null || url.length() == 0) {
			return null;
		}
		Bitmap bitmap = mMemory.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		File file = diskFile(url);
		if (file != null && file.exists()) {
			try {
				byte[] data = read(new FileInputStream(file), null, -1);
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			} catch (Exception e) {
				Log.w(TAG, "cache read failed: " + e);
			}
		}
		if (bitmap == null) {
			byte[] data = fetch(url, item);
			if (data != null) {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap != null && file != null) {
					save(file, data);
				}
			}
		}
		if (bitmap != null) {
			mMemory.put(url, bitmap);
		}
		return bitmap;
	}

	private byte[] fetch(String url, ImageItem item) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(20000);
			// An error status throws here and is logged below.
			return read(conn.getInputStream(), item, conn.getContentLength());
		} catch (Exception e) {
			Log.w(TAG, "download failed: " + url + " " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Reads the stream to its end and closes it, reporting each chunk to the item's callback.
	 */
	private static byte[] read(InputStream in, ImageItem item, int total) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				if (item != null && item.callback != null) {
					item.callback.downloadProgress(item, total, out.size(), buffer, n);
				}
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** A file left half written fails to decode in load, which then fetches it again. */
	private void save(File file, byte[] data) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
		} catch (Exception e) {
			Log.w(TAG, "cache write failed: " + e);
		}
	}

	private File diskFile(String url) {
		if (mCacheDir == null || url == null || url.length() == 0) {
			return null;
		}
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder name = new StringBuilder();
			for (byte b : md5) {
				name.append(String.format("%02x", b));
			}
			return new File(mCacheDir, name.toString());
		} catch (Exception e) {
			return null;
		}
	}

	private static void showDefault(final ImageView view, final int defRes, final Bitmap defBitmap) {
		if (defRes == 0 && defBitmap == null) {
			return;
		}
		onMain(new Runnable() {
			@Override
			public void run() {
				if (defRes != 0) {
					view.setImageResource(defRes);
				} else {
					view.setImageBitmap(defBitmap);
				}
			}
		});
	}

	/**
	 * On the main thread: if the view still shows this request, the callback may hand back a
	 * processed copy, which is set on the view.
	 */
	private void show(final ImageItem item, final Bitmap bitmap) {
		onMain(new Runnable() {
			@Override
			public void run() {
				synchronized (mLock) {
					if (mBindings.get(item.view) != item) {
						return;
					}
				}
				Bitmap b = bitmap;
				if (item.callback != null) {
					b = item.callback.handleBitmap(item, bitmap, item.hd);
				}
				if (b != null) {
					item.view.setImageBitmap(b);
				}
			}
		});
	}

	private static void onMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}
}
