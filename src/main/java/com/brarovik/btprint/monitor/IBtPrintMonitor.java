package com.brarovik.btprint.monitor;

import android.content.Context;
import android.os.Handler;

/**
 * 蓝牙打印机监听器
 * </br>用于接收应用程序的打印数据
 */
public interface IBtPrintMonitor {
	/**
	 * 服务名字，用于创建LocalServerSocket
	 */
	static String SERVICE_NAME = "BtPrint";

	boolean DBG					= true;//打开调试输出
	/**
	 * AccepterTh binds its LocalServerSocket to this name, so clients must connect to the same
	 * name.
	 */
	String SOCKET_ADDRESS 		= SERVICE_NAME;	//本地Socket地址


	/**
	 * 开始监听，应用程序打印数据
	 * @param context   - 蓝牙所在程序的Context
	 * @param uiHandler - 可以访问UI线程的Handler
	 */
	void startMonitor(Context context, Handler uiHandler);
}
