/*
 * Two long values in MB with setters; both stay 0 until set, so an unfilled DTO reports zero total
 * and zero used.
 */
package com.obroro.cti.api.dtos;

/**
 * Total and used memory in MB.
 */
public class JRamUsageDto {

  private long total;
  private long used;

  public long getTotal() {
    return total;
  }

  public void setTotal(long total) {
    this.total = total;
  }

  public long getUsed() {
    return used;
  }

  public void setUsed(long used) {
    this.used = used;
  }
}
