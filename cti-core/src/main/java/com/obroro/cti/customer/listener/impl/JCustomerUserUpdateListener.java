/*
 * Abstract base implementing ICustomerUserUpdateListener; subclasses must supply onEvent.
 */
package com.obroro.cti.customer.listener.impl;

import com.obroro.cti.customer.listener.ICustomerUserUpdateListener;

public abstract class JCustomerUserUpdateListener implements ICustomerUserUpdateListener {}
