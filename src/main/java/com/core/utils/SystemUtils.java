/*
 * Static Android helpers: reading a meta-data string from the manifest, building colon-separated
 * hex fingerprints of an app's signing certificate, and starting the system installer for an APK
 * file through a FileProvider content URI.
 */
package com.core.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class SystemUtils {

    /**
     * 读取 AndroidManifest.xml 中 application 的 meta-data
     */
    public static String getMetaData(Context context, String key) {
        // Returns null when the package is not found. Bundle.getString also gives null for a key
        // that is absent or whose value is not a String.
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 应用签名证书的指纹：MD5、SHA1、SHA256
     */
    public static Map<String, String> getSignatureInfo(Context context, String packageName) {
        // The map stays empty when the package lookup fails. If one algorithm fails, only the
        // fingerprints computed before it remain.
        Map<String, String> map = new HashMap<>();
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            // Only the first signature is used, so any further signers are not fingerprinted.
            byte[] cert = signatures[0].toByteArray();
            for (String algorithm : new String[]{"MD5", "SHA1", "SHA256"}) {
                StringBuilder sb = new StringBuilder();
                for (byte b : MessageDigest.getInstance(algorithm).digest(cert)) {
                    // Puts a colon before every byte except the first. For example, a 16-byte MD5
                    // digest becomes 16 two-digit pairs joined by 15 colons, which is 47
                    // characters.
                    if (sb.length() > 0) sb.append(':');
                    // %02X pads each byte to two uppercase hex digits. For example, 0x0A becomes
                    // "0A", not "A".
                    sb.append(String.format("%02X", b));
                }
                map.put(algorithm, sb.toString());
            }
        } catch (Exception e) {
            LoggerUtils.e("获取签名失败", e);
        }
        return map;
    }

    /**
     * 安装 APK
     */
    public static void installApk(Context context, String apkPath) {
        // The authority must match a FileProvider declared as package name plus ".fileprovider".
        // getUriForFile throws IllegalArgumentException for a file outside that provider's
        // configured paths.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(apkPath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-Activity context start the installer. The read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
