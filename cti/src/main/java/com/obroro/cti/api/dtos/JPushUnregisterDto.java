/*
 * Names the extension whose push registration is removed.
 */
package com.obroro.cti.api.dtos;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * The extension whose push registration is deleted.
 */
public class JPushUnregisterDto {

  /**
   * Null fails NotNull, and an empty string or one over 20 characters fails Size.
   */
  @NotNull
  @Size(min = 1, max = 20)
  private String extension;

  public String getExtension() {
    return extension;
  }

  public void setExtension(String extension) {
    this.extension = extension;
  }
}
