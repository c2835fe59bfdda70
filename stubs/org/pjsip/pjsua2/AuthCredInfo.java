// Stand-in for PJSIP's pjsua2 Java binding, over JAIN-SIP (see Endpoint).
package org.pjsip.pjsua2;

public class AuthCredInfo {
    final String scheme, realm, username, data;
    final int dataType;
    /** realm "*" answers any realm; dataType 0 = plain password (the only one supported). */
    public AuthCredInfo(String scheme, String realm, String username, int dataType, String data) {
        this.scheme = scheme; this.realm = realm; this.username = username; this.dataType = dataType; this.data = data;
    }
}
