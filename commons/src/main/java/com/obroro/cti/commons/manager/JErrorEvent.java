package com.obroro.cti.commons.manager;

/**
 * A failed request, with the reason as content.
 */
public class JErrorEvent extends JManagerEvent {

    private final String content;

    public JErrorEvent(String content, String handler) {
        super(handler);
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
