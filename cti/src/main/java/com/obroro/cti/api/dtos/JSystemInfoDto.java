package com.obroro.cti.api.dtos;

/**
 * The server clock in epoch milliseconds.
 */
public class JSystemInfoDto {

  private long systemTime;

  public long getSystemTime() {
    return systemTime;
  }

  public void setSystemTime(long systemTime) {
    this.systemTime = systemTime;
  }
}
