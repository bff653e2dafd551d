package com.belmenex.childrensapp;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric runs this in place of ChildrenApplication ("Test" + the application's name): Fresco's
 * SoLoader.init finds no native library folder on the JVM, test mode makes it a no-op.
 */
public class TestChildrenApplication extends ChildrenApplication {
	@Override
	public void onCreate() {
		SoLoader.setInTestMode();
		super.onCreate();
	}
}
