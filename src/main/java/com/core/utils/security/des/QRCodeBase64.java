/*
 * Encrypts text with DES in ECB mode with PKCS5 padding and returns Base64 without line breaks.
 * create must run with a key before encryptBase64 is called.
 */
package com.core.utils.security.des;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加密后转 Base64（二维码内容）
 */
public class QRCodeBase64 {
    private Cipher cipher;

    public void create(String key) {
        try {
            cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalArgumentException("DES 密钥无效", e);
        }
    }

    public String encryptBase64(String value) {
        try {
            // If create was never called, cipher is null. The resulting exception is caught and
            // rethrown as IllegalStateException.
            return Base64.encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("DES 加密失败", e);
        }
    }
}
