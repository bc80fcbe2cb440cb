/*
 * A plain bean: extension identifies the queue and descr holds its description text; both start
 * null and change only through the setters.
 */
package com.obroro.cti.api.dtos;

/**
 * A queue with its description.
 */
public class JQueueDto {

  private String extension;
  private String descr;

  public String getExtension() {
    return extension;
  }

  public void setExtension(String extension) {
    this.extension = extension;
  }

  public String getDescr() {
    return descr;
  }

  public void setDescr(String descr) {
    this.descr = descr;
  }
}
