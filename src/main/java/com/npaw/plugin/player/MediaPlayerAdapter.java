/*
 * Adapts an Android MediaPlayer to the event pipeline by wrapping its prepared, info, completion
 * and error callbacks in proxies that also raise dispatcher events. The constructor optionally
 * reads the media duration, then installs the prepared and error proxies. The info and completion
 * proxies are installed only once the player reports prepared. Playhead and playing state feed the
 * base class's periodic checks. changeSource rebuilds the player on a new URI while the proxies
 * are muted, and leaves a seek for the prepared proxy.
 */
package com.npaw.plugin.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import com.npaw.plugin.PlayerData;
import com.npaw.plugin.utils.YouboraLog;
import com.npaw.plugin.videoview.listeners.CompletionListenerProxy;
import com.npaw.plugin.videoview.listeners.ErrorListenerProxy;
import com.npaw.plugin.videoview.listeners.InfoListenerProxy;
import com.npaw.plugin.videoview.listeners.PreparedListenerProxy;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class MediaPlayerAdapter extends PlayerAdapter {

    /**
     * Wall-clock time of the last buffering start, and whether a start is still waiting for its
     * end; both are shared between the info proxy and the underrun check.
     */
    private long bufferStartTime;
    private boolean buffering = false;

    /**
     * Last nonzero playhead in milliseconds, returned whenever the player reports 0 or throws.
     */
    private long lastPosition = 0;

    private ErrorListenerProxy errorProxy;
    private InfoListenerProxy infoListener;
    private PreparedListenerProxy preparedListener;
    private CompletionListenerProxy completionListener;

    public MediaPlayerAdapter(MediaPlayer player, PlayerData options) {
        super(player, options);

        if(options.getResource() != null && options.getResource() != ""){
            readDuration(options.getResource(), options);
        }

        attachPreparedListener(player);
        attachErrorListener(player);
    }

    /**
     * Maps the MediaPlayer extra code to a readable name; any code not listed gets the same name
     * as code 1.
     */
    private String errorMessage(int error){
        String code = error + "";
        String name;

        switch(error){
            case 1 : name = "Media Error Unkwown"; break;
            case 100 : name = "Media Error server died"; break;
            case 200 : name = "Media Error Not valid for progressive playback"; break;
            case -1004 : name = "Media Error IO"; break;
            case -1007 : name = "Media Error Malformed"; break;
            case -1010 : name = "Media Error unsupported"; break;
            case -110 : name = "Media Error timed out"; break;
            default: name = "Media Error Unkwown"; break;
        }

        return name;
    }

    private void attachPreparedListener(final MediaPlayer player){
        preparedListener = new PreparedListenerProxy(player){
            @Override
            public void onPrepared(MediaPlayer mp){
                YouboraLog.logDebug("MediaPlayerProxy onPreparedListener");
                // super.onPrepared runs only while the proxy is enabled, and changeSource disables
                // it around its reset. The info, completion and error proxies are recreated and
                // set on every prepare regardless, replacing the earlier ones.
                if(getEnabled()){
                    super.onPrepared(mp);
                }
                attachCompletionListener(mp);
                attachInfoListener(mp);
                attachErrorListener(mp);
            }
        };
        player.setOnPreparedListener(preparedListener);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void readDuration(String path, PlayerData options) {
        // MediaExtractor track formats need API 16, so older devices skip the duration read and
        // leave options unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // API 16
            MediaExtractor extractor = null;
            try {
                extractor = new MediaExtractor();
                extractor.setDataSource(path);

                int numTracks = extractor.getTrackCount();
                for (int i = 0; i < numTracks; ++i) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    YouboraLog.logDebug(format.toString());
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    // Every track whose MIME contains "video" writes its duration, so with several
                    // video tracks the last one wins.
                    if (mime.toLowerCase().contains("video")) {
                        long microsecondDuration = format.getLong(MediaFormat.KEY_DURATION);
                        // KEY_DURATION is in microseconds; for example 125000000 becomes 125000 ms
                        // before the int cast.
                        long durationMsec = microsecondDuration / 1000L;
                        YouboraLog.logDebug("DURATION IS: " + durationMsec);
                        options.setDuration((int)durationMsec);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally{
                if(extractor != null){
                    extractor.release();
                }
            }
        }
    }

    private void attachInfoListener(final MediaPlayer player){
        infoListener = new InfoListenerProxy(player){

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra){
                if(getEnabled()){
                    super.onInfo(mp, what, extra);
                }
                YouboraLog.logDebug("MediaPlayerProxy onInfoListener");
                long bufferDuration;

                switch(what){
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        YouboraLog.logDebug("MediaPlayerProxy buffering start");
                        bufferStartTime = System.currentTimeMillis();
                        buffering = true;
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        YouboraLog.logDebug("MediaPlayerProxy buffering end");

                        // Example: a start at 50000 and an end at 51500 give 1500 ms. With the
                        // last detected seek at 49000, the gap of 1000 is not over 2000 and the
                        // event is dropped; a seek at 47000 lets it through.
                        bufferDuration = System.currentTimeMillis() - bufferStartTime;

                        // Buffering right after a detected seek is not an underrun
                        if(Math.abs(bufferStartTime - lastSeekTime) > 2000){
                            // The zero check rejects an end that has no recorded start, and the
                            // flag is cleared only when an event is actually dispatched.
                            if(bufferStartTime > 0 && buffering){
                                YouboraLog.logDebug("Dispatch event buffer underrun mediaplayerproxy");
                                // Arguments are the stall length in milliseconds and the playhead
                                // in seconds. The base class drops this event until join has been
                                // sent.
                                dispatch(BUFFER_UNDERRUN, bufferDuration, getPlayheadPosition() / 1000);
                                buffering = false;
                            }
                        }else{
                            YouboraLog.logDebug("ignore seek buffer");
                        }
                        break;
                }
                return true;
            }

        };
        player.setOnInfoListener(infoListener);
    }

    private void attachCompletionListener(final MediaPlayer player){
        completionListener = new CompletionListenerProxy(player){

            @Override
            public void onCompletion(MediaPlayer mp){
                YouboraLog.logDebug("MediaPlayerProxy onComplete");
                super.onCompletion(mp);
                // COMPLETE precedes STOP, and STOP makes the base class mark the session paused.
                // The delayed resume then resets join and start state, so a replay produces a
                // fresh START and JOIN.
                dispatch(COMPLETE, new Object[0]);
                dispatch(STOP, new Object[0]);
                scheduleResume();
            }
        };
        player.setOnCompletionListener(completionListener);
    }

    private void attachErrorListener(final MediaPlayer player){
        errorProxy = new ErrorListenerProxy(player){

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                YouboraLog.logDebug("MediaPlayerProxy onError");
                super.onError(mp, what, extra);
                // The code is what and extra, so (1, -1004) gives "1 -1004"; the name comes from
                // extra.
                String errorCode = "" + what + " " + Integer.toString(extra);
                String errorName = errorMessage(extra);
                dispatch(ERROR, errorCode, errorName);
                // Returning true tells MediaPlayer the error was handled, which keeps it from also
                // calling the completion listener.
                return true;
            }
        };
        player.setOnErrorListener(errorProxy);
    }

    @Override
    public String getPlayerName(){
        return "MediaPlayer";
    }

    @Override
    public void changeSource(Context context, Uri uri, int time, boolean randomNum){
        YouboraLog.logInfo("MediaPlayerProxy Changing to: " + uri);
        // The proxies are muted around the reset and re-enabled afterwards, even when a step
        // throws, because the catch does not return.
        disableOriginalCallbacks();
        MediaPlayer player = (MediaPlayer) getPlayer();

        try{
            // The playhead is read before the reset loses it.
            int position = player.getCurrentPosition();
            player.reset();
            player.setDataSource(context, uri);
            // prepareAsync returns before preparation finishes, so the target position is stored
            // on the prepared proxy with the pending flag rather than applied by seeking here.
            player.prepareAsync();

            getPreparedListener().setSeekPending(true);
            int msec;
            // A positive time offsets from the old playhead, e.g. position 42000 and time 5000
            // give 47000; zero or negative time gives 0.
            if(time > 0){
                msec = position + time;
            }else{
                msec = 0;
            }
            getPreparedListener().setSeekPosition(msec);
        }catch(Exception e){
            e.printStackTrace();
        }

        enableOriginalCallbacks();
    }

    @Override
    public long getPlayheadPosition(){
        long position = lastPosition;
        try{
            position = ((MediaPlayer)player).getCurrentPosition();
            // A 0 reading returns the last nonzero value instead; for example, 42000 is kept while
            // the player reads 0. A real return to the start therefore shows only once the
            // playhead moves past 0.
            if(position == 0)
                position = lastPosition;
            else
                lastPosition = position;
        }catch(Exception e){
            YouboraLog.logDebug("EXCEPTION !!!");
            YouboraLog.logException(e);
        }

        return position;
    }

    @Override
    public boolean isPlaying(){
        boolean isPlaying = false;
        try{
            isPlaying = ((MediaPlayer)player).isPlaying();
        }catch(Exception e){
            YouboraLog.logException(e);
        }
        return isPlaying;
    }

    public PreparedListenerProxy getPreparedListener(){
        return preparedListener;
    }

    @Override
    public void disableOriginalCallbacks(){
        YouboraLog.logDebug("MediaPlayerProxy disable all original callbacks");
        // Any proxy may still be null here, because the info and completion proxies exist only
        // after the first prepare.
        if(preparedListener != null)
            preparedListener.setEnabled(false);
        if(infoListener != null)
            infoListener.setEnabled(false);
        if(errorProxy != null)
            errorProxy.setEnabled(false);
        if(completionListener != null)
            completionListener.setEnabled(false);
    }

    public void enableOriginalCallbacks(){
        YouboraLog.logDebug("MediaPlayerProxy enable all original callbacks");
        if(preparedListener != null)
            preparedListener.setEnabled(true);
        if(infoListener != null)
            infoListener.setEnabled(true);
        if(errorProxy != null)
            errorProxy.setEnabled(true);
        if(completionListener != null)
            completionListener.setEnabled(true);
    }

    @Override
    public void enableErrorListener() {
        YouboraLog.logDebug("Enable error listener!");
        // Relies on errorProxy being set, which the constructor does.
        errorProxy.setEnabled(true);
    }

    @Override
    public void disableErrorListener() {
        YouboraLog.logDebug("Disable error listener!");
        errorProxy.setEnabled(false);
    }

    /**
     * Each call creates its own single-thread scheduler and runs the reset after 300 ms.
     * startChecks then adds a new 200 ms check on the base executor.
     */
    public void scheduleResume(){
        ScheduledExecutorService executor2 = Executors.newScheduledThreadPool(1);
        Runnable task = new Runnable() {
            public void run() {
                setJoinTime(0);
                setStartDispatched(false);
                startChecks();
            }
        };
        executor2.schedule(task, 300, TimeUnit.MILLISECONDS);
    }
}
