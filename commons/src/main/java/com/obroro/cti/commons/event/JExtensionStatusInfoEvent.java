/*
 * Carries one channel's call details out to clients; it has setters and no getters, so it is
 * filled field by field and written by Gson from its fields, and by Gson's default a field never
 * set is left out of the JSON.
 */
package com.obroro.cti.commons.event;

/**
 * Built from a NewExten event and the channel's details; sent to clients through Gson.
 */
public class JExtensionStatusInfoEvent {

    private String extension;
    private String channel;
    private String linkedId;
    private String callerIdName;
    private String callerIdNum;
    private String connectedLineName;
    /**
     * In the tests bridgeChannel holds the bridged peer, for example PJSIP/102-00000011 for a call
     * on PJSIP/9105-00000010.
     */
    private String bridgeChannel;

    public void setExtension(String extension) {
        this.extension = extension;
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

    public void setCallerIdNum(String callerIdNum) {
        this.callerIdNum = callerIdNum;
    }

    public void setConnectedLineName(String connectedLineName) {
        this.connectedLineName = connectedLineName;
    }

    public void setBridgeChannel(String bridgeChannel) {
        this.bridgeChannel = bridgeChannel;
    }
}
