package com.obroro.cti.queue;

/**
 * The content of the DND enable and disable queue messages, for example {"extension":"101"}.
 */
public class JMember {

    private String extension;

    public String getExtension() {
        return extension;
    }
}
