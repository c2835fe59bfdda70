// Stand-in for PJSIP's pjsua2 Java binding, over JAIN-SIP (see Endpoint).
package org.pjsip.pjsua2;

/** Never fired: the stand-in does not do call transfer (REFER). */
public class OnCallTransferStatusParam {}
