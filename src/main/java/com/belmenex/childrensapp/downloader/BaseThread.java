package com.belmenex.childrensapp.downloader;

public abstract class BaseThread extends Thread {

	public BaseThread() {
		super();
		init(null);
	}

	public BaseThread(Runnable target, String name) {
		super(target);
		init(name);
	}

	public BaseThread(Runnable target) {
		super(target);
		init(null);
	}

	public BaseThread(String name) {
		super();
		init(name);
	}

	private void init(String name) {
		if (name == null) {
			name = this.getClass().getSimpleName() + "@" + this.hashCode();
		}
		setName(name);
		setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			public void uncaughtException(Thread thread, Throwable ex) {
			}
		});
	}

}
