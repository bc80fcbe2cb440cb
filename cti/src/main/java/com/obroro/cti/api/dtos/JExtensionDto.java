/*
 * Pairs an extension with a display name; only the extension is constrained.
 */
package com.obroro.cti.api.dtos;

import javax.validation.constraints.NotEmpty;

/**
 * An extension with its user name.
 */
public class JExtensionDto {

  /**
   * Validation rejects null or empty strings with this message, while name accepts anything, null
   * included.
   */
  @NotEmpty(message = "Extension cannot be empty")
  private String extension;
  private String name;

  public String getExtension() {
    return extension;
  }

  public void setExtension(String extension) {
    this.extension = extension;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
}
