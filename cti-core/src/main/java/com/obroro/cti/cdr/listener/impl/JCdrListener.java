/*
 * Empty abstract base that leaves ICdrListener's onEvent for subclasses to implement.
 */
package com.obroro.cti.cdr.listener.impl;

import com.obroro.cti.cdr.listener.ICdrListener;

public abstract class JCdrListener implements ICdrListener {

}
