/*
 * Fetches the plugin's remote configuration on an AsyncTask background thread. doInBackground
 * hands the system code to fetchConfig, which appends it to configUrl and issues a GET. It then
 * strips a JSONP wrapper from the first response line and converts the object under key "q" into a
 * map. A 200 response with an empty body yields an empty map, while a non-200 status, an I/O error
 * or a JSON error yields null after logging.
 */
package com.npaw.plugin.http.tasks;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import com.npaw.plugin.PluginInfo;
import com.npaw.plugin.utils.JsonUtils;
import com.npaw.plugin.utils.YouboraLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asynchronous configuration request
 * 
 */
@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class ConfigLoadTask extends AsyncTask<String, Void, Map<String, Object>>
{
	/**
	 * Built once at class load from the npaw.config.host system property (or a default host) plus
	 * the plugin version, so later property changes don't affect it.
	 */
	public static String configUrl = System.getProperty("npaw.config.host", "http://nqs.config.example") + "/data?pluginVersion="+PluginInfo.getVersion()+"&outputformat=jsonp";
	private HttpClient httpClient;

	public ConfigLoadTask()
	{
		// One client per task; fetchConfig shuts its connection manager down, so each instance
		// serves a single fetch.
		httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Android");
	}

	/**
	 * Loads the configuration for the given system code.
	 * 
	 * @param params
	 *            The system code as first element
	 */
	@SuppressLint("NewApi")
	protected Map<String, Object> fetchConfig(String... params)
	{
		Map<String, Object> configuration = null;
		String configRequest = configUrl + "&system="+params[0];

		HttpGet httppost = new HttpGet(configRequest);

		try
		{
			YouboraLog.logInfo("Load configuration asynchronously: "+configRequest);
			HttpResponse response = httpClient.execute(httppost);
			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() == HttpStatus.SC_OK)
			{
				// ok
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader r = new BufferedReader(new InputStreamReader(content, "UTF-8"));
				// Only the first line is read, so the whole JSONP payload is expected on one line.
				String jsonp = r.readLine();
				if (jsonp != null && !jsonp.isEmpty())
				{
					// strip the jsonp callback wrapper
					int initJson = jsonp.indexOf('{');
					// Example: for cb({"q":{}}) the '{' is at index 3, so substring(3, length - 1)
					// keeps {"q":{}}, dropping the prefix and the final character. A line starting
					// with '{' (index 0) or with none (-1) is parsed as is.
					if (initJson > 0)
					{
						jsonp = jsonp.substring(initJson, jsonp.length() - 1);
					}

					JSONObject rawConfig = new JSONObject(jsonp);
					// getJSONObject throws JSONException when "q" is missing, and the catch below
					// turns that into a null result.
					JSONObject obj = rawConfig.getJSONObject("q");
					configuration = JsonUtils.toMap(obj);

					YouboraLog.logInfo("Configuration: " + configuration);
				}
				else
				{
					configuration = new HashMap<String, Object>();
				}

			}
			else
			{
				// Closing the body stream before throwing releases the connection; the IOException
				// is caught below, so the caller gets null.
				response.getEntity().getContent().close();

				throw new IOException(statusLine.getReasonPhrase());
			}
		}
		catch (IOException e)
		{
			YouboraLog.logError("1. " + e.getMessage());
		}
		catch (JSONException e){
			YouboraLog.logError("2. " + e.getMessage());
		}
		finally
		{
			// Runs on every path, so the client can't be used for another request after this call.
			httpClient.getConnectionManager().shutdown();
		}
		return configuration;
	}

	@Override
	protected Map<String, Object> doInBackground(String... params){
		return fetchConfig(params);
	}
}
