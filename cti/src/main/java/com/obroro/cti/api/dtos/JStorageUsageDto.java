/*
 * Three float values in GB, each set on its own, so nothing here keeps total equal to free plus
 * used; all three stay 0 until set.
 */
package com.obroro.cti.api.dtos;

/**
 * Total, free and used disk space in GB.
 */
public class JStorageUsageDto {

  private float total;
  private float free;
  private float used;

  public float getTotal() {
    return total;
  }

  public void setTotal(float total) {
    this.total = total;
  }

  public float getFree() {
    return free;
  }

  public void setFree(float free) {
    this.free = free;
  }

  public float getUsed() {
    return used;
  }

  public void setUsed(float used) {
    this.used = used;
  }
}
