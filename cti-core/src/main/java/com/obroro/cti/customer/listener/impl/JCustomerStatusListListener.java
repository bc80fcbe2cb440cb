/*
 * Abstract base implementing ICustomerStatusListListener; subclasses must supply onEvent.
 */
package com.obroro.cti.customer.listener.impl;

import com.obroro.cti.customer.listener.ICustomerStatusListListener;

public abstract class JCustomerStatusListListener implements ICustomerStatusListListener {}
