/*
 * Drains the collector one line at a time and writes each line to the printer through the native
 * interface, opening the device on demand. The loop is left only when something is thrown, and the
 * printer is then closed.
 */
package com.brarovik.btprint.monitor;

import com.meltatia.jniinterface.PrinterInterface;
import com.brarovik.util.Logger;

public class PrinterTh extends Thread {
	private ICollector collector = null;

	public PrinterTh(ICollector collector) {
		this.collector = collector;
	}
	
	/**
	 * 驱动打印机并输出数据
	 */
	@Override
	public void run() {
		try {
			while(true) {
				byte[] buffer = collector.takeDataInLine();
 

				//打开打印机并检测状态
				if(!PrinterInterface.isOpened()) {
					int openRet = PrinterInterface.open();
					if(openRet < 0) {
						Logger.error("open printer failed! error code is %s",openRet);
					}
				}

				Logger.debug("=Take line<" + buffer + ">[" + buffer.length + "]");
				if(PrinterInterface.isOpened()) {
					int state = PrinterInterface.queryStatus();
					// Writes only when the status is 1. If the printer cannot be opened or reports
					// any other status, the line already taken is discarded.
					if(state == 1) {
						PrinterInterface.begin();
						PrinterInterface.write(buffer, buffer.length);
						PrinterInterface.end();
						state = PrinterInterface.queryStatus();
					}
					if(state == 0) {
						Logger.debug("Printer out of paper!");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			//关闭打印机
			if(PrinterInterface.isOpened()) {
				PrinterInterface.close();
			}
		}
		
	}
}
