/*
 * Wraps a player's prepared listener in the same way as the other proxies and also carries an
 * optional one-shot seek that is applied on the next prepare.
 */
package com.npaw.plugin.videoview.listeners;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;

public class PreparedListenerProxy extends ListenerProxy implements OnPreparedListener {
	private OnPreparedListener preparedListener;
	private boolean seekPending = false;
	private int seekPosition =0;

	public PreparedListenerProxy(Object player) {
		this.preparedListener = (OnPreparedListener)readField(player, "mOnPreparedListener");
	}
	
	public void setSeekPosition(int position){
		seekPosition = position;
	}
	
	public void setSeekPending(boolean seeking){
		seekPending = seeking;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (preparedListener != null && getEnabled()){
			preparedListener.onPrepared(mp);
		}
		// The seek runs even while the proxy is disabled; for example, after
		// setSeekPosition(60000) and setSeekPending(true), a player that is not playing is
		// started, then seeks to 60000, and the flag clears.
		if (seekPending){ 
			if (mp.isPlaying()) {
				mp.seekTo(seekPosition);
			}else{
				mp.start();
				mp.seekTo(seekPosition);
			}
			seekPending = false;
		}
	}

}
