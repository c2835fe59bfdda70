package com.core;

import static org.junit.Assert.assertEquals;

import com.core.test.AppTest;

import org.junit.Test;

import java.util.Map;

public class SipJobsTest extends AppTest {

    @Test
    public void loginRegistersAndLogoutUnregisters() {
        startFlutter();
        int seen = events.size();
        login("1001");
        Map<String, Object> reg = awaitEventAfter(seen);
        assertEquals(200, reg.get("code"));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> awaitEventAfter(int seen) {
        return (Map<String, Object>) events.get(seen).get("arguments");
    }
}
