/*
 * Abstract base that leaves onExtension for subclasses to implement.
 */
package com.obroro.cti.ami.listener.impl;

import com.obroro.cti.ami.listener.IExtensionAmiListener;

public abstract class JExtensionAmiListener implements IExtensionAmiListener {

}
