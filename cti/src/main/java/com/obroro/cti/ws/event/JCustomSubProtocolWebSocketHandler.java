/*
 * Extends Spring's sub-protocol WebSocket handler so that the session handler service sees each
 * session's connect and close and each message the handler gets before the standard handling runs.
 * Connection events register or unregister the session by id. Messages are checked for the connect
 * acknowledgement, which carries the client's original connect headers.
 */
package com.obroro.cti.ws.event;

import com.obroro.cti.ws.services.JWsAnalyzerService;
import com.obroro.cti.ws.services.JWsCustomerService;
import com.obroro.cti.ws.services.JWsSessionHandlerService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.MessagingException;
import org.springframework.messaging.SubscribableChannel;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.messaging.SubProtocolWebSocketHandler;

public class JCustomSubProtocolWebSocketHandler extends SubProtocolWebSocketHandler {

    @Autowired
    private JWsAnalyzerService analyzerService;

    @Autowired
    private JWsCustomerService customerService;

    @Autowired
    private JWsSessionHandlerService sessionHandlerService;

    /**
     * Logger
     */
    private static final Logger log = LoggerFactory.getLogger(JCustomSubProtocolWebSocketHandler.class);

    /**
     * Construtor
     *
     * @param clientInboundChannel
     * @param clientOutboundChannel
     */
    public JCustomSubProtocolWebSocketHandler(MessageChannel clientInboundChannel, SubscribableChannel clientOutboundChannel) {
        super(clientInboundChannel, clientOutboundChannel);
    }

    /**
     * Interceptador de mensagens
     *
     * @param msg Mensagem recebida
     * @throws org.springframework.messaging.MessagingException Erro
     */
    @Override
    public void handleMessage(Message<?> msg) throws MessagingException {
        // updateSession runs before the message is passed on. It only acts on CONNECT_ACK
        // messages: it reads the customer-content native header of the original connect frame and
        // posts it as a customer update for that session.
        sessionHandlerService.updateSession(msg);
        super.handleMessage(msg);
    }

    /**
     * Interceptador de eventos (Interceptação Pós-Conexão)
     *
     * @param session Sessão Websocket
     */
    @Override
    public void afterConnectionEstablished(WebSocketSession session) {
        // Any exception, including one from the superclass, is logged as a warning and swallowed,
        // so a failed setup does not propagate to the WebSocket container.
        try {
            log.info("AFTER CONNECTION ESTABLISHED: {}", session.getId());
            // Registering announces the connection on /session, stores the session by id and posts
            // a customer-add message, all before the superclass starts sub-protocol handling.
            sessionHandlerService.registerSession(session);
            super.afterConnectionEstablished(session);
        } catch (Exception ex) {
            log.warn("Can't get event after connection established");
        }
    }

    /**
     * Interceptador de eventos (Interceptação Pós-Desconexão)
     *
     * @param session Sessão Websocket
     * @param status Close Status
     */
    @Override
    public void afterConnectionClosed(WebSocketSession session, CloseStatus status) {
        try {
            log.info("AFTER DISCONNECTION: {} - {}", session.getId(), status.toString());
            // An id that is no longer in the map only produces an error log. A session already
            // removed by a forced disconnection therefore gets no second set of disconnect and
            // delete notices.
            sessionHandlerService.unregisterSession(session.getId());
            super.afterConnectionClosed(session, status);
        } catch (Exception e) {
            log.warn("Can't get event after disconnection");
        }
    }
}
