/*
 * Names one member and a queue; the queue must be non-empty and at most 20 characters, while
 * member has no constraint and may be null.
 */
package com.obroro.cti.api.dtos;

import javax.validation.constraints.NotEmpty;

import org.hibernate.validator.constraints.Length;

public class JQueueMemberInDto {

	@NotEmpty(message = "Queue cannot be empty")
	@Length(max = 20, message = "Extension must be contain a maximum of {max} characters")
	private String queue;
	private String member;

	public String getQueue() {
		return queue;
	}

	public void setQueue(String queue) {
		this.queue = queue;
	}

	public String getMember() {
		return member;
	}

	public void setMember(String member) {
		this.member = member;
	}

	@Override
	public String toString() {
		return "JQueueMemberDto {" + "queue=" + queue + ", member=" + member + '}';
	}
}
