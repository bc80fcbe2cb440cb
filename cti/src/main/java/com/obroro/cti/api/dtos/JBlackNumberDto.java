/*
 * Carries a number to block, a description, a creation time and a lifetime in milliseconds, with
 * Bean Validation constraints on the number and the lifetime. Both constructors stamp the creation
 * time from the system clock and set the lifetime to thirty minutes, which clears the one-minute
 * minimum. toJson builds a JSON object by hand and passes both strings through escapeJson so that
 * quotes and control characters cannot break the output.
 */
package com.obroro.cti.api.dtos;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotEmpty;

import org.hibernate.validator.constraints.Length;

public class JBlackNumberDto {

  @NotEmpty(message = "Number cannot be empty")
  @Length(max = 20, message = "Number must be contain a maximum of {max} characters")
  private String number;
  private String descr;
  private Long timeCreated;
  /**
   * 60000 ms is one minute, so a lifetime set below that fails validation.
   */
  @Min(value = 60000, message = "Number must be contain a minimum 60000 mileseconds")
  private Long timeExpiration;
  /**
   * tmp appears in neither toString nor toJson, so it is carried only through its getter and
   * setter.
   */
  private boolean tmp = false;


  public JBlackNumberDto() {
    timeCreated = System.currentTimeMillis();
    // 1000 * 60 * 30L = 1,800,000 ms, thirty minutes; the L makes the last multiplication long, so
    // the result boxes to Long.
    timeExpiration = (1000 * 60 * 30L);
  }

  public JBlackNumberDto(String number, String descr) {
    this.number = number;
    this.descr = descr;
    timeCreated = System.currentTimeMillis();
    timeExpiration = (1000 * 60 * 30L);
  }

  public boolean isTmp() {
    return tmp;
  }

  public void setTmp(boolean tmp) {
    this.tmp = tmp;
  }

  public String getNumber() {
    return number;
  }

  public void setNumber(String number) {
    this.number = number;
  }

  public String getDescr() {
    return descr;
  }

  public void setDescr(String descr) {
    this.descr = descr;
  }

  public Long getTimeCreated() {
    return timeCreated;
  }

  public void setTimeCreated(Long timeCreated) {
    this.timeCreated = timeCreated;
  }

  public Long getTimeExpiration() {
    return timeExpiration;
  }

  public void setTimeExpiration(Long timeExpiration) {
    this.timeExpiration = timeExpiration;
  }

  @Override
  public String toString() {

    return "JBlackNumberDto {" + "number=" + number + ", descr=" + descr + ", timeCreated="
        + timeCreated + ", timeExpiration=" + timeExpiration + '}';
  }

  public String toJson() {

    // This rewrites the field itself, so after toJson a null descr or the literal text null reads
    // back as an empty string from getDescr.
    if (descr == null || descr.equalsIgnoreCase("null")) {
      descr = "";
    }
    // The two times are written without quotes as JSON numbers, and a null Long prints as the bare
    // word null.
    return String
        .format("{\"number\":\"%s\",\"descr\":\"%s\",\"timeCreated\":%s,\"timeExpiration\":%s}",
            escapeJson(this.number), escapeJson(this.descr), this.timeCreated, this.timeExpiration);
  }

  // Escapes quotes, backslashes and control characters so the value stays inside its JSON string.
  private static String escapeJson(String value) {
    if (value == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(value.length());
    for (char c : value.toCharArray()) {
      // Each quote or backslash gets a backslash in front, so a"b becomes a\"b.
      if (c == '"' || c == '\\') {
        sb.append('\\').append(c);
      } else if (c < 0x20) {
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }
}
