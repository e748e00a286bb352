// Stand-in for Play services' cast MediaStatus.
package com.google.android.gms.cast;

public class MediaStatus {
    private final int playerState;
    private final int idleReason;

    public MediaStatus(int playerState, int idleReason) {
        this.playerState = playerState;
        this.idleReason = idleReason;
    }

    /** 1 idle, 2 playing, 3 paused, 4 buffering. */
    public int getPlayerState() {
        return playerState;
    }

    /** 1 finished. */
    public int getIdleReason() {
        return idleReason;
    }
}
