/*
 * Connects to the Asterisk Manager Interface, receives its events and turns them into JCtiMsg
 * messages for the registered extension, queue, DND, camp-on, push and system listeners.
 * onManagerEvent forwards most events at once. NewExten, QueueCallerLeave and Hangup events go
 * into buffers instead, and scheduled tasks running every 5 ms drain them, one per run, often
 * enriching each one with a "core show channel" command. Outgoing actions take the same path:
 * sendAction queues them, and processActions sends them and reports the queue add, remove and
 * pause results. The connection is opened after injection, replaced daily at 00:15, and logged in
 * again every 5 s while disconnected.
 */
package com.obroro.cti.ami;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.obroro.cti.ami.buffer.JActionBuffer;
import com.obroro.cti.ami.buffer.JExtensionStatusInfoBuffer;
import com.obroro.cti.ami.buffer.JHangupBuffer;
import com.obroro.cti.ami.buffer.JQueueCallerLeaveBuffer;
import com.obroro.cti.ami.listener.IExtensionAmiListener;
import com.obroro.cti.ami.listener.IQueueAmiListener;
import com.obroro.cti.ami.listener.impl.JExtensionAmiListener;
import com.obroro.cti.ami.listener.impl.JQueueAmiListener;
import com.obroro.cti.campon.JCampOnControl;
import com.obroro.cti.campon.listener.ICampOnControlListener;
import com.obroro.cti.commons.dto.JCtiMsg;
import com.obroro.cti.commons.enumerator.ECtiMsgType;
import com.obroro.cti.commons.event.JExtensionStatusInfoEvent;
import com.obroro.cti.commons.event.JQueueCallerLeaveStatusEvent;
import com.obroro.cti.configuration.JConfigurationManager;
import com.obroro.cti.customer.JCustomer;
import com.obroro.cti.customer.JCustomerControl;
import com.obroro.cti.dnd.JDndControl;
import com.obroro.cti.dnd.listener.IDndControlListener;
import com.obroro.cti.push.JPushControl;
import com.obroro.cti.push.listener.IPushControlListener;
import com.obroro.cti.system.listener.ISystemListener;
import com.obroro.cti.system.listener.ISystemTools;
import com.obroro.cti.system.listener.impl.JSystemListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;

import org.asteriskjava.manager.ManagerConnection;
import org.asteriskjava.manager.ManagerConnectionFactory;
import org.asteriskjava.manager.ManagerConnectionState;
import org.asteriskjava.manager.ManagerEventListener;
import org.asteriskjava.manager.action.CommandAction;
import org.asteriskjava.manager.action.ManagerAction;
import org.asteriskjava.manager.action.QueueAddAction;
import org.asteriskjava.manager.action.QueuePauseAction;
import org.asteriskjava.manager.action.QueueRemoveAction;
import org.asteriskjava.manager.event.AgentCompleteEvent;
import org.asteriskjava.manager.event.AgentConnectEvent;
import org.asteriskjava.manager.event.AgentRingNoAnswerEvent;
import org.asteriskjava.manager.event.DbGetResponseEvent;
import org.asteriskjava.manager.event.DeviceStateChangeEvent;
import org.asteriskjava.manager.event.DialEvent;
import org.asteriskjava.manager.event.ExtensionStatusEvent;
import org.asteriskjava.manager.event.HangupEvent;
import org.asteriskjava.manager.event.ManagerEvent;
import org.asteriskjava.manager.event.NewExtenEvent;
import org.asteriskjava.manager.event.QueueCallerAbandonEvent;
import org.asteriskjava.manager.event.QueueCallerJoinEvent;
import org.asteriskjava.manager.event.QueueCallerLeaveEvent;
import org.asteriskjava.manager.event.QueueMemberAddedEvent;
import org.asteriskjava.manager.event.QueueMemberPauseEvent;
import org.asteriskjava.manager.event.QueueMemberRemovedEvent;
import org.asteriskjava.manager.event.ReloadEvent;
import org.asteriskjava.manager.response.CommandResponse;
import org.asteriskjava.manager.response.ManagerResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.scheduling.annotation.SchedulingConfigurer;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;
import org.springframework.stereotype.Service;

@Service
@Configuration
@EnableScheduling
@EnableAsync
public class JAsteriskAmi implements ManagerEventListener, SchedulingConfigurer {

	private static final Logger log = LoggerFactory.getLogger(JAsteriskAmi.class);

	/**
	 * Field initializers run before the constructor body, so the configuration is already loaded
	 * when the constructor reads HOST, AMI_PORT, AMI_USER and AMI_PASS.
	 */
	private Properties props = JConfigurationManager.getConfiguration();
	/**
	 * Built once and reused for every connection, including each daily replacement, so every
	 * connection uses the same host and credentials.
	 */
	private ManagerConnectionFactory managerConnectionFactory;
	/**
	 * Stays null until init runs. It is replaced on each recycle, and the retry, status and
	 * processing methods all dereference it.
	 */
	private ManagerConnection managerConnection;

	/**
	 * Each listener stays null until its setter is called. Every notify method and every dispatch
	 * branch checks for null first, so events arriving before registration are dropped without
	 * error.
	 */
	private IExtensionAmiListener extensionListener;
	private IQueueAmiListener queueListener;
	private IDndControlListener dndControlListener;
	private ICampOnControlListener campOnControlListener;
	private IPushControlListener pushControlListener;
	private ISystemListener systemListener;

	/**
	 * Validates channels, extracts extensions, and parses lines of CLI command output for the
	 * processing tasks.
	 */
	@Autowired
	private ISystemTools systemTools;
	@Autowired
	private JCustomerControl customerControl;
	/**
	 * The four buffers separate the event callback from the slower work. onManagerEvent and
	 * sendAction only offer to them, the scheduled tasks poll them, and getBufferStatus reports
	 * their sizes.
	 */
	@Autowired
	private JHangupBuffer hangupBuffer;
	@Autowired
	private JActionBuffer actionBuffer;
	@Autowired
	private JExtensionStatusInfoBuffer extensionStatusInfoBuffer;
	@Autowired
	private JQueueCallerLeaveBuffer queueCallerLeaveBuffer;

	/**
	 * Opens no connection. A missing or non-numeric AMI_PORT makes Integer.parseInt throw
	 * NumberFormatException, and bean creation fails.
	 */
	public JAsteriskAmi() {
		managerConnectionFactory = new ManagerConnectionFactory(
				props.getProperty("HOST"),
				Integer.parseInt(props.getProperty("AMI_PORT")),
				props.getProperty("AMI_USER"),
				props.getProperty("AMI_PASS")
		);
	}

	/**
	 * The connection is opened once Spring has injected the autowired fields, which its events use.
	 */
	@PostConstruct
	private void init() {
		createOrRecycleAmiEventConnection();
	}

	@Override
	public void configureTasks(ScheduledTaskRegistrar taskRegistrar) {
		// setScheduler accepts a ScheduledExecutorService. newScheduledThreadPool returns one even
		// though the bean method declares the type as Executor.
		taskRegistrar.setScheduler(taskExecutor());
	}

	/**
	 * On context shutdown Spring calls shutdown on the pool, which stops all scheduled tasks.
	 */
	@Bean(destroyMethod = "shutdown")
	public Executor taskExecutor() {
		// 500 threads let the 5 ms tasks keep running while a blocking sendAction (up to 60 s in
		// processActions) holds a thread.
		return Executors.newScheduledThreadPool(500);
	}

	/**
	 * Any exception is printed and swallowed, including an interrupt during the pause. If login
	 * fails, the new connection stays assigned, and retryAmiLogin keeps trying every 5 s while its
	 * state is DISCONNECTED.
	 */
	private void createOrRecycleAmiEventConnection() {
		try {
			if (managerConnection != null) {
				// reciclagem da conexao
				managerConnection.logoff();
				// Waits half a second after logoff before the replacement connection is created.
				Thread.sleep(500);
				managerConnection = managerConnectionFactory.createManagerConnection();
				// This bean is registered as listener before login, so events that arrive right
				// after login reach onManagerEvent.
				managerConnection.addEventListener(this);
				managerConnection.login();
			} else if (managerConnection == null) {
				// criacao da conexao
				managerConnection = managerConnectionFactory.createManagerConnection();
				// The first connection is set up in the same order: create, register the listener,
				// then log in.
				managerConnection.addEventListener(this);
				managerConnection.login();
			} else {
				log.warn("Manager connection state: " + managerConnection.getState());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The cron fields (second 0, minute 15, hour 0, every day) fire at 00:15:00 daily. This method
	 * and retryAmiLogin synchronize on this bean, so a retry never logs in while the connection is
	 * being replaced.
	 */
	@Scheduled(cron = "0 15 0 * * ?")
	protected synchronized void recycleAmiConnection() {
		createOrRecycleAmiEventConnection();
	}

	/**
	 * Logs in again every 5 s while the last login failed. A connection that drops after its login
	 * reconnects by itself and is RECONNECTING meanwhile, not DISCONNECTED.
	 */
	@Scheduled(fixedDelay = 5000)
	protected synchronized void retryAmiLogin() {
		if (managerConnection.getState() == ManagerConnectionState.DISCONNECTED) {
			try {
				// A failure is only logged. Because the schedule uses fixedDelay, the next attempt
				// starts 5 s after this run returns.
				managerConnection.login();
			} catch (Exception ex) {
				log.warn("AMI login failed: " + ex.getMessage());
			}
		}
	}

	/**
	 * Returns a one-element list holding a map of the current connection's details.
	 */
	public List<Object> getAmiConnectionStatus() {
		List<Object> connectionStatusList = new ArrayList<>();
		Map<String, Object> mapConnectionAmiEvent = new HashMap<>();
		// Objects.toString with a null default turns the version into a string, or null when none
		// is known.
		mapConnectionAmiEvent.put("version", Objects.toString(managerConnection.getVersion(), null));
		mapConnectionAmiEvent.put("host", managerConnection.getHostname());
		mapConnectionAmiEvent.put("user", managerConnection.getUsername());
		mapConnectionAmiEvent.put("port", managerConnection.getPort());
		// Stores the ManagerConnectionState enum value itself, not its name.
		mapConnectionAmiEvent.put("status", managerConnection.getState());
		connectionStatusList.add(mapConnectionAmiEvent);
		return connectionStatusList;
	}

	/**
	 * Each size is a snapshot. A steadily rising number shows that a processing task is falling
	 * behind its buffer.
	 */
	public Map<String, Object> getBufferStatus() {
		Map<String, Object> mapBuffer = new HashMap<>();
		mapBuffer.put("bufferAction", actionBuffer.size());
		mapBuffer.put("bufferHangup", hangupBuffer.size());
		mapBuffer.put("bufferExtensionStatusInfo", extensionStatusInfoBuffer.size());
		mapBuffer.put("bufferQueueCallerLeave", queueCallerLeaveBuffer.size());
		return mapBuffer;
	}

	/**
	 * Dispatches on the simple class name. A subclass of one of these event types with a different
	 * name falls to default and is ignored.
	 */
	@Override
	public void onManagerEvent(ManagerEvent me) {
		switch (me.getClass().getSimpleName()) {
			case "DialEvent":
				DialEvent dialEvent = (DialEvent) me;
				// Dial events with a null or empty channel are dropped.
				if (dialEvent.getChannel() != null && !dialEvent.getChannel().isEmpty()) {
					notifyMsgDialEvent(dialEvent);
				}
				break;
			case "NewExtenEvent":
				NewExtenEvent newExtenEvent = (NewExtenEvent) me;
				// Only NewExten events accepted by systemTools are buffered. The channel lookup
				// for them runs later in processNewExtenEventToGenerateExtensionStatusInfoEvent.
				if (systemTools.canGenerateExtensionStatusInfo(newExtenEvent)) {
					extensionStatusInfoBuffer.offer(newExtenEvent);
				}
				break;
			case "ExtensionStatusEvent":
				// The DND listener sees the event before the extension listener gets its message.
				if (dndControlListener != null)
					dndControlListener.onExtensionStatusEvent((ExtensionStatusEvent) me);
				notifyMsgExtensionStatusEvent((ExtensionStatusEvent) me);
				break;
			case "QueueCallerJoinEvent":
				notifyMsgQueueCallerJoinEvent((QueueCallerJoinEvent) me);
				break;
			case "QueueCallerAbandonEvent":
				notifyMsgQueueCallerAbandonEvent((QueueCallerAbandonEvent) me);
				break;
			case "QueueCallerLeaveEvent":
				// Leave events are buffered rather than sent. processQueueCallerLeaveEvent sends
				// them later, together with a derived answer/abandon status.
				queueCallerLeaveBuffer.offer((QueueCallerLeaveEvent) me);
				break;
			case "QueueMemberAddedEvent":
				if (dndControlListener != null)
					dndControlListener.onQueueMemberAddedEvent((QueueMemberAddedEvent) me);
				notifyMsgQueueMemberAddedEvent((QueueMemberAddedEvent) me);
				break;
			case "QueueMemberRemovedEvent":
				notifyMsgQueueMemberRemovedEvent((QueueMemberRemovedEvent) me);
				break;
			case "QueueMemberPauseEvent":
				notifyMsgQueueMemberPauseEvent((QueueMemberPauseEvent) me);
				break;
			case "HangupEvent":
				// Customer-content matching and camp-on handling for hangups run later in
				// processHangupEvent.
				hangupBuffer.offer((HangupEvent) me);
				break;
			case "AgentCompleteEvent":
				notifyMsgAgentCompleteEvent((AgentCompleteEvent) me);
				break;
			case "AgentConnectEvent":
				if (dndControlListener != null)
					dndControlListener.onAgentConnectEvent((AgentConnectEvent) me);
				notifyMsgAgentConnectEvent((AgentConnectEvent) me);
				break;
			case "AgentRingNoAnswerEvent":
				notifyMsgAgentRingNoAnswerEvent((AgentRingNoAnswerEvent) me);
				break;
			case "DbGetResponseEvent":
				// The same DbGetResponseEvent object goes to up to three listeners, in the order
				// DND, camp-on, push.
				if (dndControlListener != null)
					dndControlListener.onDbGetResponseEvent((DbGetResponseEvent) me);
				if (campOnControlListener != null)
					campOnControlListener.onDbGetResponseEvent((DbGetResponseEvent) me);
				if (pushControlListener != null)
					pushControlListener.onDbGetResponseEvent((DbGetResponseEvent) me);
				break;
			case "DeviceStateChangeEvent":
				if (pushControlListener != null)
					pushControlListener.onDeviceStateChangeEvent((DeviceStateChangeEvent) me);
				break;
			case "ReloadEvent":
				notifyMsgSystemReloadEvent((ReloadEvent) me);
				break;
			default:
				break;
		}
	}

	private void notifyMsgExtensionStatusEvent(ExtensionStatusEvent event) {
		if (extensionListener != null) {
			// Gson serializes the event and reads it back as a plain Object. The payload becomes a
			// tree of maps, lists, strings, doubles and booleans holding the event's fields, not
			// the AMI class. The other notify methods below build their payloads the same way.
			JsonElement element = new JsonParser().parse(new Gson().toJson(event));
			extensionListener.onExtension(new JCtiMsg(
					ECtiMsgType.MSG_EXTENSION_STATUS,
					null,
					new Gson().fromJson(element, Object.class)
			));
		}
	}

	/**
	 * Join events go straight from onManagerEvent to onQueue.
	 */
	private void notifyMsgQueueCallerJoinEvent(QueueCallerJoinEvent event) {
		if (queueListener != null) {
			JsonElement element = new JsonParser().parse(new Gson().toJson(event));
			queueListener.onQueue(new JCtiMsg(
					ECtiMsgType.MSG_QUEUE_CALLER_JOIN,
					null,
					new Gson().fromJson(element, Object.class)
			));
		}
	}

	private void notifyMsgQueueCallerAbandonEvent(QueueCallerAbandonEvent event) {
		if (queueListener != null) {
			JsonElement element = new JsonParser().parse(new Gson().toJson(event));
			queueListener.onQueue(new JCtiMsg(
					ECtiMsgType.MSG_QUEUE_CALLER_ABANDON,
					null,
					new Gson().fromJson(element, Object.class)
			));
		}
	}

	/**
	 * Called only from processQueueCallerLeaveEvent, after the channel lookup, and always just
	 * before the matching status message.
	 */
	private void notifyMsgQueueCallerLeaveEvent(QueueCallerLeaveEvent event) {
		if (queueListener != null) {
			JsonElement element = new JsonParser().parse(new Gson().toJson(event));
			queueListener.onQueue(new JCtiMsg(
					ECtiMsgType.MSG_QUEUE_CALLER_LEAVE,
					null,
					new Gson().fromJson(element, Object.class)
			));
		}
	}

	/**
	 * The status and bridge channel stay unset when the channel lookup failed or returned no
	 * lines.
	 */
	private void notifyMsgQueueCallerLeaveStatusEvent(JQueueCallerLeaveStatusEvent event) {
		if (queueListener != null) {
			JsonElement element = new JsonParser().parse(new Gson().toJson(event));
			queueListener.onQueue(new JCtiMsg(
					ECtiMsgType.MSG_QUEUE_CALLER_LEAVE_STATUS,
					null,
					new Gson().fromJson(element, Object.class)
			));
		}
	}

	private void notifyMsgQueueMemberAddedEvent(QueueMemberAddedEvent event) {
		if (queueListener != null) {
			JsonElement element = new JsonParser().parse(new Gson().toJson(event));
			queueListener.onQueue(new JCtiMsg(
					ECtiMsgType.MSG_QUEUE_MEMBER_ADDED,
					null,
					new Gson().fromJson(element, Object.class)
			));
		}
	}

	private void notifyMsgQueueMemberRemovedEvent(QueueMemberRemovedEvent event) {
		if (queueListener != null) {
			JsonElement element = new JsonParser().parse(new Gson().toJson(event));
			queueListener.onQueue(new JCtiMsg(
					ECtiMsgType.MSG_QUEUE_MEMBER_REMOVED,
					null,
					new Gson().fromJson(element, Object.class)
			));
		}
	}

	private void notifyMsgQueueMemberPauseEvent(QueueMemberPauseEvent event) {
		if (queueListener != null) {
			JsonElement element = new JsonParser().parse(new Gson().toJson(event));
			queueListener.onQueue(new JCtiMsg(
					ECtiMsgType.MSG_QUEUE_MEMBER_PAUSE,
					null,
					new Gson().fromJson(element, Object.class)
			));
		}
	}

	/**
	 * Agent events go to onQueueAgent rather than onQueue, as do those of the next two methods.
	 */
	private void notifyMsgAgentCompleteEvent(AgentCompleteEvent event) {
		if (queueListener != null) {
			JsonElement element = new JsonParser().parse(new Gson().toJson(event));
			queueListener.onQueueAgent(new JCtiMsg(
					ECtiMsgType.MSG_AGENT_COMPLETE,
					null,
					new Gson().fromJson(element, Object.class)
			));
		}
	}

	private void notifyMsgAgentConnectEvent(AgentConnectEvent event) {
		if (queueListener != null) {
			JsonElement element = new JsonParser().parse(new Gson().toJson(event));
			queueListener.onQueueAgent(new JCtiMsg(
					ECtiMsgType.MSG_AGENT_CONNECT,
					null,
					new Gson().fromJson(element, Object.class)
			));
		}
	}

	private void notifyMsgAgentRingNoAnswerEvent(AgentRingNoAnswerEvent event) {
		if (queueListener != null) {
			JsonElement element = new JsonParser().parse(new Gson().toJson(event));
			queueListener.onQueueAgent(new JCtiMsg(
					ECtiMsgType.MSG_AGENT_RING_NO_ANSWER,
					null,
					new Gson().fromJson(element, Object.class)
			));
		}
	}

	/**
	 * Called only from processNewExtenEventToGenerateExtensionStatusInfoEvent, and only when the
	 * channel lookup returned output.
	 */
	private void notifyMsgExtensionStatusInfoEvent(JExtensionStatusInfoEvent event) {
		if (extensionListener != null) {
			JsonElement element = new JsonParser().parse(new Gson().toJson(event));
			extensionListener.onExtension(new JCtiMsg(
					ECtiMsgType.MSG_EXTENSION_STATUS_INFO,
					null,
					new Gson().fromJson(element, Object.class)
			));
		}
	}

	/**
	 * A HangupEvent serializes to a JSON object, so getAsJsonObject succeeds. The "content"
	 * property is added only when a customer's content matched.
	 */
	private void notifyMsgHangupEvent(HangupEvent event, String content) {
		if (extensionListener != null) {
			JsonElement element = new JsonParser().parse(new Gson().toJson(event));
			if (content != null && !content.isEmpty()) {
				element.getAsJsonObject().addProperty("content", content);
			}
			extensionListener.onExtension(new JCtiMsg(
					ECtiMsgType.MSG_HANGUP,
					null,
					new Gson().fromJson(element, Object.class)
			));
		}
	}

	private void notifyMsgDialEvent(DialEvent event) {
		if (extensionListener != null) {
			JsonElement element = new JsonParser().parse(new Gson().toJson(event));
			extensionListener.onExtension(new JCtiMsg(
					ECtiMsgType.MSG_DIAL,
					null,
					new Gson().fromJson(element, Object.class)
			));
		}
	}

	/**
	 * Payloads come from processActions. Gson writes dateReceived in its default date-string form,
	 * so listeners receive it as a string. The three response methods below follow the same
	 * pattern.
	 */
	private void notifyMsgQueueMemberAddResponse(Map<String, Object> response) {
		if (response != null && queueListener != null) {
			JsonElement element = new JsonParser().parse(new Gson().toJson(response));
			queueListener.onQueue(new JCtiMsg(
					ECtiMsgType.MSG_QUEUE_RESPONSE_MEMBER_ADD,
					null,
					new Gson().fromJson(element, Object.class)
			));
		}
	}

	private void notifyMsgQueueMemberRemoveResponse(Map<String, Object> response) {
		if (response != null && queueListener != null) {
			JsonElement element = new JsonParser().parse(new Gson().toJson(response));
			queueListener.onQueue(new JCtiMsg(
					ECtiMsgType.MSG_QUEUE_RESPONSE_MEMBER_REMOVE,
					null,
					new Gson().fromJson(element, Object.class)
			));
		}
	}

	private void notifyMsgQueueMemberPauseResponse(Map<String, Object> response) {
		if (response != null && queueListener != null) {
			JsonElement element = new JsonParser().parse(new Gson().toJson(response));
			queueListener.onQueue(new JCtiMsg(
					ECtiMsgType.MSG_QUEUE_RESPONSE_MEMBER_PAUSE,
					null,
					new Gson().fromJson(element, Object.class)
			));
		}
	}

	private void notifyMsgQueueMemberUnpauseResponse(Map<String, Object> response) {
		if (response != null && queueListener != null) {
			JsonElement element = new JsonParser().parse(new Gson().toJson(response));
			queueListener.onQueue(new JCtiMsg(
					ECtiMsgType.MSG_QUEUE_RESPONSE_MEMBER_UNPAUSE,
					null,
					new Gson().fromJson(element, Object.class)
			));
		}
	}

	/**
	 * Reload events go to the system listener's onEvent.
	 */
	private void notifyMsgSystemReloadEvent(ReloadEvent event) {
		if (systemListener != null) {
			JsonElement element = new JsonParser().parse(new Gson().toJson(event));
			systemListener.onEvent(new JCtiMsg(
					ECtiMsgType.MSG_SYSTEM_RELOAD,
					null,
					new Gson().fromJson(element, Object.class)
			));
		}
	}

	public void actionMsgTest() {
		System.out.println("MSG_TEST");
	}

	/**
	 * Only queues the action and returns at once. processActions sends it later. Results are
	 * reported only for queue add, remove and pause actions, and any failure is printed, never
	 * returned to the caller.
	 */
	public void sendAction(ManagerAction managerAction) {
		actionBuffer.offer(managerAction);
	}

	/**
	 * Each setter replaces any earlier listener. Passing null stops delivery for that listener.
	 */
	public void setExtensionListener(JExtensionAmiListener listener) {
		extensionListener = listener;
	}

	public void setQueueListener(JQueueAmiListener listener) {
		queueListener = listener;
	}

	public void setDndListener(JDndControl listener) {
		dndControlListener = listener;
	}

	public void setCampOnListener(JCampOnControl listener) {
		campOnControlListener = listener;
	}

	public void setPushListener(JPushControl listener) {
		pushControlListener = listener;
	}

	public void setSystemListener(JSystemListener listener) {
		systemListener = listener;
	}

	/**
	 * Each run handles at most one buffered event. A channel that fails isValidChannel is dropped
	 * with no message.
	 */
	@Async
	@Scheduled(fixedRate = 5)
	protected void processNewExtenEventToGenerateExtensionStatusInfoEvent() {
		try {
			NewExtenEvent newExtenEvent = extensionStatusInfoBuffer.poll();
			if (newExtenEvent != null) {
				boolean isValid = systemTools.isValidChannel(newExtenEvent.getChannel());
				if (isValid) {
					String extension = systemTools.extractExtensionFromChannel(newExtenEvent.getChannel());
					try {
						CommandAction commandAction = new CommandAction("core show channel " + newExtenEvent.getChannel());
						// The command is sent synchronously with the library's default timeout.
						// Any failure is printed and no message is sent.
						CommandResponse response = (CommandResponse) managerConnection.sendAction(commandAction);
						// An empty result list means no message is sent for this event.
						if (!response.getResult().isEmpty()) {
							String bridgeChannel = null;
							JExtensionStatusInfoEvent extensionStatusInfoEvent = new JExtensionStatusInfoEvent();
							extensionStatusInfoEvent.setExtension(extension);
							extensionStatusInfoEvent.setChannel(newExtenEvent.getChannel());
							extensionStatusInfoEvent.setLinkedId(newExtenEvent.getLinkedId());
							extensionStatusInfoEvent.setCallerIdName(newExtenEvent.getCallerIdName());
							extensionStatusInfoEvent.setCallerIdNum(newExtenEvent.getCallerIdNum());
							// The two scans are independent, and each stops at its first match.
							// With no BRIDGEPEER= line, bridgeChannel stays null and is sent as
							// null.
							for (String line : response.getResult()) {
								if (line.contains("Connected Line ID Name:")) {
									extensionStatusInfoEvent.setConnectedLineName(systemTools.extractDisplayNumber(line));
									break;
								}
							}
							for (String line : response.getResult()) {
								if (line.contains("BRIDGEPEER=")) {
									bridgeChannel = systemTools.extractBridgeChannelFromLine(line);
									break;
								}
							}
							extensionStatusInfoEvent.setBridgeChannel(bridgeChannel);
							notifyMsgExtensionStatusInfoEvent(extensionStatusInfoEvent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Async
	@Scheduled(fixedRate = 5)
	protected void processQueueCallerLeaveEvent() {
		try {
			QueueCallerLeaveEvent queueCallerLeaveEvent = queueCallerLeaveBuffer.poll();
			if (queueCallerLeaveEvent != null) {
				try {
					Thread.sleep(50);
				} catch (Exception e) {
					e.printStackTrace();
				}
				JQueueCallerLeaveStatusEvent queueCallerLeaveStatusEvent = new JQueueCallerLeaveStatusEvent();
				queueCallerLeaveStatusEvent.setExten(queueCallerLeaveEvent.getExten());
				queueCallerLeaveStatusEvent.setChannel(queueCallerLeaveEvent.getChannel());
				queueCallerLeaveStatusEvent.setLinkedId(queueCallerLeaveEvent.getLinkedId());
				queueCallerLeaveStatusEvent.setCallerIdName(queueCallerLeaveEvent.getCallerIdName());
				try {
					CommandAction commandAction = new CommandAction("core show channel " + queueCallerLeaveEvent.getChannel());
					CommandResponse response = (CommandResponse) managerConnection.sendAction(commandAction);
					if (!response.getResult().isEmpty()) {
						String bridgeChannel = null;
						for (String line : response.getResult()) {
							if (line.contains("BRIDGEPEER=")) {
								bridgeChannel = systemTools.extractBridgeChannelFromLine(line);
								break;
							}
						}
						queueCallerLeaveStatusEvent.setBridgeChannel(bridgeChannel);
						// A BRIDGEPEER= line gives "answer" with that bridge channel, and no such
						// line gives "abandon".
						queueCallerLeaveStatusEvent.setStatus(bridgeChannel != null ? "answer" : "abandon");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Both messages are sent even when the lookup failed, the raw leave event first
				// and then the status message.
				notifyMsgQueueCallerLeaveEvent(queueCallerLeaveEvent);
				notifyMsgQueueCallerLeaveStatusEvent(queueCallerLeaveStatusEvent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Async
	@Scheduled(fixedRate = 5)
	protected void processHangupEvent() {
		try {
			HangupEvent hangupEvent = hangupBuffer.poll();
			if (hangupEvent != null) {
				String content = null;
				try {
					// The extracted extension overwrites the event's own exten, so the camp-on and
					// extension listeners both see the extracted value.
					String extension = systemTools.extractExtensionFromChannel(hangupEvent.getChannel());
					hangupEvent.setExten(extension);
					// Pattern.quote makes the extension match literally, even if it contains regex
					// characters.
					for (JCustomer customer : customerControl.getCustomerList()) {
						if (customer.getContent() != null && !customer.getContent().isEmpty()) {
							// The extension must stand whole in the content, the first hit winning.
							// For example, extension 10 does not match content that contains 1001,
							// and a channel with no extension matches no content.
							if (!extension.isEmpty() && Pattern.compile("\\b" + Pattern.quote(extension) + "\\b")
									.matcher(customer.getContent()).find()) {
								content = customer.getContent();
								break;
							}
						}
					}
				} catch (Exception e) {
					// If an exception is thrown here, content keeps whatever was set before it,
					// and the hangup is still forwarded below.
					e.printStackTrace();
				}
				// The camp-on listener is notified before the extension listener's MSG_HANGUP
				// message.
				if (campOnControlListener != null)
					campOnControlListener.onHangupEvent(hangupEvent);
				notifyMsgHangupEvent(hangupEvent, content);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Scheduled(fixedRate = 5)
	@Async
	protected void processActions() {
		try {
			ManagerAction managerAction = actionBuffer.poll();
			if (managerAction != null) {
				try {
					ManagerResponse managerResponse = managerConnection.sendAction(managerAction, 60000);
					// Action types other than these three are sent, but their responses are not
					// reported.
					switch (managerAction.getClass().getSimpleName()) {
						case "QueueAddAction":
							QueueAddAction queueAddAction = (QueueAddAction) managerAction;
							Map<String, Object> response = new HashMap<>();
							response.put("interface", queueAddAction.getInterface());
							response.put("memberName", queueAddAction.getMemberName());
							response.put("queue", queueAddAction.getQueue());
							response.put("stateInterface", queueAddAction.getStateInterface());
							// The response text is lowercased, so "Success" becomes "success".
							response.put("response", managerResponse.getResponse().toLowerCase());
							response.put("msg", managerResponse.getMessage());
							response.put("dateReceived", new Date());
							notifyMsgQueueMemberAddResponse(response);
							break;
						case "QueueRemoveAction":
							QueueRemoveAction queueRemoveAction = (QueueRemoveAction) managerAction;
							response = new HashMap<>();
							response.put("interface", queueRemoveAction.getInterface());
							response.put("queue", queueRemoveAction.getQueue());
							response.put("response", managerResponse.getResponse().toLowerCase());
							response.put("msg", managerResponse.getMessage());
							response.put("dateReceived", new Date());
							notifyMsgQueueMemberRemoveResponse(response);
							break;
						case "QueuePauseAction":
							QueuePauseAction queuePauseAction = (QueuePauseAction) managerAction;
							String responseStatus = managerResponse.getResponse().toLowerCase();
							response = new HashMap<>();
							response.put("interface", queuePauseAction.getInterface());
							response.put("queue", queuePauseAction.getQueue());
							response.put("pausedReason", queuePauseAction.getReason());
							response.put("response", responseStatus);
							response.put("msg", managerResponse.getMessage());
							response.put("dateReceived", new Date());
							// getPaused returns a Boolean. A null value throws on unboxing, and
							// the catch below prints it without any notification.
							if (queuePauseAction.getPaused()) {
								notifyMsgQueueMemberPauseResponse(response);
							} else {
								notifyMsgQueueMemberUnpauseResponse(response);
							}
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
