package com.fenlenex.extendedandroidasynchttp;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * ResponseHandler class used to handle string responses from async http requests.
 * 
 */
public class TextResponseHandler extends TextHttpResponseHandler
{
	private StringResponseParser parser;
	private ResultCallback callback;
	private CompletionListener listener;

	/**
	 * Returns an empty text response handler.
	 */
	public TextResponseHandler()
	{
		super();
	}

	/**
	 * Returns a text response handler.
	 * 
	 * @param parser
	 *            StringResponseParser implementation used to parse the text response.
	 * @param callback
	 *            Callback which is used to notify the Http API of parsing results.
	 * @param listener
	 *            Completion listener used to get all the results.
	 */
	public TextResponseHandler(StringResponseParser parser, ResultCallback callback, CompletionListener listener)
	{
		super();
		this.parser = parser;
		this.callback = callback;
		this.listener = listener;
	}

	@Override
	@TargetApi(11)
	public void onSuccess(final int statusCode, final Header[] headers, String string)
	{
		// Parse the result, pass it to the callback and notify the completion listener, without blocking
		ParseAndNotifyTask task = new ParseAndNotifyTask(statusCode, headers, string, parser, callback, listener);
		// Same version split as in ParsingResponseHandler: the explicit thread pool is used only
		// where executeOnExecutor exists.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			task.execute();
		}
		else
		{
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	@TargetApi(11)
	public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable)
	{
		// Failures get no result callback; only the completion listener learns of them, with the
		// original throwable.
		ParseTask task = new ParseTask(statusCode, headers, throwable, string, parser, listener);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			task.execute();
		}
		else
		{
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
}
