package com.obroro.cti.ws.configuration;

import com.obroro.cti.ws.event.JCustomSubProtocolWebSocketHandler;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.messaging.simp.config.MessageBrokerRegistry;
import org.springframework.messaging.support.AbstractSubscribableChannel;
import org.springframework.web.socket.WebSocketHandler;
import org.springframework.web.socket.config.annotation.StompEndpointRegistry;
import org.springframework.web.socket.config.annotation.WebSocketMessageBrokerConfigurationSupport;

/**
 * STOMP over a plain WebSocket on /ws. Clients send to /app/..., subscribe to the broker's
 * destinations and to their own under /user. Every session goes through
 * JCustomSubProtocolWebSocketHandler, which registers it and reads its CONNECT.
 */
@Configuration
public class JWebSocketConfiguration extends WebSocketMessageBrokerConfigurationSupport {

    @Override
    protected void registerStompEndpoints(StompEndpointRegistry registry) {
        registry.addEndpoint("/ws").setAllowedOriginPatterns("*");
    }

    @Override
    protected void configureMessageBroker(MessageBrokerRegistry registry) {
        registry.enableSimpleBroker("/customer", "/extension", "/queue", "/system", "/analyzer", "/cdr", "/session");
        registry.setApplicationDestinationPrefixes("/app");
        registry.setUserDestinationPrefix("/user");
    }

    @Bean
    @Override
    public WebSocketHandler subProtocolWebSocketHandler(AbstractSubscribableChannel clientInboundChannel,
            AbstractSubscribableChannel clientOutboundChannel) {
        return new JCustomSubProtocolWebSocketHandler(clientInboundChannel, clientOutboundChannel);
    }
}
