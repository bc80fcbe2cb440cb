package com.obroro.cti.api.dtos;

/**
 * A time condition and whether one of its rules matches now.
 */
public class JTimeConditionDto {

  private String name;
  private boolean status;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public boolean getStatus() {
    return status;
  }

  public void setStatus(boolean status) {
    this.status = status;
  }
}
