/*
 * Callback through which JCdrControl delivers CDR status messages wrapped in JCtiMsg.
 */
package com.obroro.cti.cdr.listener;

import com.obroro.cti.commons.dto.JCtiMsg;

import java.util.EventListener;

public interface ICdrListener extends EventListener {

    void onEvent(JCtiMsg ctiMsg);
}
