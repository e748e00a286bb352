package com.fenlenex.imageandroidasynchttp.widget;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.http.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Response handler used to store the data into file
 */
class CacheFileResponseHandler extends AsyncHttpResponseHandler {
	private String fileName;
	private ResultCallback callback;
	private Context context;

	/**
	 * Handler instance constructor
	 * 
	 * @param context
	 *            application context
	 * @param callback
	 *            clients' handler
	 * @param fileName
	 *            name to be used as a file name to store data into
	 * @see {@link ResultCallback}
	 */
	CacheFileResponseHandler(final Context context,
			final ResultCallback callback, String fileName) {
		this.context = context;
		this.callback = callback;
		this.fileName = fileName;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			byte[] responseBody) {
		try {
			File cacheDir = context.getCacheDir();
			File file = new File(cacheDir + "/" + this.fileName);
			OutputStream stream = new FileOutputStream(file);
			stream.write(responseBody);
			stream.flush();
			stream.close();
			callback.onResult(true, file.getAbsolutePath(), null);
		} catch (Exception error) {
			callback.onResult(false, null, error);
		}
	}

	@Override
	public void onFailure(int statusCode,
			Header[] headers, byte[] errorResponse, Throwable error) {
		callback.onResult(false, null, error);
	}

}
