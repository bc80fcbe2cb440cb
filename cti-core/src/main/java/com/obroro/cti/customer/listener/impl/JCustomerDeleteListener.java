/*
 * Abstract base implementing ICustomerDeleteListener; concrete subclasses must supply onEvent.
 */
package com.obroro.cti.customer.listener.impl;

import com.obroro.cti.customer.listener.ICustomerDeleteListener;

public abstract class JCustomerDeleteListener implements ICustomerDeleteListener {}
