/*
 * Wraps a player's completion listener, read once by reflection at construction, and forwards each
 * completion to it only while enabled and only if a listener was found.
 */
package com.npaw.plugin.videoview.listeners;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

public class CompletionListenerProxy extends ListenerProxy implements OnCompletionListener {
	private OnCompletionListener completionListener;

	public CompletionListenerProxy(Object player) {
		completionListener = (OnCompletionListener)readField(player, "mOnCompletionListener");
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (completionListener != null && getEnabled()){
			completionListener.onCompletion(mp);
		}
	}

}
