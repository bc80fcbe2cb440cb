/*
 * Base class for the integration tests: one Spring Boot context on a random port, with helpers for
 * REST calls under /api/v1/, JDBC templates over both data sources, STOMP clients that record
 * every message they receive, a polling wait, and Pbx, which drives the Asterisk stub over its
 * HTTP control entry. A test usually sets PBX state through Pbx, calls the program by REST or
 * STOMP, then polls with eventually or Client.await, because results arrive after the triggering
 * call returns. Pbx.state changes last beyond the test that makes them, so several tests put them
 * back in finally blocks.
 */
package com.obroro.cti;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Type;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.sql.DataSource;
import javax.websocket.ContainerProvider;
import javax.websocket.WebSocketContainer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.messaging.converter.CompositeMessageConverter;
import org.springframework.messaging.converter.MappingJackson2MessageConverter;
import org.springframework.messaging.converter.StringMessageConverter;
import org.springframework.messaging.simp.stomp.StompFrameHandler;
import org.springframework.messaging.simp.stomp.StompHeaders;
import org.springframework.messaging.simp.stomp.StompSession;
import org.springframework.messaging.simp.stomp.StompSessionHandlerAdapter;
import org.springframework.web.socket.WebSocketHttpHeaders;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.messaging.WebSocketStompClient;

/**
 * The program as it is started, on a random port, against the MariaDB databases and the
 * stand-ins that stubs/start runs. One context serves every test class.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class JCtiTestSupport {

    /** Large enough for an exception's stack trace, which the analyzer receives. */
    private static final int MESSAGE_SIZE_LIMIT = 1024 * 1024;

    /**
     * The port the embedded server got for this context; connect builds the WebSocket URL from it.
     */
    @LocalServerPort
    protected int port;

    /**
     * Spring Boot points this template at the running server, so the relative paths from api()
     * reach the program.
     */
    @Autowired
    protected TestRestTemplate rest;

    /**
     * The qualifier picks the DataSource bean by name, since more than one is present; the
     * collector one below works the same way.
     */
    @Autowired
    @Qualifier("asteriskDataSource")
    private DataSource asteriskDataSource;

    @Autowired
    @Qualifier("collectorDataSource")
    private DataSource collectorDataSource;

    /**
     * A new template on each call; JdbcTemplate keeps no state beyond its data source, so nothing
     * is lost between calls.
     */
    protected JdbcTemplate asterisk() {
        return new JdbcTemplate(asteriskDataSource);
    }

    protected JdbcTemplate collector() {
        return new JdbcTemplate(collectorDataSource);
    }

    /**
     * Every REST helper prefixes paths this way, for example api("system/ping") gives
     * /api/v1/system/ping.
     */
    protected String api(String path) {
        return "/api/v1/" + path;
    }

    /**
     * The raw Map has the JResponse shape, so callers read get("data") or get("errors"); the cast
     * to Map<String, Object> is unchecked.
     */
    @SuppressWarnings("unchecked")
    protected Map<String, Object> get(String path) {
        return rest.getForObject(api(path), Map.class);
    }

    /**
     * Returns the whole ResponseEntity so tests can check status codes such as 412 as well as the
     * body; a null body sends a request without one.
     */
    protected ResponseEntity<Map> exchange(String path, HttpMethod method, Object body) {
        return rest.exchange(api(path), method, new HttpEntity<>(body), Map.class);
    }

    /**
     * Connects with empty CONNECT headers.
     */
    protected Client connect(String... destinations) throws Exception {
        return connect(new StompHeaders(), destinations);
    }

    /**
     * A STOMP client on /ws, subscribed to the destinations before this returns.
     */
    protected Client connect(StompHeaders connectHeaders, String... destinations) throws Exception {
        // The container's text buffer and the STOMP client's inbound limit are both raised, since
        // either limit alone would still reject a larger frame.
        WebSocketContainer container = ContainerProvider.getWebSocketContainer();
        container.setDefaultMaxTextMessageBufferSize(MESSAGE_SIZE_LIMIT);
        WebSocketStompClient stompClient = new WebSocketStompClient(new StandardWebSocketClient(container));
        stompClient.setInboundMessageSizeLimit(MESSAGE_SIZE_LIMIT);
        // The string converter comes first, so String bodies from send go out as text unchanged;
        // received bodies are asked for as Map, which only Jackson converts.
        stompClient.setMessageConverter(new CompositeMessageConverter(
                List.of(new StringMessageConverter(), new MappingJackson2MessageConverter())));
        // Blocks up to 10 seconds for the connection and throws a TimeoutException after that; the
        // empty adapter does nothing on session or transport errors.
        StompSession session = stompClient.connect("ws://127.0.0.1:" + port + "/ws", new WebSocketHttpHeaders(),
                connectHeaders, new StompSessionHandlerAdapter() {
                }).get(10, TimeUnit.SECONDS);
        // Subscriptions go out in argument order on this session; with no destinations the client
        // still connects, which serves a test that needs only its CONNECT headers.
        Client client = new Client(session);
        for (String destination : destinations) {
            client.subscribe(destination);
        }
        // the subscriptions reach the broker before any message is sent
        Thread.sleep(300);
        return client;
    }

    /**
     * Keeps every message that reaches it, with its destination.
     */
    protected static class Client {

        /**
         * Public so tests can use the session directly.
         */
        public final StompSession session;
        /**
         * Copy-on-write because frames are added on STOMP client threads while await iterates on
         * the test thread; each iteration sees a snapshot and cannot throw
         * ConcurrentModificationException.
         */
        private final List<Map<String, Object>> messages = new CopyOnWriteArrayList<>();

        Client(StompSession session) {
            this.session = session;
        }

        /**
         * One handler per destination, each recording frames under its own destination name.
         */
        void subscribe(String destination) {
            session.subscribe(destination, new StompFrameHandler() {
                @Override
                public Type getPayloadType(StompHeaders headers) {
                    // Asks the converters for a Map, so only bodies that are JSON objects convert.
                    return Map.class;
                }

                @Override
                @SuppressWarnings("unchecked")
                public void handleFrame(StompHeaders headers, Object payload) {
                    // A copy gets the destination added, so await can tell the same message type
                    // apart on different subscriptions; a payload field named destination is
                    // overwritten.
                    Map<String, Object> message = new java.util.HashMap<>((Map<String, Object>) payload);
                    message.put("destination", destination);
                    messages.add(message);
                }
            });
        }

        /**
         * The JSON string goes out unchanged as the frame body through the string converter.
         */
        public void send(String destination, String json) {
            session.send(destination, json);
        }

        /**
         * The first message of that type on that destination matching the predicate, waiting up
         * to the given seconds; null when none came.
         */
        public Map<String, Object> await(String destination, String type, Predicate<Map<String, Object>> predicate,
                int seconds) throws InterruptedException {
            // The deadline is in milliseconds: seconds 10 gives now plus 10000, and 1000L keeps
            // the product a long.
            long end = System.currentTimeMillis() + seconds * 1000L;
            // The do-while scans at least once, so seconds 0 still checks messages already
            // received. Messages are scanned oldest first and never removed, so the same earliest
            // match is returned again by later calls unless the predicate excludes it.
            do {
                for (Map<String, Object> message : messages) {
                    // Calling equals on the arguments means a message lacking destination or type
                    // simply does not match.
                    if (destination.equals(message.get("destination")) && type.equals(message.get("type"))
                            && predicate.test(message)) {
                        return message;
                    }
                }
                Thread.sleep(50);
            } while (System.currentTimeMillis() < end);
            return null;
        }

        /**
         * Any message of that type on that destination within 10 seconds; callers that call get on
         * the result throw a NullPointerException when nothing came.
         */
        public Map<String, Object> await(String destination, String type) throws InterruptedException {
            return await(destination, type, message -> true, 10);
        }

        /**
         * Recorded messages stay in the list after the disconnect.
         */
        public void disconnect() {
            session.disconnect();
        }
    }

    /**
     * Waits up to ten seconds for the condition.
     */
    protected static boolean eventually(BooleanSupplier condition) throws InterruptedException {
        // Fixed 10-second budget, polled every 50 ms; a condition true at the first check returns
        // without sleeping, and the condition is checked once more after the deadline before false
        // is returned.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(50);
        }
        return true;
    }

    /**
     * The control entry of the Asterisk stand-in (stubs/asterisk/asterisk.py).
     */
    protected static class Pbx {

        /**
         * One HTTP client and one mapper shared by every control call.
         */
        private static final HttpClient HTTP = HttpClient.newHttpClient();
        private static final ObjectMapper JSON = new ObjectMapper();

        private static String call(String method, String path, Object body) {
            try {
                HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:8088/control/" + path))
                        .method(method, body == null ? HttpRequest.BodyPublishers.noBody()
                                : HttpRequest.BodyPublishers.ofString(JSON.writeValueAsString(body)))
                        .build();
                // The body is returned whatever the HTTP status is.
                return HTTP.send(request, HttpResponse.BodyHandlers.ofString()).body();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        /** Replaces the parts of the PBX state that the map names. */
        public static void state(Map<String, Object> parts) {
            call("POST", "state", parts);
        }

        /**
         * Binds the JSON of a GET to the given type; parse errors become IllegalStateException as
         * well.
         */
        private static <T> T read(String path, Class<T> type) {
            try {
                return JSON.readValue(call("GET", path, null), type);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @SuppressWarnings("unchecked")
        public static Map<String, String> astdb() {
            // Reads the whole state and takes its astdb part, keyed by full paths such as
            // /DND/101; a state with no astdb part gives null.
            return (Map<String, String>) read("state", Map.class).get("astdb");
        }

        /** Sends one AMI event, given by its headers. */
        public static void event(Map<String, String> headers) {
            call("POST", "event", headers);
        }

        /** The AMI actions received since the last clear, each by its headers in lower case. */
        @SuppressWarnings("unchecked")
        public static List<Map<String, Object>> actions() {
            // Jackson yields a raw list of maps; the cast to Map<String, Object> elements is
            // unchecked.
            return read("actions", List.class);
        }

        /**
         * True when any recorded action holds every given header with an equal value; extra
         * headers on the action are ignored. Keys must be in lower case, and values compare by
         * equals, so a number in the recorded JSON does not match a String.
         */
        public static boolean received(Map<String, Object> headers) {
            return actions().stream().anyMatch(action -> action.entrySet().containsAll(headers.entrySet()));
        }

        /**
         * Later received checks then see only actions recorded after this call.
         */
        public static void clearActions() {
            call("DELETE", "actions", null);
        }
    }
}
