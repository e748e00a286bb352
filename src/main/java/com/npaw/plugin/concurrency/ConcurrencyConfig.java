package com.npaw.plugin.concurrency;

public class ConcurrencyConfig {

  private ConcurrencyListener listener;
  private int maxCount;
  private String code;
  private String accountCode;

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
