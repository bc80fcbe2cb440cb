/*
 * Tests of the two licence limit checks in JAsteriskAri, run while the licence service refuses
 * every verification, so no quantity is licensed and each check records its whole count as
 * surplus. Each test zeroes its surplus row through asterisk() and calls the check directly. It
 * then reads the rows back through the system/surplus REST endpoint and looks for the check's
 * warning in the captured output.
 */
package com.obroro.cti.ari;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obroro.cti.JCtiTestSupport;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/**
 * The licence server refuses, so the checks record every extension and every call as surplus.
 */
@ExtendWith(OutputCaptureExtension.class)
class JLicenseCheckTests extends JCtiTestSupport {

    @Autowired
    private JAsteriskAri asteriskAri;

    @Test
    @SuppressWarnings("unchecked")
    void extensionCheckRecordsTheUserDevices(CapturedOutput output) throws Exception {
        // Zeroing the row first means the stored numbers can only come from this check.
        asterisk().update("UPDATE surplus SET exceeded = 0, peak = 0 WHERE keyword = '00017'");
        asteriskAri.VerifyExtensionLimit();
        // With no licence, every row of users counts as surplus, so the 00017 row must hold that
        // count as both exceeded and peak.
        int devices = asterisk().queryForObject("SELECT COUNT(*) FROM users", Integer.class);
        List<Map<String, Object>> surplus = (List<Map<String, Object>>) rest.getForObject(api("system/surplus"), Map.class).get("data");
        assertTrue(surplus.contains(Map.of("keyword", "00017", "exceeded", devices, "peak", devices)));
        assertTrue(surplus.stream().anyMatch(row -> "00018".equals(row.get("keyword"))));
        assertTrue(output.getOut().contains("Quantity of extensions exceeded license limits"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void callCheckRecordsTheActiveCalls(CapturedOutput output) throws Exception {
        asterisk().update("UPDATE surplus SET exceeded = 0, peak = 0 WHERE keyword = '00018'");
        // The PBX is given two channels, so the call check counts 2 active calls; the finally
        // block puts back an empty channel list so later tests do not see these calls.
        Pbx.state(Map.of("channels", List.of(Map.of("name", "PJSIP/101-00000001"), Map.of("name", "PJSIP/102-00000002"))));
        try {
            asteriskAri.VerifyActiveCallsLimit();
        } finally {
            Pbx.state(Map.of("channels", List.of()));
        }
        List<Map<String, Object>> surplus = (List<Map<String, Object>>) rest.getForObject(api("system/surplus"), Map.class).get("data");
        assertTrue(surplus.contains(Map.of("keyword", "00018", "exceeded", 2, "peak", 2)));
        assertTrue(output.getOut().contains("Quantity of simultanous calls exceeded license limits"));
    }
}
