/*
 * Reports the current playhead to a playTime endpoint and asks a resume endpoint for the position
 * to continue from. startPeriodic starts a thread that calls sendPlayTime every interval
 * milliseconds until stop sets the shared volatile stopped flag. Each call launches a
 * PlayTimeTask, which reads the PlayerAdapter position and sends it with the content and user ids.
 * requestResume launches a ResumeTask, and a positive answer is handed on the UI thread to the
 * SessionInfo listener. stop must be called to end the periodic thread.
 */
package com.npaw.plugin.resume;

import android.os.AsyncTask;

import com.npaw.plugin.player.PlayerAdapter;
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

/**
 * This class is responsible for tracking playtimes and resumes on the server
 * 
 */
public class ResumeTracker
{
    private SessionInfo   info;
    private String        userId;
    private String        contentId;
    /**
     * Milliseconds slept between two play-time reports.
     */
    private long          interval    = 6000;
    /**
     * Written by stop from other threads and read by the periodic loop; volatile makes the change
     * visible to that loop.
     */
    private volatile boolean stopped  = false;
    /**
     * Last non-zero playhead, sent instead when the adapter reports 0.
     */
    private long          lastPlayTime  = 0;
    /**
     * Last positive resume position received from the server.
     */
    private long          resumeValue = 0;
    private PlayerAdapter playheadMonitor;

    public ResumeTracker(SessionInfo info, PlayerAdapter playheadMonitor)
    {
        this.userId = info.getUserId();
        this.contentId = info.getContentId();
        this.playheadMonitor = playheadMonitor;
        this.info = info;
    }

    private Runnable periodicRunnable = new Runnable()
                                      {
                                          public void run()
                                          {
                                              YouboraLog.logDebug("start resume periodic stop: "+stopped);
                                              // Only stopped ends the loop: any exception,
                                              // including an interrupted sleep, is printed and the
                                              // loop carries on.
                                              while (!stopped) {
                                                  try
                                                  {
                                                      if (!stopped)
                                                      {
                                                          sendPlayTime();
                                                          Thread.sleep(interval);
                                                      }
                                                  }
                                                  catch (Exception e)
                                                  {
                                                      e.printStackTrace();
                                                  }
                                              }
                                              YouboraLog.logDebug("end resume periodic");
                                          };
                                      };


    public void startPeriodic()
    {
     // Each call starts a new thread, so calling it twice runs two loops reporting side by side.
     new Thread(periodicRunnable).start();
    }

    public void sendPlayTime()
    {
        // Reports are dropped once stopped; the task is launched with no arguments, which marks it
        // as a periodic report.
        if(!stopped)
            new PlayTimeTask().execute();
    }
    public void sendStopPlayTime()
    {
        // The -1 argument makes reportPlayTime run even after stop, send playTime -1 and then stop
        // the tracker.
        new PlayTimeTask().execute(-1);
    }

    public void requestResume()
    {
        // The cast passes one null element rather than a null varargs array.
        new ResumeTask().execute((Void) null);
    }

    /**
     * Make sure you stop the resume tracker if you stop the player, since
     * periodic is an infinite loop
     */
    public void stop()
    {
        this.stopped = true;
    }

    class ResumeTask extends AsyncTask<Void, Void, Integer>
    {
        private String resumeUrl = System.getProperty("npaw.resume.host", "http://pc.analytics.example") + "/resume";

        protected Integer fetchResume(Void... params)
        {


            // Stays null when the request or the number parsing fails, and onResumeResult then
            // ignores it.
            Integer result = null;
            long random = JsonUtils.randomLong();

            HttpClient httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Android");

            List<NameValuePair> query = new ArrayList<NameValuePair>();
            query.add(new BasicNameValuePair("contentId", contentId));
            query.add(new BasicNameValuePair("random", Long.toString(random)));
            query.add(new BasicNameValuePair("userId", userId));

            // The query is appended to this task's own resumeUrl field; requestResume builds a
            // fresh task for every request.
            resumeUrl += "?" + URLEncodedUtils.format(query, "utf-8");

            YouboraLog.logInfo("Resume: resume => " + resumeUrl);

            HttpGet httppost = new HttpGet(resumeUrl);

            try
            {
                HttpResponse response = httpClient.execute(httppost);
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        response.getEntity().getContent(), "UTF-8"));
                String res = reader.readLine();
                YouboraLog.logInfo("Resume: <= " + res);
                reader.close();
                try
                {
                    // A missing line or the literal text null means no stored position and maps to
                    // 0. A line of 120 parses to 120, while a non-numeric line throws and leaves
                    // result null.
                    if (res == null || res.equals("null"))
                    {
                        result = 0;
                    }
                    else
                    {
                        result = Integer.parseInt(res);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            catch (ClientProtocolException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                httpClient.getConnectionManager().shutdown();
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);
            // onPostExecute runs on the UI thread, so the listener is called there.
            onResumeResult(result);
        }

        protected void onResumeResult(Integer result)
        {
            // Only positive positions reach the listener; 0 and null results end without a
            // callback.
            if (result != null && result > 0)
            {
                resumeValue = result;
                info.getListener().onResumeReceived(result);
            }
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            return fetchResume(params);
        }

    }

    class PlayTimeTask extends
            AsyncTask<Integer, Void, Void>
    {

        private String playTimeUrl  = System.getProperty("npaw.playtime.host", "http://pc.analytics.example") + "/playTime";

        protected Void reportPlayTime(Integer... exit)
        {
            // Periodic calls carry no argument and are skipped after stop; the stop report carries
            // -1 and still passes.
            if(!stopped || exit.length!=0){
                long playTime = playheadMonitor.getPlayheadPosition();
                // A 0 playhead is replaced by the last non-zero one: after 30000 and then 0, 30000
                // is sent again.
                if(playTime==0){
                    playTime = lastPlayTime;
                }else{
                    lastPlayTime = playTime;
                }
                // The -1 marker overrides the position and stops the tracker, which ends the
                // periodic loop.
                if(exit.length>0 && exit[0] == -1){
                    playTime = -1;
                    stop();
                }
                long random = JsonUtils.randomLong();

                HttpClient httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Android");

                List<NameValuePair> query = new ArrayList<NameValuePair>();
                query.add(new BasicNameValuePair("contentId", contentId));
                query.add(new BasicNameValuePair("playTime", Long.toString(playTime)));
                query.add(new BasicNameValuePair("random", Long.toString(random)));
                query.add(new BasicNameValuePair("userId", userId));

                // Each PlayTimeTask runs once, so appending to its own URL field produces a single
                // query.
                playTimeUrl += "?" + URLEncodedUtils.format(query, "utf-8");
                HttpGet httppost = new HttpGet(playTimeUrl);

                try
                {
                    // The response is not inspected; only exceptions are reported.
                    httpClient.execute(httppost);
                    YouboraLog.logInfo("Resume: Playtime => " + playTimeUrl);
                }
                catch (ClientProtocolException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    httpClient.getConnectionManager().shutdown();
                }
            }
            return null;
        }

        @Override
        protected Void doInBackground(Integer... params)
        {
            return reportPlayTime(params);
        }

    }
}
