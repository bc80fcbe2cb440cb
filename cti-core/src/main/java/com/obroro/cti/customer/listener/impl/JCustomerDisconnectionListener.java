/*
 * Abstract base implementing ICustomerDisconnectionListener; subclasses must supply onDisconnect.
 */
package com.obroro.cti.customer.listener.impl;

import com.obroro.cti.customer.listener.ICustomerDisconnectionListener;

public abstract class JCustomerDisconnectionListener implements ICustomerDisconnectionListener {}
