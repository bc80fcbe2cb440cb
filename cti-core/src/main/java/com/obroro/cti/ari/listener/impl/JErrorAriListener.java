/*
 * Empty abstract base that leaves IErrorAriListener's methods for subclasses to implement.
 */
package com.obroro.cti.ari.listener.impl;

import com.obroro.cti.ari.listener.IErrorAriListener;

public abstract class JErrorAriListener implements IErrorAriListener {

}
