/*
 * Base for player adapters. Construction starts a 200 ms repeating check that polls the concrete
 * player's playing state and playhead to derive START, JOIN, PAUSE and RESUME, and optionally to
 * timestamp seeks from playhead jumps. START also starts a heartbeat that dispatches TICK at a
 * fixed rate. Every event passes through the overridden dispatch, which marks the session paused
 * on STOP and withholds buffer underruns until join. Subclasses supply the playhead, the playing
 * state and source switching.
 */
package com.npaw.plugin.player;

import android.content.Context;
import android.net.Uri;

import com.npaw.plugin.PlayerData;
import com.npaw.plugin.utils.YouboraLog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public abstract class PlayerAdapter extends EventDispatcher {

    /**
     * Static, so the value is shared by all adapters; a new value applies only to heartbeats
     * started afterwards.
     */
    public static long heartbeatInterval = 5000;

    protected Object player;

    protected ScheduledExecutorService executor;
    protected ScheduledFuture checkTask;
    protected ScheduledFuture heartbeatTask;

    protected boolean paused = false;
    protected boolean joinSent = false;
    protected long startTime = -1;
    protected boolean live = false;
    private boolean startDispatched = false;

    private int counter = 0;
    private final int bufferWindow = 20;

    private boolean seekDetectionEnabled = false;
    private long lastPlayhead = 0;
    /**
     * Largest playhead change in milliseconds between two checks that still counts as normal play.
     */
    protected long seekThreshold = 2000;

    protected long lastSeekTime = 0;

    protected long joinTime = 0;

    protected PlayerAdapter(Object player, PlayerData options){
        executor = Executors.newScheduledThreadPool(5);

        if (options != null){
            seekDetectionEnabled = options.isSeekDetectionEnabled();
            YouboraLog.logDebug("Enabled playheadseekdetection");
        }

        this.player = player;
        startChecks();
    }

    private void tick() {
        long playhead;

        if (isPlaying()){
            // Example: playback seen at 10000 with startTime unset dispatches START and sets
            // startTime to 10000. A later check at 10600 with a positive playhead dispatches a
            // JOIN of 600, or of joinTime minus startTime when joinTime was already set. Live
            // streams never get JOIN here.
            if (startTime < 0 && getPlayheadPosition() >= 0 && !startDispatched){
                startStreamer();
            }else if (!joinSent && getPlayheadPosition() > 0 && !isLive() && startTime > 0){
                joinSent = true;
                if(joinTime == 0){
                    joinTime = System.currentTimeMillis();
                }
                dispatch(JOIN, (joinTime - startTime));
            }
            if (paused){
                paused = false;
                dispatch(RESUME);
            }
        }else if (!paused && joinSent){
            paused = true;
            dispatch(PAUSE);
        }

        // A playhead jump larger than the threshold between two checks counts as a seek
        if (seekDetectionEnabled){
            playhead = getPlayheadPosition();

            // With checks 200 ms apart, a playhead going from 10000 to 30000 exceeds 2000 and
            // marks a seek at the current time.
            if(Math.abs(playhead - lastPlayhead) > seekThreshold){
                lastSeekTime = System.currentTimeMillis();
                YouboraLog.logDebug("SEEK detected @ " + lastSeekTime);
            }

            lastPlayhead = playhead;
        }
    }

    private void startHeartbeat(){
        Runnable task = new Runnable(){
            public void run(){
                dispatch(TICK);
            }
        };
        // The initial delay is 0, so the first TICK fires as soon as the streamer starts.
        heartbeatTask = executor.scheduleAtFixedRate(task, 0, heartbeatInterval, TimeUnit.MILLISECONDS);
    }

    public abstract String getPlayerName();

    @Override
    protected void dispatch(int what, Object... params){
        // STOP marks the session paused, so the next not-playing check adds no PAUSE and the next
        // playing check dispatches RESUME.
        if(what == PlayerAdapter.STOP){
            paused = true;
        }

        if(what == EventDispatcher.BUFFER_UNDERRUN){
            if(isJoinSent()){
                super.dispatch(what, params);
            }
        }else{
            super.dispatch(what, params);
        }
    }

    public void setJoinTime(long joinTime){
        this.joinTime = joinTime;
    }

    public abstract void changeSource(Context context, Uri uri, int time, boolean randomNum);

    public void setStartDispatched(boolean status) {
        YouboraLog.logDebug("setStartDispateced " + status);
        this.startDispatched = status;
    }

    public abstract long getPlayheadPosition();
    public abstract boolean isPlaying();
    public abstract void disableOriginalCallbacks();
    public abstract void enableErrorListener();
    public abstract void disableErrorListener();

    public Object getPlayer(){
        return player;
    }

    public void cancelTasks(){
        if (checkTask != null){
            checkTask.cancel(true);
        }
        if (heartbeatTask != null){
            heartbeatTask.cancel(true);
        }
        YouboraLog.logDebug("cancel tasks");
    }

    /**
     * Resets session state and schedules another repeating check; checkTask keeps only the newest
     * one, and cancelTasks cancels only that one.
     */
    public void startChecks(){
        YouboraLog.logDebug("Called start check!!!");
        paused = false;
        joinSent = false;
        startTime = -1;
        setJoinTime(0);
        Runnable task = new Runnable() {
            public void run() {
                tick();
            }
        };
        checkTask = executor.scheduleAtFixedRate(task, 0, 200, TimeUnit.MILLISECONDS);
    }

    public synchronized void startStreamer(){
        // Synchronized together with the flag check, so concurrent callers produce one START and
        // one heartbeat.
        if (!startDispatched){
            setStartDispatched(true);
            YouboraLog.logDebug("Streamer started");
            startTime = System.currentTimeMillis();
            dispatch(START);
            startHeartbeat();
        }
    }

    public String getPlayerType(){
        return getPlayerName();
    }

    public boolean isJoinSent(){
        return joinSent;
    }

    public boolean isLive(){
        return live;
    }
}
