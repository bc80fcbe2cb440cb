/*
 * Listener contract whose one onEvent callback receives a JCtiMsg message.
 */
package com.obroro.cti.customer.listener;

import com.obroro.cti.commons.dto.JCtiMsg;

import java.util.EventListener;

public interface ICustomerListener extends EventListener {

  void onEvent(JCtiMsg ctiMsg);
}
