/*
 * Spring service that holds at most one analyzer listener and forwards each message to it;
 * messages posted before setAnalyzerListener is called, or after it is set to null, are dropped.
 */
package com.obroro.cti.analyzer;

import com.obroro.cti.analyzer.listener.IAnalyzerListener;
import com.obroro.cti.commons.dto.JCtiMsg;

import org.springframework.stereotype.Service;

@Service
public class JAnalyzerControl {
		
	private IAnalyzerListener analyzerListener;
	
	public void setAnalyzerListener(IAnalyzerListener analyzerListener) {
		this.analyzerListener = analyzerListener;
	}	
	
	public void notifyMsgAnalyzerEvent(JCtiMsg ctiMsg) {
		if(analyzerListener != null)
			analyzerListener.onEvent(ctiMsg);
	}
					
}
