/*
 * Stand-in for the Netroid download library's FileDownloader (not served by any registry), written from
 * the app's calls. LoginThread and EPGHeartService hand it the user token after each login.
 */
package com.vincestyling.netroid.toolbox;

public class FileDownloader {
	private static String userToken = null;

	public static void setUserToken(String token) {
		userToken = token;
	}
}
