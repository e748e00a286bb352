/*
 * Callback that HlsVideoView invokes once its player is prepared and the stored volume is applied.
 */
package com.sybelia.videopass.hlsdecoder.view;

import android.media.MediaPlayer;

public interface OnVideoPreparedListener {
    void onVideoPrepared(MediaPlayer mediaPlayer);
}
