/*
 * Carries what a client sends to register for push: an extension, a platform name and two tokens,
 * one for calls and one for wake-up. Jackson maps each field from the JSON key of the same name.
 * Each field is required, with length 1 to 20 for extension and platform and 1 to 1024 for the two
 * tokens.
 */
package com.obroro.cti.api.dtos;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.springframework.validation.annotation.Validated;

/**
 * The field constraints take effect only when a validator runs over the object; the setters
 * themselves check nothing.
 */
@Validated
public class JPushRegisterDto implements Serializable {

  @JsonProperty("extension")
  @NotNull
  @Size(min = 1, max = 20)
  private String extension;

  @JsonProperty("platform")
  @NotNull
  @Size(min = 1, max = 20)
  private String platform;

  @JsonProperty("callToken")
  @NotNull
  @Size(min = 1, max = 1024)
  private String callToken;

  @JsonProperty("wakeUpToken")
  @NotNull
  @Size(min = 1, max = 1024)
  private String wakeUpToken;


  public String getExtension() {
    return extension;
  }

  public void setExtension(String extension) {
    this.extension = extension;
  }

  public String getPlatform() {
    return platform;
  }

  public void setPlatform(String platform) {
    this.platform = platform;
  }

  public String getCallToken() {
    return callToken;
  }

  public void setCallToken(String callToken) {
    this.callToken = callToken;
  }

  public String getWakeUpToken() {
    return wakeUpToken;
  }

  public void setWakeUpToken(String wakeUpToken) {
    this.wakeUpToken = wakeUpToken;
  }

  @Override
  public String toString() {
    return "JPushRegisterDto{" + "extension=" + extension + ", platform=" + platform
        + ", callToken=" + callToken + ", wakeUpToken=" + wakeUpToken + '}';
  }
}
