/*
 * Method-channel tests that call each handler as the Dart side would, after MainActivity is
 * launched in @Before. They cover SIP server and speaker settings, certificate fingerprints, the
 * APK install intent, DES-then-Base64 encoding, the notImplemented reply, and a stable device
 * UUID.
 */
package com.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Base64;

import com.core.flutter.sip.utils.deviceuuid.DeviceUUID;
import com.core.test.AppTest;
import com.dalvinix.entity.SipSetting;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/** The method channel's settings and utilities, called as the Dart side calls them. */
public class FlutterJobsTest extends AppTest {

    @Before
    public void startDart() {
        startFlutter();
    }

    @Test
    public void theSipServerSetIsTheOneTheSettingsGive() {
        // The server address set through the channel must come back from the settings object the
        // channel returns.
        call("sip:setSipServer", map("sipServerAddr", "10.1.2.3:5070"));
        assertEquals("10.1.2.3:5070", ((SipSetting) call("sip:sipSetting", null)).getSipServer());
    }

    @Test
    public void theSpeakerPhoneSettingIsKept() {
        // Setting false and then true shows the stored value is returned rather than a default.
        call("sip:setSpeakerPhone", map("speakerPhone", false));
        assertEquals(false, call("sip:getSpeakerPhone", null));
        call("sip:setSpeakerPhone", map("speakerPhone", true));
        assertEquals(true, call("sip:getSpeakerPhone", null));
    }

    @Test
    public void signatureInfoGivesTheCertificatesFingerprints() throws Exception {
        // A small fixed byte array is installed as the package's only signing certificate.
        byte[] certificate = {0x30, 0x0a, 0x02, 0x01, 0x05};
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature(certificate)};
        byte[] sha1 = MessageDigest.getInstance("SHA1").digest(certificate);
        @SuppressWarnings("unchecked")
        Map<String, String> fingerprints = (Map<String, String>) call("utils:getSignatureInfo", null);
        // Fingerprints are upper-case hex byte pairs joined by colons, so the first five
        // characters are the first two SHA-1 bytes, such as AB:CD.
        assertEquals(String.format("%02X:%02X", sha1[0], sha1[1]), fingerprints.get("SHA1").substring(0, 5));
        // 32 SHA-256 bytes give 32 pairs and 31 colons: 95 characters. MD5 gives 16 * 3 - 1 = 47.
        assertEquals(32 * 3 - 1, fingerprints.get("SHA256").length());
        assertEquals(16 * 3 - 1, fingerprints.get("MD5").length());
    }

    @Test
    public void installApkAsksAndroidToInstallThroughTheFileProvider() {
        // The APK file need not exist; only the intent is checked.
        File apk = new File(app.getFilesDir(), "update.apk");
        call("utils:installApk", map("apkPath", apk.getPath()));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The path under the files directory must become a content URI of the
        // com.core.fileprovider authority.
        assertEquals("content://com.core.fileprovider/files/update.apk", intent.getData().toString());
        // The read grant lets the installer open the content URI.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void base64IsTheValueEncryptedWithDesUnderTheKey() throws Exception {
        // The result must be the value encrypted with DES/ECB/PKCS5Padding under the key's bytes
        // and then Base64-encoded; decrypting it here must give the value back.
        String text = (String) call("utils:getBase64", map("key", "jh2024ab", "value", "room=0101"));
        Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
        des.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("jh2024ab".getBytes())));
        assertEquals("room=0101", new String(des.doFinal(Base64.decode(text, Base64.DEFAULT)), StandardCharsets.UTF_8));
        // Another key must give another ciphertext for the same value.
        assertNotEquals(text, call("utils:getBase64", map("key", "other-key", "value", "room=0101")));
    }

    @Test
    public void anUnknownMethodIsNotImplemented() {
        assertEquals(NOT_IMPLEMENTED, call("sip:unknown", null));
    }

    @Test
    public void theDeviceUuidStaysTheSame() {
        String uuid = DeviceUUID.instance().uuid();
        // 36 characters is the canonical 8-4-4-4-12 UUID form with four hyphens.
        assertEquals(36, uuid.length());
        assertEquals(uuid, DeviceUUID.instance().uuid());
    }
}
