/*
 * Holds the settings a concurrency checker sends with each ping (code, maximum count, account
 * code) and the listener it notifies when the limit is reached.
 */
package com.npaw.plugin.concurrency;

public class ConcurrencyConfig {

  /**
   * May be null, in which case no callback is made.
   */
  private ConcurrencyListener listener;
  private int maxCount;
  private String code;
  private String accountCode;

  public ConcurrencyConfig(ConcurrencyListener listener, int maxCount, String code, String accountCode) {
    this.listener = listener;
    this.maxCount = maxCount;
    this.code = code;
    this.accountCode = accountCode;
  }

  public int getMaxCount() {
    return maxCount;
  }

  public String getCode() {
    return code;
  }

  public ConcurrencyListener getListener() {
    return listener;
  }

  public String getAccountCode() {
    return accountCode;
  }
}
