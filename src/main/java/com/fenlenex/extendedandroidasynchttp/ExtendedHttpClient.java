package com.fenlenex.extendedandroidasynchttp;

import com.loopj.android.http.AsyncHttpClient;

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
		// Passes the standard HTTP and HTTPS ports explicitly along with the logging flag.
		super(enableDebugLogging, 80, 443);
	}
}
