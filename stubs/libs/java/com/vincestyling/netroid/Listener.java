/*
 * Stand-in for the Netroid library's Listener (not served by any registry), written from the app's calls:
 * the callbacks of one request, delivered on the main thread by RequestQueue.
 */
package com.vincestyling.netroid;

public abstract class Listener<T> {
	public void onPreExecute() {
	}

	/** The transfer of a file begins; fileSize is its whole length (0 when the server gives none). */
	public void onStart(long fileSize) {
	}

	public void onProgressChange(long fileSize, long downloadedSize) {
	}

	public void onSuccess(T response) {
	}

	public void onError(NetroidError error) {
	}

	public void onCancel() {
	}

	public void onFinish() {
	}
}
