/*
 * Splits milliseconds into {hours, minutes, seconds, millis}; for example, 3723456 gives {1, 2, 3,
 * 456}.
 */
package com.game.piano.tool;

public class MyNumber {

	private MyNumber() {
	}

	public static long[] millisToFormat(long millis) {
		long[] format = new long[4];
		format[3] = millis % 1000;
		format[2] = millis / 1000 % 60;
		format[1] = millis / 1000 / 60 % 60;
		format[0] = millis / 1000 / 60 / 60;
		return format;
	}

}
