/*
 * Sends a concurrency ping every 10 seconds from a background thread until stop() is called. Each
 * ping is launched as an AsyncTask that does an HTTP GET carrying the config's code, max count and
 * account code, plus a session id chosen randomly per instance. On the main thread, a reply of "1"
 * marks ads active on the EventSender singleton and then notifies the config's listener. The
 * stopped flag is shared by the loop thread and the task threads.
 */
package com.npaw.plugin.concurrency;

import android.os.AsyncTask;

import com.npaw.plugin.controller.EventSender;
import com.npaw.plugin.utils.JsonUtils;
import com.npaw.plugin.utils.YouboraLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;

public class ConcurrencyChecker {
  private ConcurrencyConfig config;
  private long sessionId;
  /**
   * Delay in milliseconds between pings, counted from when a ping is launched rather than from
   * when it completes.
   */
  private final long interval = 10000;
  private long lastPingTime;

  /**
   * Volatile because stop() writes it while the loop thread and task threads read it.
   */
  private volatile boolean stopped = false;
  private Runnable pingRunnable = new Runnable() {
    @Override public void run() {
      YouboraLog.logDebug("Start cping");
      // The flag is checked only between pings, so after stop() the thread can sleep once more
      // before ending. Exceptions are printed and the loop carries on.
      while (!stopped) {
        try {
          sendPing();
          Thread.sleep(interval);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      YouboraLog.logDebug("End cping");
    }
  };

  public ConcurrencyChecker(ConcurrencyConfig config) {
    this.config = config;
    // Fixed for this checker's lifetime and sent with every ping.
    this.sessionId = JsonUtils.randomLong();
  }

  private void sendPing() {
    // A new task is needed each time because an AsyncTask instance can execute only once. execute
    // returns at once, so the request runs off this thread.
    new PingTask().execute((Void) null);
  }

  public void start() {
    new Thread(pingRunnable).start();
  }


  public void stop() {
    stopped = true;
  }

  class PingTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * The host can be overridden by the npaw.concurrency.host system property. The query string is
     * appended to this per-task field in doInBackground.
     */
    private String pingUrl = System.getProperty("npaw.concurrency.host", "http://pc.youbora.com") + "/cping";

    @Override
    protected Boolean doInBackground(Void... args) {
      // Checked again because a task queued before stop() may run after it. Skipping returns true,
      // which handleResult ignores.
      if (!stopped) {
        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams()
            .setParameter(CoreProtocolPNames.USER_AGENT, "Android");

        List<NameValuePair> pingParams = new ArrayList<>();
        pingParams.add(new BasicNameValuePair("concurrencyCode", config.getCode()));
        pingParams.add(new BasicNameValuePair("concurrencyMaxCount", Integer.toString(config.getMaxCount())));
        pingParams.add(new BasicNameValuePair("concurrencySessionId", Long.toString(sessionId)));
        pingParams.add(new BasicNameValuePair("accountCode", config.getAccountCode()));
        pingUrl += "?" + URLEncodedUtils.format(pingParams, "utf-8");

        YouboraLog.logInfo("Concurrency => " + " " + pingUrl);

        HttpGet request = new HttpGet(pingUrl);

        try {
          HttpResponse response = httpclient.execute(request);
          BufferedReader reader = new BufferedReader(
              new InputStreamReader(
                  response.getEntity().getContent(), "UTF-8"));

          // Only the first line is read. "1" yields false (limit reached); "0", any other text or
          // null yields true.
          String result = reader.readLine();
          YouboraLog.logInfo("Concurrency <= " + "CPing " + result);
          reader.close();

          lastPingTime = System.currentTimeMillis();

          if (result != null && result.equals("0")) {
            return true;
          } else if (result != null && result.equals("1")) {
            return false;
          } else {
            return true;
          }

        } catch (ClientProtocolException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        } finally {
          // Releases this task's client whether the request succeeded or threw.
          httpclient.getConnectionManager().shutdown();
        }
      }
      // Also reached after an HTTP or I/O failure, so network errors never report the limit.
      return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      handleResult(result);
    }

    /**
     * Called on the main thread. Only false acts, and the listener is optional.
     */
    protected void handleResult(Boolean result) {
      if (!result) {
        // Limit reached
        EventSender.getInstance().setAdsActive(true);

        if (config.getListener() != null) {
          config.getListener().onLimitReached();
        }
      }
    }
  }
}
