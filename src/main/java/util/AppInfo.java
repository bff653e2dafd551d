package util;

import android.content.res.Resources;

/**
 * 选图模块使用的应用包名与资源
 */
public class AppInfo {
	public static String packageName = null;
	public static Resources resources = null;
}
