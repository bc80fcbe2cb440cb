/*
 * Abstract base implementing ICustomerAddListener; concrete subclasses must supply onEvent.
 */
package com.obroro.cti.customer.listener.impl;

import com.obroro.cti.customer.listener.ICustomerAddListener;

public abstract class JCustomerAddListener implements ICustomerAddListener {}
