package com.meltatia.jniinterface;

import android.util.Log;

public class JNILoad {
	private static final String TAG = "JNILoad";

	public static void jniLoad(String libname) {
		// An Exception or UnsatisfiedLinkError thrown by loading is logged and not rethrown.
		try {
			System.loadLibrary(libname);
			Log.i(TAG, "loadLibrary " + libname);
		} catch (Exception | UnsatisfiedLinkError ex) {
			ex.printStackTrace();
			Log.i(TAG, "load library failed!");
		}
	}
}
