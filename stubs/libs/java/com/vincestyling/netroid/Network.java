/*
 * Stand-in for the Netroid library's Network (not served by any registry): performs one request.
 */
package com.vincestyling.netroid;

public interface Network {
	<T> T performRequest(Request<T> request) throws NetroidError;
}
