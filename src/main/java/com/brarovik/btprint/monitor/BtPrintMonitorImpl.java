/*
 * Wires the collector between an accept thread that feeds it and a print thread that drains it,
 * then starts both threads.
 */
package com.brarovik.btprint.monitor;

import android.content.Context;
import android.os.Handler;

public class BtPrintMonitorImpl implements IBtPrintMonitor {
	private ICollector collector = null;
	private PrinterTh printerTh = null;
	private AccepterTh accepterTh = null;

	@Override
	public void startMonitor(Context context, Handler uiHandler) {
		// Only the first call starts anything; later calls do nothing.
		if (printerTh == null && collector == null && accepterTh == null) {
			collector = new CollectorImpl(context);
			printerTh = new PrinterTh(collector);
			accepterTh = new AccepterTh(context, collector.getListener());
			printerTh.start();
			accepterTh.start();
		}
	}
}
