/*
 * Stand-in for the Netroid library's BasicNetwork (not served by any registry): prepares a request, sends
 * it through the HttpStack and lets the request read the reply in the given charset.
 */
package com.vincestyling.netroid.toolbox;

import com.vincestyling.netroid.NetroidError;
import com.vincestyling.netroid.Network;
import com.vincestyling.netroid.Request;
import com.vincestyling.netroid.stack.HttpStack;

import java.io.IOException;
import java.net.HttpURLConnection;

public class BasicNetwork implements Network {
	private final HttpStack httpStack;
	private final String charset;

	public BasicNetwork(HttpStack httpStack, String charset) {
		this.httpStack = httpStack;
		this.charset = charset;
	}

	@Override
	public <T> T performRequest(Request<T> request) throws NetroidError {
		request.prepare();
		HttpURLConnection connection = null;
		try {
			connection = httpStack.performRequest(request);
			return request.handleResponse(connection, charset);
		} catch (IOException e) {
			throw new NetroidError(e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
