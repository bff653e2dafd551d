package com.belmenex.childrensapp.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限申请（请求码同 PermissionUtils.requestPermissions 的下标）
 */
public final class PermissionUtil {

	/**
	 * 权限被拒绝时回调的结果码
	 */
	private static final int CODE_DENIED = 444;

	public interface PermissionCallback {
		/**
		 * 权限具备时回调 requestCode，被拒绝时回调 444
		 */
		void onPermissionResult(int requestCode);
	}

	public static void requestPermission(Activity activity, int requestCode, PermissionCallback callback) {
		String permission = PermissionUtils.requestPermissions[requestCode];
		if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
			callback.onPermissionResult(requestCode);
		} else {
			ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode);
		}
	}

	/**
	 * 在 Activity.onRequestPermissionsResult 中调用
	 */
	public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults, PermissionCallback callback) {
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				granted = false;
			}
		}
		callback.onPermissionResult(granted ? requestCode : CODE_DENIED);
	}
}
