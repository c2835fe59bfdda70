// Stand-in for PJSIP's pjsua2 Java binding, over JAIN-SIP (see Endpoint).
package org.pjsip.pjsua2;

public class AuthCredInfo {
    final String realm, username, data;
    /** Digest with a plain password (dataType 0); realm "*" answers any realm. */
    public AuthCredInfo(String scheme, String realm, String username, int dataType, String data) {
        this.realm = realm; this.username = username; this.data = data;
    }
}
