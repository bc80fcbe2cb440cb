/*
 * Carries one CTI message as a serializable value: a type, a handler string, an untyped payload
 * and a timestamp. Every constructor stamps the date with the current time, and the setters may
 * replace any field afterwards.
 */
package com.obroro.cti.commons.dto;

import com.google.gson.annotations.SerializedName;
import com.obroro.cti.commons.enumerator.ECtiMsgType;

import java.io.Serializable;
import java.util.Date;

public class JCtiMsg implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * These keys fix the JSON names Gson uses, so Java fields can be renamed without changing the
	 * wire format.
	 */
	@SerializedName("type")
	private ECtiMsgType type;
	@SerializedName("handler")
	private String handler;
	/**
	 * Gson writes content by its runtime type, but reading it back into Object gives generic maps
	 * and lists, not the original class.
	 */
	@SerializedName("content")
	private Object content;
	@SerializedName("date")
	private Date date;

	public JCtiMsg(ECtiMsgType pType){
		this.type = pType;
		this.date = new Date();
	}

	public JCtiMsg(ECtiMsgType pType, String pHandler){
		this.type = pType;
		this.handler = pHandler;
		this.date = new Date();
	}

	public JCtiMsg(ECtiMsgType pType, String pHandler, Object pContent){
		this.type = pType;
		this.handler = pHandler;
		this.content = pContent;
		this.date = new Date();
	}

	public ECtiMsgType getType() {
		return type;
	}

	public void setType(ECtiMsgType type) {
		this.type = type;
	}

	public String getHandler() {
		return handler;
	}

	public void setHandler(String handler) {
		this.handler = handler;
	}

	public Object getContent() {
		return content;
	}

	public void setContent(Object content) {
		this.content = content;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	@Override
	public String toString() {
		return "JCtiMsg {type="+type+", handler="+handler+", content="+content+", date="+date+"}";
	}
}
