/*
 * Holds a timeout and a list of exclusion group names and is Serializable. Neither constructor
 * fills the list, so it stays null until setExclusionGroupList is called.
 */
package com.obroro.cti.api.dtos;

import java.io.Serializable;
import java.util.List;

public class JDndDto implements Serializable {

  /**
   * timeOut is a boxed Integer, so it is null after the no-argument constructor.
   */
  private Integer timeOut;
  private List<String> exclusionGroupList;

  public JDndDto() {

  }
  
  public JDndDto(Integer timeOut) {
    this.timeOut = timeOut;
  }

  public Integer getTimeOut() {
    return timeOut;
  }

  public void setTimeOut(Integer timeOut) {
    this.timeOut = timeOut;
  }

  public List<String> getExclusionGroupList() {
    return exclusionGroupList;
  }

  public void setExclusionGroupList(List<String> exclusionGroupList) {
    this.exclusionGroupList = exclusionGroupList;
  }

  @Override
  public String toString() {

    return "JTimeOutDndDto{" + "timeOut=" + timeOut + ", exclusionGroupList=" + exclusionGroupList
        + '}';
  }
}
