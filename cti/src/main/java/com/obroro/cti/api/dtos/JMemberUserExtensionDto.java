/*
 * Holds one logged queue member as five strings, all given to the constructor. As the tests check,
 * user is the member name with its space removed, ext the extension taken from the interface, and
 * type LOGIN or PAUSE; a LOGIN has an empty description and time "0", while a PAUSE has its reason
 * as description and the seconds paused, such as "120", as time.
 */
package com.obroro.cti.api.dtos;

/**
 * A logged queue member: LOGIN, or PAUSE with its reason and seconds.
 */
public class JMemberUserExtensionDto {

  private String user;
  private String ext;
  private String type;
  private String description;
  private String time;

  public JMemberUserExtensionDto(String user, String ext, String type, String description, String time) {
    this.user = user;
    this.ext = ext;
    this.type = type;
    this.description = description;
    this.time = time;
  }

  public String getUser() {
    return user;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public String getExt() {
    return ext;
  }

  public void setExt(String ext) {
    this.ext = ext;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getTime() {
    return time;
  }

  public void setTime(String time) {
    this.time = time;
  }
}
