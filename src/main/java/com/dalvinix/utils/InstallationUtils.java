/*
 * Gives a per-installation id. A random UUID is written to a file in the app's files directory on
 * first use, then read back and cached in a static field for the rest of the process.
 */
package com.dalvinix.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/**
 * 安装标识：首次使用时生成并保存在应用目录下，卸载前不变
 */
public class InstallationUtils {
	private static final String INSTALLATION = "INSTALLATION";
	private static String sID = null;

	/**
	 * synchronized, so concurrent first calls can't both generate and write a different UUID.
	 */
	public synchronized static String id(Context context) {
		if (sID == null) {
			File installation = new File(context.getFilesDir(), INSTALLATION);
			try {
				if (!installation.exists()) {
					Files.write(installation.toPath(), UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
				}
				// Always reads the file back, so an id written by an earlier run is reused. An
				// IOException on write or read surfaces as a RuntimeException.
				sID = new String(Files.readAllBytes(installation.toPath()), StandardCharsets.UTF_8);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return sID;
	}
}
