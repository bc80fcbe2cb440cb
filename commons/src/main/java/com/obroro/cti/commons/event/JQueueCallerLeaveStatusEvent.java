package com.obroro.cti.commons.event;

/**
 * Tells whether a caller that left a queue was answered or abandoned; sent to clients through Gson.
 */
public class JQueueCallerLeaveStatusEvent {

    private String exten;
    private String channel;
    private String linkedId;
    private String callerIdName;
    private String bridgeChannel;
    private String status;

    public void setExten(String exten) {
        this.exten = exten;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setLinkedId(String linkedId) {
        this.linkedId = linkedId;
    }

    public void setCallerIdName(String callerIdName) {
        this.callerIdName = callerIdName;
    }

    public void setBridgeChannel(String bridgeChannel) {
        this.bridgeChannel = bridgeChannel;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
