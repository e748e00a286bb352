package com.fenlenex.extendedandroidasynchttp;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class ExtendedHttpClient extends AsyncHttpClient
{
	/**
	 * Returns an Async Http Client.
	 */
	public ExtendedHttpClient()
	{
		super();
	}

	/**
	 * Returns an Async Http Client using the default HTTP (80) and HTTPS (443) ports.
	 */
	public ExtendedHttpClient(boolean enableDebugLogging)
	{
		// Passes the standard HTTP and HTTPS ports explicitly. The flag is no logging switch: true
		// makes the client accept any SSL certificate (loopj's fixNoHttpResponseException).
		super(enableDebugLogging, 80, 443);
	}

	/**
	 * Runs each request in a context of its own, over the client's shared one: HttpClient keeps the
	 * request's connection in its context, and concurrent requests must not see each other's.
	 */
	@Override
	protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
			HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context)
	{
		return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
				responseHandler, context);
	}
}
