/*
 * Wraps a player's error listener, read once by reflection at construction; while enabled it
 * returns that listener's result, and otherwise it reports the error as handled by returning true.
 */
package com.npaw.plugin.videoview.listeners;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;

public class ErrorListenerProxy extends ListenerProxy implements OnErrorListener{
	private OnErrorListener errorListener;

	public ErrorListenerProxy(Object player) {
		errorListener = (OnErrorListener)readField(player, "mOnErrorListener");
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (errorListener != null && getEnabled()) {
			return errorListener.onError(mp, what, extra);	
		}
		
		return true;
	}

}
