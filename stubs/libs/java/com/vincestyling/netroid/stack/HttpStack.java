/*
 * Stand-in for the Netroid library's HttpStack (not served by any registry): opens a request's connection.
 */
package com.vincestyling.netroid.stack;

import com.vincestyling.netroid.Request;

import java.io.IOException;
import java.net.HttpURLConnection;

public interface HttpStack {
	HttpURLConnection performRequest(Request<?> request) throws IOException;
}
