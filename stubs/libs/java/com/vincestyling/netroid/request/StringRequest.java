/*
 * Stand-in for the Netroid library's StringRequest (not served by any registry): the reply body as text.
 */
package com.vincestyling.netroid.request;

import com.vincestyling.netroid.Listener;
import com.vincestyling.netroid.NetroidError;
import com.vincestyling.netroid.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class StringRequest extends Request<String> {
	public StringRequest(int method, String url, Listener<String> listener) {
		super(method, url, listener);
	}

	public StringRequest(String url, Listener<String> listener) {
		this(0, url, listener);
	}

	@Override
	public String handleResponse(HttpURLConnection connection, String charset) throws IOException, NetroidError {
		int code = connection.getResponseCode();
		if (code < 200 || code > 299) {
			throw new NetroidError("HTTP " + code + " " + getUrl());
		}
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString(charset);
	}
}
