/*
 * Stand-in for the Netroid library's HurlStack (not served by any registry): sends a request through the
 * JDK's HttpURLConnection with the request's headers and the given User-Agent.
 */
package com.vincestyling.netroid.stack;

import com.vincestyling.netroid.Request;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HurlStack implements HttpStack {
	private final String userAgent;

	public HurlStack(String userAgent) {
		this.userAgent = userAgent;
	}

	@Override
	public HttpURLConnection performRequest(Request<?> request) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(20000);
		connection.setRequestMethod(request.getMethod() == 1 ? "POST" : "GET");
		connection.setRequestProperty("User-Agent", userAgent);
		for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
			connection.setRequestProperty(header.getKey(), header.getValue());
		}
		connection.connect();
		return connection;
	}
}
