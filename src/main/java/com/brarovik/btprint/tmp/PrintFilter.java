/*
 * Subclasses supply the Editions; write applies them to a copy of the data and gives the printer
 * the edited length that CollectorImpl.editLine returns.
 */
package com.brarovik.btprint.tmp;

import com.brarovik.btprint.monitor.CollectorImpl;
import com.brarovik.btprint.monitor.ICollector;
import com.brarovik.btprint.monitor.filter.Edition;
import com.meltatia.jniinterface.PrinterInterface;

/**
 * 按getFilter()的编辑代码编辑数据后交给打印机
 */
public abstract class PrintFilter {
	protected static final byte[] LF = ICollector.LF;

	public abstract Edition[] getFilter();

	/**
	 * @return - PrinterInterface.write的结果，负数表示出错
	 */
	public int write(byte[] buffer, int offset, int len) {
		Edition[] editions = getFilter();
		// Sized for the longest possible edited result, so lengthening edits fit in place.
		byte[] line = new byte[CollectorImpl.maxEditedLen(editions, len)];
		System.arraycopy(buffer, offset, line, 0, len);
		return PrinterInterface.write(line, CollectorImpl.editLine(editions, line, len));
	}
}
