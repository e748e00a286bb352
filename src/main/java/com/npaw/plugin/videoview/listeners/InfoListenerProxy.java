/*
 * Wraps a player's info listener, read once by reflection at construction; while enabled it
 * returns that listener's result, and otherwise it reports the info as handled by returning true.
 */
package com.npaw.plugin.videoview.listeners;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnInfoListener;

public class InfoListenerProxy extends ListenerProxy implements OnInfoListener{
	private OnInfoListener infoListener;

	public InfoListenerProxy(Object player) {
		this.infoListener = (OnInfoListener)readField(player, "mOnInfoListener");
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (this.infoListener != null  && getEnabled() ){
			return this.infoListener.onInfo(mp, what, extra);
		}
		
		return true;
	}

}
