/*
 * Abstract base implementing ICustomerContentUpdateListener; subclasses must supply onEvent.
 */
package com.obroro.cti.customer.listener.impl;

import com.obroro.cti.customer.listener.ICustomerContentUpdateListener;

public abstract class JCustomerContentUpdateListener implements ICustomerContentUpdateListener {}
