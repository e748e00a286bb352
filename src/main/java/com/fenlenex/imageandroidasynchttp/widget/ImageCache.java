/*
 * ImageCache keeps one shared map from cache key to CacheEntry. The constructor rebuilds that map
 * from the "cachedimage_" files in the app cache directory that are still fresh and deletes the
 * stale ones. getImage does one of three things: it answers at once with a stored path, adds the
 * callback to an entry that is still loading, or starts a download for a new or failed entry. Each
 * download goes through ThrottledImageRequest, which runs at most ten at a time and parks the rest
 * in a static list. When a request finishes, CacheEntryResultCallback completes or fails its
 * entry, and then the next parked request is started.
 */
package com.fenlenex.imageandroidasynchttp.widget;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;

import com.fenlenex.extendedandroidasynchttp.ExtendedHttpClient;

public class ImageCache {
	private static final boolean verbose = false;
	private static ImageCache instance = null;
	private HashMap<String, CacheEntry> entries = null;
	private ArrayList<String> keys = null;
	private ExtendedHttpClient loader = null;

	private ImageCache(Context context, long cacheExpiration) {
		this.entries = new HashMap<String, CacheEntry>();
		this.keys = new ArrayList<String>();
		this.loader = new ExtendedHttpClient(verbose);
		Log.i("ImageCache", "ImageCache.ImageCache() cacheExpiration["
				+ cacheExpiration + "]");
		for (File file : context.getCacheDir().listFiles()) {
			if (file.getName().startsWith("cachedimage_")) {
				// cacheExpiration is in milliseconds, and a negative value (no meta-data) makes
				// every file expired. Example: with 60000, a file written 90 s ago gives 90000 >
				// 60000, so it is deleted.
				if (cacheExpiration >= 0
						&& (new Date().getTime() - file.lastModified() <= cacheExpiration)) {
					Log.i("ImageCache",
							"Rebuilding cache [" + file.getName()
									+ "] up to date");
					// The key is recovered from the file name that ThrottledImageRequest writes,
					// for example "cachedimage_abc.dat" gives "abc".
					String key = file.getName().replaceAll("^cachedimage_", "")
							.replaceAll(".dat$", "");
					CacheEntry item = new CacheEntry();
					// No callbacks are registered yet, so complete only records the path.
					item.complete(file.getAbsolutePath(), key);
					entries.put(key, item);
					keys.add(key);
				} else {
					Log.i("ImageCache", "Rebuilding cache [" + file.getName()
							+ "] expired!");
					file.delete();
				}

			}
		}
	}

	/**
	 * Singleton instance getter
	 * 
	 * @param context
	 *            application context to retrieve application information from
	 * @return ImageCache instance corresponding to application
	 */
	public static ImageCache getInstance(Context context) {
		if (instance == null) {
			long cacheExpiration = -1;
			try {
				ApplicationInfo ai = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				Bundle aBundle = ai.metaData;
				// Without a meta-data block the expiration stays unset.
				if (aBundle != null) {
					int cacheTimeout = aBundle
							.getInt("AsyncImageViewCacheExpiration");
					// The meta-data value is in seconds. Casting to long before multiplying keeps
					// large values from overflowing int; for example 3600 becomes 3600000.
					cacheExpiration = ((long) (cacheTimeout) * 1000);
				}
			} catch (NameNotFoundException e1) {
				e1.printStackTrace();
			}
			instance = new ImageCache(context, cacheExpiration);
		}
		return instance;
	}

	private void queueRequest(final Context context, final String url,
			final String key, final CacheEntryResultCallback resultCallback,
			final Header[] headers) {
		final ThrottledImageRequest queuedRequest = new ThrottledImageRequest(
				context, url, key, resultCallback, this.loader, headers);
		queuedRequest.start();
	}

	void getImage(final Context context, final String url, final String key,
			final ImageCacheCallback callback, final Header[] headers) {
		Log.i("ImageCache", "getImage() key[" + key + "]");
		CacheEntry cachedEntry = this.entries.get(key);
		if (cachedEntry == null) {
			final CacheEntry newEntry = new CacheEntry();
			newEntry.addCallback(callback);
			entries.put(key, newEntry);
			keys.add(key);

			final CacheEntryResultCallback resultCallback = new CacheEntryResultCallback(
					newEntry, key);
			queueRequest(context, url, key, resultCallback, headers);
		} else if (cachedEntry.isFailed()) {
			cachedEntry.addCallback(callback);
			entries.put(key, cachedEntry);
			keys.add(key);

			final CacheEntryResultCallback resultCallback = new CacheEntryResultCallback(
					cachedEntry, key);
			this.queueRequest(context, url, key, resultCallback, headers);
		} else {
			// Exists on the cache
			final String path = cachedEntry.getPath();
			// A null path on an entry that has not failed means its download is still running, so
			// the callback waits for complete or fail.
			if (path == null) {
				// Waiting to complete loading
				cachedEntry.addCallback(callback);
			} else {
				// true marks the image as already available when asked for.
				callback.onSuccess(path, key, true);
			}
		}
	}

	private class CacheEntry {
		private String path = null;
		private ArrayList<ImageCacheCallback> callbacks;
		private boolean failed = false;

		public CacheEntry() {
			callbacks = new ArrayList<ImageCacheCallback>();
		}

		public String getPath() {
			return this.path;
		}

		public void addCallback(final ImageCacheCallback callback) {
			callbacks.add(callback);
		}

		/**
		 * Clearing failed lets a retried entry serve later calls straight from its path.
		 */
		public void complete(final String path, final String key) {
			this.path = path;
			failed = false;
			for (ImageCacheCallback callback : callbacks) {
				callback.onSuccess(path, key, false);
			}
			callbacks.clear();
		}

		public boolean isFailed() {
			return failed;
		}

		/**
		 * The flag is set before notifying, so getImage retries this key on its next call.
		 */
		public void fail() {
			failed = true;
			for (ImageCacheCallback callback : callbacks) {
				callback.onFailure();
			}
			callbacks.clear();
		}

	}

	private class CacheEntryResultCallback implements ResultCallback {

		private CacheEntry entry;
		private String key;

		public CacheEntryResultCallback(CacheEntry entry, String key) {
			this.entry = entry;
			this.key = key;
		}

		@Override
		public void onResult(boolean success, String path, Throwable error) {
			// The path here comes from the file handler, so a completed entry points at the cache
			// file it wrote.
			if (success) {
				Log.i("ImageCache", "Image cached [" + this.key + "]");
				this.entry.complete(path, key);
			} else {
				Log.i("ImageCache", "Image error [" + this.key + "]");
				this.entry.fail();
			}
		}
	}

	private static class ThrottledImageRequest {
		/**
		 * These counters are static, so the limit of ten spans every request, and both are only
		 * touched while holding the queue lock.
		 */
		private static int activeCount = 0;
		private static ArrayList<ThrottledImageRequest> queue = new ArrayList<ThrottledImageRequest>();

		private final Context context;
		private final String url;
		private final String key;
		private final Header[] headers;
		private final CacheEntryResultCallback callback;
		private final ExtendedHttpClient client;

		public ThrottledImageRequest(final Context context, final String url,
				final String key,
				final CacheEntryResultCallback resultCallback,
				final ExtendedHttpClient client, final Header[] headers) {
			this.context = context;
			this.url = url;
			this.key = key;
			this.headers = headers;
			this.callback = resultCallback;
			this.client = client;
		}

		public void start() {
			synchronized (queue) {
				if (activeCount < 10) {
					activeCount++;
					RequestCompletionCallback completionCallback = new RequestCompletionCallback();

					if (this.headers == null) {
						// The file name uses the same prefix and suffix the constructor scans for,
						// so the file is reloaded at the next start.
						client.get(context, this.url, new CacheFileResponseHandler(context,
								completionCallback, "cachedimage_" + key + ".dat"));
					} else {
						client.get(context, this.url, headers, null,
								new CacheFileResponseHandler(context,
										completionCallback, "cachedimage_"
												+ key + ".dat"));
					}

				} else {
					queue.add(this);
				}
			}
		}

		private class RequestCompletionCallback implements ResultCallback {

			@Override
			public void onResult(boolean success, String path, Throwable error) {
				synchronized (queue) {
					// The entry is updated before the slot is released, and all of this happens
					// under the lock.
					callback.onResult(success, path, error);
					activeCount--;
					if (queue.size() > 0) {
						// The last element is taken, so parked requests start newest first.
						ThrottledImageRequest nextRequest = queue.remove(queue
								.size() - 1);
						nextRequest.start();
					}
				}
			}

		}
	}
}
