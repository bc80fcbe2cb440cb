package com.obroro.cti.commons.manager;

import java.util.List;

/**
 * The extension list answered by ARI for one request.
 */
public class JExtensionStatusListEvent extends JManagerEvent {

    private final List<Object> contentList;

    public JExtensionStatusListEvent(List<Object> contentList, String handler) {
        super(handler);
        this.contentList = contentList;
    }

    public List<Object> getContentList() {
        return contentList;
    }
}
