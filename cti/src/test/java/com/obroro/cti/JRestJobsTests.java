/*
 * Checks the REST jobs against database rows and the host machine. Tests seed rows through
 * asterisk() or collector(), call endpoints with get or exchange, and read "data" or "errors" from
 * the answer body. Seeded rows are removed in finally blocks, so a failed run leaves no rows
 * behind. Some checks rely on existing host state: the SIP secret of extension 101, the voicemail
 * spool directory, and the machine's memory, disks, cores and clock.
 */
package com.obroro.cti;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.time.LocalDate;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * The REST jobs that need only the databases and the host.
 */
class JRestJobsTests extends JCtiTestSupport {

    @Test
    @SuppressWarnings("unchecked")
    void extensionsArePagedSortedAndHideTheReservedOne() {
        // INSERT IGNORE lets a rerun proceed when rows from an aborted run remain. "Aaa test"
        // sorts first when ordering by name ascending.
        asterisk().update("INSERT IGNORE INTO users VALUES ('35789145337', 'Hidden'), ('9101', 'Aaa test')");
        try {
            Map<String, Object> page = (Map<String, Object>) get("extensions?pag=0&ord=name&dir=ASC").get("data");
            List<Map<String, Object>> content = (List<Map<String, Object>>) page.get("content");
            assertEquals("Aaa test", content.get(0).get("name"));
            assertTrue(content.stream().noneMatch(e -> "35789145337".equals(e.get("extension"))));
            // With no page given, the descending list is indexed at the last position of the
            // ascending first page. This holds only when both listings hold the same rows.
            Map<String, Object> last = (Map<String, Object>) get("extensions?ord=name&dir=DESC").get("data");
            assertEquals("Aaa test", ((List<Map<String, Object>>) last.get("content")).get(content.size() - 1).get("name"));
        } finally {
            asterisk().update("DELETE FROM users WHERE extension IN ('35789145337', '9101')");
        }
    }

    @Test
    void passIsTheSipSecretInBase64() {
        // The expected value is "secret101" Base64-encoded with the platform default charset.
        assertEquals(Base64.getEncoder().encodeToString("secret101".getBytes()), get("extensions/pass?extension=101").get("data"));
        assertEquals(List.of("EXTENSION NOT FOUND"), get("extensions/pass?extension=999").get("errors"));
    }

    @Test
    void voicemailFolderIsDeleted() {
        File folder = new File("/var/spool/asterisk/voicemail/default/9102/INBOX");
        // mkdirs returns false when the folder already exists, so isDirectory covers reruns.
        assertTrue(folder.mkdirs() || folder.isDirectory());
        assertEquals(HttpStatus.OK, exchange("extensions/voicemail", HttpMethod.DELETE, Map.of("extension", "9102")).getStatusCode());
        // Deletion removes the extension's whole folder, which is the parent of INBOX.
        assertFalse(folder.getParentFile().exists());

        // A second delete finds nothing and answers 400 with a message.
        ResponseEntity<Map> none = exchange("extensions/voicemail", HttpMethod.DELETE, Map.of("extension", "9102"));
        assertEquals(HttpStatus.BAD_REQUEST, none.getStatusCode());
        assertEquals(List.of("There is no voicemail for this extension"), none.getBody().get("errors"));

        assertTrue(folder.mkdirs());
        // ".." is refused, and the folder still existing shows nothing above it was removed.
        ResponseEntity<Map> parent = exchange("extensions/voicemail", HttpMethod.DELETE, Map.of("extension", ".."));
        assertEquals(HttpStatus.BAD_REQUEST, parent.getStatusCode());
        assertTrue(folder.exists());

        ResponseEntity<Map> empty = exchange("extensions/voicemail", HttpMethod.DELETE, Map.of("extension", ""));
        assertEquals(HttpStatus.BAD_REQUEST, empty.getStatusCode());
        assertEquals(List.of("Extension cannot be empty"), empty.getBody().get("errors"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void queuesMembersAndWrapUpTimes() {
        // Columns are extension, descr and members. Queue 9401 starts with member 201, and 9402
        // starts with no members.
        asterisk().update("INSERT IGNORE INTO queues_config VALUES ('35789145337', 'Hidden', ''), ('9401', 'First', '201'), ('9402', 'Second', '')");
        // Each queue gets wrapuptime and weight rows, stored as text.
        asterisk().update("INSERT IGNORE INTO queues_details VALUES ('9401', 'wrapuptime', '11'), ('9401', 'weight', '3'), ('9402', 'wrapuptime', '22'), ('9402', 'weight', '4')");
        try {
            List<Map<String, Object>> queues = (List<Map<String, Object>>) get("queues").get("data");
            assertTrue(queues.contains(Map.of("extension", "9401", "descr", "First")));
            assertTrue(queues.stream().noneMatch(q -> "35789145337".equals(q.get("extension"))));

            List<Map<String, Object>> wrapUps = (List<Map<String, Object>>) get("queues/wrapuptimes").get("data");
            assertTrue(wrapUps.contains(Map.of("id", "9402", "keyword", "wrapuptime", "data", "22")));

            Map<String, Map<String, Object>> members = new java.util.HashMap<>();
            ((List<Map<String, Object>>) get("queues/members").get("data")).forEach(q -> members.put((String) q.get("queue"), q));
            // The members endpoint returns these settings as numbers, which JSON maps to Integer,
            // so they compare equal to 11 and 3.
            assertEquals(List.of(11, 3), List.of(members.get("9401").get("wrapuptime"), members.get("9401").get("weight")));
            assertEquals(List.of(22, 4), List.of(members.get("9402").get("wrapuptime"), members.get("9402").get("weight")));

            Map<String, String> add = Map.of("queue", "9401", "member", "202");
            assertEquals(HttpStatus.OK, exchange("queues/members", HttpMethod.POST, add).getStatusCode());
            // Posting the same member a second time must not append it again; the list stays
            // "201,202".
            exchange("queues/members", HttpMethod.POST, add);
            assertEquals("201,202", asterisk().queryForObject("SELECT members FROM queues_config WHERE extension = '9401'", String.class));

            // An unknown queue answers 412 with its own message.
            ResponseEntity<Map> unknown = exchange("queues/members", HttpMethod.POST, Map.of("queue", "9499", "member", "202"));
            assertEquals(HttpStatus.PRECONDITION_FAILED, unknown.getStatusCode());
            assertEquals(List.of("QUEUE NOT FOUNDED"), unknown.getBody().get("errors"));
            // A member containing a comma is refused, since the members column is itself
            // comma-separated.
            ResponseEntity<Map> invalid = exchange("queues/members", HttpMethod.POST, Map.of("queue", "9401", "member", "1,2"));
            assertEquals(HttpStatus.PRECONDITION_FAILED, invalid.getStatusCode());
            assertEquals(List.of("MEMBER INVALID"), invalid.getBody().get("errors"));

            // Removal passes queue and member as query parameters with no body, and descr must be
            // left unchanged.
            exchange("queues/members?queue=9401&member=201", HttpMethod.DELETE, null);
            assertEquals(Map.of("members", "202", "descr", "First"), asterisk().queryForMap(
                    "SELECT members, descr FROM queues_config WHERE extension = '9401'"));
        } finally {
            asterisk().update("DELETE FROM queues_config WHERE extension IN ('35789145337', '9401', '9402')");
            asterisk().update("DELETE FROM queues_details WHERE id IN ('9401', '9402')");
        }
    }

    @Test
    void roomExtensionIsWrittenAndRemoved() {
        Map<String, String> room = Map.of("extension", "9103", "name", "Guest", "description", "Room 3",
                "language", "en_US", "status", "CHECK_IN");
        // PUT creates the room row; only status and description are read back.
        assertEquals(HttpStatus.OK, exchange("room-extension", HttpMethod.PUT, room).getStatusCode());
        assertEquals(Map.of("status", "CHECK_IN", "description", "Room 3"), asterisk().queryForMap(
                "SELECT status, description FROM room_extension WHERE extension = '9103'"));

        assertEquals(HttpStatus.OK, exchange("room-extension", HttpMethod.DELETE, room).getStatusCode());
        assertEquals(0, asterisk().queryForObject("SELECT COUNT(*) FROM room_extension WHERE extension = '9103'", Integer.class));
        // Deleting a room that is already gone answers 400.
        ResponseEntity<Map> unknown = exchange("room-extension", HttpMethod.DELETE, room);
        assertEquals(HttpStatus.BAD_REQUEST, unknown.getStatusCode());
        assertEquals(List.of("Invalid room extension"), unknown.getBody().get("errors"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void timeConditionIsOnWhenOneRuleMatchesNow() {
        // Next month's three-letter name; for example, in March, plusMonths(1) gives APRIL and
        // then "APR". In December it wraps to "JAN". A rule restricted to that month never matches
        // today.
        String otherMonth = LocalDate.now().plusMonths(1).getMonth().name().substring(0, 3);
        asterisk().update("INSERT INTO timegroups_groups VALUES (901, 'Always'), (902, 'Elsewhen')");
        // Rule 901 covers 00:00-23:59 with wildcards in the other fields; rule 902 puts the other
        // month in the fourth field.
        asterisk().update("INSERT INTO timegroups_details VALUES (901, 901, '00:00-23:59|*|*|*'), (902, 902, ?)", "*|*|*|" + otherMonth);
        asterisk().update("INSERT INTO timeconditions VALUES (901, 'Test on', 901), (902, 'Test off', 902)");
        try {
            List<Map<String, Object>> conditions = (List<Map<String, Object>>) get("time-conditions").get("data");
            assertTrue(conditions.contains(Map.of("name", "Test on", "status", true)));
            assertTrue(conditions.contains(Map.of("name", "Test off", "status", false)));
        } finally {
            // Condition rows are deleted before the time groups they point to.
            asterisk().update("DELETE FROM timeconditions WHERE timeconditions_id IN (901, 902)");
            asterisk().update("DELETE FROM timegroups_details WHERE id IN (901, 902)");
            asterisk().update("DELETE FROM timegroups_groups WHERE id IN (901, 902)");
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void cdrStatisticsCountTodaysCalls() {
        // Counts are taken before and after the insert, so rows already in cdr do not affect the
        // result.
        Map<String, Object> before = (Map<String, Object>) get("cdr/statistics").get("data");
        // The internal row is dated two days back, so today's internal count must not change.
        collector().update("INSERT INTO cdr (_type, _date) VALUES ('input', NOW()), ('input', NOW()), ('output', NOW()), ('internal', NOW() - INTERVAL 2 DAY)");
        Map<String, Object> after = (Map<String, Object>) get("cdr/statistics").get("data");
        assertEquals(2, (int) after.get("inputCalls") - (int) before.get("inputCalls"));
        assertEquals(1, (int) after.get("outputCalls") - (int) before.get("outputCalls"));
        assertEquals(before.get("internalCalls"), after.get("internalCalls"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void systemFigures() {
        assertNotNull(((Map<String, Object>) get("system/uptime").get("data")).get("lastReboot"));
        Map<String, Object> ram = (Map<String, Object>) get("system/ram").get("data");
        // Sizes may arrive as Integer or Long, so both are read through Number.
        assertTrue(((Number) ram.get("total")).longValue() >= ((Number) ram.get("used")).longValue());
        Map<String, Object> storage = (Map<String, Object>) get("system/storage").get("data");
        // used must equal total minus free within 0.01, to allow for rounding.
        assertEquals((double) storage.get("total") - (double) storage.get("free"), (double) storage.get("used"), 0.01);
        Map<String, Object> cores = (Map<String, Object>) get("system/process").get("data");
        // Cores are keyed from "core1", so any host with a core has this key.
        assertTrue(cores.containsKey("core1"));
        long systemTime = ((Number) ((Map<String, Object>) get("system/info").get("data")).get("systemTime")).longValue();
        // The reported time must be within one minute of the test's clock.
        assertTrue(Math.abs(System.currentTimeMillis() - systemTime) < 60000);
    }

    @Test
    void advancedSettingIsReadByKeyword() {
        // A known keyword returns its value; an unknown one gives null data and a "VALUE NOT
        // FOUND" error.
        assertEquals("/etc/asterisk", get("system/advanced?keyword=ASTETCDIR").get("data"));
        Map<String, Object> unknown = get("system/advanced?keyword=NO_SUCH_KEYWORD");
        assertNull(unknown.get("data"));
        assertEquals(List.of("VALUE NOT FOUND"), unknown.get("errors"));
    }

    @Test
    void developerStatusIsKept() {
        // Setting and reading back both true and false keeps the check independent of the value
        // left from earlier runs.
        exchange("developer/status", HttpMethod.POST, Map.of("status", true));
        assertEquals(Map.of("status", true), get("developer/status").get("data"));
        exchange("developer/status", HttpMethod.POST, Map.of("status", false));
        assertEquals(Map.of("status", false), get("developer/status").get("data"));
    }
}
