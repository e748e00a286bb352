package com.npaw.plugin.http.tasks;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import com.npaw.plugin.utils.YouboraLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

/**
 * Asynchronous POST request with a list of urls and a list of list of parameters
 * 
 */
@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class MultiPostTask extends AsyncTask<Void, Void, Void>
{
	private List<String> urls;
	private List<List<NameValuePair>> paramLists;
	private HttpClient httpClient;

	/**
	 * Each url is posted with the parameter list at the same index, so paramLists needs at least
	 * as many entries as urls.
	 */
	public MultiPostTask(List<String> urls, List<List<NameValuePair>> paramLists)
	{
		httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Android");
        this.urls = urls;
        this.paramLists = paramLists;
	}

	/**
	 * Posts each url with its parameter list appended, stopping at the first
	 * failed request.
	 */
	protected Void postAll(Void... params)
	{
		try
		{
			for (int i = 0; i < urls.size(); i++)
			{
				String url = new String(urls.get(i));
				List<NameValuePair> paramList = new ArrayList<NameValuePair>(paramLists.get(i));
				if (paramList.size() > 0)
				{
					YouboraLog.logInfo("POST " + url + " " + paramList.toString());
					// Parameters go in the query string, not the body. For example, [a=1, b=x y]
					// gives "?a=1&b=x+y".
					url += "?" + URLEncodedUtils.format(paramList, "utf-8");
				}
				else
				{
					YouboraLog.logInfo("POST " + url);
				}

				HttpPost httppost = new HttpPost(url);

				HttpResponse response = httpClient.execute(httppost);
				// The body is read to its end, which frees the client's one connection for the next post.
				if (response.getEntity() != null) response.getEntity().consumeContent();
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK)
				{
					// ok
				}
				else
				{
					// Any status other than 200 ends the loop, so the remaining urls are never
					// posted.
					throw new IOException(statusLine.getReasonPhrase());
				}
			}
		}
		catch (IOException e)
		{
			YouboraLog.logError(e.getMessage());
		}
		finally
		{
			// The client is shut down after one pass, so each task instance serves a single
			// execution.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		return postAll(params);
	}
}
