// Stand-in for Play services' cast MediaStatus, under the names the app calls.
package com.google.android.gms.cast;

public class f {
    private final int playerState;
    private final int idleReason;

    public f(int playerState, int idleReason) {
        this.playerState = playerState;
        this.idleReason = idleReason;
    }

    /** Player state: 1 idle, 2 playing, 3 paused, 4 buffering. */
    public int b() {
        return playerState;
    }

    /** Idle reason: 1 finished. */
    public int c() {
        return idleReason;
    }
}
