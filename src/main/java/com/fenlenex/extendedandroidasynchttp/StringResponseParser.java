package com.fenlenex.extendedandroidasynchttp;

import org.apache.http.Header;

/**
 * Text-only parser: non-String bodies become format errors in ParseAndNotifyTask and are ignored
 * by ParseTask. Both methods throw until overridden.
 */
public class StringResponseParser implements ResponseParser
{
	/**
	 * Parses a text response. Throws UnexpectedFormatException exception by default.
	 */
	public Object parseText(int statusCode, Header[] headers, String text)
	{
		throw new UnexpectedFormatException();
	}

	/**
	 * Parses a text response with an error. Throws UnexpectedFormatException exception by default.
	 */
	public Object parseTextWithError(int statusCode, Header[] headers, Throwable error, String text)
	{
		throw new UnexpectedFormatException();
	}
}
