/*
 * Pairs a queue name with two lists of JQueueDto entries, one static and one dinamic, filled by
 * the three-argument constructor or by the setters.
 */
package com.obroro.cti.api.dtos;

import java.util.List;

public class JQueueExtensionsDto {

  private String queue;
  private List<JQueueDto> staticQueue;
  private List<JQueueDto> dinamicQueue;

  public JQueueExtensionsDto() {

  }

  /**
   * The lists are stored as given rather than copied, so a caller who changes them later changes
   * this object too.
   */
  public JQueueExtensionsDto(String queue, List<JQueueDto> queuesStatic,
      List<JQueueDto> queuesDinamic) {
    this.queue = queue;
    this.staticQueue = queuesStatic;
    this.dinamicQueue = queuesDinamic;
  }

  public String getQueue() {
    return queue;
  }

  public void setQueue(String queue) {
    this.queue = queue;
  }

  public List<JQueueDto> getStaticQueue() {
    return staticQueue;
  }

  public void setStaticQueue(List<JQueueDto> staticQueue) {
    this.staticQueue = staticQueue;
  }

  public List<JQueueDto> getDinamicQueue() {
    return dinamicQueue;
  }

  public void setDinamicQueue(List<JQueueDto> dinamicQueue) {
    this.dinamicQueue = dinamicQueue;
  }

  @Override
  public String toString() {

    return "JQueueExtensionsDto {" + "extension=" + queue + ", descr=" + queue + '}';
  }
}
