/*
 * Spring service that, while its status flag is on, reports AMI diagnostics to the analyzer. Each
 * scheduled run sends two JCtiMsg messages through analyzerControl, one with asteriskAmi's
 * connection status and one with its buffer status. The flag starts false, so nothing is sent
 * until setStatus(true).
 */
package com.obroro.cti.developer;

import com.obroro.cti.ami.JAsteriskAmi;
import com.obroro.cti.analyzer.JAnalyzerControl;
import com.obroro.cti.commons.dto.JCtiMsg;
import com.obroro.cti.commons.enumerator.ECtiMsgType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
@EnableScheduling
public class JDeveloperControl {

  @Autowired
  private JAnalyzerControl analyzerControl;

  @Autowired
  private JAsteriskAmi asteriskAmi;

  private boolean status = false;

  /**
   * fixedDelay counts from the end of the previous run, so runs are at least three seconds apart.
   */
  @Scheduled(fixedDelay = 3000)
  protected synchronized void process() {
    if (status) {
      analyzerControl.notifyMsgAnalyzerEvent(new JCtiMsg(ECtiMsgType.MSG_DEVELOPER_AMI_CONNECTION, null,
          asteriskAmi.getAmiConnectionStatus()));
      analyzerControl.notifyMsgAnalyzerEvent(new JCtiMsg(ECtiMsgType.MSG_DEVELOPER_CTI_BUFFER, null,
          asteriskAmi.getBufferStatus()));
    }
  }

  public void setStatus(boolean status) {
    this.status = status;
  }

  public boolean getStatus() {
    return status;
  }
}
