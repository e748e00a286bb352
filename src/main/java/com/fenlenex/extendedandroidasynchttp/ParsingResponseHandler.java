/*
 * Plugs a DefaultResponseParser into the loopj JSON response handler. Each of the three success
 * callbacks (string, JSON array, JSON object) starts a ParseAndNotifyTask, and each of the three
 * failure callbacks starts a ParseTask, so every response gets a fresh task. Parser, result
 * callback and completion listener are shared by every task the handler starts.
 */
package com.fenlenex.extendedandroidasynchttp;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ParsingResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler
{
	/**
	 * Typed as DefaultResponseParser, so the tasks never take their StringResponseParser branch
	 * for this handler.
	 */
	private DefaultResponseParser parser;
	private ResultCallback callback;
	private CompletionListener listener;

	/**
	 * Leaves parser, callback and listener null: tasks still run, but nothing is parsed and no one
	 * is notified.
	 */
	public ParsingResponseHandler()
	{
		super();
	}

	/**
	 * Returns a ParsingResponseHandler with the parser and response callback specified.
	 * 
	 * @param parser
	 *            An implementation of the response parser.
	 * @param callback
	 *            The result callback used for notifications.
	 * @param listener
	 *            Completion listener notified once parsing is done.
	 */
	public ParsingResponseHandler(DefaultResponseParser parser, ResultCallback callback, CompletionListener listener)
	{
		super();
		this.parser = parser;
		this.callback = callback;
		this.listener = listener;
	}

	@TargetApi(11)
	private void dispatchSuccess(final int statusCode, final Header[] headers, final Object object)
	{
		final ParseAndNotifyTask task = new ParseAndNotifyTask(statusCode, headers, object, parser, callback, listener);
		// From Honeycomb on, execute() runs tasks one at a time on a shared serial executor, so
		// the thread pool lets parsing of concurrent responses overlap; @TargetApi silences the
		// lint check for executeOnExecutor behind this guard.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			task.execute();
		}
		else
		{
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@TargetApi(11)
	private void dispatchFailure(final int statusCode, final Header[] headers, final Throwable error, final Object object)
	{
		final ParseTask task = new ParseTask(statusCode, headers, error, object, parser, listener);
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
	public void onSuccess(final int statusCode, final Header[] headers, final String response)
	{
		dispatchSuccess(statusCode, headers, response);
	}

	@Override
	public void onFailure(final int statusCode, final Header[] headers, final String errorResponse,
			final Throwable throwable)
	{
		// The failure body may be a string or JSON, so its type picks the parser method inside
		// ParseTask.
		dispatchFailure(statusCode, headers, throwable, errorResponse);
	}

	@Override
	public void onFailure(final int statusCode, final Header[] headers, final Throwable throwable,
			final JSONArray errorResponse)
	{
		dispatchFailure(statusCode, headers, throwable, errorResponse);
	}

	@Override
	public void onFailure(final int statusCode, final Header[] headers, final Throwable throwable,
			final JSONObject errorResponse)
	{
		dispatchFailure(statusCode, headers, throwable, errorResponse);
	}

	@Override
	public void onSuccess(final int statusCode, final Header[] headers, final JSONArray response)
	{
		dispatchSuccess(statusCode, headers, response);
	}

	@Override
	public void onSuccess(final int statusCode, final Header[] headers, final JSONObject response)
	{
		dispatchSuccess(statusCode, headers, response);
	}
}
