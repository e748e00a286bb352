/*
 * Queries a balancer URL built from the queue's code, the current resource and the balance params,
 * then turns the response into an ordered list of alternative URIs with the original resource
 * appended. doInBackground performs the blocking HTTP read. onPostExecute runs on the UI thread,
 * fills the queue, and either hands the list to the balancer's listener or switches the adapter to
 * the first URI itself.
 */
package com.npaw.plugin.smartswitch;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.npaw.plugin.PlayerData;
import com.npaw.plugin.controller.EventSender;
import com.npaw.plugin.player.PlayerAdapter;
import com.npaw.plugin.utils.JsonUtils;
import com.npaw.plugin.utils.YouboraLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SmartSwitchFetcher extends AsyncTask<Void, Void, String> {

    private SmartSwitch queue;
    private PlayerAdapter adapter;
    private Context context;
    private PlayerData options;
    private SmartSwitchUrlBuilder urlBuilder;
    private final int timeoutMs = 10 * 1000;
    private Uri originalUri;

    public SmartSwitchFetcher(PlayerAdapter adapter, Context context, SmartSwitch queue, PlayerData options){
        this.adapter = adapter;
        this.context = context;
        this.queue = queue;
        this.options = options;
        this.originalUri = Uri.parse(options.getResource());
        this.urlBuilder = queue.getBalancer();
    }

    @Override
    protected String doInBackground(Void... params) {
        String smUrl = urlBuilder.buildBalanceUrl(queue.getCode(), options.getResource(), options.getBalanceParams());
        // The body is the concatenation of all lines with the line breaks removed. An IOException
        // is logged, and whatever was read so far, possibly an empty string, is returned.
        StringBuilder builder = new StringBuilder();

        try{
            YouboraLog.logInfo("SmartSwitch call: " + smUrl);
            URL url = new URL(smUrl);
            URLConnection connection = url.openConnection();
            connection.setReadTimeout(timeoutMs);
            connection.setConnectTimeout(timeoutMs);
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            String line;
            while ((line = in.readLine()) != null){
                builder.append(line);
            }
            in.close();
        }catch(IOException e){
            YouboraLog.logError(e.toString());
        }
        return builder.toString();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    protected void onPostExecute(String response){
        List<Uri> uriList = null;
        YouboraLog.logInfo("Smartswitch response: " + response);

        queue.setActive(true);

        // String.isEmpty needs API 9, hence the target annotation. An empty response leaves
        // uriList null and the queue enabled, so the original resource is played.
        if (response.isEmpty()){
            queue.setEnabled(true);
        }else{
            try{
                uriList = JsonUtils.parseUrlList(response);
            }catch(JSONException e){
                e.printStackTrace();
            }

            // The original resource is always kept as the last fallback
            if (uriList != null && uriList.size() > 0){
                // Example: a response yielding [A, B] stores [A, B, original] and disables the
                // queue. A parse failure or an empty list builds a local [original] that is not
                // stored in the queue.
                uriList.add(originalUri);
                queue.setUris(uriList);
                queue.setEnabled(false);
            }else{
                uriList = new ArrayList<Uri>();
                uriList.add(originalUri);
                queue.setEnabled(true);
            }
        }

        // When the balancer is ready, its listener gets the list, which is null for an empty
        // response, and no switch happens here.
        if (queue.getBalancer().isReady()){
            queue.getBalancer().getListener().onUrisChanged(uriList);
        }else{
            if (!EventSender.getInstance().getAdsActive()){
                Uri firstUri;

                if (queue.isEnabled()){
                    firstUri = originalUri;
                }else{
                    // Here A is removed and played, leaving [B, original] for later switches; the
                    // offset 0 makes the pending seek target 0.
                    firstUri = queue.getUris().remove(0);
                    YouboraLog.logInfo("Active Smartswitch: Switching to: " + firstUri);
                }

                options.setResource(firstUri.toString());
                adapter.changeSource(context, firstUri, 0, queue.isEnabled());
                // Errors stay muted only while fallbacks remain; the original alone reports them.
                if (!queue.isEnabled()) {
                    adapter.disableErrorListener();
                }
            }
        }
        super.onPostExecute(response);
    }
}
