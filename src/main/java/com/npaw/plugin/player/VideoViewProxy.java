/*
 * Monitors a VideoView for the base player adapter by placing proxy listeners between the player
 * and the app's own listeners, forwarding each callback to the original while reporting events
 * through dispatch. Prepared and error proxies go on the VideoView at construction; each prepare
 * then installs info, completion and error proxies on the underlying MediaPlayer and replaces the
 * stored proxy fields. Buffering state and the last nonzero playhead are shared between the
 * callbacks and the getters. changeSource and disableOriginalCallbacks switch the stored proxies
 * off so callbacks from stopping and reloading do not reach the app's listeners, and tick switches
 * them back on.
 */
package com.npaw.plugin.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.widget.VideoView;

import com.npaw.plugin.PlayerData;
import com.npaw.plugin.utils.YouboraLog;
import com.npaw.plugin.videoview.listeners.CompletionListenerProxy;
import com.npaw.plugin.videoview.listeners.ErrorListenerProxy;
import com.npaw.plugin.videoview.listeners.InfoListenerProxy;
import com.npaw.plugin.videoview.listeners.PreparedListenerProxy;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * VideoView generic proxy
 */
@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class VideoViewProxy extends PlayerAdapter{
	/**
	 * Set when buffering starts and cleared only when an underrun is dispatched, so a buffering
	 * end with no matching start is not reported.
	 */
	private boolean buffering = false;
	/**
	 * Wall-clock milliseconds of the latest buffering start; it stays 0 until the first one.
	 */
	private long bufferStartTime;
	/**
	 * Last nonzero playhead in milliseconds, returned when the player reports 0 or throws.
	 */
	private long lastPosition = 0;
	/**
	 * Each proxy field holds the most recently installed proxy so tick and
	 * disableOriginalCallbacks can toggle it; the info and completion proxies stay null until the
	 * first prepare.
	 */
	private PreparedListenerProxy preparedProxy;
	private ErrorListenerProxy errorProxy;
	private InfoListenerProxy infoProxy;
	private CompletionListenerProxy completionProxy;
	
	

	/**
	 * The prepared proxy must be on the VideoView before prepare starts, because the remaining
	 * MediaPlayer listeners are attached from its callback.
	 */
	public VideoViewProxy (VideoView player, PlayerData playerData){
		super(player, playerData);
		attachPreparedListener(player);
		attachErrorListener(player);
	}

	/**
	 * Takes the extra code of an error, and any code outside the listed constants gets the same
	 * text as MEDIA_ERROR_UNKNOWN; for example, MEDIA_ERROR_IO (-1004) gives "Media Error IO".
	 */
	private String errorMessage(int extra) {
		String errorMessage = ""+ extra;
		switch (extra){
		case MediaPlayer.MEDIA_ERROR_IO:
			errorMessage = "Media Error IO";
			break;
		case MediaPlayer.MEDIA_ERROR_MALFORMED:
			errorMessage = "Media Error Malformed";
			break;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			errorMessage = "Media Error server died";
			break;
		case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
			errorMessage = "Media Error timed out";
			break;
		case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
			errorMessage = "Media Error unsupported";
			break;
		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			errorMessage = "Media Error Not valid for progressive playback";
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			errorMessage = "Media Error Unkwown";
			break;
		default:
			errorMessage = "Media Error Unkwown";
			break;
		}	
		return errorMessage;
	}
	
	private void attachInfoListener(MediaPlayer player){
		InfoListenerProxy infoProxy = new InfoListenerProxy(player){
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				YouboraLog.logDebug("VideoViewProxy onInfo");
				
				// The app's info listener is called only while the proxy is enabled, but the
				// buffering tracking below runs either way.
				super.onInfo(mp, what, extra);
				
				switch (what) {
				case MediaPlayer.MEDIA_INFO_BUFFERING_START:
					YouboraLog.logDebug("VideoViewProxy onInfo: buffering start"  );
					bufferStartTime = System.currentTimeMillis();
					buffering = true;
					break;
				case MediaPlayer.MEDIA_INFO_BUFFERING_END:
					YouboraLog.logDebug("VideoViewProxy onInfo: buffering end"  );
					// Example: a start at 15000 ms and an end at 15800 ms give 800 ms buffered.
					long bufferedTime = (System.currentTimeMillis()- bufferStartTime);
					// Buffering that starts close to a seek is not reported
					if (Math.abs(bufferStartTime - lastSeekTime)>2000){
						// bufferStartTime > 0 rules out a buffering end that arrives before any
						// start.
						if (bufferStartTime > 0 && buffering){
							YouboraLog.logDebug("Dispatch event buffer underrun video view proxy");
							buffering = false;
							// The playhead is in milliseconds and is reduced to whole seconds by
							// integer division, so 12345 becomes 12.
							dispatch(21, bufferedTime, getPlayheadPosition()/1000);
						}
					}else{
						YouboraLog.logDebug("ignored seek buffer" );
					}
					break;
				}
                // Reports the info as handled whatever the app's listener returned.
                return true;
			}
		};
		
		player.setOnInfoListener(infoProxy);
		this.infoProxy = infoProxy;
	}
	
	private void attachPreparedListener(VideoView player){
		// Built before setOnPreparedListener, so readField still finds the app's listener rather
		// than this proxy.
		preparedProxy = new PreparedListenerProxy(player){
			@Override
			public void onPrepared(MediaPlayer mp) {
				YouboraLog.logDebug("VideoViewProxy onPrepared");
				super.onPrepared(mp);
				// Each prepare replaces the MediaPlayer's info, completion and error listeners
				// with new proxies that wrap whatever the MediaPlayer held at that moment.
				attachInfoListener(mp);
				attachCompletionListener(mp);
				attachErrorListener(mp);
			}
		};
		player.setOnPreparedListener(preparedProxy); 
	}
	
	/**
	 * Accepts a VideoView or a MediaPlayer; for any other type the proxy is still stored but not
	 * installed. The call made on prepare replaces the VideoView-level proxy in errorProxy with
	 * the MediaPlayer one.
	 */
	private void attachErrorListener(Object player){
		ErrorListenerProxy errorProxy = new ErrorListenerProxy(player) {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				YouboraLog.logDebug("VideoViewProxy onError");
				// The app's listener is called only while the proxy is enabled, but the error is
				// dispatched either way.
				super.onError(mp, what, extra);
				
				// Example: what 1 and extra -1004 give the code "1 -1004" and the message "Media
				// Error IO".
				String errorCode = Integer.toString(what)+" "+Integer.toString(extra);
				dispatch(100, errorCode, errorMessage(extra));
				
				// Returning true marks the error as handled, so MediaPlayer does not go on to call
				// its completion listener.
				return true;
			}
		};
		
		if(player instanceof VideoView) {
			((VideoView) player).setOnErrorListener(errorProxy);
		} else if(player instanceof MediaPlayer) {
			((MediaPlayer) player).setOnErrorListener(errorProxy);
		}	
		this.errorProxy = errorProxy;
		
	}

	private void attachCompletionListener(MediaPlayer mp) {
		completionProxy = new CompletionListenerProxy(mp){
			@Override
			public void onCompletion(MediaPlayer mp) {
				YouboraLog.logDebug("VideoViewProxy onCompletion");
				super.onCompletion(mp);
				// Dispatches 500 and then 5, then schedules the checks to restart so a later
				// playback is tracked afresh.
				dispatch(500);
				dispatch(5);
				startHeartbeat();
			}
		};
		
		mp.setOnCompletionListener(completionProxy); 
	}
	
	@Override
	public String getPlayerName() {
		return "VideoView";
	}
	
	@Override
	public void changeSource(Context context, Uri resource, int flags, boolean keepPosition) {
		YouboraLog.logInfo("VideoView Proxy Changing to: "+ resource);
		
		tick();
		
		VideoView player = (VideoView)getPlayer();
		// The proxies are switched off and the player is stopped before the new URI loads, so
		// callbacks from the stop do not reach the app's listeners.
		disableOriginalCallbacks();
		
		try{
			// The playhead is read before the new URI resets it.
			int position = player.getCurrentPosition();
			player.setVideoURI(resource);
			// Example: a position of 30000 ms with flags 5000 seeks to 35000; flags of 0 or less
			// restart from 0.
			player.seekTo( flags > 0 ? position + flags : 0 );
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		// Runs even if the switch threw, so the proxies are not left disabled.
		tick();
	}
	
	@Override
	public long getPlayheadPosition() {
		// lastPosition is returned if the cast or the read throws.
		long pp = lastPosition;
		try{
			pp = ((VideoView)player).getCurrentPosition();
			// A reading of 0 counts as unknown; for example, 0 after a stop returns the earlier
			// 42000 rather than resetting to 0.
			if (pp == 0){
				pp = lastPosition;
			}else{
				lastPosition = pp;
			}
		}catch  (Exception e){
			YouboraLog.logException(e);
		}
		
		return pp;
	}
	
	@Override
	public boolean isPlaying() {
		// Stays false if the read throws.
		boolean ret = false;
		try{
			ret = ((VideoView)player).isPlaying();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Re-enables forwarding on every proxy created so far; the null checks cover the info and
	 * completion proxies, which exist only after a prepare.
	 */
	public void tick(){
		YouboraLog.logDebug("VideoViewProxy Enable original callbacks");
		if (preparedProxy != null){ preparedProxy.setEnabled(true);}
		if (infoProxy != null){ infoProxy.setEnabled(true);}
		if (errorProxy != null){ errorProxy.setEnabled(true);}
		if (completionProxy != null){ completionProxy.setEnabled(true);}
	}
	
	@Override
	@SuppressLint("NewApi") 
	public void disableOriginalCallbacks() {
		YouboraLog.logDebug("VideoViewProxy Disable original callbacks");
		VideoView player = (VideoView)getPlayer();
		
		// Forwarding is switched off before stopPlayback and suspend so the callbacks they trigger
		// are not passed to the app.
		if (preparedProxy != null){preparedProxy.setEnabled(false);}
		if (infoProxy != null){infoProxy.setEnabled(false);}
		if (errorProxy != null){errorProxy.setEnabled(false);}
		if (completionProxy != null){completionProxy.setEnabled(false);}
		player.stopPlayback();
		player.suspend();
		
	}
	
	/**
	 * Each call creates a new single-thread scheduler and runs the reset once, 300 ms later on
	 * that thread, clearing join time and the start flag before the checks restart.
	 */
	public void startHeartbeat() {
		ScheduledExecutorService worker = Executors.newScheduledThreadPool(1);
		worker.schedule(new Runnable() {
			@Override
			public void run() {
				setJoinTime(0L);
				setStartDispatched(false);
				startChecks();
			}
		}, 300, TimeUnit.MILLISECONDS);
	}

	@Override
	public void enableErrorListener() {
		YouboraLog.logDebug("VideoViewProxy enable error listener");
		if (errorProxy != null){
			errorProxy.setEnabled(true);
		}
	}

	@Override
	public void disableErrorListener() {
		YouboraLog.logDebug("VideoViewProxy disable error listener");
		if (errorProxy != null){
			errorProxy.setEnabled(false);
		}
	}
	
	
}
