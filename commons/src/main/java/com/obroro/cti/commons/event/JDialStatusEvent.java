package com.obroro.cti.commons.event;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape. Adding,
 * removing or retyping a field makes instances serialized earlier fail to deserialize.
 */
public class JDialStatusEvent implements Serializable {

    private String extension;
    private String channel;
    private String linkedId;
    private String callerIdNum;
    private String bridgeChannel;
    private String userField;
    private String queue;

    /**
     * Leaves every field null until the setters are called.
     */
    public JDialStatusEvent() {
    }

    /**
     * All seven parameters are Strings, so passing them in another order still compiles. Callers
     * must follow extension, channel, linkedId, callerIdNum, bridgeChannel, userField, queue.
     */
    public JDialStatusEvent(String extension, String channel, String linkedId, String callerIdNum, String bridgeChannel, String userField, String queue) {
        this.extension = extension;
        this.channel = channel;
        this.linkedId = linkedId;
        this.callerIdNum = callerIdNum;
        this.bridgeChannel = bridgeChannel;
        this.userField = userField;
        this.queue = queue;
    }

    /**
     * @return the extension
     */
    public String getExtension() {
        return extension;
    }

    /**
     * @param extension the extension to set
     */
    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * @return the channel
     */
    public String getChannel() {
        return channel;
    }

    /**
     * @param channel the channel to set
     */
    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * @return the linkedId
     */
    public String getLinkedId() {
        return linkedId;
    }

    /**
     * @param linkedId the linkedId to set
     */
    public void setLinkedId(String linkedId) {
        this.linkedId = linkedId;
    }

    /**
     * @return the callerIdNum
     */
    public String getCallerIdNum() {
        return callerIdNum;
    }

    /**
     * @param callerIdNum the callerIdNum to set
     */
    public void setCallerIdNum(String callerIdNum) {
        this.callerIdNum = callerIdNum;
    }

    /**
     * @return the bridgeChannel
     */
    public String getBridgeChannel() {
        return bridgeChannel;
    }

    /**
     * @param bridgeChannel the bridgeChannel to set
     */
    public void setBridgeChannel(String bridgeChannel) {
        this.bridgeChannel = bridgeChannel;
    }

    /**
     * @return the userField
     */
    public String getUserField() {
        return userField;
    }

    /**
     * @param userField the userField to set
     */
    public void setUserField(String userField) {
        this.userField = userField;
    }

    /**
     * @return the queue
     */
    public String getQueue() {
        return queue;
    }

    /**
     * @param queue the queue to set
     */
    public void setQueue(String queue) {
        this.queue = queue;
    }

    @Override
    public String toString() {
        // Null fields print as the text "null", so an unset field and a field holding "null" read
        // the same.
        return "JDialStatusEvent{" + "extension=" + extension + ", channel=" + channel + ", linkedId=" + linkedId + ", callerIdNum=" + callerIdNum + ", bridgeChannel=" + bridgeChannel + ", userField=" + userField + ", queue=" + queue + '}';
    }
}
