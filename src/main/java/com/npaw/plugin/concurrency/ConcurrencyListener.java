/*
 * Callback run on the main thread when a ping reply reports the concurrency limit reached.
 */
package com.npaw.plugin.concurrency;

public interface ConcurrencyListener {
  void onLimitReached();
}
