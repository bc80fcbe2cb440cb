package com.obroro.cti.ws.services;

import com.google.gson.Gson;
import com.obroro.cti.commons.dto.JCtiMsg;
import com.obroro.cti.commons.enumerator.ECtiMsgType;
import com.obroro.cti.customer.JCustomer;
import com.obroro.cti.customer.JCustomerControl;
import com.obroro.cti.ws.utils.JWsUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageHeaders;
import org.springframework.messaging.simp.SimpMessageSendingOperations;
import org.springframework.messaging.simp.SimpMessageType;
import org.springframework.messaging.simp.stomp.StompHeaderAccessor;
import org.springframework.messaging.support.GenericMessage;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.web.socket.WebSocketSession;

@Service
@EnableScheduling
public class JWsSessionHandlerService {

    @Autowired
    private JCustomerControl customerControl;

    @Autowired
    private JWsAnalyzerService analyzerService;

    @Autowired
    private SimpMessageSendingOperations messagingTemplate;

    /**
     * Map de Sessões websocket
     */
    private final Map<String, WebSocketSession> sessionMap;

    /**
     * List de Id de Sessões websocket
     */
    private final List<String> sessionIdList;

    /**
     * Lista de mensagens na fila para processamento
     */
    private final LinkedList<JCtiMsg> sessionList = new LinkedList<>();

    /**
     * Logger
     */
    private static final Logger log = LoggerFactory.getLogger(JWsSessionHandlerService.class);

    /**
     * Construtor
     */
    public JWsSessionHandlerService() {
        // Reused buffer for session-id snapshots. It is only filled from process(), which is
        // synchronized.
        this.sessionIdList = new ArrayList<>();
        // Concurrent map, because registration, removal and the scheduled snapshot run on
        // different threads.
        this.sessionMap = new ConcurrentHashMap<>();
    }

    /**
     * Atualiza sessão websocket
     *
     * @param msg Mensage com header
     */
    public void updateSession(Message<?> msg) {
        MessageHeaders headers = msg.getHeaders();
        if (headers != null) {
            // Only a CONNECT_ACK carries "simpConnectMessage", the client's original CONNECT
            // frame, which holds the native headers the client sent.
            SimpMessageType type = headers.get("simpMessageType", SimpMessageType.class);
            if (type != null && type.equals(SimpMessageType.CONNECT_ACK)) {
                for (Map.Entry<String, Object> entry : headers.entrySet()) {
                    if (entry.getKey().equals("simpConnectMessage")) {
                        StompHeaderAccessor accessor = StompHeaderAccessor.wrap((GenericMessage) entry.getValue());
                        String customerContent = accessor.getFirstNativeHeader("customer-content");
                        // Without a "customer-content" header nothing is posted. The loop still
                        // stops at the first matching key.
                        if (customerContent != null) {
                            JCustomer customer = new JCustomer();
                            customer.setContent(customerContent);
                            // The update is keyed by the STOMP session id, with the JCustomer
                            // serialized to JSON as its payload.
                            JCtiMsg ctiMsg = new JCtiMsg(ECtiMsgType.MSG_CUSTOMER_UPDATE_ACTION, accessor.getSessionId(), new Gson().toJson(customer));
                            customerControl.postCtiMsg(ctiMsg);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Registra sessão websocket
     *
     * @param session Sessão websocket
     */
    public void registerSession(WebSocketSession session) {
        // The connection notice goes out before the session enters the map, so "/session"
        // listeners see it before any session list can include the id.
        this.notifyMsgConnection(session.getId());
        sessionMap.put(session.getId(), session);
        customerControl.postCtiMsg(new JCtiMsg(ECtiMsgType.MSG_CUSTOMER_ADD, session.getId()));
    }

    /**
     * Remove sessão websocket
     *
     * @param sessionId Id de sessão websocket
     */
    public void unregisterSession(String sessionId) {
        // Null, empty or unknown ids only log. Once a first call has removed a session, later
        // calls for the same id do nothing else.
        if (sessionId == null || sessionId.isEmpty() || !sessionMap.containsKey(sessionId)) {
            log.error("Session not found: {}", sessionId);
            return;
        }
        try {
            WebSocketSession session = sessionMap.get(sessionId);
            session.close();
            // A session whose close handshake is under way still reports open, so a close that
            // returns counts as done. On IOException the session stays in the map. Only the call
            // that removes it sends the disconnect and delete notices.
            if (sessionMap.remove(sessionId) != null) {
                this.notifyMsgDisconnection(session.getId());
                customerControl.postCtiMsg(new JCtiMsg(ECtiMsgType.MSG_CUSTOMER_DELETE, sessionId));
            }
        } catch (IOException ex) {
            log.warn("Can't remove session: {}", sessionId);
        }
    }

    /**
     * @return List uma list com todos os IDs de sessão abertos
     */
    private List<String> getSessionIdList() {
        // Returns the same list instance, refilled from the map on every call.
        sessionIdList.clear();
        sessionIdList.addAll(sessionMap.keySet());
        return sessionIdList;
    }

    /**
     * Monta mensagem de notificação de nova conexão websocket
     *
     * @param handler Handler da conexâo (SessionId)
     */
    private void notifyMsgConnection(String handler) {
        JCtiMsg ctiMsg = new JCtiMsg(ECtiMsgType.MSG_CONNECTION, handler);
        analyzerService.notifyCtiMsg(ctiMsg);
        messagingTemplate.convertAndSend("/session", ctiMsg);
    }

    /**
     * Monta mensagem de notificação de nova desconexão websocket
     *
     * @param handler Handler da desconexâo (SessionId)
     */
    private void notifyMsgDisconnection(String handler) {
        JCtiMsg ctiMsg = new JCtiMsg(ECtiMsgType.MSG_DISCONNECTION, handler);
        analyzerService.notifyCtiMsg(ctiMsg);
        messagingTemplate.convertAndSend("/session", ctiMsg);
    }

    /**
     * Monta mensagem de notificação de uma lista de conexões websocket
     *
     * @param handler Handler da conexão (SessionId)
     * @param sessionList Session List
     */
    private void notifyMsgSessionList(String handler, List<String> sessionList) {
        // The analyzer gets every session list. The websocket reply goes only to the requesting
        // session.
        JCtiMsg ctiMsg = new JCtiMsg(ECtiMsgType.MSG_SESSION_LIST, handler, sessionList);
        analyzerService.notifyCtiMsg(ctiMsg);
        if (ctiMsg.getHandler() != null) {
            messagingTemplate.convertAndSendToUser(ctiMsg.getHandler(), "/session", ctiMsg, JWsUtils.createWsMessageHeaders(ctiMsg.getHandler()));
        } else {
            log.error("Can't send message to user because ctiMsg handler is null");
        }
    }

    /**
     * Método que coloca mensagem na fila para ser processado
     *
     * @param ctiMsg Mensagem CTI
     */
    public synchronized void postCtiMsg(JCtiMsg ctiMsg) {
        // Only MSG_SESSION_LIST_ACTION is queued; any other type is silently ignored. Shares the
        // monitor with process(), so the LinkedList is never touched concurrently.
        switch (ctiMsg.getType()) {
            case MSG_SESSION_LIST_ACTION:
                sessionList.add(ctiMsg);
                break;
        }
    }

    /**
     * Processamento da fila de mensagens
     */
    @Scheduled(fixedDelay = 5)
    protected synchronized void process() {
        JCtiMsg ctiMsg;
        // Handles at most one request per run, with 5 ms between the end of one run and the start
        // of the next. Ten queued requests therefore take at least 45 ms beyond their own run
        // time.
        if (sessionList.size() > 0) {
            ctiMsg = sessionList.removeFirst();
            switch (ctiMsg.getType()) {
                case MSG_SESSION_LIST_ACTION:
                    notifyMsgSessionList(ctiMsg.getHandler(), this.getSessionIdList());
                    break;
            }
        }
    }
}
