/*
 * Describes a queue with its description, its member list, a wrapup time and a weight. Only the
 * queue name carries constraints: it must be non-empty and at most 20 characters.
 */
package com.obroro.cti.api.dtos;

import java.util.List;

import javax.validation.constraints.NotEmpty;

import org.hibernate.validator.constraints.Length;

public class JQueueMemberDto {

   @NotEmpty(message = "Queue cannot be empty")
   @Length(max = 20, message = "Extension must be contain a maximum of {max} characters")
   private String queue;
   private String descr;
   private List<JMemberDto> members;
   /**
    * wrapuptime and weight are boxed Long values, so they stay null until set.
    */
   private Long wrapuptime;
   private Long weight;

   public String getQueue() {
      return queue;
   }

   public void setQueue(String queue) {
      this.queue = queue;
   }

   public String getDescr() {
      return descr;
   }

   public void setDescr(String descr) {
      this.descr = descr;
   }

   public List<JMemberDto> getMembers() {
      return members;
   }

   public void setMembers(List<JMemberDto> members) {
      this.members = members;
   }

   public Long getWrapuptime() {
      return wrapuptime;
   }

   public void setWrapuptime(Long wrapuptime) {
      this.wrapuptime = wrapuptime;
   }

   public Long getWeight() {
      return weight;
   }

   public void setWeight(Long weight) {
      this.weight = weight;
   }

   @Override
   public String toString() {
      // descr is left out of this text; members prints through the list's toString, which calls
      // each JMemberDto's own toString.
      return "JQueueMemberDto {"
              + "queue=" + queue
              + ", members=" + members
              + ", wrapuptime=" + wrapuptime
              + ", weight=" + weight
              + '}';
   }
}
