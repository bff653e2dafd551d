package com.belmenex.childrensapp.downloader;

/**
 * @function：线程意外异常处理
 */
public abstract class NamedThread extends Thread {
	public NamedThread() {
		super();
		setName(getClass().getSimpleName() + "@" + hashCode());
		setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
			}
		});
	}
}
