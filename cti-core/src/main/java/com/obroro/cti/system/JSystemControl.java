/*
 * Queues CTI command messages and turns them, one at a time, into Asterisk manager actions.
 * postCtiMsg puts originate, hangup, answer, redirect and test messages on a shared FIFO list, and
 * reports any other type to the analyzer as MSG_UNKNOWN. process is run by the Spring scheduler;
 * it removes the oldest entry, reports most types to the analyzer and sends the matching actions
 * through JAsteriskAmi. Both methods are synchronized on this instance, so queuing and draining
 * never interleave on the list.
 */
package com.obroro.cti.system;

import com.google.gson.Gson;
import com.obroro.cti.ami.JAsteriskAmi;
import com.obroro.cti.analyzer.JAnalyzerControl;
import com.obroro.cti.commons.action.JAnswerAction;
import com.obroro.cti.commons.action.JRedirectAction;
import com.obroro.cti.commons.dto.JCtiMsg;
import com.obroro.cti.commons.enumerator.ECtiMsgType;
import com.obroro.cti.system.listener.ISystemListener;
import com.obroro.cti.system.listener.ISystemTools;

import java.util.LinkedList;

import org.asteriskjava.manager.action.HangupAction;
import org.asteriskjava.manager.action.OriginateAction;
import org.asteriskjava.manager.action.PJSIPNotifyAction;
import org.asteriskjava.manager.action.RedirectAction;
import org.asteriskjava.manager.action.SetVarAction;
import org.asteriskjava.manager.action.SipNotifyAction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
@EnableScheduling
public class JSystemControl {

  @Autowired
  private JAnalyzerControl analyzerControl;

  @Autowired
  private JAsteriskAmi asteriskAmi;

  @Autowired
  private ISystemTools systemTools;

  /**
   * FIFO of accepted messages; after construction it is touched only inside the synchronized
   * postCtiMsg and process.
   */
  private final LinkedList<JCtiMsg> systemList;

  /**
   * Optional callback; while it is null, answer events go only to the analyzer.
   */
  private ISystemListener systemListener;

  final private static Logger log = LoggerFactory.getLogger(JSystemControl.class);

  public JSystemControl() {
    this.systemList = new LinkedList<>();
  }

  public void setSystemListener(ISystemListener systemListener) {
    this.systemListener = systemListener;
  }

  /**
   * Builds an MSG_ANSWER message with no handler and the answer itself as content. The analyzer
   * always receives it, and the listener receives it only when one is set.
   */
  private void notifyMsgAnswerEvent(JAnswerAction answerAction) {
    JCtiMsg ctiMsg = new JCtiMsg(ECtiMsgType.MSG_ANSWER, null, answerAction);
    analyzerControl.notifyMsgAnalyzerEvent(ctiMsg);
    if (systemListener != null) {
      systemListener.onEvent(ctiMsg);
    }
  }

  /**
   * Only command types are queued, and they run later on the scheduler thread rather than on the
   * caller's thread.
   */
  public synchronized void postCtiMsg(JCtiMsg ctiMsg) {
    switch (ctiMsg.getType()) {
      case MSG_ACTION_ORIGINATE:
      case MSG_ACTION_HANGUP:
      case MSG_ANSWER_ACTION:
      case MSG_ACTION_REDIRECT:
      case MSG_TEST:
        systemList.add(ctiMsg);
        break;
      default:
        // Rejected messages are not queued; the analyzer gets an MSG_UNKNOWN message that keeps
        // the caller's handler and carries the rejected type as its content.
        analyzerControl.notifyMsgAnalyzerEvent(
            new JCtiMsg(ECtiMsgType.MSG_UNKNOWN, ctiMsg.getHandler(), ctiMsg.getType()));
        break;
    }
  }

  /**
   * Each run handles at most one message, and fixedDelay waits 5 ms after a run ends, so ten
   * queued messages need at least nine waits, 45 ms, to drain.
   */
  @Scheduled(fixedDelay = 5L)
  protected synchronized void process() {
    if (systemList.size() > 0) {
      JCtiMsg ctiMsg = systemList.removeFirst();
      switch (ctiMsg.getType()) {
        case MSG_ACTION_ORIGINATE:
          analyzerControl.notifyMsgAnalyzerEvent(ctiMsg);
          // The content's toString is parsed as the JSON form of the action.
          OriginateAction originateAction = new Gson()
              .fromJson(ctiMsg.getContent().toString(), OriginateAction.class);
          // Set after parsing, so any timeout carried in the incoming JSON is replaced.
          originateAction.setTimeout(120000L); // 2 minutes.
          asteriskAmi.sendAction(originateAction);
          break;
        case MSG_ACTION_HANGUP:
          analyzerControl.notifyMsgAnalyzerEvent(ctiMsg);
          asteriskAmi.sendAction(new Gson()
              .fromJson(ctiMsg.getContent().toString(), HangupAction.class));
          break;
        case MSG_ANSWER_ACTION:
          analyzerControl.notifyMsgAnalyzerEvent(ctiMsg);
          JAnswerAction answerAction = new Gson()
              .fromJson(ctiMsg.getContent().toString(), JAnswerAction.class);
          if (answerAction != null) {
            // The SIP notify targets a channel built as "SIP/" plus the extension, while the PJSIP
            // notify uses the original channel and takes the extension as its endpoint.
            if (systemTools.isSip(answerAction.getChannel())) {
              SipNotifyAction sipNotifyAction = new SipNotifyAction();
              sipNotifyAction.setChannel("SIP/" + answerAction.getExtension());
              sipNotifyAction.setVariables(answerAction.getVariables());
              asteriskAmi.sendAction(sipNotifyAction);
            } else {
              PJSIPNotifyAction pjsipNotifyAction = new PJSIPNotifyAction();
              pjsipNotifyAction.setChannel(answerAction.getChannel());
              pjsipNotifyAction.setEndpoint(answerAction.getExtension());
              pjsipNotifyAction.setVariables(answerAction.getVariables());
              asteriskAmi.sendAction(pjsipNotifyAction);
            }
          }
          notifyMsgAnswerEvent(answerAction);
          break;
        case MSG_ACTION_REDIRECT:
          analyzerControl.notifyMsgAnalyzerEvent(ctiMsg);
          JRedirectAction redirectAction = new Gson().fromJson(ctiMsg.getContent().toString(),
              JRedirectAction.class);
          if (redirectAction != null) {
            // The channel variables are sent before the redirect so the dialplan at the new
            // location can read them.
            asteriskAmi.sendAction(new SetVarAction(redirectAction.getChannel(),
                "THIRD_PARTY_IVR_TYPE", redirectAction.getType()));
            asteriskAmi.sendAction(new SetVarAction(redirectAction.getChannel(),
                "THIRD_PARTY_IVR_USER", redirectAction.getUser()));
            asteriskAmi.sendAction(new SetVarAction(redirectAction.getChannel(),
                "THIRD_PARTY_IVR_SOURCE", redirectAction.getSource()));
            asteriskAmi.sendAction(new SetVarAction(redirectAction.getChannel(),
                "THIRD_PARTY_IVR_CALLER_ID_NUM", redirectAction.getCallerIdNum()));
            asteriskAmi.sendAction(new SetVarAction(redirectAction.getChannel(),
                "THIRD_PARTY_IVR_CALLER_ID_NAME", redirectAction.getCallerIdName()));
            asteriskAmi.sendAction(new SetVarAction(redirectAction.getChannel(),
                "THIRD_PARTY_IVR_HASH", redirectAction.getHash()));
            // Caller ID name and number are also overwritten on the channel itself, using the same
            // values stored in the IVR variables.
            asteriskAmi.sendAction(new SetVarAction(redirectAction.getChannel(),
                "CALLERID(name)", redirectAction.getCallerIdName()));
            asteriskAmi.sendAction(new SetVarAction(redirectAction.getChannel(),
                "CALLERID(num)", redirectAction.getCallerIdNum()));
            RedirectAction ra = new RedirectAction();
            ra.setExten(redirectAction.getExtension());
            ra.setChannel(redirectAction.getChannel());
            ra.setContext(redirectAction.getContext());
            // Priority 1 starts the channel at the first step of the target extension.
            ra.setPriority(1);
            asteriskAmi.sendAction(ra);
          }
          break;
        // Test messages bypass the analyzer and go straight to the AMI test hook.
        case MSG_TEST:
          asteriskAmi.actionMsgTest();
          break;
        // Unreachable for queued messages, since postCtiMsg admits only the five types handled
        // above.
        default:
          break;
      }
    }
  }
}
