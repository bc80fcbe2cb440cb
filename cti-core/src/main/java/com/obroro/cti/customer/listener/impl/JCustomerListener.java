/*
 * Abstract base implementing ICustomerListener; concrete subclasses must supply its onEvent.
 */
package com.obroro.cti.customer.listener.impl;

import com.obroro.cti.customer.listener.ICustomerListener;

public abstract class JCustomerListener implements ICustomerListener {}
