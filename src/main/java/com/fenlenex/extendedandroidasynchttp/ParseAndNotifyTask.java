/*
 * Parses a successful response body off the UI thread and then, on the UI thread, hands the result
 * to the result callback and reports completion to the listener. doInBackground picks the parser
 * method from the parser's class and the body's type (JSON object, JSON array or string); any
 * exception there is kept in error and the result is null. onPostExecute then reports either that
 * error, or success after the callback has run.
 */
package com.fenlenex.extendedandroidasynchttp;

import android.os.AsyncTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class ParseAndNotifyTask extends AsyncTask<Void, Void, Object>
{
	/**
	 * Set on the background thread only when parsing throws; AsyncTask makes it visible to
	 * onPostExecute, which treats any non-null value as failure.
	 */
	private Throwable error;
	private final Object body;
	private final Header[] headers;
	private final int statusCode;
	private final ResponseParser parser;
	private final ResultCallback callback;
	private final CompletionListener listener;

	ParseAndNotifyTask(int statusCode, Header[] headers, Object body, ResponseParser parser,
			ResultCallback callback, CompletionListener listener)
	{
		this.statusCode = statusCode;
		this.headers = headers;
		this.body = body;
		this.parser = parser;
		this.callback = callback;
		this.listener = listener;
	}

	private void notifyListener(boolean isSuccessful, Throwable error, Object response)
	{
		if (listener != null)
		{
			listener.onComplete(isSuccessful, error, response);
		}
	}

	protected Object parseInBackground(Void... nothing)
	{
		try
		{
			// With no parser, or a parser of neither known class, nothing is parsed and the null
			// result later sends the raw body to the callback.
			if (parser != null)
			{
				// Both StringResponseParser and DefaultResponseParser derive from ResponseParser
				if (parser instanceof DefaultResponseParser)
				{
					if (body instanceof JSONObject)
					{
						return ((DefaultResponseParser) parser).parseObject(statusCode, headers, (JSONObject) body);
					}
					else if (body instanceof JSONArray)
					{
						return ((DefaultResponseParser) parser).parseArray(statusCode, headers, (JSONArray) body);
					}
					else if (body instanceof String)
					{
						return ((DefaultResponseParser) parser).parseText(statusCode, headers, (String) body);
					}
					else
					{
						// A body of any other type, including null, is a parse failure reported
						// through the listener.
						throw new UnexpectedFormatException();
					}
				}
				else if (parser instanceof StringResponseParser)
				{
					if (body instanceof String)
					{
						return ((StringResponseParser) parser).parseText(statusCode, headers, (String) body);
					}
					else
					{
						throw new UnexpectedFormatException();
					}
				}
			}
		}
		catch (Exception e)
		{
			error = e;
		}
		return null;
	}

	@Override
	protected Object doInBackground(Void... nothing)
	{
		return parseInBackground();
	}

	@Override
	protected void onPostExecute(Object packagedResponse)
	{
		if (error != null)
		{
			notifyListener(false, error, null);
		}
		else
		{
			try
			{
				if (callback != null)
				{
					if (packagedResponse != null)
					{
						callback.onResult(packagedResponse);
					}
					else
					// Without a parsed result, the raw response body is passed on
					{
						callback.onResult(body);
					}
				}
				notifyListener(true, null, null);
			}
			catch (Exception parsingException)
			{
				// An exception thrown by the callback turns the outcome into a failure.
				notifyListener(false, parsingException, null);
			}
		}
	}
}
