package com.belmenex.childrensapp.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 年龄与时长的计算、格式化
 */
public final class AgeUtil {

	/**
	 * 节目在此时间（毫秒）之后上线算“新”：最近 7 天
	 */
	private static final long NEW_PERIOD = 7L * 24 * 60 * 60 * 1000;

	/**
	 * 按生日（yyyy-MM-dd）计算周岁，无法解析时为 0
	 */
	public static int getAge(String birthday) {
		Calendar birth = Calendar.getInstance();
		try {
			birth.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(birthday));
		} catch (ParseException e) {
			return 0;
		}
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
				&& now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return Math.max(age, 0);
	}

	/**
	 * 秒数格式化为 mm:ss，满一小时为 HH:mm:ss
	 */
	public static String formatDuration(long seconds) {
		long hours = seconds / 3600;
		long minutes = seconds % 3600 / 60;
		long secs = seconds % 60;
		if (hours > 0) {
			return String.format(Locale.CHINA, "%02d:%02d:%02d", hours, minutes, secs);
		}
		return String.format(Locale.CHINA, "%02d:%02d", minutes, secs);
	}

	/**
	 * 毫秒数格式化为 mm:ss（播放进度）
	 */
	public static String formatTime(int millis) {
		return formatDuration(millis / 1000);
	}

	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * “新”标记的时间界限（毫秒）
	 */
	public static long getNewThresholdTime() {
		return System.currentTimeMillis() - NEW_PERIOD;
	}
}
