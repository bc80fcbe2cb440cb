/*
 * Links CTI messages to the Asterisk REST interface and watches license limits. postCtiMsg turns a
 * message into an asynchronous extension-list request. The reply or failure is wrapped as a
 * manager event and routed through onManagerEvent, which builds a new JCtiMsg for the extension or
 * error listener, if one is set. getUserDeviceInfoList merges stored user devices with live
 * endpoint states, and getActiveCalls reads the call count from the Asterisk console. Two
 * scheduled checks compare these counts with licensed quantities, record any surplus and raise a
 * high-level alarm.
 */
package com.obroro.cti.ari;

import com.obroro.alarm.JAlarmService;
import com.obroro.alarm.api.client.enums.EAlarmLevel;
import com.obroro.cti.api.client.controller.extension.listener.IManagerEventListener;
import com.obroro.cti.api.client.endpoint.IClientConnectionFactory;
import com.obroro.cti.api.client.endpoint.impl.JClientConnectionFactory;
import com.obroro.cti.api.client.model.JEndpoint;
import com.obroro.cti.ari.listener.IErrorAriListener;
import com.obroro.cti.ari.listener.IExtensionAriListener;
import com.obroro.cti.commons.dto.JCtiMsg;
import com.obroro.cti.commons.enumerator.ECtiMsgType;
import com.obroro.cti.commons.manager.JErrorEvent;
import com.obroro.cti.commons.manager.JExtensionStatusListEvent;
import com.obroro.cti.commons.manager.JManagerEvent;
import com.obroro.cti.commons.pojo.JCommand;
import com.obroro.cti.configuration.JConfigurationManager;
import com.obroro.cti.customer.JCustomerControl;
import com.obroro.cti.database.asterisk.entities.JUserDevice;
import com.obroro.cti.database.asterisk.repositories.ISurplusRepository;
import com.obroro.cti.database.asterisk.repositories.IUserRepository;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@Service
@EnableScheduling
public class JAsteriskAri implements IManagerEventListener {
	

	/**
	 * Connection to Asterisk ARI  
	 */
	private final IClientConnectionFactory clientAriConnection;
	

	/**
	 * Users Extension Listener
	 */
	private IExtensionAriListener extensionAriListener;
	
	
	/**
	 * Asterisk Error Listener
	 */
	private IErrorAriListener errorAriListener;
	
	
	/**
	 * Asterisk authentication information
	 */
	private final String apiKey;
	
	/**
	 * Serves both as the license code asked of customerControl and as the keyword of the surplus
	 * record that is updated.
	 */
	private final String EXTENSIONS_LICENCE_CODE = "00017";
	
	private final String SIMULTANEOUS_CALLS_LICENCE_CODE = "00018";
	
	private final String MSG_EXTENSIONS_LIMIT = "Quantity of extensions exceeded license limits";
	
	private final String MSG_SIMULTANEOUS_CALLS_LIMIT = "Quantity of simultanous calls exceeded license limits";
	
	private final JAlarmService alarmService;
	
	
	/**
	 * These three are injected as fields after the constructor has run, so the constructor must
	 * not use them.
	 */
	@Autowired
	private JCustomerControl customerControl;
	
	@Autowired
	private ISurplusRepository surplusRepository;
	
	@Autowired
	private IUserRepository userRepository;
	
	
	
	/**
	 * A missing or non-numeric ARI_PORT makes Integer.parseInt throw, so the bean is not created.
	 * The API key joins user and password with a colon: user "cti" and pass "x" give "cti:x".
	 */
	public JAsteriskAri() {
		Properties props = JConfigurationManager.getConfiguration();		
		this.clientAriConnection = JClientConnectionFactory.getAriConnection(props.getProperty("HOST"), Integer.parseInt(props.getProperty("ARI_PORT")));
		this.apiKey = props.getProperty("ARI_USER") + ":" + props.getProperty("ARI_PASS");
	    this.alarmService = new JAlarmService();
	}
	
	
	/**
	 * Only MSG_EXTENSION_STATUS_LIST_ACTION starts a request. Every other type is answered at
	 * once, on the calling thread, with an "Unknown message" error for the same handler. The
	 * extension reply arrives later through the callback, so no listener call can be expected
	 * before this returns.
	 */
	public void postCtiMsg(JCtiMsg ctiMsg) {
		
		switch (ctiMsg.getType()) {
		
			case MSG_EXTENSION_STATUS_LIST_ACTION:
				buildMsgJExtensionStatusListEvent(ctiMsg.getHandler());
				break;
				
			default:
				buildMsgJErrorEvent(ctiMsg.getHandler());
				break;
		}		
	}
	
	
	
	// MSG FUNCTIONS
	
	/**
	 *  PostCtiMsg -> MSG_EXTENSION_STATUS_LIST_ACTION (extension list action)  
	 */	
	private void buildMsgJExtensionStatusListEvent(final String handler) {
		
		Call<List<Object>> call = clientAriConnection.getExtensionList(apiKey, handler); 									
		
		call.enqueue(new Callback<List<Object>>() {

			@Override
			public void onResponse(Call<List<Object>> call, Response<List<Object>> response) {
				
				// Reads the handler from the request's Handler header rather than from the method
				// argument it shadows; onFailure uses that argument instead.
				String handler = call.request().header("Handler");
								
				// Only status 200 counts as success. Any other code, even another 2xx, becomes an
				// error event carrying the HTTP reason phrase.
				if(response.code() == 200) 
					onManagerEvent(new JExtensionStatusListEvent(response.body(), handler));
				else 
					onManagerEvent(new JErrorEvent(response.message(), handler));
				
			}			
			@Override
			public void onFailure(Call<List<Object>> call, Throwable throwable) {				
				onManagerEvent(new JErrorEvent(throwable.getMessage(), handler));		
			}
		});		
	}
	
	
	
	/**
	 *  PostCtiMsg -> ERROR MESSAGE
	 */	
	 private void buildMsgJErrorEvent(String handler) {
		 onManagerEvent(new JErrorEvent("Unknown message", handler));
	 }
	
	
	
	// MSG LISTENERS
	
	/**
	 * @param extensionListener the extensionListener to set
	 */
	public void setExtensionListener(IExtensionAriListener extensionListener) {
		this.extensionAriListener = extensionListener;
	}
	
	
	
	/**
	 * @param errorListener the errorListener to set
	 */
	public void setErrorListener(IErrorAriListener errorListener) {
		this.errorAriListener = errorListener;
	}
	
		
	
	// MSG NOTIFIERS
		 
	/**
	 * Event receiver
	 */
	@Override
	public void onManagerEvent(JManagerEvent me) {
		
		// Dispatches by simple class name, so only these two exact classes are handled. Any other
		// event, including a subclass of either, is ignored.
		String eventType = me.getClass().getSimpleName();				
		
		switch(eventType) {
		
			case "JExtensionStatusListEvent":
				notifyMsgExtensionStatusEvent((JExtensionStatusListEvent)me);
				break;
					
			case "JErrorEvent":
				notifyMsgErrorEvent((JErrorEvent)me);
				break;			
		}				
	} 
		
	
	
	
	/**
	 *  MSG EXTENSION STATUS LIST EVENT
	 */	
	private  void notifyMsgExtensionStatusEvent(JExtensionStatusListEvent me) {
		// With no listener set, the event is dropped.
		if(extensionAriListener != null)
			extensionAriListener.onExtension(new JCtiMsg(ECtiMsgType.MSG_EXTENSION_STATUS_LIST, me.getHandler(), me.getContentList()));
	}
		
	
	
	/**
	 * MSG ERROR EVENT
	 */
	private void notifyMsgErrorEvent(JErrorEvent me) {		
		if(errorAriListener != null)
			errorAriListener.onError(new JCtiMsg(ECtiMsgType.MSG_ERROR, me.getHandler(), me.getContent()));
	}
	
	
	public List<JUserDevice> getUserDeviceInfoList(){
		
		// Unlike the extension-list request, this call is synchronous and blocks until Asterisk
		// answers.
		Call<List<JEndpoint>> callEndpointList = clientAriConnection.getEndpointList(apiKey);
		
		List<JEndpoint> endpointList = null;
		try {
			// On IOException, endpointList stays null and the devices come back without live
			// status.
			endpointList = callEndpointList.execute().body();
		} catch (IOException e) {}		
		
		List<JUserDevice> userDeviceList = userRepository.findUserDevice();
		if(userDeviceList != null && endpointList != null) {
			// Each device takes the state of the first endpoint whose resource equals its
			// extension. Devices with no match keep the status the repository gave them.
			for(JUserDevice userDevice : userDeviceList) {
				for(JEndpoint endpoint : endpointList) {
					if(userDevice.getExtension().equals(endpoint.getResource())) {
						userDevice.setStatus(endpoint.getState());
						break;
					}
				}				
			}
		}		
		// Never returns null: a null repository result becomes an empty list.
		return userDeviceList != null ? userDeviceList : Collections.emptyList();
		
	}
	
	 
	public int getActiveCalls() {		
		// Runs the Asterisk console command and takes the first output line that mentions active
		// calls.
		List<String> resultList = JCommand.execute("asterisk -vvvvvrx 'core show channels'");
		String result = null;
		for(String line : resultList) {
			if(line.contains("active call")) {				
				result = line;
				break;
			}				
		}		
		// Parses the text before the first space, so "3 active calls" gives 3. With no such line
		// the count is 0.
		return result != null ? Integer.parseInt(result.split(" ")[0]) : 0;
	}
	
	
	/**
	 * Runs five minutes after the previous run ends. The active count is the number of user
	 * devices, whatever their live status.
	 */
	@Scheduled(fixedDelay = 300000)
	protected void VerifyExtensionLimit() throws IOException, NoSuchFieldException {
		
		final int activeQuantity = getUserDeviceInfoList().size();				
		final int licenseAvailable = customerControl.getLicenseQuantityByCode(EXTENSIONS_LICENCE_CODE);
		
		// A positive license allows up to that many. The stored surplus is the excess: 10 licensed
		// and 12 active store 2 alongside 12.
		if(licenseAvailable > 0) {			
			
			if(licenseAvailable < activeQuantity) {			
				surplusRepository.updateSurplusByKeyword(EXTENSIONS_LICENCE_CODE, Math.abs((licenseAvailable - activeQuantity)), activeQuantity);
				alarmService.sendAlarm(EAlarmLevel.HIGH, "cti", MSG_EXTENSIONS_LIMIT, new HashMap<String, String>() {
					
					{
						put("code", EXTENSIONS_LICENCE_CODE);
						put("available", Integer.toString(licenseAvailable));
						put("active", Integer.toString(activeQuantity));
						
					}
				});				
			}
			else {
				// Within the limit, the surplus for this code is cleared.
				surplusRepository.updateSurplusByKeywordToClean(EXTENSIONS_LICENCE_CODE, licenseAvailable);
			}
		}	
		else {
			
			// A zero or negative license gets no allowance: surplus and alarm always follow, e.g.
			// 0 licensed and 5 active store 5, and even 0 active still raises the alarm.
			surplusRepository.updateSurplusByKeyword(EXTENSIONS_LICENCE_CODE, Math.abs((licenseAvailable - activeQuantity)), activeQuantity);
			
			alarmService.sendAlarm(EAlarmLevel.HIGH, "cti", MSG_EXTENSIONS_LIMIT, new HashMap<String, String>() {
				
				{
					put("code", EXTENSIONS_LICENCE_CODE);
					put("available", Integer.toString(licenseAvailable));
					put("active", Integer.toString(activeQuantity));
					
				}
			});				
		}
	}
	
	
	/**
	 * Runs 70 seconds after the previous run ends and uses the console's active call count. Its
	 * branches match VerifyExtensionLimit.
	 */
	@Scheduled(fixedDelay = 70000)
	protected void VerifyActiveCallsLimit() {
				
		final int activeQuantity = getActiveCalls();	
		final int licenseAvailable = customerControl.getLicenseQuantityByCode(SIMULTANEOUS_CALLS_LICENCE_CODE);
		
		if(licenseAvailable > 0) {
			
			if(licenseAvailable < activeQuantity) {
				
				surplusRepository.updateSurplusByKeyword(SIMULTANEOUS_CALLS_LICENCE_CODE, Math.abs((licenseAvailable - activeQuantity)), activeQuantity);
					
				alarmService.sendAlarm(EAlarmLevel.HIGH, "cti", MSG_SIMULTANEOUS_CALLS_LIMIT, new HashMap<String, String>() {
					
					{
						put("code", SIMULTANEOUS_CALLS_LICENCE_CODE);
						put("available", Integer.toString(licenseAvailable));
						put("active", Integer.toString(activeQuantity));
						
					}
				});				
			}
			else {				
				surplusRepository.updateSurplusByKeywordToClean(SIMULTANEOUS_CALLS_LICENCE_CODE, licenseAvailable);				
			}
		}
		else {
			surplusRepository.updateSurplusByKeyword(SIMULTANEOUS_CALLS_LICENCE_CODE, Math.abs((licenseAvailable - activeQuantity)), activeQuantity);
			
			alarmService.sendAlarm(EAlarmLevel.HIGH, "cti", MSG_SIMULTANEOUS_CALLS_LIMIT, new HashMap<String, String>() {
				
				{
					put("code", SIMULTANEOUS_CALLS_LICENCE_CODE);
					put("available", Integer.toString(licenseAvailable));
					put("active", Integer.toString(activeQuantity));
					
				}
			});				
		}
	}	
}
