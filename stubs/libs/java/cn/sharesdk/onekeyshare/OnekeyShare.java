/*
 * Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare), a social-sharing panel no
 * registry serves. Written from the app's calls: no platform can be reached here, so the share
 * contents are not kept and show() reports the share as cancelled to the callback.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

    private PlatformActionListener callback = null;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
    }

    public void setUrl(String url) {
    }

    public void setComment(String comment) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
    }

    /** Nothing is shared: no platform is chosen, so the share ends as cancelled. */
    public void show(Context context) {
        if (callback != null) {
            callback.onCancel(null, 0);
        }
    }
}
