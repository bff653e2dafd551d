/*
 * Stand-in for the Netroid library's FileDownloadRequest (not served by any registry), written from the
 * app's calls: downloads a URL into a file, going on from the bytes already in it (HTTP Range), and reports
 * the whole size and the progress. A cancel stops it between two reads, keeping what was written.
 */
package com.vincestyling.netroid.request;

import com.vincestyling.netroid.NetroidError;
import com.vincestyling.netroid.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class FileDownloadRequest extends Request<Void> {
	private final File storeFile;
	private long offset;

	public FileDownloadRequest(File storeFile, String url) {
		super(0, url, null);
		this.storeFile = storeFile;
	}

	@Override
	public void prepare() {
		offset = storeFile.length();
		if (offset > 0) {
			addHeader("Range", "bytes=" + offset + "-");
		}
	}

	@Override
	public Void handleResponse(HttpURLConnection connection, String charset) throws IOException, NetroidError {
		int code = connection.getResponseCode();
		if (code == 416) {
			// 文件已下载完整
			return null;
		}
		if (code != 200 && code != 206) {
			throw new NetroidError("HTTP " + code + " " + getUrl());
		}
		if (code == 200) {
			offset = 0;
		}
		long length = connection.getContentLength();
		final long fileSize = length < 0 ? 0 : offset + length;
		deliver(new Runnable() {
			public void run() {
				listener.onStart(fileSize);
			}
		});
		File parent = storeFile.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		InputStream in = connection.getInputStream();
		OutputStream out = new FileOutputStream(storeFile, offset > 0);
		try {
			byte[] buffer = new byte[8192];
			long downloaded = offset;
			long percent = -1;
			for (int n; !isCanceled() && (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
				downloaded += n;
				if (fileSize > 0 && downloaded * 100 / fileSize != percent) {
					percent = downloaded * 100 / fileSize;
					final long done = downloaded;
					deliver(new Runnable() {
						public void run() {
							listener.onProgressChange(fileSize, done);
						}
					});
				}
			}
		} finally {
			out.close();
			in.close();
		}
		return null;
	}
}
