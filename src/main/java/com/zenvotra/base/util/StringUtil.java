/*
 * Turns byte counts into short size labels.
 */
package com.zenvotra.base.util;

import java.text.DecimalFormat;

public class StringUtil {

	/**
	 * 文件大小显示，如 "320K"、"1.5M"
	 */
	public static String getFormatSize(long size) {
		// Example: 1023 gives "1023B", 1536 gives "1K" (whole kilobytes, rounded down) and 1572864
		// gives "1.5M".
		if (size < 1024) {
			return size + "B";
		}
		if (size < 1024 * 1024) {
			return size / 1024 + "K";
		}
		return new DecimalFormat("0.#").format(size / (1024 * 1024.0)) + "M";
	}
}
