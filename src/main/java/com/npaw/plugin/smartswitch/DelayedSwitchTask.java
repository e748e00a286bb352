/*
 * Waits a given number of milliseconds off the UI thread, then takes the next URI from the
 * SmartSwitch queue. Back on the UI thread, it switches the adapter's source to that URI with a
 * 5000 ms playhead offset. Error reporting is re-enabled when the last queued URI is taken or when
 * nothing is left.
 */
package com.npaw.plugin.smartswitch;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.npaw.plugin.PlayerData;
import com.npaw.plugin.player.PlayerAdapter;
import com.npaw.plugin.utils.YouboraLog;

public class DelayedSwitchTask extends AsyncTask<Integer, Void, Uri> {

    private SmartSwitch queue;
    private PlayerAdapter adapter;
    private Context context;
    private PlayerData options;
    private Uri uri;

    public DelayedSwitchTask(PlayerAdapter adapter, Context context, SmartSwitch queue, PlayerData options){
        this.adapter = adapter;
        this.context = context;
        this.queue = queue;
        this.options = options;
    }

    @Override
    protected Uri doInBackground(Integer... params) {
        long delay = params[0];

        try {
            // An interrupted sleep is printed and the switch goes ahead early.
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if(queue.getUris().size() > 0){
            // A single remaining entry is the original resource appended by the fetcher, so the
            // queue is marked enabled before it is taken.
            if(queue.getUris().size() == 1){
                YouboraLog.logInfo("SmartSwitch: use original resource");
                queue.setEnabled(true);
                adapter.enableErrorListener();
            }
            uri = queue.getUris().remove(0);
            YouboraLog.logInfo("Active SmartSwitch: Switching to (MSS) "+uri);
        }
        return uri;
    }

    @Override
    protected void onPostExecute(Uri uri){
        super.onPostExecute(uri);

        if(uri == null || uri.equals(Uri.EMPTY)){
            adapter.enableErrorListener();
            queue.setSwitching(true);
        }else{
            if(queue.isEnabled())
                adapter.changeSource(context, uri, 5000, true);
            else
                adapter.changeSource(context, uri, 5000, false);
            options.setResource(uri.toString());

            // Errors stay muted while more URIs are queued; after the last one, switching is
            // flagged instead.
            if(queue.getUris().size() > 0)
                adapter.disableErrorListener();
            else
                queue.setSwitching(true);
        }
    }
}
