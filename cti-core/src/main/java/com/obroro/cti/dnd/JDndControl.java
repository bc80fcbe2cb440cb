/*
 * Automatic do-not-disturb handling for Asterisk extensions, with state kept in the Asterisk DB
 * family "DND": one key per extension holding "YES", plus the TIMEOUT and EXCLUSION_GROUPS
 * settings. AMI callbacks only enqueue events; four scheduled methods, each running 5 ms after its
 * last run and handling at most one item, do the work under this object's lock. An agent
 * connecting to a non-excluded queue turns DND on; when that extension later becomes not-in-use a
 * JDnd countdown starts, and its expiry turns DND off. Every DB change is queued in
 * managerActionList and sent by processDnd in FIFO order.
 */
package com.obroro.cti.dnd;

import com.obroro.cti.ami.JAsteriskAmi;
import com.obroro.cti.commons.dto.JCtiMsg;
import com.obroro.cti.commons.enumerator.ECtiMsgType;
import com.obroro.cti.dnd.listener.IDndControlListener;
import com.obroro.cti.dnd.listener.IDndListener;
import com.obroro.cti.dnd.listener.IDndTimeOutListener;
import com.obroro.cti.system.listener.ISystemTools;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;

import javax.annotation.PostConstruct;

import org.asteriskjava.manager.action.DbDelAction;
import org.asteriskjava.manager.action.DbGetAction;
import org.asteriskjava.manager.action.DbPutAction;
import org.asteriskjava.manager.action.ManagerAction;
import org.asteriskjava.manager.event.AgentConnectEvent;
import org.asteriskjava.manager.event.DbGetResponseEvent;
import org.asteriskjava.manager.event.ExtensionStatusEvent;
import org.asteriskjava.manager.event.QueueMemberAddedEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
@EnableScheduling
public class JDndControl implements IDndControlListener, IDndTimeOutListener {

  private final static Logger log = LoggerFactory.getLogger(JDndControl.class);

  /**
   * Outgoing DB actions, added from AMI handling, setters and JDnd timer threads and drained one
   * per processDnd run; a concurrent deque because onDndTimeOutEvent adds without holding the
   * lock.
   */
  private final LinkedBlockingDeque<ManagerAction> managerActionList = new LinkedBlockingDeque<ManagerAction>();

  /**
   * Running countdowns, at most one per extension because processExtensionStatus drops any old one
   * before adding. JDnd defines no equals or hashCode, so entries match by identity and lookups by
   * extension scan the set.
   */
  private final LinkedHashSet<JDnd> dndTimerList = new LinkedHashSet<JDnd>();

  /**
   * Inbound AMI events, queued by the callbacks without the lock and consumed by the matching
   * scheduled method.
   */
  private final LinkedBlockingDeque<ExtensionStatusEvent> extensionStatusEventList = new LinkedBlockingDeque<ExtensionStatusEvent>();
  private final LinkedBlockingDeque<QueueMemberAddedEvent> queueMemberAddedEventList = new LinkedBlockingDeque<QueueMemberAddedEvent>();
  private final LinkedBlockingDeque<AgentConnectEvent> agentConnectEventList = new LinkedBlockingDeque<AgentConnectEvent>();

  /**
   * Extensions whose DND was turned on by an agent connect or forceEnableDnd and whose countdown
   * has not yet started.
   */
  private final LinkedHashSet<String> activeMemberList = new LinkedHashSet<String>();

  /**
   * Members whose not-in-use events clear their DND key directly; loaded in init and grown by
   * queue-member-added events.
   */
  private LinkedHashSet<String> memberList = null;

  private final static int TIMEOUT = 0;
  /**
   * Countdown length in seconds; 0 turns off both agent-connect handling and countdowns.
   */
  private int timeOut = TIMEOUT;

  /**
   * Queue names whose agent connects never turn DND on.
   */
  private final LinkedList<String> exclusionGroupList = new LinkedList<String>();

  private IDndListener dndListener;

  @Autowired
  private JAsteriskAmi asteriskAmi;

  @Autowired
  private ISystemTools systemTools;

  @PostConstruct
  private void init() {
    // Startup order: queue a DND key delete for each logged member, register for AMI callbacks,
    // then queue reads of both settings. The deque is FIFO, so the deletes go out before the
    // reads, whose replies arrive through onDbGetResponseEvent.
    memberList = systemTools.getAllLoggedMembers();
    for (String member : memberList) {
      DbDelAction dbDelAction = new DbDelAction();
      dbDelAction.setFamily("DND");
      dbDelAction.setKey(member);
      managerActionList.add(dbDelAction);
    }
    asteriskAmi.setDndListener(this);
    DbGetAction dbGetTimeOutAction = new DbGetAction();
    dbGetTimeOutAction.setFamily("DND");
    dbGetTimeOutAction.setKey("TIMEOUT");
    managerActionList.add(dbGetTimeOutAction);
    DbGetAction dbGetExclusionGroupAction = new DbGetAction();
    dbGetExclusionGroupAction.setFamily("DND");
    dbGetExclusionGroupAction.setKey("EXCLUSION_GROUPS");
    managerActionList.add(dbGetExclusionGroupAction);
  }

  public void setTimeOut(int timeOut) {
    // Clamps to 0..3600 seconds, e.g. -5 becomes 0, 7200 becomes 3600 and 30 stays 30; the clamped
    // value takes effect at once and is queued for storage in DND/TIMEOUT.
    if (timeOut < 0) {
      this.timeOut = 0;
    } else if (timeOut > 3600) {
      this.timeOut = 3600;
    } else {
      this.timeOut = timeOut;
    }
    DbPutAction putAction = new DbPutAction();
    putAction.setFamily("DND");
    putAction.setKey("TIMEOUT");
    putAction.setVal(Integer.toString(this.timeOut));
    managerActionList.add(putAction);
  }

  public int getTimeOut() {
    return timeOut;
  }

  /**
   * Returns the live internal list, not a copy; changes made through it bypass the lock and are
   * not written to the DB.
   */
  public List<String> getExclusionGroupList() {
    return exclusionGroupList;
  }

  public synchronized void setExclusionGroupList(List<String> exclusionGroupList) {
    // Null or empty input clears the groups, otherwise the contents are replaced; either way the
    // result is stored comma-joined, e.g. [sales, support] becomes "sales,support".
    if (exclusionGroupList != null && !exclusionGroupList.isEmpty()) {
      this.exclusionGroupList.clear();
      for (String exclusionGroup : exclusionGroupList) {
        this.exclusionGroupList.add(exclusionGroup);
      }
    } else {
      this.exclusionGroupList.clear();
    }
    DbPutAction putAction = new DbPutAction();
    putAction.setFamily("DND");
    putAction.setKey("EXCLUSION_GROUPS");
    putAction.setVal(String.join(",", this.exclusionGroupList));
    managerActionList.add(putAction);
  }

  public synchronized void forceDisableDnd(String extension) {
    // The break right after remove is required: iterating a LinkedHashSet further after removing
    // from it would throw ConcurrentModificationException.
    for (JDnd dnd : dndTimerList) {
      if (dnd.getExtension().equals(extension)) {
        dnd.stopTimeOut();
        dndTimerList.remove(dnd);
        break;
      }
    }
    // Then follows the same path as an expired countdown, deleting the key and sending MSG_DND_OFF
    // even if no countdown was running.
    onDndTimeOutEvent(extension);
  }

  public synchronized void forceEnableDnd(String extension) {
    // Marking the extension active makes a later not-in-use event start a countdown, as after an
    // agent connect.
    activeMemberList.add(extension);
    enableDnd(extension);
  }

  public void setDndListener(IDndListener listener) {
    dndListener = listener;
  }

  private void enableDnd(String extension) {
    // Null or blank extensions are ignored. Listeners get MSG_DND_ON with {"extension": ext} as
    // soon as the put is queued, before processDnd sends it.
    if (extension != null && !extension.trim().isEmpty()) {
      DbPutAction dbPutAction = new DbPutAction();
      dbPutAction.setFamily("DND");
      dbPutAction.setKey(extension);
      dbPutAction.setVal("YES");
      managerActionList.add(dbPutAction);
      Map<String, String> dndMap = new HashMap<String, String>();
      dndMap.put("extension", extension);
      notifyMsgDndOnEvent(dndMap);
    }
  }

  /**
   * This and the other two notify methods drop the message when no dndListener is set.
   */
  private void notifyMsgDndOnEvent(Object content) {
    if (dndListener != null) {
      dndListener.onEvent(new JCtiMsg(ECtiMsgType.MSG_DND_ON, null, content));
    }
  }

  private void notifyMsgDndTimeOutStartEvent(Object content) {
    if (dndListener != null) {
      dndListener.onEvent(new JCtiMsg(ECtiMsgType.MSG_DND_TIMEOUT_START, null, content));
    }
  }

  private void notifyMsgDndOffEvent(Object content) {
    if (dndListener != null) {
      dndListener.onEvent(new JCtiMsg(ECtiMsgType.MSG_DND_OFF, null, content));
    }
  }

  @Override
  public void onAgentConnectEvent(AgentConnectEvent agentConnectEvent) {
    // With timeOut 0 agent connects are dropped; timeOut stays 0 until the TIMEOUT reply to init's
    // read is handled or setTimeOut runs, so earlier connects never turn DND on.
    if (timeOut > 0) {
      agentConnectEventList.add(agentConnectEvent);
    }
  }

  @Override
  public void onExtensionStatusEvent(ExtensionStatusEvent extensionStatusEvent) {
    extensionStatusEventList.add(extensionStatusEvent);
  }

  @Override
  public void onQueueMemberAddedEvent(QueueMemberAddedEvent queueMemberAddedEvent) {
    queueMemberAddedEventList.add(queueMemberAddedEvent);
  }

  @Override
  public synchronized void onDbGetResponseEvent(DbGetResponseEvent dbGetResponseEvent) {
    // Handles replies to the DbGetActions queued in init; any other key is ignored.
    switch (dbGetResponseEvent.getKey()) {
      case "TIMEOUT":
        // Null or empty becomes 0; any other value goes through Integer.parseInt without clamping,
        // so a non-numeric value throws NumberFormatException.
        timeOut = (dbGetResponseEvent.getVal() != null && !dbGetResponseEvent.getVal().isEmpty())
            ? Integer.parseInt(dbGetResponseEvent.getVal())
            : 0;
        break;
      case "EXCLUSION_GROUPS":
        exclusionGroupList.clear();
        // A null value leaves the list empty. Blank entries are skipped and kept entries are
        // trimmed. For example, "a, b" stores "a" and "b".
        if (dbGetResponseEvent.getVal() == null) {
          break;
        }
        for (String group : Arrays.asList(dbGetResponseEvent.getVal().split(","))) {
          if (!group.trim().isEmpty()) {
            exclusionGroupList.add(group.trim());
          }
        }
        break;
      default:
        break;
    }
  }

  @Scheduled(fixedDelay = 5)
  protected synchronized void processAgentConnect() {
    // One event per run. The queue name is trimmed before the exclusion check, so queue "sales "
    // is excluded when the list holds "sales"; an interface that maps to no extension is skipped.
    if (agentConnectEventList.size() > 0) {
      AgentConnectEvent agentConnectEvent = agentConnectEventList.removeFirst();
      if (!exclusionGroupList.contains(agentConnectEvent.getQueue().trim())) {
        String extension = systemTools.getMemberFromInterface(agentConnectEvent.getInterface());
        if (extension != null && !extension.isEmpty()) {
          activeMemberList.add(extension);
          enableDnd(extension);
        }
      }
    }
  }

  @Scheduled(fixedDelay = 5)
  protected synchronized void processExtensionStatus() {
    if (extensionStatusEventList.size() > 0) {
      ExtensionStatusEvent extensionStatusEvent = extensionStatusEventList.removeFirst();
      // Only not-in-use (status 0) events are acted on; any other status is discarded.
      if (extensionStatusEvent.getStatus().intValue() == ExtensionStatusEvent.NOT_INUSE) {
        // Worked case with timeOut 30 and extension 201 active: 201 leaves activeMemberList, any
        // running countdown for it is stopped and dropped, a new 30-second JDnd starts, and
        // MSG_DND_TIMEOUT_START carries extension 201 and timeOut 30.
        if (timeOut > 0) {
          if (activeMemberList.contains(extensionStatusEvent.getExten())) {
            activeMemberList.remove(extensionStatusEvent.getExten());
            // Same break-after-remove rule as in forceDisableDnd.
            for (JDnd dnd : dndTimerList) {
              if (dnd.getExtension().equals(extensionStatusEvent.getExten())) {
                dnd.stopTimeOut();
                dndTimerList.remove(dnd);
                break;
              }
            }
            JDnd dnd = new JDnd();
            dnd.setDndTimeOutListener(this);
            dnd.setExtension(extensionStatusEvent.getExten());
            dnd.setTimeOut(timeOut);
            dnd.startTimeOut();
            dndTimerList.add(dnd);
            Map<String, Object> dndMap = new HashMap<String, Object>();
            dndMap.put("extension", extensionStatusEvent.getExten());
            dndMap.put("timeOut", timeOut);
            notifyMsgDndTimeOutStartEvent(dndMap);
          } else {
            // Not active but a known member: the DND key is deleted at once, with no countdown and
            // no notification.
            if (memberList != null && memberList.contains(extensionStatusEvent.getExten())) {
              DbDelAction dbDelAction = new DbDelAction();
              dbDelAction.setFamily("DND");
              dbDelAction.setKey(extensionStatusEvent.getExten());
              managerActionList.add(dbDelAction);
            }
          }
        } else {
          // With countdowns off, a known member going not-in-use has its DND key deleted
          // immediately.
          if (memberList != null && memberList.contains(extensionStatusEvent.getExten())) {
            DbDelAction dbDelAction = new DbDelAction();
            dbDelAction.setFamily("DND");
            dbDelAction.setKey(extensionStatusEvent.getExten());
            managerActionList.add(dbDelAction);
          }
        }
      }
    }
  }

  @Scheduled(fixedDelay = 5)
  protected synchronized void processQueueMemberAddedEvent() {
    if (queueMemberAddedEventList.size() > 0) {
      QueueMemberAddedEvent queueMemberAddedEvent = queueMemberAddedEventList.removeFirst();
      // Recording the new member lets its later not-in-use events clear its DND key in
      // processExtensionStatus.
      String extension = systemTools.getMemberFromInterface(queueMemberAddedEvent.getInterface());
      memberList.add(extension);
    }
  }

  @Scheduled(fixedDelay = 5)
  protected synchronized void processDnd() {
    // Sends at most one action per run, in queue order; the action leaves the queue before
    // sending, and any class other than the three DB actions is discarded.
    if (managerActionList.size() > 0) {
      ManagerAction ma = managerActionList.removeFirst();
      switch (ma.getClass().getSimpleName()) {
        case "DbPutAction":
        case "DbDelAction":
        case "DbGetAction":
          asteriskAmi.sendAction(ma);
          break;
        default:
          break;
      }
    }
  }

  @Override
  public void onDndTimeOutEvent(String extension) {
    DbDelAction dbDelAction = new DbDelAction();
    dbDelAction.setFamily("DND");
    dbDelAction.setKey(extension);
    managerActionList.add(dbDelAction);
    Map<String, String> dndMap = new HashMap<String, String>();
    dndMap.put("extension", extension);
    notifyMsgDndOffEvent(dndMap);
  }
}
