package com.fenlenex.imageandroidasynchttp.widget;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Response handler used to store the data with etag into the cache
 */
class ETagCacheResponseHandler extends AsyncHttpResponseHandler {
	private static final String TAG = ETagCacheResponseHandler.class
			.getSimpleName();
	private String key;
	private ResultCallback callback;
	private Context context;

	/**
	 * Handler instance constructor
	 * 
	 * @param context
	 *            application context
	 * @param callback
	 *            clients' handler
	 * @param key
	 *            key to be used as a cache key, in this case the url
	 * @see {@link ResultCallback}
	 */
	ETagCacheResponseHandler(Context context, ResultCallback callback,
			String key) {
		this.context = context;
		this.callback = callback;
		this.key = key;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		handleSuccess(statusCode, headers, responseBody);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] errorResponse, Throwable error) {
		if (statusCode == HttpStatus.SC_NOT_MODIFIED) {
			handleSuccess(statusCode, headers, null);
		} else {
			callback.onResult(false, null, error);
		}
	}

	private void handleSuccess(int statusCode, Header[] headers,
			byte[] responseBody) {
		Log.i(TAG, "[" + key + "] handleOnSuccess.statusCode = " + statusCode);
		boolean found = false;
		Header etaheader = null;
		for (int i = 0; i < headers.length && !found; i++) {
			Header header = headers[i];
			if (header.getName().equalsIgnoreCase("ETag")) {
				etaheader = header;
				found = true;
			}
		}
		if (etaheader != null) {
			String etag = etaheader.getValue();
			if (statusCode == HttpStatus.SC_OK) {
				Log.i(TAG, "[" + key + "] set data to cache (" + etag + ")");
				// Request OK, parse OK, store image to cache
				String filePath = null;
				try {
					filePath = ETagImageStore.getInstance(context).save(key,
							etag, responseBody);
					Log.i(TAG, "[" + key + "] set data to cache success");
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(TAG, "[" + key + "] set data to cache failure");
					// error on cache, but maybe the image was downloaded
				} finally {
					callback.onResult(true, filePath, null);
				}
			} else if (statusCode == HttpStatus.SC_NOT_MODIFIED) {
				// Data not modified with etag. We use the cache
				Log.e(TAG, "[" + key + "] 304 NO MODIFIED received");
				callback.onResult(true, ETagImageStore.getInstance(context).getPath(key), null);
			} else {
				Log.e(TAG, "[" + key + "] Status code = " + statusCode);
				callback.onResult(true, null, null);
			}
		} else {
			Log.e(TAG, "[" + key
					+ "] ERROR: NO ETAG HEADER HAS BEEN RECEIVED");
			callback.onResult(true, null, null);
		}

	}
}
