/*
 * Pairs a queue name with a list of JMemberUserExtensionDto entries.
 */
package com.obroro.cti.api.dtos;

import java.util.ArrayList;
import java.util.List;

public class JQueueMemberLoggedDto {

  private String queue;
  private List<JMemberUserExtensionDto> members;

  /**
   * Here members stays null, while the one-argument constructor starts with an empty ArrayList
   * that callers can fill through getMembers.
   */
  public JQueueMemberLoggedDto() {

  }

  public JQueueMemberLoggedDto(String queue) {
    this.queue = queue;
    members = new ArrayList<>();
  }

  public String getQueue() {
    return queue;
  }

  public void setQueue(String queue) {
    this.queue = queue;
  }

  public List<JMemberUserExtensionDto> getMembers() {
    return members;
  }

  public void setMembers(List<JMemberUserExtensionDto> members) {
    this.members = members;
  }

  @Override
  public String toString() {
    return "JQueueMemberLoggedDto {" + "queue=" + queue + ", members=" + members + '}';
  }
}
