/*
 * Robolectric tests that fix three helper rules: ReturnCode turning status codes into text from
 * app resources, with a fallback that names unknown codes; SIPStringUtils taking the account and
 * X- headers from raw SIP text; and AccountUtils mapping an account prefix to a device type.
 */
package com.dalvinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dalvinix.utils.AccountUtils;
import com.dalvinix.utils.ReturnCode;
import com.dalvinix.utils.SIPStringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that registration, messages and calls rest on. */
@RunWith(RobolectricTestRunner.class)
public class SipRulesTest {

    @Test
    public void returnCodesGiveTheirReasonAndUnknownCodesSaySo() {
        // The texts are read through the application context, so they come from the app's
        // resources.
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("注册成功", ReturnCode.showReqStatus(200, context));
        assertEquals("账号不存在", ReturnCode.showReqStatus(404, context));
        // The registration table and the call table are separate: 200 is known for registration
        // but falls to the unknown-code text for calls.
        assertEquals("未知原因：错误码 488", ReturnCode.showReqStatus(488, context));
        assertEquals("对方忙", ReturnCode.showCallReqStatus(486, context));
        assertEquals("未知原因：错误码 200", ReturnCode.showCallReqStatus(200, context));
    }

    @Test
    public void accountsAndXHeadersAreTakenFromSipText() {
        assertEquals("OD-1", SIPStringUtils.getSipAccount("\"门口\" <sip:OD-1@voip.example;transport=tcp>"));
        // A URI with no user part yields null, not an empty string.
        assertNull(SIPStringUtils.getSipAccount("sip:voip.example"));
        String invite = "INVITE sip:RM-1@voip.example SIP/2.0\r\nX-displayName:1号门口机\r\nX-room: 0101\r\n\r\n";
        assertEquals("1号门口机", SIPStringUtils.getSipHeader(invite, "displayName"));
        // The name is matched against the X- prefixed header, and the value is returned as it
        // follows the colon, leading space included.
        assertEquals(" 0101", SIPStringUtils.getSipHeader(invite, "room"));
        assertNull(SIPStringUtils.getSipHeader(invite, "unit"));
    }

    @Test
    public void theDeviceTypeComesFromTheAccountPrefix() {
        assertEquals("outdoor", AccountUtils.getDeviceType("OD-0101"));
        assertEquals("indoor", AccountUtils.getDeviceType("RM-0101"));
        assertEquals("wall", AccountUtils.getDeviceType("GT-01"));
        assertEquals("manager", AccountUtils.getDeviceType("MN-01"));
        assertEquals("villa", AccountUtils.getDeviceType("VL-01"));
        // An unknown prefix and a null account both give an empty string rather than null.
        assertEquals("", AccountUtils.getDeviceType("1001"));
        assertEquals("", AccountUtils.getDeviceType(null));
    }
}
