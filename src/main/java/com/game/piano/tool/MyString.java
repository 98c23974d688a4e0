/*
 * Formats the array from MyNumber.millisToFormat by size: H:MM:SS from one hour up, MM:SS.cc'' in
 * centiseconds from one minute up, and S.mmm'' otherwise.
 */
package com.game.piano.tool;

public class MyString {

	private MyString() {
	}

	public static String timeFormatToString(long[] format) {
		String timeString = "";
		if (format[0] > 0) { // 如果计时高于1小时
			timeString = String.format("%d:%02d:%02d", format[0], format[1],
					format[2]);
		} else {
			if (format[1] > 0) { // 如果计时高于1分钟
				timeString = String.format("%02d:%02d.%02d''", format[1],
						format[2], format[3] / 10);
			} else { // 低于1分钟
				// For example, {0, 0, 5, 7} gives 5.007''.
				timeString = String.format("%d.%03d''", format[2], format[3]);
			}
		}
		return timeString;
	}

}
