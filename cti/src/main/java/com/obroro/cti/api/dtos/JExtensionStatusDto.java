package com.obroro.cti.api.dtos;

/**
 * An extension with its hint state, for example idle.
 */
public class JExtensionStatusDto {

  private String extension;
  private String status;

  public String getExtension() {
    return extension;
  }

  public void setExtension(String extension) {
    this.extension = extension;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }
}
