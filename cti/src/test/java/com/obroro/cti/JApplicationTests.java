/*
 * Smoke tests on the shared context: both databases answer queries and the REST ping replies.
 */
package com.obroro.cti;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Map;

import org.junit.jupiter.api.Test;

class JApplicationTests extends JCtiTestSupport {

    @Test
    void startsAgainstBothDatabases() {
        // Exactly two surplus rows with these keywords must exist; a missing or doubled row fails.
        assertEquals(2, asterisk().queryForObject(
                "SELECT COUNT(*) FROM surplus WHERE keyword IN ('00017', '00018')", Integer.class));
        assertNotNull(collector().queryForObject("SELECT COUNT(*) FROM cdr", Integer.class));
    }

    @Test
    void pingAnswersPong() {
        Map<?, ?> body = rest.postForObject(api("system/ping"), null, Map.class);
        // The reply sits in the body's data field.
        assertEquals("PONG", body.get("data"));
    }
}
