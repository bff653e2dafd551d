/*
 * Returns a per-install identifier: on first use a random UUID string is written to the
 * INSTALLATION file in the app's files folder, and later calls read it back. The value is cached
 * in this instance under synchronization.
 */
package com.belmenex.childrensapp.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * 生成安装ID
 * 
 */
public final class InstallationId {
	/*
	 * 安装ID变量
	 */
	private String installationId = null;

	/*
	 * 获取安装ID
	 */
	public final synchronized String getInstallationId(Context context) {

		// 安装ID不为空，返回安装ID
		if (installationId != null) {
			return installationId;
		}

		// 获取安装文件
		File file = new File(context.getFilesDir(), "INSTALLATION");

		try {

			// 文件不存在
			if (!file.exists()) {
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(UUID.randomUUID().toString().getBytes());
				fos.close();
			}

			// 读取文件
			RandomAccessFile raf = new RandomAccessFile(file, "r");
			// The whole file is read; any I/O failure surfaces as a RuntimeException.
			byte[] bytes = new byte[(int) raf.length()];
			raf.readFully(bytes);
			raf.close();

			// 赋值
			installationId = new String(bytes);

		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		// 返回安装ID
		return installationId;
	}
}
