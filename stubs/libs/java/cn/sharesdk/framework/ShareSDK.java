/*
 * Stand-in for ShareSDK (cn.sharesdk.framework), a social-sharing service no registry serves.
 * Written from the app's calls: there is no sharing service here, so starting it does nothing.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
