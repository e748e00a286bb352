package com.sybelia.videopass;

/**
 * Callback contract with one no-argument refresh method that implementers supply.
 */
public interface VideoListRefresher {
    void refresh();
}
