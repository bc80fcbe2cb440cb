package com.obroro.cti.api.client.controller.extension.listener;

import com.obroro.cti.commons.manager.JManagerEvent;

/**
 * Has one abstract method, so a lambda can implement it.
 */
public interface IManagerEventListener {
    /**
     * Dispatched when a manager event occurs.
     */
    void onManagerEvent( JManagerEvent managerEvent );
}
