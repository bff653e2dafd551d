/*
 * Sets up the window before and after the base onCreate so that subclasses get no title bar and a
 * status bar that is either translucent or tinted through StatusBarUtil.
 */
package com.belmenex.childrensapp;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.belmenex.childrensapp.util.StatusBarUtil;

public class BaseStatusBarActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // Window features must be requested before the base onCreate adds any content.
	    supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

		// 声明开启沉浸式状态栏
		getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);

		// 设置状态栏颜色
		StatusBarUtil statusBarUtil=new StatusBarUtil(BaseStatusBarActivity.this);
		if(StatusBarUtil.isImmersiveSupported(getWindowManager())){// 验证是否支持沉浸式状态栏、如支持则设置状态栏颜色
			// On API 21 and above the bar is only made translucent; older versions, and windows
			// that fail the support check, get the tint instead.
			if (Build.VERSION.SDK_INT >= 21) {// Android 5.0及以上使用透明状态栏
				// 需要透明状态栏
				getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			}else{
				statusBarUtil.applyStatusBarColor();
			}
		}else{
			statusBarUtil.applyStatusBarColor();
		}
	}
}
