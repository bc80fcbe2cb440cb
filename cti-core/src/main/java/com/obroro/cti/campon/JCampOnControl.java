package com.obroro.cti.campon;

import com.obroro.cti.ami.JAsteriskAmi;
import com.obroro.cti.campon.listener.ICampOnControlListener;
import com.obroro.cti.system.listener.ISystemTools;

import java.util.LinkedHashSet;
import java.util.concurrent.LinkedBlockingDeque;

import javax.annotation.PostConstruct;

import org.asteriskjava.live.ChannelState;
import org.asteriskjava.manager.action.DbDelAction;
import org.asteriskjava.manager.action.DbGetAction;
import org.asteriskjava.manager.action.ManagerAction;
import org.asteriskjava.manager.action.OriginateAction;
import org.asteriskjava.manager.event.DbGetResponseEvent;
import org.asteriskjava.manager.event.HangupEvent;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
@EnableScheduling
public class JCampOnControl implements ICampOnControlListener {

	// filled on the event threads, drained by the scheduled processors
	private final LinkedBlockingDeque<HangupEvent> hangupEventList = new LinkedBlockingDeque<>();
	private final LinkedBlockingDeque<ManagerAction> managerActionList = new LinkedBlockingDeque<>();
	private final LinkedHashSet<String> activeCampOnList = new LinkedHashSet<>();

	@Autowired
	private ISystemTools systemTools;

	@Autowired
	private JAsteriskAmi asteriskAmi;

	/**
	 * The listener is registered before the first refresh.
	 */
	@PostConstruct
	private void init() {
		// Insere uma interface para receber os retornos do DBGetResponse Event.
		asteriskAmi.setCampOnListener(this);

		// Atualiza todo o a lista de camp-on ativo no Asterisk na primeira execução
		updateCampOnActive();
	}

	@Override
	public void onHangupEvent(HangupEvent hangupEvent) {
		// Insere todo os hangup na lista.
		hangupEventList.add(hangupEvent);
	}

	@Override
	public void onDbGetResponseEvent(DbGetResponseEvent dbGetResponseEvent) {
		switch (dbGetResponseEvent.getFamily()) {
		case "leucocampon":
			// The value holds the caller's dial channel and the key holds the target extension. If
			// either is null or empty, nothing is queued.
			String source = dbGetResponseEvent.getVal() != null && !dbGetResponseEvent.getVal().isEmpty()
					? dbGetResponseEvent.getVal() : "";
			String target = dbGetResponseEvent.getKey() != null && !dbGetResponseEvent.getKey().isEmpty()
					? dbGetResponseEvent.getKey() : "";
			if (!source.isEmpty() && !target.isEmpty()) {
				// Após ativar o camp-on o rascunho em config deve ser excluido.
				DbDelAction dbDelActionSource = new DbDelAction();
				dbDelActionSource.setFamily("leucocampon/config");
				dbDelActionSource.setKey(systemTools.extractExtensionFromDeviceDialChannel(source));
				managerActionList.add(dbDelActionSource);

				// Após ativar o camp-on a ativo em leucocampon deve ser excluido.
				DbDelAction dbDelActionTarget = new DbDelAction();
				dbDelActionTarget.setFamily("leucocampon");
				dbDelActionTarget.setKey(target);
				managerActionList.add(dbDelActionTarget);

				OriginateAction originateAction = new OriginateAction();
				originateAction.setChannel(source);
				originateAction.setContext("from-internal");
				originateAction.setExten(target);
				originateAction.setPriority(1);
				// The originate rings the source channel, then dials the target in from-internal,
				// showing "Camp-On" and the source extension as caller ID. The timeout is in
				// milliseconds, so 30000 is 30 s.
				originateAction.setCallerId(
						" \"Camp-On\" <" + systemTools.extractExtensionFromDeviceDialChannel(source) + ">");
				originateAction.setTimeout(30000L);
				originateAction.setActionId("123");
				managerActionList.add(originateAction);
			}
			break;
		}
	}

	@Scheduled(fixedDelay = 50)
	synchronized protected void processHangup() {
		if (hangupEventList.size() > 0) {
			HangupEvent hangupEvent = hangupEventList.removeFirst();
			String extension = systemTools.extractExtensionFromChannel(hangupEvent.getChannel());

			// Only a hangup in channel state 6 (up) on an extension with an active camp-on
			// triggers a lookup. Removing the extension stops repeated hangups from queuing more
			// lookups until the 35 s refresh adds it back.
			if (activeCampOnList.contains(extension) && hangupEvent.getChannelState() == ChannelState.UP.getStatus()) {
				activeCampOnList.remove(extension);
				DbGetAction dbGetCampOnAction = new DbGetAction();
				dbGetCampOnAction.setFamily("leucocampon");
				dbGetCampOnAction.setKey(extension);
				managerActionList.add(dbGetCampOnAction);
			}
		}
	}

	@Scheduled(fixedDelay = 530)
	synchronized protected void processCampOn() {
		if (managerActionList.size() > 0) {
			ManagerAction ma = managerActionList.removeFirst();

			// Dispatch is by simple class name. Any other action type is dequeued and dropped
			// without being sent.
			switch (ma.getClass().getSimpleName()) {
			case "DbDelAction":
			case "DbGetAction":
			case "OriginateAction":
				asteriskAmi.sendAction(ma);
				break;
			}
		}
	}

	/**
	 * This only adds, so extensions leave the set only through processHangup.
	 */
	public void updateCampOnActive() {
		for (String extensionCampOn : systemTools.getExtensionCampOnList())
			activeCampOnList.add(extensionCampOn);
	}

	@Scheduled(fixedDelay = 35000)
	synchronized protected void autoUpdateCampOnActive() {
		updateCampOnActive();
	}

}
