/*
 * Stand-in for the youth Banner library (com.youth.banner), an image carousel no registry serves.
 * Written from the app's calls: a small working replacement.
 */
package com.youth.banner.listener;

public interface OnBannerListener {

    /** The banner image at position was clicked. */
    void OnBannerClick(int position);
}
