/*
 * Stores push registration records per extension in the Asterisk database and calls the push
 * service when a device becomes unavailable. registerToken and unregisterToken queue requests, and
 * two scheduled tasks turn them into DbPut or DbDelTree actions. A third task drains queued device
 * state changes and, for UNAVAILABLE ones, asks Asterisk for the stored raw record. When a
 * matching DbGetResponseEvent arrives, its JSON value is posted with Retrofit and the outcome is
 * reported to the analyzer. The three scheduled methods are synchronized on this instance, so none
 * of them runs while another is running.
 */
package com.obroro.cti.push;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.obroro.cti.ami.JAsteriskAmi;
import com.obroro.cti.analyzer.JAnalyzerControl;
import com.obroro.cti.api.client.endpoint.IClientConnectionFactory;
import com.obroro.cti.api.client.endpoint.impl.JClientConnectionFactory;
import com.obroro.cti.commons.dto.JCtiMsg;
import com.obroro.cti.commons.enumerator.ECtiMsgType;
import com.obroro.cti.configuration.JConfigurationManager;
import com.obroro.cti.push.listener.IPushControlListener;
import com.obroro.cti.system.listener.ISystemTools;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingDeque;

import javax.annotation.PostConstruct;

import org.asteriskjava.manager.action.DbDelTreeAction;
import org.asteriskjava.manager.action.DbGetAction;
import org.asteriskjava.manager.action.DbPutAction;
import org.asteriskjava.manager.event.DbGetResponseEvent;
import org.asteriskjava.manager.event.DeviceStateChangeEvent;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@Service
@EnableScheduling
public class JPushControl implements IPushControlListener {
	
	/**
	 * Built once in the constructor from HOST and PUSH_PORT and used for every wake-up call.
	 */
	private final IClientConnectionFactory clientPushConnection;
	
	/**
	 * Filled by the event callback and drained by processDeviceStateChange; a thread-safe deque
	 * lets those two threads share it without the object lock.
	 */
	private final LinkedBlockingDeque<DeviceStateChangeEvent> deviceStateChangeEvents = new LinkedBlockingDeque<>();
	/**
	 * Registration and removal requests sit in separate queues, so this class does not keep their
	 * relative order for one extension.
	 */
	private final LinkedBlockingDeque<HashMap> registerList = new LinkedBlockingDeque<>();
	private final LinkedBlockingDeque<HashMap> unregisterList = new LinkedBlockingDeque<>();
	
	@Autowired private ISystemTools systemTools;
	@Autowired private JAsteriskAmi asteriskAmi;
	@Autowired private JAnalyzerControl analyzerControl;
	
	/**
	 * Runs after field injection, because asteriskAmi is still null while the constructor runs.
	 */
	@PostConstruct private void init() {
		asteriskAmi.setPushListener(this);
	} 
	
	/**
	 * Integer.parseInt throws if PUSH_PORT is missing or not numeric, and then the bean cannot be
	 * created.
	 */
	public JPushControl() {
		Properties props = JConfigurationManager.getConfiguration();
		clientPushConnection = JClientConnectionFactory.getPushConnection(props.getProperty("HOST"), Integer.parseInt(props.getProperty("PUSH_PORT")));
	}
	
	public void onDeviceStateChangeEvent(DeviceStateChangeEvent deviceStateChangeEvent)
	{	
		deviceStateChangeEvents.add(deviceStateChangeEvent);
	}
	
	/**
	 * The family test is a substring match, so any family containing "push" is handled, such as
	 * AMPUSER/101/push from processDeviceStateChange.
	 */
	public void onDbGetResponseEvent(DbGetResponseEvent dbGetResponseEvent)
	{	
		if (dbGetResponseEvent.getFamily().contains("push")) {
			
			// A null or empty value becomes "", and the check below then skips the call entirely.
			String value = ((dbGetResponseEvent.getVal() != null) && (!dbGetResponseEvent.getVal().isEmpty()))? dbGetResponseEvent.getVal() : "";
					
			if (!value.isEmpty()) {
			
				// The value must parse as a JSON object; processRegister stores the whole
				// registration map as JSON under raw, which gives that shape.
				Call<Object> call = clientPushConnection.wakeUpPush(new JsonParser().parse(dbGetResponseEvent.getVal()).getAsJsonObject()); 	
				// enqueue returns at once, and the callbacks run later on Retrofit's thread, not
				// on the AMI event thread.
				call.enqueue(new Callback<Object>() {
			        
					@Override
					public void onResponse(Call<Object> call, Response<Object> response) {
						// A response that arrives but is not successful is not reported to the
						// analyzer.
						if(response.isSuccessful()) {		
							analyzerControl.notifyMsgAnalyzerEvent(new JCtiMsg(ECtiMsgType.MSG_PUSH_WAKEUP, null, response.body()));	
						}
					}
			      
			        @Override
			        public void onFailure(Call<Object> call, Throwable throwable) {
			        	// Call and throwable go to the analyzer in a map under the same message
			        	// type as a success, so receivers tell the two apart by the content.
			        	Map<String, Object> responseMap = new HashMap<>();
			        	responseMap.put("call",  call);
			        	responseMap.put("throwable",  throwable);
			        	analyzerControl.notifyMsgAnalyzerEvent(new JCtiMsg(ECtiMsgType.MSG_PUSH_WAKEUP, null, responseMap));
			        }
				});	
			}
		}
	}	
		
	/**
	 * fixedDelay counts from the end of the previous run, and each run takes at most one event, so
	 * a backlog drains at roughly 20 events per second.
	 */
	@Scheduled(fixedDelay = 50)
	protected synchronized void processDeviceStateChange() {
		
		if(this.deviceStateChangeEvents.size() > 0) {		
			
			DeviceStateChangeEvent deviceStateChangeEvent = deviceStateChangeEvents.removeFirst();
			
			// Events in any other state are removed and discarded.
			if(deviceStateChangeEvent.getState().equals("UNAVAILABLE")) {
				String extension = systemTools.extractExtensionFromPeer(deviceStateChangeEvent.getDevice());
				
				// For extension 101 this asks for key raw in family AMPUSER/101/push; the answer
				// is handled by onDbGetResponseEvent.
				DbGetAction dbGetPushAction = new DbGetAction();
				dbGetPushAction.setFamily("AMPUSER/" + extension + "/push");
				dbGetPushAction.setKey("raw");
				asteriskAmi.sendAction(dbGetPushAction);	
			}
		}
	}	
	
	/**
	 * The analyzer hears about the request at once, but the database writes happen later in
	 * processRegister.
	 */
	public void registerToken(HashMap pushRegisterDto) {
		analyzerControl.notifyMsgAnalyzerEvent(new JCtiMsg(ECtiMsgType.MSG_PUSH_ACTION_REGISTER, null, pushRegisterDto));  	
    	registerList.add(pushRegisterDto);
	}
	
	public void unregisterToken(HashMap pushUnregisterDto) {
		analyzerControl.notifyMsgAnalyzerEvent(new JCtiMsg(ECtiMsgType.MSG_PUSH_ACTION_UNREGISTER, null, pushUnregisterDto));
		unregisterList.add(pushUnregisterDto);
	}
	
	/**
	 * Takes one registration per run and writes five keys under AMPUSER/<extension>/push.
	 */
	@Scheduled(fixedDelay = 50)
	protected synchronized void processRegister() {
		
		if(this.registerList.size() > 0) {		
			
			HashMap register = this.registerList.removeFirst();
			
        	DbPutAction dbPutExtension = new DbPutAction();
        	dbPutExtension.setFamily("AMPUSER/" + register.get("extension") + "/push");
        	dbPutExtension.setKey("extension");
        	// Gson encodes each value as JSON, so the string 101 is stored as "101" with quotes,
        	// and a missing key is stored as null.
        	dbPutExtension.setVal(new Gson().toJson(register.get("extension")));
        	asteriskAmi.sendAction(dbPutExtension);
        	
        	DbPutAction dbPutPlatform = new DbPutAction();
        	dbPutPlatform.setFamily("AMPUSER/" + register.get("extension") + "/push");
        	dbPutPlatform.setKey("platform");
        	dbPutPlatform.setVal(new Gson().toJson(register.get("platform")));
        	asteriskAmi.sendAction(dbPutPlatform);
        	
        	DbPutAction dbPutCallToken = new DbPutAction();
        	dbPutCallToken.setFamily("AMPUSER/" + register.get("extension") + "/push");
        	dbPutCallToken.setKey("callToken");
        	dbPutCallToken.setVal(new Gson().toJson(register.get("callToken")));
        	asteriskAmi.sendAction(dbPutCallToken);
        	
        	DbPutAction dbPutWakeUpToken = new DbPutAction();
        	dbPutWakeUpToken.setFamily("AMPUSER/" + register.get("extension") + "/push");
        	dbPutWakeUpToken.setKey("wakeUpToken");
        	dbPutWakeUpToken.setVal(new Gson().toJson(register.get("wakeUpToken")));
        	asteriskAmi.sendAction(dbPutWakeUpToken);
        	
        	// raw holds the whole map as one JSON object, which is the value onDbGetResponseEvent
        	// later parses and sends.
        	DbPutAction dbPutRaw = new DbPutAction();
        	dbPutRaw.setFamily("AMPUSER/" + register.get("extension") + "/push");
        	dbPutRaw.setKey("raw");
        	dbPutRaw.setVal(new Gson().toJson(register));
        	asteriskAmi.sendAction(dbPutRaw);
 
			// Sent after the actions are handed to AMI; their results are not checked here.
			analyzerControl.notifyMsgAnalyzerEvent(new JCtiMsg(ECtiMsgType.MSG_PUSH_REGISTER, null, register));
		}
	}	
	
	@Scheduled(fixedDelay = 50)
	protected synchronized void processUnregister() {
		
		if(this.unregisterList.size() > 0) {		
			
			HashMap unregister = this.unregisterList.removeFirst();
			
        	// Deleting the tree removes every key that processRegister wrote for the extension,
        	// raw included, in one action.
        	DbDelTreeAction dbDelTreeUnregister = new DbDelTreeAction();
        	dbDelTreeUnregister.setFamily("AMPUSER/" + unregister.get("extension") + "/push");
        	asteriskAmi.sendAction(dbDelTreeUnregister);
        	
        	analyzerControl.notifyMsgAnalyzerEvent(new JCtiMsg(ECtiMsgType.MSG_PUSH_UNREGISTER, null, unregister));
		}
	}	
}
