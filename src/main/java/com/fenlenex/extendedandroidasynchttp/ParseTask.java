/*
 * Handles a failed request: off the UI thread it offers the error body to the parser's WithError
 * method, chosen by parser class and body type. Then, on the UI thread, it always reports
 * completion as unsuccessful, with the original error and whatever the parser returned. Unlike the
 * success path, an unmatched body type or a missing parser yields a null response rather than an
 * error.
 */
package com.fenlenex.extendedandroidasynchttp;

import android.os.AsyncTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class ParseTask extends AsyncTask<Void, Void, Object>
{
	private final Object body;
	private final Header[] headers;
	private final int statusCode;
	/**
	 * The request's own error, passed to the parser and to the listener unchanged, even when
	 * parsing fails.
	 */
	private final Throwable error;
	private final ResponseParser parser;
	private final CompletionListener listener;

	ParseTask(int statusCode, Header[] headers, Throwable error, Object body, ResponseParser parser,
			CompletionListener listener)
	{
		this.statusCode = statusCode;
		this.headers = headers;
		this.error = error;
		this.body = body;
		this.parser = parser;
		this.listener = listener;
	}

	protected Object parseResponse(Void... nothing)
	{
		Object packagedResponse = null;
		try
		{
			if (parser != null)
			{
				// Both StringResponseParser and DefaultResponseParser derive from ResponseParser
				if (parser instanceof DefaultResponseParser)
				{
					if (body instanceof JSONObject)
					{
						packagedResponse = ((DefaultResponseParser) parser).parseObjectWithError(statusCode, headers,
							error, (JSONObject) body);
					}
					else if (body instanceof JSONArray)
					{
						packagedResponse = ((DefaultResponseParser) parser).parseArrayWithError(statusCode, headers,
							error, (JSONArray) body);
					}
					else if (body instanceof String)
					{
						packagedResponse = ((DefaultResponseParser) parser).parseTextWithError(statusCode, headers,
							error, (String) body);
					}
				}
				else if (parser instanceof StringResponseParser)
				{
					if (body instanceof String)
					{
						packagedResponse = ((StringResponseParser) parser).parseTextWithError(statusCode, headers,
							error, (String) body);
					}
				}
			}
		}
		catch (Exception e)
		{
			// A failed parse leaves the packaged response empty
		}

		return packagedResponse;
	}

	@Override
	protected Object doInBackground(Void... nothing)
	{
		return parseResponse();
	}

	@Override
	protected void onPostExecute(Object packagedResponse)
	{
		if (listener != null)
		{
			// completed is always false here; object is null when parsing threw or no parser
			// method matched.
			listener.onComplete(false, error, packagedResponse);
		}
	}
}
