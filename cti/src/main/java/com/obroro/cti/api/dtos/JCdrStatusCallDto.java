/*
 * Groups a channel, a user field and a linked id as three strings. No constructor is declared, so
 * only the default one exists and each field stays null until its setter is called.
 */
package com.obroro.cti.api.dtos;

public class JCdrStatusCallDto {

  private String channel;
  private String userField;
  private String linkedId;


  public String getChannel() {
    return channel;
  }

  public void setChannel(String channel) {
    this.channel = channel;
  }

  public String getUserField() {
    return userField;
  }

  public void setUserField(String userField) {
    this.userField = userField;
  }

  public String getLinkedId() {
    return linkedId;
  }

  public void setLinkedId(String linkedId) {
    this.linkedId = linkedId;
  }

  @Override
  public String toString() {
    return "JCdrStatusCallDto{" + "channel=" + channel + ", userField=" + userField + ", linkedId="
        + linkedId + '}';
  }
}
