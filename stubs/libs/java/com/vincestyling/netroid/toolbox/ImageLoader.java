/*
 * Stand-in for the Netroid library's ImageLoader (not served by any registry). The app only keeps an
 * empty slot for one (DownloaderHolder.downloader), so it has no members.
 */
package com.vincestyling.netroid.toolbox;

public class ImageLoader {
}
