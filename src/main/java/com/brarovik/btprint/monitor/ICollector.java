/*
 * Contract the print thread uses to pull finished lines. Its constants fix the LF delimiter, both
 * bitmap prefixes and the control-header field widths.
 */
package com.brarovik.btprint.monitor;

/**
 * 数据的判断和收集、编辑ICollector
 */
public interface ICollector {
	int LEN_TOTAL	= 1;	//代码总长度占用byte
	int LEN_T		= 1;	//Tag占用byte
	int LEN_L		= 1;	//Length占用byte

	byte[] LF = {0x0a};

	byte[] BITMAP_1 = { 0x1B, 0x2A, 0x00 };
	byte[] BITMAP_2 = { 0x1B, 0x2A, 0x01 };

	/**
	 * 取得一行数据
	 * @return
	 */
	byte[] takeDataInLine();


	/**
	 * 获取ITargetListener接口
	 * @return
	 */
	ITargetListener getListener();


}
