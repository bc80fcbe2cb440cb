/*
 * Abstract base for IDndListener implementations; it adds nothing and leaves onEvent to
 * subclasses.
 */
package com.obroro.cti.dnd.listener.impl;

import com.obroro.cti.dnd.listener.IDndListener;

public abstract class JDndListener implements IDndListener {

}
