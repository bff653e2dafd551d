/*
 * Takes the caller's method name, file name and line number from a new stack trace and joins them
 * with the message in the form method(File.java:line)message. Static fields keep the latest
 * position. Calls return at once when enabled is false or logCount is above 5.
 */
package com.belmenex.childrensapp.util;

import android.support.annotation.Nullable;

/**
 * log测试类
 */
public final class Logger {

	private static String fileName;
	private static String methodName;
	private static int lineNumber;
	private static int logCount = 0;	//计数变量
	private static boolean enabled = true;
	
	/**
	 * 
	 * Builds the message along with the calling method name, file name and line number
	 */
	public static void log(@Nullable String message) {

		if (!enabled) {
			return;
		}

		if (logCount > 5) {
			return;
		}

		StackTraceElement[] traces = new Throwable().getStackTrace();

		// Frame 0 is log itself, so frame 1 is the method that called it.
		fileName = traces[1].getFileName();
		methodName = traces[1].getMethodName();
		lineNumber = traces[1].getLineNumber();

		StringBuffer buffer = new StringBuffer();

		buffer.append(methodName);
		buffer.append("(")
				.append(fileName)
				.append(":").append(lineNumber).append(")");
		buffer.append(message);
	}
}
