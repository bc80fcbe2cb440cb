/*
 * Wraps one member string; with no empty constructor, it is created in code with the member
 * already given.
 */
package com.obroro.cti.api.dtos;

/**
 * One member of a queue.
 */
public class JMemberDto {

  private String member;

  public JMemberDto(String member) {
    this.member = member;
  }

  public String getMember() {
    return member;
  }

  public void setMember(String member) {
    this.member = member;
  }
}
