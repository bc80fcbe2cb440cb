/*
 * Carries a last-reboot value as a primitive long and an upTime map from string keys to integer
 * values.
 */
package com.obroro.cti.api.dtos;

import java.util.Map;

public class JUpTimeDto {

  private long lastReboot;
  private Map<String, Integer> upTime;

  /**
   * lastReboot starts at 0 and upTime at null.
   */
  public JUpTimeDto() {
  }

  /**
   * The map is kept as passed in, not copied.
   */
  public JUpTimeDto(long lastReboot, Map<String, Integer> upTime) {
    this.lastReboot = lastReboot;
    this.upTime = upTime;
  }

  public long getLastReboot() {
    return lastReboot;
  }

  public void setLastReboot(long lastReboot) {
    this.lastReboot = lastReboot;
  }

  public Map<String, Integer> getUpTime() {
    return upTime;
  }

  public void setUpTime(Map<String, Integer> upTime) {
    this.upTime = upTime;
  }

  @Override
  public String toString() {
    return "JUpTimeDto{"
            + "lastReboot=" + lastReboot +
            ", upTime=" + upTime +
            '}';
  }
}
