package com.belmenex.childrensapp.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请，结果经 PermissionGrant 回调
 */
public final class PermissionUtils {

	/**
	 * 请求码即下标：0 录音，1 帐户，2 电话状态，3 拨号，4 相机，5 精确定位，6 粗略定位，7 读存储，8 写存储
	 */
	public static final String[] requestPermissions = {
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.GET_ACCOUNTS,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.CALL_PHONE,
			Manifest.permission.CAMERA,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	/**
	 * 多个权限一起申请时的请求码
	 */
	private static final int CODE_MULTI_PERMISSION = 100;

	/**
	 * 权限被拒绝时回调的结果码
	 */
	private static final int CODE_DENIED = 444;

	public interface PermissionGrant {
		/**
		 * 用户在对话框中允许了 requestCode 对应的权限
		 */
		void onPermissionGranted(int requestCode);

		/**
		 * 权限已具备时回调 requestCode，被拒绝时回调 444
		 */
		void onPermissionResult(int requestCode);
	}

	/**
	 * 申请单个权限，已授权时直接回调 onPermissionResult
	 */
	public static void requestPermission(Activity activity, int requestCode, PermissionGrant grant) {
		String permission = requestPermissions[requestCode];
		if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
			grant.onPermissionResult(requestCode);
		} else {
			ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode);
		}
	}

	/**
	 * 一次申请多个权限，全部具备时回调 onPermissionResult(100)
	 */
	public static void requestMultiPermissions(Activity activity, List<String> permissions, PermissionGrant grant) {
		List<String> denied = new ArrayList<String>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				denied.add(permission);
			}
		}
		if (denied.isEmpty()) {
			grant.onPermissionResult(CODE_MULTI_PERMISSION);
		} else {
			ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]),
					CODE_MULTI_PERMISSION);
		}
	}

	/**
	 * 在 Activity.onRequestPermissionsResult 中调用
	 */
	public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults, PermissionGrant grant) {
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				granted = false;
			}
		}
		if (!granted) {
			grant.onPermissionResult(CODE_DENIED);
			return;
		}
		if (requestCode != CODE_MULTI_PERMISSION) {
			grant.onPermissionGranted(requestCode);
		}
		grant.onPermissionResult(requestCode);
	}
}
