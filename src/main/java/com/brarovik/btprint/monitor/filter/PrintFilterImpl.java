/*
 * Keeps one Edition array per client pid in a single shared instance and builds it on the first
 * request; synchronization makes concurrent first calls for a pid share one array.
 */
package com.brarovik.btprint.monitor.filter;

import android.content.Context;

import java.util.HashMap;

public class PrintFilterImpl implements IPrinterFilter {
	private static final PrintFilterImpl instance = new PrintFilterImpl();
	/**
	 * 每个客户端一组编辑代码，控制代码设置的Ignored对该客户端以后的数据一直有效
	 */
	private final HashMap<Integer, Edition[]> filters = new HashMap<Integer, Edition[]>();

	public static PrintFilterImpl getInstance() {
		return instance;
	}

	@Override
	public synchronized Edition[] getFilter(int pid, Context context) {
		Edition[] editions = filters.get(pid);
		if (editions == null) {
			// Entry 0 carries a null Operation; entry 1 removes each 0x0d byte.
			editions = new Edition[] {
					new Edition("控制代码", null, new byte[] { 0x1F, 0x1F }),
					new Edition("CR", Edition.Operation.Remove, new byte[] { 0x0d }, null),
			};
			filters.put(pid, editions);
		}
		return editions;
	}
}
