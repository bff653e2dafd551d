package com.belmenex.childrensapp;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

import backend.StubServer;

/**
 * Starts the replacement backend (stubs/server) once per JVM and points the app's HTTP at it through the
 * JVM's standard proxy setting, so the app's own host names and URLs stay as the code has them.
 */
public final class AppServer {
	private static StubServer server = null;

	public static synchronized StubServer start() {
		if (server == null) {
			server = StubServer.start(0);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	/**
	 * Runs the main looper until the condition holds (Volley and the app's handlers deliver there), at most
	 * ten seconds; returns whether it held.
	 */
	public static boolean await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (Boolean.TRUE.equals(condition.call())) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}
}
