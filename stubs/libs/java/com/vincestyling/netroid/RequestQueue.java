/*
 * Stand-in for the Netroid library's RequestQueue (not served by any registry), written from the app's
 * calls: a pool of network threads started by start(), stopped by stop(); listeners hear on the main thread.
 */
package com.vincestyling.netroid;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {
	private static final int THREAD_POOL_SIZE = 4;
	private final Network network;
	private final Set<Request<?>> currentRequests = Collections.synchronizedSet(new HashSet<Request<?>>());
	private ExecutorService dispatchers;

	public RequestQueue(Network network) {
		this.network = network;
	}

	public void start() {
		stop();
		dispatchers = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
	}

	public void stop() {
		if (dispatchers != null) {
			dispatchers.shutdownNow();
			dispatchers = null;
		}
	}

	public <T> Request<T> add(final Request<T> request) {
		currentRequests.add(request);
		dispatchers.execute(new Runnable() {
			@Override
			public void run() {
				request.deliver(new Runnable() {
					public void run() {
						request.listener.onPreExecute();
					}
				});
				Runnable result;
				try {
					final T response = network.performRequest(request);
					result = new Runnable() {
						public void run() {
							request.listener.onSuccess(response);
						}
					};
				} catch (final NetroidError error) {
					result = new Runnable() {
						public void run() {
							request.listener.onError(error);
						}
					};
				}
				if (request.isCanceled()) {
					result = new Runnable() {
						public void run() {
							request.listener.onCancel();
						}
					};
				}
				currentRequests.remove(request);
				request.deliver(result);
				request.deliver(new Runnable() {
					public void run() {
						request.listener.onFinish();
					}
				});
			}
		});
		return request;
	}

	public void cancelAll(Object tag) {
		synchronized (currentRequests) {
			for (Request<?> request : currentRequests) {
				if (tag != null && tag.equals(request.getTag())) {
					request.cancel();
				}
			}
		}
	}
}
