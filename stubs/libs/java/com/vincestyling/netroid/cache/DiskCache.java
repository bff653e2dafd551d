/*
 * Stand-in for the Netroid library's DiskCache (not served by any registry). The app keeps its slot empty
 * (DownloaderHolder.fileCache = null), so it has no members.
 */
package com.vincestyling.netroid.cache;

public class DiskCache {
}
