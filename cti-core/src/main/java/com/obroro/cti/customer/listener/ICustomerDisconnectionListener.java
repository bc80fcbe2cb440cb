/*
 * Listener contract whose single onDisconnect callback receives one String user value.
 */
package com.obroro.cti.customer.listener;

import java.util.EventListener;

public interface ICustomerDisconnectionListener extends EventListener {
  void onDisconnect(String user);
}
