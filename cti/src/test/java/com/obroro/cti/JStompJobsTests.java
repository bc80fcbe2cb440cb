/*
 * End-to-end tests of the server's STOMP jobs, driven through clients from JCtiTestSupport. Each
 * test connects clients with a set of destinations, sends JSON actions to /app/... and waits on a
 * destination for a message of a given type. The wait is often filtered by the handler field,
 * which carries a session id. Most tests begin with sessionId, because later messages are matched
 * against the id it returns. When a test watches another client's lifecycle, the watcher connects
 * first, so it is subscribed before the announcements go out.
 */
package com.obroro.cti;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obroro.cti.customer.JCustomer;
import com.obroro.cti.customer.JCustomerControl;
import com.obroro.cti.commons.dto.JCtiMsg;
import com.obroro.cti.commons.enumerator.ECtiMsgType;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.simp.stomp.StompHeaders;

/**
 * The STOMP jobs on /ws, and the REST job that answers over STOMP.
 */
class JStompJobsTests extends JCtiTestSupport {

    /**
     * Injected so tests can read the server's customer list and post a refresh without going
     * through STOMP.
     */
    @Autowired
    private JCustomerControl customerControl;

    /**
     * The server's id of this client's session, as the session list tells it.
     */
    private String sessionId(Client client) throws InterruptedException {
        // A MSG_TEST on the session manager action is answered to the sender alone on
        // /user/session with a MSG_SESSION_LIST whose handler is the sender's session id; every
        // caller connects with /user/session so that answer can arrive.
        client.send("/app/session/manager/action", "{\"type\":\"MSG_TEST\"}");
        return (String) client.await("/user/session", "MSG_SESSION_LIST").get("handler");
    }

    @Test
    @SuppressWarnings("unchecked")
    void sessionsAreAnnouncedListedToTheSenderAndClosed() throws Exception {
        Client watcher = connect("/session", "/customer", "/user/session");
        Client client = connect("/user/session");
        String id = sessionId(client);
        // The second sessionId call has the watcher ask as well, and the list's content must
        // include the ids of both open sessions.
        assertTrue(((List<String>) client.await("/user/session", "MSG_SESSION_LIST").get("content")).containsAll(List.of(id, sessionId(watcher))));
        // The client's list is sent only to the client, so within the short wait the watcher,
        // though also on /user/session, must get no list whose handler is the client's id.
        assertNull(watcher.await("/user/session", "MSG_SESSION_LIST", m -> id.equals(m.get("handler")), 1));
        assertNotNull(watcher.await("/session", "MSG_CONNECTION", m -> id.equals(m.get("handler")), 10));
        assertNotNull(watcher.await("/customer", "MSG_CUSTOMER_ADD", m -> id.equals(m.get("handler")), 10));

        // Closing the client must lead to both the disconnection and the customer-delete
        // broadcasts, each tagged with its id.
        client.disconnect();
        assertNotNull(watcher.await("/session", "MSG_DISCONNECTION", m -> id.equals(m.get("handler")), 10));
        assertNotNull(watcher.await("/customer", "MSG_CUSTOMER_DELETE", m -> id.equals(m.get("handler")), 10));
        watcher.disconnect();
    }

    @Test
    @SuppressWarnings("unchecked")
    void customersAreUpdatedListedAndRefusedWithoutLicense() throws Exception {
        // The customer-content header travels on the CONNECT frame, and its value becomes the
        // content of this session's customer update.
        StompHeaders headers = new StompHeaders();
        headers.add("customer-content", "agent-7");
        // the update goes out with the CONNECTED frame, before the client itself can subscribe
        Client watcher = connect("/customer");
        Client client = connect(headers, "/customer", "/user/customer", "/user/session");
        String id = sessionId(client);
        assertNotNull(watcher.await("/customer", "MSG_CUSTOMER_UPDATE",
                m -> id.equals(m.get("handler")) && "agent-7".equals(((Map<String, Object>) m.get("content")).get("content")), 10));
        watcher.disconnect();

        // The content is a JSON string holding a second JSON object, so its quotes are escaped for
        // the outer JSON and again for Java; the server reads user ana, extension 101, status busy
        // and content c1 from it.
        client.send("/app/customer/action", "{\"type\":\"MSG_CUSTOMER_UPDATE_ACTION\",\"content\":"
                + "\"{\\\"user\\\":\\\"ana\\\",\\\"extension\\\":\\\"101\\\",\\\"status\\\":\\\"busy\\\",\\\"content\\\":\\\"c1\\\"}\"}");
        // The update is broadcast on /customer, so it is picked out by its user rather than by the
        // handler.
        Map<String, Object> updated = (Map<String, Object>) client.await("/customer", "MSG_CUSTOMER_UPDATE",
                m -> "ana".equals(((Map<String, Object>) m.get("content")).get("user")), 10).get("content");
        assertEquals(List.of("101", "busy", "c1"), List.of(updated.get("extension"), updated.get("status"), updated.get("content")));

        // The status list comes back only to the sender, on /user/customer, and must hold this
        // session's entry carrying the user set just before.
        client.send("/app/customer/action", "{\"type\":\"MSG_CUSTOMER_STATUS_LIST_ACTION\"}");
        List<Map<String, Object>> customers = (List<Map<String, Object>>) client.await("/user/customer", "MSG_CUSTOMER_STATUS_LIST").get("content");
        assertTrue(customers.stream().anyMatch(c -> id.equals(c.get("handler")) && "ana".equals(c.get("user"))));

        // A ping carrying 00017 gets a refusal text as its pong, followed by a payment-required
        // notice, because no licence has been granted.
        client.send("/app/customer/action", "{\"type\":\"MSG_PING\",\"content\":\"00017\"}");
        assertEquals("There is no license for this customer", client.await("/user/customer", "MSG_PONG").get("content"));
        assertNotNull(client.await("/user/customer", "MSG_PAYMENT_REQUIRED"));
        client.disconnect();
    }

    @Test
    void customerThatStopsPingingIsDroppedAtTheRefresh() throws Exception {
        // The watcher also listens on /analyzer, where the ping timeout is reported.
        Client watcher = connect("/customer", "/session", "/analyzer");
        Client client = connect("/user/session");
        String id = sessionId(client);
        JCustomer customer = customerControl.getCustomerList().stream().filter(c -> id.equals(c.getHandler())).findFirst().get();
        // timeOut is private and no setter for it is shown, so reflection sets it to 1; after the
        // 2.5 second sleep the server must have lowered it to 0.
        Field timeOut = JCustomer.class.getDeclaredField("timeOut");
        timeOut.setAccessible(true);
        timeOut.setInt(customer, 1);
        Thread.sleep(2500);
        assertEquals(0, customer.getTimeOut());

        // Posting the refresh straight to JCustomerControl starts the sweep that drops the
        // customer whose timeOut has run out.
        customerControl.postCtiMsg(new JCtiMsg(ECtiMsgType.MSG_CUSTOMER_REFRESH_ACTION));
        // the session is closed right after the notice to its own /user/customer, which may not reach it
        assertNotNull(watcher.await("/analyzer", "MSG_PING_TIMEOUT", m -> id.equals(m.get("handler")), 10));
        assertNotNull(watcher.await("/customer", "MSG_CUSTOMER_DELETE", m -> id.equals(m.get("handler")), 10));
        assertNotNull(watcher.await("/session", "MSG_DISCONNECTION", m -> id.equals(m.get("handler")), 10));
        // The customer must be gone from the list itself, not only announced as deleted.
        assertTrue(customerControl.getCustomerList().stream().noneMatch(c -> id.equals(c.getHandler())));
        watcher.disconnect();
    }

    @Test
    void invalidAndUnknownMessagesAreReportedToTheAnalyzer() throws Exception {
        Client client = connect("/analyzer", "/user/session", "/user/extension");
        String id = sessionId(client);
        // A message without a type is reported to the analyzer as an invalid message, tagged with
        // the sender's session.
        client.send("/app/queue/action", "{\"content\":\"no type\"}");
        assertEquals("Invalid message", client.await("/analyzer", "MSG_ERROR", m -> id.equals(m.get("handler")), 10).get("content"));
        // On the customer channel, an unrecognised type goes to the analyzer as MSG_UNKNOWN with
        // the type name as content; on the extension channel, the same type is answered to the
        // sender as MSG_ERROR.
        client.send("/app/customer/action", "{\"type\":\"MSG_TEST\"}");
        assertEquals("MSG_TEST", client.await("/analyzer", "MSG_UNKNOWN", m -> id.equals(m.get("handler")), 10).get("content"));

        client.send("/app/extension/action", "{\"type\":\"MSG_TEST\"}");
        assertEquals("Unknown message", client.await("/user/extension", "MSG_ERROR").get("content"));
        client.disconnect();
    }

    @Test
    @SuppressWarnings("unchecked")
    void cdrStatusReachesCdrSubscribers() throws Exception {
        Client client = connect("/cdr", "/analyzer");
        // The three fields posted to cdr/status must come back unchanged as the content of both
        // STOMP messages.
        Map<String, String> status = Map.of("channel", "PJSIP/101-00000001", "userField", "field-1", "linkedId", "1700000000.1");
        // The REST post is answered over STOMP with a status broadcast on /cdr and an action
        // report on /analyzer.
        rest.postForLocation(api("cdr/status"), status);
        assertEquals(status, client.await("/cdr", "MSG_CDR_CALL_STATUS").get("content"));
        assertEquals(status, client.await("/analyzer", "MSG_CDR_CALL_STATUS_ACTION").get("content"));
        client.disconnect();
    }

    @Test
    void licenseRefusalReachesTheAnalyzer() throws Exception {
        Client client = connect("/analyzer");
        // The wait is long because the licence service reports its refusal on a schedule: first 5
        // seconds after start, then every 30. A client that connects after one report has to wait
        // for the next.
        assertNotNull(client.await("/analyzer", "MSG_LICENSE_UPDATE_FAILURE", m -> true, 40));
        client.disconnect();
    }
}
