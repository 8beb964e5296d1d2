package com.brarovik.btprint.monitor.filter;

import android.content.Context;

/**
 * 打印数据过滤器
 */
public interface IPrinterFilter {
	/**
	 * 取得客户端的编辑代码，editions[0]的原数据是控制代码标记
	 *
	 * @param pid     - 客户端的进程号
	 * @param context - 蓝牙所在程序的Context
	 */
	Edition[] getFilter(int pid, Context context);
}
