/*
 * Sends a GET on an AsyncTask background thread and discards the outcome. doInBackground passes
 * its name-value pairs to sendGet, which form-encodes them onto the constructor's url and executes
 * the request. Any non-200 status or I/O error is only logged, and nothing is returned to the
 * caller.
 */
package com.npaw.plugin.http.tasks;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import com.npaw.plugin.utils.YouboraLog;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

/**
 * Asynchronous GET request
 * 
 */
@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class GetRequestTask extends AsyncTask<NameValuePair, Void, Void>
{
	private String url;
	private HttpClient httpClient;

	public GetRequestTask(String url)
	{
		this.url = url;
		httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Android");
	}

	/**
	 * Executes the GetRequest task. Will append parameters if not null
	 * 
	 * @param params
	 *            A {@link NameValuePair} collection with request paramters
	 */
	protected Void sendGet(NameValuePair... params)
	{
		if (params != null && params.length > 0)
		{
			List<NameValuePair> q = Arrays.asList(params);
			YouboraLog.logInfo("POST " + url + " " + q.toString());
			// The query is added to the url field itself: for pairs a=1 and b=x y the url gains
			// ?a=1&b=x+y. Null or empty params leave it unchanged.
			url += "?" + URLEncodedUtils.format(q, "utf-8");
		}
		else
		{
			YouboraLog.logInfo("POST " + url);
		}

		HttpGet httppost = new HttpGet(url);

		try
		{
			HttpResponse response = httpClient.execute(httppost);
			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() == HttpStatus.SC_OK)
			{
				// ok
			}
			else
			{
				// A non-200 status becomes an IOException so that the same catch logs its reason
				// phrase.
				throw new IOException(statusLine.getReasonPhrase());
			}
		}
		catch (IOException e)
		{
			YouboraLog.logError(e.getMessage());
		}
		finally
		{
			// The connection manager is shut down whatever the outcome, so an instance sends once.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	@Override
	protected Void doInBackground(NameValuePair... params)
	{
		return sendGet(params);
	}
}
