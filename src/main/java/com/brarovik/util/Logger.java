/*
 * Thin wrapper over android.util.Log with one fixed tag.
 */
package com.brarovik.util;

import android.util.Log;

import com.brarovik.btprint.monitor.IBtPrintMonitor;

/**
 * 日志输出，msg带参数时按String.format格式化
 */
public class Logger {
	private static final String TAG = IBtPrintMonitor.SERVICE_NAME;

	/**
	 * 调试输出，IBtPrintMonitor.DBG为false时不输出
	 */
	public static void debug(String msg, Object... args) {
		if (IBtPrintMonitor.DBG) {
			Log.d(TAG, format(msg, args));
		}
	}

	public static void error(String msg, Object... args) {
		Log.e(TAG, format(msg, args));
	}

	/**
	 * Without args msg is logged verbatim, so a stray % in it cannot make String.format throw.
	 */
	private static String format(String msg, Object... args) {
		return args.length == 0 ? msg : String.format(msg, args);
	}
}
