package com.belmenex.childrensapp.util;

/**
 * 时间格式化
 */
public final class TimeUtil {

	/**
	 * 秒数格式化为 mm:ss，满一小时为 HH:mm:ss
	 */
	public static String secondToTimeFormat(long seconds) {
		return AgeUtil.formatDuration(seconds);
	}

	/**
	 * “新”标记的时间界限（毫秒）
	 */
	public static long getNewFlagTime() {
		return AgeUtil.getNewThresholdTime();
	}
}
