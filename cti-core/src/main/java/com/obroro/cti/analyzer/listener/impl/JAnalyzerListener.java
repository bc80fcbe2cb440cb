/*
 * Abstract base that leaves onEvent for subclasses to implement.
 */
package com.obroro.cti.analyzer.listener.impl;

import com.obroro.cti.analyzer.listener.IAnalyzerListener;

public abstract class JAnalyzerListener implements IAnalyzerListener {
	
}
