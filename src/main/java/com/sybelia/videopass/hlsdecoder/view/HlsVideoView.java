/*
 * VideoView that captures its MediaPlayer when playback is prepared, applies a stored volume to it
 * and then notifies an optional OnVideoPreparedListener. A volume set before preparation is kept
 * in a field and applied in onPrepared; one set afterwards goes straight to the player.
 */
package com.sybelia.videopass.hlsdecoder.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.sybelia.videopass.TagLogger;

public class HlsVideoView extends VideoView {
    private static final String TAG = HlsVideoView.class.getSimpleName();
    /**
     * Null until the first onPrepared call.
     */
    private MediaPlayer mediaPlayer;
    private float volume;
    private OnVideoPreparedListener onVideoPreparedListener;

    public HlsVideoView(Context context) {
        super(context);
        // Each constructor installs this handler. A later external setOnPreparedListener call
        // would replace it, so use setOnVideoPreparedListener to hear about preparation.
        setOnPreparedListener(new PreparedHandler());
        // The same value feeds both the left and right channels.
        this.volume = 100.0f;
    }

    public HlsVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreparedListener(new PreparedHandler());
        this.volume = 100.0f;
    }

    public HlsVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnPreparedListener(new PreparedHandler());
        this.volume = 100.0f;
    }

    public MediaPlayer getMediaPlayer() {
        return this.mediaPlayer;
    }

    public OnVideoPreparedListener getOnVideoPreparedListener() {
        return this.onVideoPreparedListener;
    }

    public float getVolume() {
        return this.volume;
    }

    public void setOnVideoPreparedListener(OnVideoPreparedListener listener) {
        this.onVideoPreparedListener = listener;
    }

    /**
     * Before preparation this only stores the value; a warning is logged in both branches.
     */
    public void setVolume(float volume) {
        this.volume = volume;
        if (this.mediaPlayer != null) {
            this.mediaPlayer.setVolume(this.volume, this.volume);
            TagLogger.logWarning("setVolume", "mMediaPlayer is not null!!!");
        } else {
            TagLogger.logWarning("setVolume", "mMediaPlayer is null!!!");
        }
    }

    private class PreparedHandler implements MediaPlayer.OnPreparedListener {
        private PreparedHandler() {
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            HlsVideoView.this.mediaPlayer = mp;
            HlsVideoView.this.mediaPlayer.setVolume(HlsVideoView.this.volume, HlsVideoView.this.volume);
            // A listener set after preparation is not called for the player that is already
            // prepared.
            if (HlsVideoView.this.onVideoPreparedListener != null) {
                HlsVideoView.this.onVideoPreparedListener.onVideoPrepared(mp);
            }
        }
    }
}
