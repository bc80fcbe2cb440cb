/*
 * Abstract base implementing ICustomerLicenseListener; concrete subclasses must supply onEvent.
 */
package com.obroro.cti.customer.listener.impl;

import com.obroro.cti.customer.listener.ICustomerLicenseListener;

public abstract class JCustomerLicenseListener implements ICustomerLicenseListener {}
