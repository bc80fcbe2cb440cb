/*
 * One boolean in both directions; the empty constructor and setter let JSON binding fill it, and
 * it is false until set.
 */
package com.obroro.cti.api.dtos;

/**
 * Whether developer mode is on.
 */
public class JDeveloperStatusDto {

  private boolean status;

  public JDeveloperStatusDto() {
  }

  public JDeveloperStatusDto(boolean status) {
    this.status = status;
  }

  public boolean getStatus() {
    return status;
  }

  public void setStatus(boolean status) {
    this.status = status;
  }
}
