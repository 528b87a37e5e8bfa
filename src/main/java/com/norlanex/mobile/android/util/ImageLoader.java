/*
 * Downloads bitmaps by URL on a shared thread pool and delivers each one either straight to an
 * ImageView or, as a Message, to an ImageLoaderHandler. A start call checks a process-wide cache
 * of weakly held bitmaps, backed by files on disk, and queues a download only on a miss. run
 * decodes and caches the bitmap, falling back to the default image when needed. Call initialize
 * before any other method, because the cache is built once and keeps the directory it was first
 * given.
 */
package com.norlanex.mobile.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.google.common.collect.MapMaker;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Loads images with minimal synchronization overhead for concurrent usage.
 * Lazy loads images in separate threads for performance and responsiveness.
 */
public class ImageLoader implements Runnable {

	/**
	 * Bundle keys under which notifyImageLoaded sends the bitmap and its URL; ImageLoaderHandler
	 * reads the same keys.
	 */
	public final static String BITMAP_EXTRA = "bitmap";
	public final static String IMAGE_URL = "imageUrl";
	public final static int HANDLER_MESSAGE_ID = 0;

	private String imageUrl;
	private Handler handler;
	private static ThreadPoolExecutor executor;
	private static final int DEFAULT_POOL_SIZE = 2;
	private static ImageCache imageCache;
	private static String cacheDir;
	private ImageView imageView;
	private Bitmap defaultImage;

	/**
	 * Example: growing from 2 to 4 raises the maximum to 4, then the core to 4. Shrinking from 4
	 * to 2 keeps the maximum at 4 while the core drops to 2, then lowers it.
	 */
	public static void setThreadPoolSize(int threads) {
		// The queue is unbounded, so only the core size adds threads. The maximum may never be
		// below the core size, so it is raised before and lowered after the core size is set.
		getExecutor().setMaximumPoolSize(Math.max(threads, getExecutor().getMaximumPoolSize()));
		getExecutor().setCorePoolSize(threads);
		getExecutor().setMaximumPoolSize(threads);
	}

	/**
	 * Builds the cache under cacheDir only if none exists yet; once start or clearCache has
	 * created one, the new directory has no effect.
	 */
	public static synchronized void initialize(String cacheDir) {
		ImageLoader.cacheDir = cacheDir;
		imageCache = getImageCache();
	}
	
	private ImageLoader(String imageUrl, ImageLoaderHandler handler, Bitmap defaultImg) {
		this.imageUrl = imageUrl;
		this.handler = handler;
		this.defaultImage = defaultImg;
	}

	/**
	 * View mode: run posts the bitmap to the view and handler stays null, so notifyImageLoaded
	 * must not be called on such a loader.
	 */
	private ImageLoader(String imageUrl, ImageView imageView, Bitmap defaultImg) {
		this.imageUrl = imageUrl;
		this.imageView = imageView;
		this.defaultImage = defaultImg;
	}

	private static ThreadPoolExecutor getExecutor() {
		if (executor == null) {
			executor = (ThreadPoolExecutor) Executors
					.newFixedThreadPool(DEFAULT_POOL_SIZE);
		}
		return executor;
	}

	/**
	 * On a hit the message is sent at once from the calling thread; on a miss run is queued.
	 * Holding the cache lock keeps a clearCache from slipping between lookup and delivery.
	 */
	public static void start(String url, Bitmap defaultImage, ImageLoaderHandler handler) {
		ImageLoader imageLoader = new ImageLoader(url, handler, defaultImage);

		synchronized (getImageCache()) {
			Bitmap bitmap = getImageCache().get(url);
			if (bitmap == null) {
				getExecutor().execute(imageLoader);
			} else {
				imageLoader.notifyImageLoaded(bitmap);
			}
		}
	}

	/**
	 * On a hit the view is set directly on the calling thread, so this should be called from the
	 * UI thread.
	 */
	public static void start(String url, Bitmap defaultImage, ImageView imageView) {
		ImageLoader imageLoader = new ImageLoader(url, imageView, defaultImage);

		synchronized (getImageCache()) {
			Bitmap bitmap = getImageCache().get(url);
			if (bitmap == null) {
				getExecutor().execute(imageLoader);
			} else {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	public static void clearCache() {
		synchronized (getImageCache()) {
			getImageCache().clear();
		}
	}

	/**
	 * Runs on a pool thread. A failed download caches the default image under the URL, so later
	 * starts for it are served from the cache while that entry is held.
	 */
	public void run() {
	  Bitmap bitmap;
		try {
			URL url = new URL(imageUrl);
			InputStream in = url.openStream();
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}

			synchronized (getImageCache()) {
				getImageCache().put(imageUrl, bitmap);
			}
		} catch (Exception e) {
			Log.w(ImageLoader.class.getSimpleName(), "download for "+imageUrl+" failed");
			bitmap = defaultImage;
			getImageCache().put(imageUrl, defaultImage);
		}

		// decodeStream returns null for data it cannot decode; that case also falls back to the
		// default image.
		if (bitmap == null) {
			bitmap = defaultImage;
		}
		if (imageView != null) {
			final Bitmap loadedBitmap = bitmap;
			// Views may only be touched on the UI thread
			imageView.post(new Runnable() {
				public void run() {
					imageView.setImageBitmap(loadedBitmap);
				}
			});
		} else {
			notifyImageLoaded(bitmap);
		}
	}          

	public void notifyImageLoaded(Bitmap bitmap) {
		Message message = new Message();
		message.what = HANDLER_MESSAGE_ID;
		Bundle data = new Bundle();
		data.putParcelable(BITMAP_EXTRA, bitmap);
		data.putString(IMAGE_URL, imageUrl);
		message.setData(data);
		handler.sendMessage(message);
	}

	private static ImageCache getImageCache() {
		if (imageCache != null) {
			return imageCache;
		}
		imageCache = new ImageCache(cacheDir, 25, 5);

		return imageCache;
	}

	private static class ImageCache implements Map<String, Bitmap> {

		private Map<String, Bitmap> cache;
		private String secondLevelCacheDir;
		private Bitmap.CompressFormat compressedImageFormat = Bitmap.CompressFormat.JPEG;

		public ImageCache(String cacheFileDir, int initialCapacity, int concurrencyLevel) {
			// weakValues lets the garbage collector drop an entry once nothing else references its
			// bitmap, so the cache does not keep images alive.
			cache = new MapMaker().initialCapacity(initialCapacity)
					.concurrencyLevel(concurrencyLevel).weakValues().makeMap();
			secondLevelCacheDir = cacheFileDir + "/droidfu/imagecache";

			File cacheDirFile = new File(secondLevelCacheDir);
			cacheDirFile.mkdirs();
		}

		/**
		 * Locks the same monitor as the outer synchronized(getImageCache()) blocks. A bitmap read
		 * from disk is put back into memory, so the next lookup skips decoding.
		 */
		public synchronized Bitmap get(Object key) {
			String imageUrl = (String) key;
			Bitmap bitmap;
			bitmap = cache.get(imageUrl);
			if (bitmap != null) {
				return bitmap;
			} else {
				File bitmapFile = getImageFile(imageUrl);
				if (bitmapFile.exists()) {
					bitmap = BitmapFactory.decodeFile(bitmapFile.getAbsolutePath());
					if (bitmap != null) {
						cache.put(imageUrl, bitmap);
						return bitmap;
					}
				}
			}

			return null;
		}

		public Bitmap put(String key, Bitmap bitmap) {
			Bitmap previousValue = null;
			try {
				previousValue = cache.put(key, bitmap);
			} catch(Exception e) {
				Log.e(getClass().getSimpleName(), "Error in put()", e);
			}
			
			return previousValue;
		}

		public void putAll(Map<? extends String, ? extends Bitmap> t) {
			throw new UnsupportedOperationException();
		}

		public boolean containsKey(Object key) {
			return cache.containsKey(key);
		}

		public boolean containsValue(Object value) {
			return cache.containsValue(value);
		}

		public Bitmap remove(Object key) {
			return cache.remove(key);
		}

		public Set<String> keySet() {
			return cache.keySet();
		}

		public Set<java.util.Map.Entry<String, Bitmap>> entrySet() {
			return cache.entrySet();
		}

		public int size() {
			return cache.size();
		}

		public boolean isEmpty() {
			return cache.isEmpty();
		}

		public void clear() {
			cache.clear();
		}

		public Collection<Bitmap> values() {
			return cache.values();
		}

		/**
		 * The file name is the URL's hash in hex plus the format name; a hash of -1 gives
		 * ffffffff.JPEG and 255 gives ff.JPEG.
		 */
		private File getImageFile(String imageUrl) {
			String filename = Integer.toHexString(imageUrl.hashCode()) + "." + compressedImageFormat.name();
			return new File(secondLevelCacheDir + "/" + filename);
		}
	}
}
