/*
 * Native printer calls, backed by the library that JNILoad loads once when the class is first
 * initialized; every method is static.
 */
package com.meltatia.jniinterface;

/**
 * 打印机JNI接口
 */
public class PrinterInterface {
	static {
		JNILoad.jniLoad("printer");
	}

	public static native int open();

	public static native int close();

	public static native boolean isOpened();

	/**
	 * @return - 1：就绪，0：缺纸，负数：错误
	 */
	public static native int queryStatus();

	public static native int begin();

	public static native int end();

	public static native int write(byte[] data, int len);
}
