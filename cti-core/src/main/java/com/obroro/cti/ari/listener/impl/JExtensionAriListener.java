/*
 * Empty abstract base that leaves IExtensionAriListener's methods for subclasses to implement.
 */
package com.obroro.cti.ari.listener.impl;

import com.obroro.cti.ari.listener.IExtensionAriListener;

public abstract class JExtensionAriListener implements IExtensionAriListener {

}
