package util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选图流程中打开的页面
 */
public class ActivityStack {
	public static List<Activity> activities = new ArrayList<Activity>();
}
