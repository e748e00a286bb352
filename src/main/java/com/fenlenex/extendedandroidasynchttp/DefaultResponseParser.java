package com.fenlenex.extendedandroidasynchttp;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every method throws until a subclass overrides it, so subclasses override only the shapes they
 * expect. The WithError variants are called by ParseTask, which drops their exceptions. The plain
 * ones are called by ParseAndNotifyTask, which reports their exceptions to the listener.
 */
public class DefaultResponseParser implements ResponseParser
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

	/**
	 * Parses a json array response with an error. Throws UnexpectedFormatException exception by default.
	 */
	public Object parseArrayWithError(int statusCode, Header[] headers, Throwable error, JSONArray json)
	{
		throw new UnexpectedFormatException();
	}

	/**
	 * Parses a json object response with an error. Throws UnexpectedFormatException exception by default.
	 */
	public Object parseObjectWithError(int statusCode, Header[] headers, Throwable error, JSONObject json)
	{
		throw new UnexpectedFormatException();
	}

	/**
	 * Parses a json array response. Throws UnexpectedFormatException exception by default.
	 */
	public Object parseArray(int statusCode, Header[] headers, JSONArray json)
	{
		throw new UnexpectedFormatException();
	}

	/**
	 * Parses a json object response. Throws UnexpectedFormatException exception by default.
	 */
	public Object parseObject(int statusCode, Header[] headers, JSONObject json)
	{
		throw new UnexpectedFormatException();
	}
}
