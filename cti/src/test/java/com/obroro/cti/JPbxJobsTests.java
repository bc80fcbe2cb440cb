/*
 * Tests the program's PBX work against the Asterisk stub. Each test sets PBX state or sends AMI
 * events through Pbx, triggers the program by REST, by STOMP or by calling a private method
 * through ReflectionTestUtils, then polls the stub's AstDB, its recorded actions or the STOMP
 * messages until the expected result shows. Pbx.state replaces whole parts, so setting astdb drops
 * every key not named. Several tests put back the channels, queues, DND settings or credentials
 * they change, some in finally blocks.
 */
package com.obroro.cti;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obroro.cti.ami.JAsteriskAmi;
import com.obroro.cti.api.services.impl.JBlackNumberServiceImpl;
import com.obroro.cti.database.asterisk.repositories.IQueueRepository;
import com.obroro.cti.dnd.JDndControl;
import com.obroro.cti.system.listener.impl.JSystemTools;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.asteriskjava.manager.ManagerConnectionState;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.messaging.simp.stomp.StompHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The jobs that go through the PBX, with the Asterisk stand-in as the PBX.
 */
@ExtendWith(OutputCaptureExtension.class)
class JPbxJobsTests extends JCtiTestSupport {

    /**
     * These beans are used to call private methods such as managerBlackList, init and
     * recycleAmiConnection at a moment the test chooses.
     */
    @Autowired
    private JBlackNumberServiceImpl blackNumberService;

    @Autowired
    private JDndControl dndControl;

    @Autowired
    private JAsteriskAmi asteriskAmi;

    @Autowired
    private JSystemTools systemTools;

    /**
     * Gives the queue 400 row that getQueueDinamic needs.
     */
    @Autowired
    private IQueueRepository queueRepository;

    @Test
    @SuppressWarnings("unchecked")
    void blacklistIsKeptInTheAstDb() throws Exception {
        // Replaces the AstDB with two entries: 5550000 holds a value that is not JSON, and 5559999
        // a JSON entry whose timeCreated 1000 plus timeExpiration 60000 is far behind the current
        // clock.
        Pbx.state(Map.of("astdb", Map.of("/blacklist/5550000", "kept by hand",
                "/blacklist/5559999", "{\"number\":\"5559999\",\"descr\":\"old\",\"timeCreated\":1000,\"timeExpiration\":60000}")));
        // The AstDB write is polled because it can land after the response.
        assertEquals(HttpStatus.OK, exchange("blacklist", HttpMethod.POST,
                Map.of("number", "5551234", "descr", "spam", "timeExpiration", 60000)).getStatusCode());
        assertTrue(eventually(() -> Pbx.astdb().containsKey("/blacklist/5551234")));
        // The entry is picked by number, since the list also holds the other entries.
        Map<String, Object> entry = ((List<Map<String, Object>>) get("blacklist").get("data")).stream()
                .filter(e -> "5551234".equals(e.get("number"))).findFirst().get();
        // tmp comes back true, and descr and timeExpiration as posted.
        assertEquals(List.of(true, "spam", 60000), List.of(entry.get("tmp"), entry.get("descr"), entry.get("timeExpiration")));
        // timeCreated comes from the server's clock, checked to within a minute of the test's.
        assertTrue(Math.abs(System.currentTimeMillis() - ((Number) entry.get("timeCreated")).longValue()) < 60000);

        // Saving 5550000 again is refused with 412 and one error string; deleting it fails as
        // well, and deleting an absent number reports NOT FOUND instead.
        ResponseEntity<Map> notSaved = exchange("blacklist", HttpMethod.POST, Map.of("number", "5550000", "descr", "again"));
        assertEquals(HttpStatus.PRECONDITION_FAILED, notSaved.getStatusCode());
        assertEquals(List.of("NUMBER NOT SAVED"), notSaved.getBody().get("errors"));
        assertEquals(List.of("NUMBER NOT DELETED"), exchange("blacklist/5550000", HttpMethod.DELETE, null).getBody().get("errors"));
        assertEquals(List.of("NUMBER NOT FOUND"), exchange("blacklist/5554444", HttpMethod.DELETE, null).getBody().get("errors"));
        assertEquals(HttpStatus.OK, exchange("blacklist/5551234", HttpMethod.DELETE, null).getStatusCode());
        assertTrue(eventually(() -> !Pbx.astdb().containsKey("/blacklist/5551234")));

        // Runs the expiry job now: the old JSON entry goes, while the non-JSON entry stays.
        ReflectionTestUtils.invokeMethod(blackNumberService, "managerBlackList");
        assertTrue(eventually(() -> !Pbx.astdb().containsKey("/blacklist/5559999")));
        assertTrue(Pbx.astdb().containsKey("/blacklist/5550000"));
    }

    @Test
    void campOnOriginatesFromTheWaitingCallerWhenTheTargetHangsUp() throws Exception {
        // The AstDB holds the camp-on entries linking 102 and 101, replacing anything else there.
        Pbx.state(Map.of("astdb", Map.of("/leucocampon/config/102", "101", "/leucocampon/101", "PJSIP/102")));
        Pbx.clearActions();
        // Posted before the hangup, so the program has read the camp-on entries when PJSIP/101
        // hangs up.
        rest.postForLocation(api("campon/update"), null);
        // A hangup of a PJSIP/101 channel in state 6 sets off the camp-on.
        Pbx.event(Map.of("Event", "Hangup", "Channel", "PJSIP/101-00000001", "ChannelState", "6", "Uniqueid", "1.1"));
        // The Originate must come from PJSIP/102 to exten 101 in from-internal with caller id
        // "Camp-On" <102>.
        assertTrue(eventually(() -> Pbx.received(Map.of("action", "Originate", "channel", "PJSIP/102",
                "exten", "101", "context", "from-internal", "callerid", "\"Camp-On\" <102>"))));
        // Checked once, right after the Originate is seen, so both camp-on entries must already be
        // deleted.
        assertTrue(Pbx.astdb().isEmpty());
    }

    @Test
    void extensionStateAndInfoComeFromThePbx() {
        // 101 is idle; an unknown extension gives an error list instead of data.
        assertEquals(Map.of("extension", "101", "status", "idle"), get("extensions/status?extension=101").get("data"));
        assertEquals(List.of("EXTENSION STATUS NOT FOUND"), get("extensions/status?extension=9999").get("errors"));
        // The list is compared in order: 101 on pjsip online, then 102 on sip offline.
        assertEquals(List.of(Map.of("extension", "101", "tech", "pjsip", "status", "online"),
                Map.of("extension", "102", "tech", "sip", "status", "offline")), get("extensions/info").get("data"));
    }

    @Test
    void activeCallsAreCounted() {
        // Three channels but two linked ids, 1.1 on two channels and 2.1 on one; the expected 2 is
        // one call per distinct linked id, not one per channel.
        Pbx.state(Map.of("channels", List.of(Map.of("name", "PJSIP/101-00000001", "linkedId", "1.1"),
                Map.of("name", "PJSIP/102-00000002", "linkedId", "1.1"), Map.of("name", "SIP/103-00000003", "linkedId", "2.1"))));
        try {
            assertEquals(2, get("system/calls").get("data"));
        } finally {
            // Emptied in finally so later tests start without channels.
            Pbx.state(Map.of("channels", List.of()));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void loggedMembersComeFromQueueShow() {
        // Queue 400 gets two members, one logged in and one paused with a reason; pausedSince is
        // in epoch seconds, 120 seconds back.
        Pbx.state(Map.of("queues", Map.of("400", Map.of("members", List.of(
                Map.of("interface", "Local/101@from-queue/n", "name", "Ana Maria", "stateInterface", "hint:101@ext-local"),
                Map.of("interface", "Local/102@from-queue/n", "name", "Bob", "stateInterface", "hint:102@ext-local", "paused", true, "reason", "Lunch",
                        "pausedSince", System.currentTimeMillis() / 1000 - 120))))));
        try {
            // data is a list of queues; the members of the first one are read.
            List<Map<String, Object>> members = (List<Map<String, Object>>) ((List<Map<String, Object>>) get("queues/members/logged")
                    .get("data")).get(0).get("members");
            // For the logged-in member, the space is removed from the name, the extension comes
            // from the interface, description is empty and time is "0".
            assertEquals(Map.of("user", "AnaMaria", "ext", "101", "type", "LOGIN", "description", "", "time", "0"), members.get(0));
            // The description is trimmed before comparing, so padding around the reason passes.
            assertEquals(List.of("Bob", "102", "PAUSE", "Lunch"), List.of(members.get(1).get("user"), members.get(1).get("ext"),
                    members.get(1).get("type"), ((String) members.get(1).get("description")).trim()));
            // The pause length in seconds, as a string; at least 120 because pausedSince was set
            // 120 seconds back.
            assertTrue(Integer.parseInt((String) members.get(1).get("time")) >= 120);
        } finally {
            // Queue 400 is left with no members for later tests.
            Pbx.state(Map.of("queues", Map.of("400", Map.of("members", List.of()))));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void dndSettingsAndForcedDnd() throws Exception {
        // Subscribed before any change so MSG_DND_ON and MSG_DND_OFF cannot be missed.
        Client client = connect("/queue/dnd");
        // A posted timeOut of 5000 is stored as 3600 in /DND/TIMEOUT, and the groups as 500,600 in
        // /DND/EXCLUSION_GROUPS; the GET then reports 3600 too.
        exchange("queues/dnd", HttpMethod.POST, Map.of("timeOut", 5000, "exclusionGroupList", List.of("500", "600")));
        assertTrue(eventually(() -> "3600".equals(Pbx.astdb().get("/DND/TIMEOUT"))
                && "500,600".equals(Pbx.astdb().get("/DND/EXCLUSION_GROUPS"))));
        assertEquals(Map.of("timeOut", 3600, "exclusionGroupList", List.of("500", "600")), get("queues/dnd").get("data"));

        // Settings written straight into the AstDB are reported only after init runs again:
        // timeOut 7 and one group, 700.
        Pbx.state(Map.of("astdb", Map.of("/DND/TIMEOUT", "7", "/DND/EXCLUSION_GROUPS", "700")));
        ReflectionTestUtils.invokeMethod(dndControl, "init");
        assertTrue(eventually(() -> Map.of("timeOut", 7, "exclusionGroupList", List.of("700")).equals(get("queues/dnd").get("data"))));

        // Enabling writes YES under /DND/101 and publishes MSG_DND_ON with the extension;
        // disabling deletes the key and publishes MSG_DND_OFF.
        rest.postForLocation(api("queues/dnd/enable?extension=101"), null);
        assertTrue(eventually(() -> "YES".equals(Pbx.astdb().get("/DND/101"))));
        assertEquals(Map.of("extension", "101"), client.await("/queue/dnd", "MSG_DND_ON").get("content"));
        rest.postForLocation(api("queues/dnd/disable?extension=101"), null);
        assertTrue(eventually(() -> !Pbx.astdb().containsKey("/DND/101")));
        assertEquals(Map.of("extension", "101"), client.await("/queue/dnd", "MSG_DND_OFF").get("content"));
        // Puts DND back to timeOut 0 and no exclusion groups for later tests.
        exchange("queues/dnd", HttpMethod.POST, Map.of("timeOut", 0, "exclusionGroupList", List.of()));
        client.disconnect();
    }

    @Test
    @SuppressWarnings("unchecked")
    void dndTimesOutAfterAQueueCall() throws Exception {
        Client client = connect("/queue/dnd");
        // A 1-second timeout, with queue 500 excluded.
        exchange("queues/dnd", HttpMethod.POST, Map.of("timeOut", 1, "exclusionGroupList", List.of("500")));
        assertTrue(eventually(() -> "1".equals(Pbx.astdb().get("/DND/TIMEOUT"))));
        // The call on excluded queue 500 leaves 102 without DND, while the one on queue 400 turns
        // DND on for 101.
        Pbx.event(Map.of("Event", "AgentConnect", "Queue", "500", "Interface", "Local/102@from-queue/n"));
        Pbx.event(Map.of("Event", "AgentConnect", "Queue", "400", "Interface", "Local/101@from-queue/n"));
        // The predicate picks 101's message, since await returns the first match.
        assertNotNull(client.await("/queue/dnd", "MSG_DND_ON", m -> Map.of("extension", "101").equals(m.get("content")), 10));
        assertTrue(eventually(() -> "YES".equals(Pbx.astdb().get("/DND/101"))));
        assertFalse(Pbx.astdb().containsKey("/DND/102"));

        // This status for 101 starts the timeout, announced with its length of 1, after which DND
        // turns off without any further request.
        Pbx.event(Map.of("Event", "ExtensionStatus", "Exten", "101", "Context", "ext-local", "Status", "0"));
        assertEquals(Map.of("extension", "101", "timeOut", 1), client.await("/queue/dnd", "MSG_DND_TIMEOUT_START").get("content"));
        // Waits up to 10 seconds for the 1-second timeout to finish.
        assertNotNull(client.await("/queue/dnd", "MSG_DND_OFF", m -> Map.of("extension", "101").equals(m.get("content")), 10));
        assertTrue(eventually(() -> !Pbx.astdb().containsKey("/DND/101")));
        // Puts DND back to timeOut 0 and no exclusion groups.
        exchange("queues/dnd", HttpMethod.POST, Map.of("timeOut", 0, "exclusionGroupList", List.of()));
        client.disconnect();
    }

    @Test
    void roomCheckInAndOutSetTheCallerNameAndLanguage() throws Exception {
        // CHECK_IN sets the AMPUSER cidname and language from the room.
        Map<String, String> room = Map.of("extension", "9104", "name", "Guest", "description", "Room 4",
                "language", "en_US", "status", "CHECK_IN");
        exchange("room-extension", HttpMethod.PUT, room);
        assertTrue(eventually(() -> "Guest".equals(Pbx.astdb().get("/AMPUSER/9104/cidname"))
                && "en_US".equals(Pbx.astdb().get("/AMPUSER/9104/language"))));

        // A real folder on this machine, so the deletion on check-out can be seen; the test needs
        // write access under /var/spool/asterisk.
        File voicemail = new File("/var/spool/asterisk/voicemail/default/9104");
        assertTrue(voicemail.mkdirs() || voicemail.isDirectory());
        // CHECK_OUT sets cidname back to the extension number and language to pt_BR, and deletes
        // the voicemail folder.
        exchange("room-extension", HttpMethod.PUT, Map.of("extension", "9104", "name", "Guest", "description", "Room 4",
                "language", "en_US", "status", "CHECK_OUT"));
        assertTrue(eventually(() -> "9104".equals(Pbx.astdb().get("/AMPUSER/9104/cidname"))
                && "pt_BR".equals(Pbx.astdb().get("/AMPUSER/9104/language"))));
        // Checked once, after the AstDB has changed, so the folder must already be gone.
        assertFalse(voicemail.exists());

        // With the AstDB emptied, DELETE must still write the same defaults.
        Pbx.state(Map.of("astdb", Map.of()));
        // mkdirs returns true only because check-out removed the folder above.
        assertTrue(voicemail.mkdirs());
        exchange("room-extension", HttpMethod.DELETE, room);
        assertTrue(eventually(() -> "9104".equals(Pbx.astdb().get("/AMPUSER/9104/cidname"))
                && "pt_BR".equals(Pbx.astdb().get("/AMPUSER/9104/language"))));
        assertFalse(voicemail.exists());
    }

    @Test
    @SuppressWarnings("unchecked")
    void amiEventsAreRelayedToTheirDestinations() throws Exception {
        // This client subscribes to nothing; its customer-content is what MSG_HANGUP for 9105
        // carries later.
        StompHeaders headers = new StompHeaders();
        headers.add("customer-content", "{\"agent\":\"9105\"}");
        Client customer = connect(headers);
        Client client = connect("/extension", "/queue", "/queue/agent", "/system", "/analyzer");
        // Channel details for the program's lookups: 9105 is bridged to PJSIP/102 and has a
        // connected line name, 9106 is bridged to PJSIP/103.
        Pbx.state(Map.of("channels", List.of(
                Map.of("name", "PJSIP/9105-00000010", "connectedLineName", "Bob 102", "bridgePeer", "PJSIP/102-00000011"),
                Map.of("name", "PJSIP/9106-00000012", "bridgePeer", "PJSIP/103-00000013"))));
        try {
            Pbx.event(Map.of("Event", "Dial", "SubEvent", "Begin", "Channel", "PJSIP/9105-00000010", "Destination", "PJSIP/102-00000011"));
            Pbx.event(Map.of("Event", "ExtensionStatus", "Exten", "9105", "Context", "ext-local", "Status", "1"));
            Pbx.event(Map.of("Event", "Hangup", "Channel", "PJSIP/9105-00000010", "ChannelState", "4"));
            // A Newexten in state Up with AppData (Outgoing Line) leads to
            // MSG_EXTENSION_STATUS_INFO once the channel is looked up.
            Pbx.event(Map.of("Event", "Newexten", "Channel", "PJSIP/9105-00000010", "ChannelStateDesc", "Up",
                    "AppData", "(Outgoing Line)", "Linkedid", "9.1", "CallerIDNum", "9105"));
            // Every queue and agent event names queue 400 and the 9105 interface; each type is
            // awaited below on its destinations.
            for (String event : List.of("QueueCallerJoin", "QueueCallerAbandon", "QueueMemberAdded", "QueueMemberRemoved",
                    "QueueMemberPause", "AgentComplete", "AgentConnect", "AgentRingNoAnswer", "Reload")) {
                Pbx.event(Map.of("Event", event, "Queue", "400", "Interface", "Local/9105@from-queue/n"));
            }
            // One leaving channel is in the channel list with a bridge peer, the other is not in
            // it at all; both statuses, answer and abandon, must appear below.
            Pbx.event(Map.of("Event", "QueueCallerLeave", "Queue", "400", "Channel", "PJSIP/9106-00000012"));
            Pbx.event(Map.of("Event", "QueueCallerLeave", "Queue", "400", "Channel", "PJSIP/9107-00000014"));

            assertNotNull(client.await("/extension", "MSG_DIAL"));
            assertNotNull(client.await("/extension", "MSG_EXTENSION_STATUS"));
            // The customer content registered at CONNECT comes back as a JSON string inside the
            // hangup's content.
            assertEquals("{\"agent\":\"9105\"}", ((Map<String, Object>) client.await("/extension", "MSG_HANGUP").get("content")).get("content"));
            // 910 is a prefix of 9105, and its MSG_HANGUP must still carry no customer content.
            Pbx.event(Map.of("Event", "Hangup", "Channel", "PJSIP/910-00000015", "ChannelState", "4"));
            assertNull(((Map<String, Object>) client.await("/extension", "MSG_HANGUP", m -> "910".equals(
                    ((Map<String, Object>) m.get("content")).get("exten")), 10).get("content")).get("content"));
            // connectedLineName comes back as 102, the last word of the channel's value, and
            // bridgeChannel as the bridge peer from the channel list.
            Map<String, Object> info = (Map<String, Object>) client.await("/extension", "MSG_EXTENSION_STATUS_INFO").get("content");
            assertEquals(List.of("9105", "102", "PJSIP/102-00000011"),
                    List.of(info.get("extension"), info.get("connectedLineName"), info.get("bridgeChannel")));
            // Queue caller and member events each reach both /queue and /analyzer.
            for (String type : List.of("MSG_QUEUE_CALLER_JOIN", "MSG_QUEUE_CALLER_ABANDON", "MSG_QUEUE_CALLER_LEAVE",
                    "MSG_QUEUE_MEMBER_ADDED", "MSG_QUEUE_MEMBER_REMOVED", "MSG_QUEUE_MEMBER_PAUSE")) {
                assertNotNull(client.await("/queue", type), type);
                assertNotNull(client.await("/analyzer", type), type);
            }
            // Selected by status, since without the predicate await would return the first leave
            // status both times.
            assertNotNull(client.await("/queue", "MSG_QUEUE_CALLER_LEAVE_STATUS",
                    m -> "answer".equals(((Map<String, Object>) m.get("content")).get("status")), 10));
            assertNotNull(client.await("/queue", "MSG_QUEUE_CALLER_LEAVE_STATUS",
                    m -> "abandon".equals(((Map<String, Object>) m.get("content")).get("status")), 10));
            // Agent events are checked on /queue/agent.
            for (String type : List.of("MSG_AGENT_COMPLETE", "MSG_AGENT_CONNECT", "MSG_AGENT_RING_NO_ANSWER")) {
                assertNotNull(client.await("/queue/agent", type), type);
            }
            // Reload reaches both /system and /analyzer.
            assertNotNull(client.await("/system", "MSG_SYSTEM_RELOAD"));
            assertNotNull(client.await("/analyzer", "MSG_SYSTEM_RELOAD"));
        } finally {
            // Channels are emptied and both sessions closed even when an assertion fails.
            Pbx.state(Map.of("channels", List.of()));
            customer.disconnect();
            client.disconnect();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void queueActionsFromClients() throws Exception {
        Client client = connect("/queue", "/queue/dnd");
        // Each message's content field is a string holding JSON, so the member's quotes are
        // escaped once for that string and once more for Java.
        String member = "\\\"queue\\\":\\\"400\\\",\\\"iface\\\":\\\"Local/101@from-queue/n\\\"";
        // Adding answers on /queue with success, the queue and the interface, publishes
        // MSG_DND_OFF and stores the member under /Queue/PersistentMembers/400.
        client.send("/app/queue/action", "{\"type\":\"MSG_QUEUE_ACTION_MEMBER_ADD\",\"content\":\"{" + member + ",\\\"memberName\\\":\\\"Ana\\\"}\"}");
        Map<String, Object> added = (Map<String, Object>) client.await("/queue", "MSG_QUEUE_RESPONSE_MEMBER_ADD").get("content");
        assertEquals(List.of("success", "400", "Local/101@from-queue/n"), List.of(added.get("response"), added.get("queue"), added.get("interface")));
        assertNotNull(client.await("/queue/dnd", "MSG_DND_OFF"));
        assertTrue(Pbx.astdb().get("/Queue/PersistentMembers/400").startsWith("Local/101@from-queue/n;"));

        // Pause, unpause and remove run in this order on the same member, each awaited before the
        // next is sent; after remove the persistent entry is gone.
        for (String action : List.of("PAUSE", "UNPAUSE", "REMOVE")) {
            client.send("/app/queue/action", "{\"type\":\"MSG_QUEUE_ACTION_MEMBER_" + action + "\",\"content\":\"{" + member + "}\"}");
            assertEquals("success", ((Map<String, Object>) client.await("/queue", "MSG_QUEUE_RESPONSE_MEMBER_" + action).get("content")).get("response"));
        }
        assertFalse(Pbx.astdb().containsKey("/Queue/PersistentMembers/400"));

        // Queue actions use the same DND messages as the REST calls; the predicates pick extension
        // 103 over earlier DND messages.
        client.send("/app/queue/action", "{\"type\":\"MSG_QUEUE_ACTION_MEMBER_DND_ENABLE\",\"content\":\"{\\\"extension\\\":\\\"103\\\"}\"}");
        assertNotNull(client.await("/queue/dnd", "MSG_DND_ON", m -> Map.of("extension", "103").equals(m.get("content")), 10));
        client.send("/app/queue/action", "{\"type\":\"MSG_QUEUE_ACTION_MEMBER_DND_DISABLE\",\"content\":\"{\\\"extension\\\":\\\"103\\\"}\"}");
        assertNotNull(client.await("/queue/dnd", "MSG_DND_OFF", m -> Map.of("extension", "103").equals(m.get("content")), 10));
        client.disconnect();
    }

    @Test
    void sessionActionsFromClients(CapturedOutput output) throws Exception {
        Client client = connect("/system");
        // Cleared so the counts below see only this test's actions.
        Pbx.clearActions();
        // Six messages to one destination: originate, hangup, two answers, a redirect and an
        // unknown type.
        client.send("/app/session/action", "{\"type\":\"MSG_ACTION_ORIGINATE\",\"content\":\"{\\\"channel\\\":\\\"PJSIP/101\\\",\\\"exten\\\":\\\"102\\\",\\\"context\\\":\\\"from-internal\\\",\\\"priority\\\":1}\"}");
        client.send("/app/session/action", "{\"type\":\"MSG_ACTION_HANGUP\",\"content\":\"{\\\"channel\\\":\\\"PJSIP/101-00000001\\\"}\"}");
        // The SIP answer carries variables and becomes SipNotify on the channel without its
        // suffix, SIP/102; the PJSIP answer becomes PJSIPNotify with the full channel and the
        // extension as endpoint.
        client.send("/app/session/action", "{\"type\":\"MSG_ANSWER_ACTION\",\"content\":\"{\\\"channel\\\":\\\"SIP/102-00000002\\\",\\\"extension\\\":\\\"102\\\",\\\"variables\\\":{\\\"Event\\\":\\\"talk\\\"}}\"}");
        client.send("/app/session/action", "{\"type\":\"MSG_ANSWER_ACTION\",\"content\":\"{\\\"channel\\\":\\\"PJSIP/101-00000003\\\",\\\"extension\\\":\\\"101\\\"}\"}");
        // The redirect carries all nine JRedirectAction fields.
        client.send("/app/session/action", "{\"type\":\"MSG_ACTION_REDIRECT\",\"content\":\"{\\\"channel\\\":\\\"PJSIP/101-00000004\\\",\\\"type\\\":\\\"ivr\\\",\\\"user\\\":\\\"u\\\",\\\"source\\\":\\\"s\\\",\\\"callerIdNum\\\":\\\"555\\\",\\\"callerIdName\\\":\\\"Ann\\\",\\\"hash\\\":\\\"h\\\",\\\"extension\\\":\\\"700\\\",\\\"context\\\":\\\"ivr\\\"}\"}");
        // An unknown type is only checked for its name in standard output.
        client.send("/app/session/action", "{\"type\":\"MSG_TEST\"}");

        // the inbound channel's threads may take one client's messages out of order
        assertTrue(eventually(() -> Pbx.received(Map.of("action", "Redirect", "channel", "PJSIP/101-00000004", "exten", "700", "context", "ivr"))));
        // The originate message has no timeout field, yet the action must carry 120000.
        assertTrue(eventually(() -> Pbx.received(Map.of("action", "Originate", "channel", "PJSIP/101", "exten", "102", "timeout", "120000"))));
        assertTrue(eventually(() -> Pbx.received(Map.of("action", "Hangup", "channel", "PJSIP/101-00000001"))));
        assertTrue(eventually(() -> Pbx.received(Map.of("action", "SipNotify", "channel", "SIP/102", "variable", "Event=talk"))));
        assertTrue(eventually(() -> Pbx.received(Map.of("action", "PJSIPNotify", "channel", "PJSIP/101-00000003", "endpoint", "101"))));
        List<Map<String, Object>> actions = Pbx.actions();
        // Exactly 8 SetVar actions on the redirected channel.
        assertEquals(8, actions.stream().filter(a -> "SetVar".equals(a.get("action")) && "PJSIP/101-00000004".equals(a.get("channel"))).count());
        // The first Redirect comes after the last SetVar of any channel, so every variable is set
        // before the channel is moved.
        assertTrue(actions.indexOf(actions.stream().filter(a -> "Redirect".equals(a.get("action"))).findFirst().get())
                > actions.lastIndexOf(actions.stream().filter(a -> "SetVar".equals(a.get("action"))).reduce((a, b) -> b).get()));
        // An answer action also publishes MSG_ANSWER on /system.
        assertNotNull(client.await("/system", "MSG_ANSWER"));
        assertTrue(eventually(() -> output.getOut().contains("MSG_TEST")));
        client.disconnect();
    }

    @Test
    @SuppressWarnings("unchecked")
    void extensionStatusListComesFromAri() throws Exception {
        // A user destination, so the reply goes only to this session.
        Client client = connect("/user/extension");
        client.send("/app/extension/action", "{\"type\":\"MSG_EXTENSION_STATUS_LIST_ACTION\"}");
        List<Map<String, Object>> endpoints = (List<Map<String, Object>>) client.await("/user/extension", "MSG_EXTENSION_STATUS_LIST").get("content");
        // The first ARI endpoint is 101, online.
        assertEquals(List.of("101", "online"), List.of(endpoints.get(0).get("resource"), endpoints.get(0).get("state")));

        // With another ARI key the same request fails, answered with MSG_ERROR on the same user
        // destination.
        Pbx.state(Map.of("ari", Map.of("key", "someone:else")));
        try {
            client.send("/app/extension/action", "{\"type\":\"MSG_EXTENSION_STATUS_LIST_ACTION\"}");
            assertNotNull(client.await("/user/extension", "MSG_ERROR"));
        } finally {
            // Restores the key the first request succeeded with.
            Pbx.state(Map.of("ari", Map.of("key", "admin:ARI_PASSWORD_PLACEHOLDER")));
            client.disconnect();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void amiLogsInAgainAfterAFailedLogin() throws Exception {
        // Wrong credentials make the forced reconnect end DISCONNECTED at once.
        Pbx.state(Map.of("ami", Map.of("user", "cti", "secret", "wrong")));
        try {
            ReflectionTestUtils.invokeMethod(asteriskAmi, "recycleAmiConnection");
            // The status is compared as the ManagerConnectionState object, since the map is read
            // in-process without JSON.
            assertEquals(ManagerConnectionState.DISCONNECTED, ((Map<String, Object>) asteriskAmi.getAmiConnectionStatus().get(0)).get("status"));
        } finally {
            Pbx.state(Map.of("ami", Map.of("user", "cti", "secret", "AMI_PASSWORD_PLACEHOLDER")));
        }
        // Once the credentials are back, the program reconnects without being asked, within the
        // 10-second wait.
        assertTrue(eventually(() -> ManagerConnectionState.CONNECTED.equals(
                ((Map<String, Object>) asteriskAmi.getAmiConnectionStatus().get(0)).get("status"))));
    }

    @Test
    void queuePenaltyAgentsAreReadFromTheAstDb() {
        // Two agent keys under queue 400; the result lists the agent numbers 101 and 102 without
        // their values 0 and 1, and findById throws if queue 400 is absent.
        Pbx.state(Map.of("astdb", Map.of("/QPENALTY/400/agents/101", "0", "/QPENALTY/400/agents/102", "1")));
        assertEquals(Map.of("400", List.of("101", "102")), systemTools.getQueueDinamic(List.of(queueRepository.findById("400").get())));
    }

    @Test
    @SuppressWarnings("unchecked")
    void developerModeReportsTheAmiConnection() throws Exception {
        Client client = connect("/analyzer");
        // Turning developer mode on starts the reports on /analyzer; it is turned off in finally.
        exchange("developer/status", HttpMethod.POST, Map.of("status", true));
        try {
            Map<String, Object> connection = ((List<Map<String, Object>>) client.await("/analyzer", "MSG_DEVELOPER_AMI_CONNECTION").get("content")).get(0);
            // Port 5038 and status CONNECTED as a string here, since this map came through JSON.
            assertEquals(List.of("127.0.0.1", "cti", 5038, "CONNECTED"),
                    List.of(connection.get("host"), connection.get("user"), connection.get("port"), connection.get("status")));
            assertTrue(((String) connection.get("version")).startsWith("Asterisk"));
            // The buffer report is a map with four entries.
            assertEquals(4, ((Map<String, Object>) client.await("/analyzer", "MSG_DEVELOPER_CTI_BUFFER").get("content")).size());
        } finally {
            exchange("developer/status", HttpMethod.POST, Map.of("status", false));
            client.disconnect();
        }
    }
}
