package com.fenlenex.imageandroidasynchttp.widget;

import android.app.AlarmManager;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.HeaderElement;

import com.fenlenex.extendedandroidasynchttp.ExtendedHttpClient;

/**
 * Class used to request and store, if necessary, remote images. It won't make
 * unnecessary petitions to remote host thanks to the etag-based cache
 */
public class ImageRequester {
	private static final String TAG = ImageRequester.class.getSimpleName();
	private static ImageRequester instance;
	private long maxAgeMillis = AlarmManager.INTERVAL_HOUR;
	private ExtendedHttpClient loader = null;

	/**
	 * Singleton getter
	 * 
	 * @return singleton instance
	 */
	public static ImageRequester getInstance() {
		if (instance == null) {
			instance = new ImageRequester();
		}
		return instance;
	}

	public ImageRequester() {
		this.loader = new ExtendedHttpClient();
	}

	private void startRequest(final Context context, final String url,
			final StoreResultCallback resultCallback) {
		final ThrottledETagRequest queuedRequest = new ThrottledETagRequest(
				context, url, resultCallback, this.loader);
		queuedRequest.start();
	}

	/**
	 * Requests given url via async http request, storing retrieved image in the
	 * cache if and only if there was no image stored for this url or it has
	 * expired
	 * 
	 * @param context
	 *            application context to host request for
	 * @param url
	 *            url to be retrieved
	 * @param listener
	 *            clients' listener to be notified when request and store are
	 *            completed
	 */
	void requestImage(final Context context, final String url,
			ImageStoredListener listener) {
		Long timestamp = ETagImageStore.getInstance(context).getTimestamp(url);
		if ((timestamp != null)
				&& ((new Date().getTime() - timestamp) <= maxAgeMillis)) {
			Log.i(TAG, "requestETagImage() url[" + url
					+ " won't be requested because a not expired image is available]");
			new StoreResultCallback(listener).onResult(true, ETagImageStore.getInstance(context).getPath(url), null);
		} else {
			Log.i(TAG, "requestETagImage() url[" + url
					+ "] will be requested");
			StoreResultCallback resultCallback = new StoreResultCallback(
					listener);
			this.startRequest(context, url, resultCallback);
		}
	}

	private class StoreResultCallback implements ResultCallback {

		private final ImageStoredListener listener;

		public StoreResultCallback(ImageStoredListener listener) {
			this.listener = listener;
		}

		@Override
		public void onResult(boolean success, String fileUrl, Throwable error) {
			if (success) {
				Log.i("ImageRequester",
						"responseReceived - Image requested correctly");
				if (fileUrl != null) {
					listener.onImageStored(fileUrl);
					Log.i("ImageRequester", "responseReceived - Image stored as ["
							+ fileUrl + "]");
				}
			} else {
				Log.i("ImageRequester",
						"responseReceived - Image download error");
			}
		}
	}

	/**
	 * Interface used to retrieve information related to image download and
	 * storing into the cache
	 */
	public interface ImageStoredListener {
		/**
		 * Method called when image has been successfully downloaded, parsed and
		 * stored into the cache, indicating as a parameter where it has been
		 * stored
		 * 
		 * @param imageUrl
		 *            url to access to the stored image
		 */
		public void onImageStored(String imageUrl);
	}

	private static class ThrottledETagRequest {
		private static int activeCount = 0;
		private static ArrayList<ThrottledETagRequest> queue = new ArrayList<ThrottledETagRequest>();

		private final Context context;
		private final String url;
		private final StoreResultCallback callback;
		private final ExtendedHttpClient client;

		public ThrottledETagRequest(final Context context, final String url,
				final StoreResultCallback resultCallback,
				final ExtendedHttpClient client) {
			this.context = context;
			this.url = url;
			this.callback = resultCallback;
			this.client = client;
		}

		public void start() {
			synchronized (queue) {
				if (activeCount < 10) {
					activeCount++;
					Header[] headers = null;
					String etag = ETagImageStore.getInstance(context).getEtag(
							this.url);
					if (etag != null) {
						headers = new Header[] { new IfNoneMatchHeader(etag) };
					}
					client.get(
							context, this.url, headers, null,
							new ETagCacheResponseHandler(this.context,
									new TimestampResultCallback(), this.url));
				} else {
					queue.add(this);
				}
			}
		}

		private class TimestampResultCallback implements ResultCallback {

			@Override
			public void onResult(boolean success, String path, Throwable error) {
				synchronized (queue) {
					if (success && ThrottledETagRequest.this.context != null) {
						ETagImageStore.getInstance(ThrottledETagRequest.this.context)
								.setTimestamp(ThrottledETagRequest.this.url,
										new Date().getTime());
					}
					ThrottledETagRequest.this.callback.onResult(success, path, error);
					activeCount--;
					if (queue.size() > 0) {
						ThrottledETagRequest nextRequest = queue.remove(queue
								.size() - 1);
						nextRequest.start();
					}
				}
			}

		}

		private class IfNoneMatchHeader implements Header {

			private final String value;

			public IfNoneMatchHeader(final String value) {
				this.value = value;
			}

			@Override
			public HeaderElement[] getElements() {
				return new HeaderElement[0];
			}

			@Override
			public String getName() {
				return "If-None-Match";
			}

			@Override
			public String getValue() {
				return this.value;
			}

		}
	}
}
