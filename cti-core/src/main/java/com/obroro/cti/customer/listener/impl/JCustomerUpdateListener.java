/*
 * Abstract base implementing ICustomerUpdateListener; concrete subclasses must supply onEvent.
 */
package com.obroro.cti.customer.listener.impl;

import com.obroro.cti.customer.listener.ICustomerUpdateListener;

public abstract class JCustomerUpdateListener implements ICustomerUpdateListener {}
