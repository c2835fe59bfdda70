package com.core;

import com.core.test.AppTest;

import org.junit.Test;

/**
 * The start example (README: mvn test -Dtest=StartExample): Android's part and the Dart side's, no more. Kamailio on
 * loopback, the app and MainActivity, the SIPService that the app asks for, one account logged in and out.
 */
public class StartExample extends AppTest {

    @Test
    public void start() {
        startFlutter();
        // Printed so a reader can see which loopback address the test server took.
        System.out.println("SIP server: " + SERVER);
        login("8001");
        call("sip:logout", null);
        // Waits for the logout event, so the list printed below includes it.
        awaitEvent("registrState", "arguments");
        events.forEach(event -> System.out.println("native_to_flutter: " + event));
    }
}
