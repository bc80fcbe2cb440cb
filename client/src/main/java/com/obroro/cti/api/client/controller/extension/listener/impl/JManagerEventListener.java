package com.obroro.cti.api.client.controller.extension.listener.impl;

import com.obroro.cti.api.client.controller.extension.listener.IManagerEventListener;

/**
 * Extension Manager Event Listener
 * - abstract base implementing IManagerEventListener
 */
public abstract class JManagerEventListener implements IManagerEventListener {}
