/*
 * Checks the push-token jobs end to end. REST calls go to the running service, a client on
 * "/analyzer" receives the messages the service publishes, and Pbx.astdb() is polled until the PBX
 * database reflects each change. The two wake-up tests first register REGISTRATION and then inject
 * a device-state event for that extension. The failure test stops the push server process and, in
 * its finally block, restarts the helper processes so that later tests find them running again.
 */
package com.obroro.cti;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * The push jobs, with the Asterisk and push-notification stand-ins.
 */
class JPushJobsTests extends JCtiTestSupport {

    /**
     * Shared registration payload; it is compared as a whole against published message content, so
     * its keys must match exactly what the service echoes back.
     */
    private static final Map<String, String> REGISTRATION = Map.of("extension", "9201", "platform", "android",
            "callToken", "call-token-1", "wakeUpToken", "wake-token-1");

    @Test
    void tokenIsRegisteredAndUnregisteredInTheAstDb() throws Exception {
        // The client connects before the request so its subscription already exists when the
        // register messages are published.
        Client client = connect("/analyzer");
        assertEquals(HttpStatus.OK, rest.postForEntity(api("push/token/register"), REGISTRATION, Void.class).getStatusCode());
        assertEquals(REGISTRATION, client.await("/analyzer", "MSG_PUSH_ACTION_REGISTER").get("content"));
        assertEquals(REGISTRATION, client.await("/analyzer", "MSG_PUSH_REGISTER").get("content"));
        // The database write lands after the HTTP answer, so this polls for the raw key before
        // reading the individual fields.
        assertTrue(eventually(() -> Pbx.astdb().containsKey("/AMPUSER/9201/push/raw")));
        Map<String, String> astdb = Pbx.astdb();
        // Stored values keep surrounding double quotes. Pairing the four values into a two-entry
        // map checks them in one assertion; Map.of throws on a duplicate key, so the paired values
        // must differ.
        assertEquals(Map.of("\"9201\"", "\"android\"", "\"call-token-1\"", "\"wake-token-1\""), Map.of(
                astdb.get("/AMPUSER/9201/push/extension"), astdb.get("/AMPUSER/9201/push/platform"),
                astdb.get("/AMPUSER/9201/push/callToken"), astdb.get("/AMPUSER/9201/push/wakeUpToken")));

        // An empty platform is refused with 400.
        assertEquals(HttpStatus.BAD_REQUEST, rest.postForEntity(api("push/token/register"),
                Map.of("extension", "9201", "platform", "", "callToken", "c", "wakeUpToken", "w"), Void.class).getStatusCode());

        rest.postForEntity(api("push/token/unregister"), Map.of("extension", "9201"), Void.class);
        assertEquals(Map.of("extension", "9201"), client.await("/analyzer", "MSG_PUSH_UNREGISTER").get("content"));
        // Unregistering must remove every key under the extension's prefix, not only the push
        // keys.
        assertTrue(eventually(() -> Pbx.astdb().keySet().stream().noneMatch(key -> key.startsWith("/AMPUSER/9201/"))));
        client.disconnect();
    }

    @Test
    void tokenTestAnswers() {
        assertEquals("Token test", rest.postForObject(api("push/token/test"), Map.of(), Map.class).get("data"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void unavailableDeviceIsWokenThroughThePushServer() throws Exception {
        Client client = connect("/analyzer");
        rest.postForEntity(api("push/token/register"), REGISTRATION, Void.class);
        assertTrue(eventually(() -> Pbx.astdb().containsKey("/AMPUSER/9201/push/raw")));
        // Marking the registered device UNAVAILABLE is what triggers the wake-up through the push
        // server.
        Pbx.event(Map.of("Event", "DeviceStateChange", "Device", "PJSIP/9201", "State", "UNAVAILABLE"));
        Map<String, Object> answer = (Map<String, Object>) client.await("/analyzer", "MSG_PUSH_WAKEUP").get("content");
        // The woken entry carries only the extension, platform and wake-up token; the call token
        // is left out.
        assertEquals(Map.of("extension", "9201", "platform", "android", "wakeUpToken", "wake-token-1"), answer.get("woken"));
        client.disconnect();
    }

    @Test
    @SuppressWarnings("unchecked")
    void failedWakeUpIsReported() throws Exception {
        Client client = connect("/analyzer");
        rest.postForEntity(api("push/token/register"), REGISTRATION, Void.class);
        assertTrue(eventually(() -> Pbx.astdb().containsKey("/AMPUSER/9201/push/raw")));
        // pkill -f matches the push server script on its command line; waitFor makes sure it is
        // gone before the event is sent.
        new ProcessBuilder("pkill", "-f", "stubs/push/push.py").start().waitFor();
        try {
            Pbx.event(Map.of("Event", "DeviceStateChange", "Device", "PJSIP/9201", "State", "UNAVAILABLE"));
            Map<String, Object> failure = (Map<String, Object>) client.await("/analyzer", "MSG_PUSH_WAKEUP").get("content");
            // Only the presence of an error message is checked, not its text.
            assertNotNull(((Map<String, Object>) failure.get("throwable")).get("message"));
        } finally {
            // Runs even when an assertion fails, so the push server is back for any test that
            // follows.
            new ProcessBuilder("../stubs/start").inheritIO().start().waitFor();
            client.disconnect();
        }
    }
}
